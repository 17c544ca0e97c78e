// Stand-in for androidx.preference's Preference and ListPreference: a setting bound to its context `a`.
package androidx.preference

import android.content.Context

open class Preference(@JvmField val a: Context)

class ListPreference(context: Context) : Preference(context)
