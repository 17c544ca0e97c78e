package errors

/** Thrown when a value matches none of the branches that handle it. */
class UnmatchedBranchException(val first: Int, val second: Int) : RuntimeException("No branch matched ($first, $second)")
