/*
 * Both keys are nullable, so implementations must accept null for either one.
 */
package lookup

/** Looks up a string by two keys; null when not found. */
interface StringLookup {
    fun lookup(s: String?, s1: String?): String?
}
