package mediacodec

import android.media.MediaCodecInfo

/** The device's codec list: count, entries and feature checks. */
interface MediaCodecListCompat {
    fun b(i2: Int): MediaCodecInfo
    fun c(s: String?, s1: String?, codecCapabilities: MediaCodecInfo.CodecCapabilities?): Boolean
    fun j(s: String?, codecCapabilities: MediaCodecInfo.CodecCapabilities?): Boolean
    fun k(): Int
    fun o(): Boolean
}
