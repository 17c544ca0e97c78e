/*
 * Ready compressors by format id; looking up any id besides 0, 1 and 3 returns null.
 */
package formats

import android.graphics.Bitmap.CompressFormat
import compressors.BitmapCompressor
import compressors.Compressor

/** The compressor of each format id that can be encoded here (not HEIC, id 2). */
object FormatRegistry {
    @JvmField val handlers: Map<Int, Compressor> =
        mapOf(0 to BitmapCompressor(CompressFormat.JPEG), 1 to BitmapCompressor(CompressFormat.PNG), 3 to BitmapCompressor(CompressFormat.WEBP_LOSSY))
}
