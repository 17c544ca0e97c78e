package markers

/** Marks a collection that must not be changed. */
interface ReadOnlyMarker

/** Marks a map that may be changed. */
interface MutableMapMarker
