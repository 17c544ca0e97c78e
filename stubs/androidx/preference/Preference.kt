// Stand-in for androidx.preference's Preference and ListPreference: a setting bound to its context;
// a list setting keeps the entry the user picked.
package androidx.preference

import android.content.Context

open class Preference(val context: Context)

class ListPreference(context: Context) : Preference(context) {
    /**
     * A plain stored field here; androidx ListPreference has no setter and derives its entry from
     * the selected value.
     */
    var entry: CharSequence? = null
}
