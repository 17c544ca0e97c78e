/*
 * matchesViewClass answers true or false for one view and must cope with null.
 */
package handlers

import android.view.View

/** Tells whether a view (maybe null) is of the classes it looks for. */
interface ViewClassMatcher {
    fun matchesViewClass(view: View?): Boolean
}
