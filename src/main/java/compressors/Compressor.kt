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

/** Decodes, scales down to cover the minimum size, rotates and encodes in one bitmap format. */
class BitmapCompressor(private val format: Bitmap.CompressFormat) : Compressor {
    override fun compress(ctx: Context, bytes: ByteArray, out: OutputStream, minWidth: Int, minHeight: Int, quality: Int, rotate: Int, keepExif: Boolean, inSampleSize: Int) {
        val options = BitmapFactory.Options().also { it.inSampleSize = inSampleSize }
        val src = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) ?: throw IOException("Cannot decode the image.")
        val scale = maxOf(1f, minOf(src.width.toFloat() / minWidth, src.height.toFloat() / minHeight))
        val matrix = Matrix().also { it.setScale(1 / scale, 1 / scale); it.postRotate(rotate.toFloat()) }
        val bitmap = Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
        if (!keepExif || format != Bitmap.CompressFormat.JPEG) return encode(bitmap, quality, out)
        val file = File.createTempFile("compress", ".jpg", ctx.cacheDir)
        try {
            file.outputStream().use { encode(bitmap, quality, it) }
            val from = ExifInterface(bytes.inputStream())
            val to = ExifInterface(file.path)
            for (tag in EXIF_TAGS) from.getAttribute(tag)?.let { to.setAttribute(tag, it) }
            if (rotate % 360 != 0) to.setAttribute(ExifInterface.TAG_ORIENTATION, "1")
            to.saveAttributes()
            file.inputStream().use { it.copyTo(out) }
        } finally {
            file.delete()
        }
    }

    private fun encode(bitmap: Bitmap, quality: Int, out: OutputStream) {
        if (!bitmap.compress(format, quality, out)) throw IOException("Cannot encode the image as $format.")
    }

    private companion object {
        val EXIF_TAGS = listOf(
            "Make", "Model", "Software", "Artist", "Copyright", "DateTime", "DateTimeOriginal", "Orientation", "Flash",
            "FocalLength", "FNumber", "ExposureTime", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef",
        )
    }
}
