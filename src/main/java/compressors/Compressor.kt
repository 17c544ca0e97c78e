/*
 * Re-encodes image bytes smaller and in a chosen format. BitmapCompressor decodes at the caller's
 * sample size, scales and rotates through one matrix, and encodes at the given quality; for JPEG
 * with keepExif it encodes into a cache temp file, copies a fixed list of EXIF tags from the
 * source bytes into it, and then streams the file to out.
 */
package compressors

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.IOException
import java.io.OutputStream

/** Re-encodes image bytes into out. */
interface Compressor {
    fun compress(ctx: Context, bytes: ByteArray, out: OutputStream, minWidth: Int, minHeight: Int, quality: Int, rotate: Int, keepExif: Boolean, inSampleSize: Int)
}

/** Decodes, scales down to still cover the minimum size, rotates and encodes in one format (EXIF kept in JPEG). */
class BitmapCompressor(private val format: Bitmap.CompressFormat) : Compressor {
    override fun compress(ctx: Context, bytes: ByteArray, out: OutputStream, minWidth: Int, minHeight: Int, quality: Int, rotate: Int, keepExif: Boolean, inSampleSize: Int) {
        val options = BitmapFactory.Options().also { it.inSampleSize = inSampleSize }
        val src = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) ?: throw IOException("Not an image")
        // Uses the smaller side ratio of the sampled size: 4000x3000 against 1000x1000 gives
        // ratios 4 and 3, scale 1/3, so about 1333x1000; ratios below 1 clamp to scale 1, so
        // nothing is enlarged.
        val scale = 1 / maxOf(1f, minOf(src.width.toFloat() / minWidth, src.height.toFloat() / minHeight))
        val matrix = Matrix().also { it.setScale(scale, scale); it.postRotate(rotate.toFloat()) }
        val bitmap = Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
        val encode = { to: OutputStream -> if (!bitmap.compress(format, quality, to)) throw IOException("Not encoded") }
        if (!keepExif || format != Bitmap.CompressFormat.JPEG) return encode(out)
        // ExifInterface saves tags only to a file, so a JPEG that keeps its EXIF goes through one.
        val file = File.createTempFile("compress", null, ctx.cacheDir)
        try {
            file.outputStream().use(encode)
            val from = ExifInterface(bytes.inputStream())
            val to = ExifInterface(file.path)
            for (tag in TAGS) from.getAttribute(tag)?.let { to.setAttribute(tag, it) }
            // The pixels are already rotated, so orientation is reset to normal; a multiple of 360
            // keeps the copied tag.
            if (rotate % 360 != 0) to.setAttribute(ExifInterface.TAG_ORIENTATION, "1")
            to.saveAttributes()
            file.inputStream().use { it.copyTo(out) }
        } finally {
            // Runs on success and failure alike, so the temp file is removed even when encoding or
            // EXIF copying throws.
            file.delete()
        }
    }

    private companion object {
        val TAGS = listOf("Make", "Model", "DateTime", "Orientation", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef")
    }
}
