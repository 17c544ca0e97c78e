/*
 * Reads the orientation once, at construction, and maps it to rotation degrees.
 */
package exif

import android.media.ExifInterface
import java.io.InputStream

/** Reads an image's EXIF orientation. */
class ExifReader(input: InputStream) {
    private val orientation = ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)

    /**
     * Other values, including the default 1 for a missing tag, give 0.
     */
    fun rotationDegrees() = when (orientation) { 6 -> 90; 3 -> 180; 8 -> 270; else -> 0 }
}
