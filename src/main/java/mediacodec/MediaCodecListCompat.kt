/*
 * Abstracts the codec-list queries so callers go through an implementation, such as one delegating
 * to MediaCodecList, instead of calling the static platform class.
 */
package mediacodec

import android.media.MediaCodecInfo

/** The device's codec list: count, entries and feature checks. */
interface MediaCodecListCompat {
    fun getCodecInfoAt(i2: Int): MediaCodecInfo
    fun isFeatureSupported(s: String?, s1: String?, codecCapabilities: MediaCodecInfo.CodecCapabilities?): Boolean
    fun isFeatureRequired(s: String?, codecCapabilities: MediaCodecInfo.CodecCapabilities?): Boolean
    fun getCodecCount(): Int
    fun secureDecodersExplicit(): Boolean
}
