package versioning

/** A version `major.minor.patch[-description]`. */
data class Version(val major: Int, val minor: Int, val description: String, val patch: Int)
