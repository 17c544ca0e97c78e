package errors

/** Thrown when a value matches none of the branches that handle it. */
class UnmatchedBranchException(first: Int, second: Int) : RuntimeException("No branch matched ($first, $second)")
