/*
 * Both the preference argument and the summary may be null.
 */
package summary

import androidx.preference.Preference

/** Gives the summary shown under a preference. */
interface SummaryProvider {
    fun provideSummary(preference: Preference?): CharSequence?
}
