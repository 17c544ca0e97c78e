package lists

import java.util.AbstractList

/** Two lists kept together. */
class ListPair(val first: ArrayList<*>, val second: AbstractList<*>)
