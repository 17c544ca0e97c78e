package exif

import android.media.ExifInterface
import java.io.InputStream

/** Reads an image's EXIF orientation. */
class ExifReader(input: InputStream) {
    private val exif = ExifInterface(input)

    fun rotationDegrees(): Int = when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
        6 -> 90
        3 -> 180
        8 -> 270
        else -> 0
    }
}
