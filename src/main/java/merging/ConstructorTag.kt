package merging

/** Marks a constructor that takes no other input. */
object ConstructorTag
