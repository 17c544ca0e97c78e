/*
 * Gathers unrelated callbacks behind one class: codec-list queries, metadata decoder creation,
 * track selection, a one-time clock offset load, profile-install logging and a list-preference
 * summary. The companion adds static helpers for version parsing, photo-picker lookups,
 * saved-state restoration and small builders. It also keeps a singleton slot that getInstance
 * fills only when asked to create. The overrides work only from their arguments and platform
 * state, so they need no call order. load is the one method that touches shared state: it
 * publishes NtpClock's offset and flag under NtpClock's two locks.
 */
package io.sentry.hints

import merging.ConstructorTag

import collect.CheckpointList

import lists.ListPair

import mediacodec.MediaCodecListCompat

import trackselection.AdaptiveTrackSelection
import trackselection.BaseTrackSelection
import trackselection.FixedTrackSelection
import trackselection.TrackSelection
import trackselection.TrackSelectionDefinition
import trackselection.TrackSelectionFactory

import upstream.BandwidthMeter
import upstream.Loadable

import extractor.ExtractorInput
import extractor.SeekMap
import extractor.UnseekableSeekMap

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Path
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.SavedStateHandle
import androidx.preference.ListPreference
import androidx.preference.Preference

import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar

import java.io.IOException
import java.util.AbstractList
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.regex.Pattern

import container.ComponentContainer

/**
 * Holds no instance fields, so every override depends only on its arguments and on platform or
 * global state such as MediaCodecList or NtpClock.
 */
class SharedCallbacks() : MediaCodecListCompat, Loadable, ogg.OggSeeker, diagnostics.DiagnosticsCallback, decoderfactory.MetadataDecoderFactory, TrackSelectionFactory, lookup.StringLookup, components.ComponentFactory, summary.SummaryProvider {

    /**
     * The tag is ignored; this overload builds the same object as the no-argument constructor.
     */
    constructor(tag: ConstructorTag) : this()

    companion object {
        @JvmField
        var a: SharedCallbacks? = null
        @JvmField
        var b: SharedCallbacks? = null
        // Public and mutable, so Java code can replace or clear the singleton outside getInstance.
        @JvmField
        var instance: SharedCallbacks? = null

        @JvmStatic
        fun getInstance(create: Boolean): SharedCallbacks? {
            // The instance is created only when create is true. With false the call returns the current
            // value, which may be null.
            if (instance == null && create) {
                instance = SharedCallbacks()
            }
            return instance
        }

        @JvmStatic
        fun parseVersion(version: String?): versioning.Version? {
            // Null, empty and whitespace-only input returns null before any pattern is compiled.
            if (version == null || version.isBlank()) {
                return null
            }
            // Major, minor and patch are all required and only the "-suffix" is optional.
            // "1.2.3-beta" gives 1, 2, 3 and description "beta"; "1.2.3" gives an empty
            // description; "1.2" does not match and returns null.
            val matcher = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?").matcher(version)
            if (!matcher.matches()) {
                return null
            }
            val majorGroup = matcher.group(1)
            if (majorGroup != null) {
                // A digit run beyond Int range, such as "99999999999.0.0", matches the pattern but
                // makes parseInt throw NumberFormatException.
                val major = Integer.parseInt(majorGroup)
                val minorGroup = matcher.group(2)
                if (minorGroup != null) {
                    val minor = Integer.parseInt(minorGroup)
                    val patchGroup = matcher.group(3)
                    if (patchGroup != null) {
                        val patch = Integer.parseInt(patchGroup)
                        val description = if (matcher.group(4) == null) "" else matcher.group(4)
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(description, "description")
                        // The patch number is passed last, after the description.
                        return versioning.Version(major, minor, description, patch)
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun mimeTypeOf(input: picker.VisualMediaType): String? {
            if (input is picker.ImageOnly) {
                return "image/*"
            }
            if (input is picker.VideoOnly) {
                return "video/*"
            }
            if (input is picker.ImageAndVideo) {
                // Image-and-video input yields null instead of a wildcard type.
                return null
            }
            // Any other VisualMediaType subtype throws.
            throw NoWhenBranchMatchedException()
        }

        @JvmStatic
        fun resolvePhotoPicker(context: Activity): ResolveInfo? {
            // Returns null when no installed activity handles this action. Both resolvers pass the
            // same flags, so they differ only in the action string.
            return context.packageManager.resolveActivity(Intent("androidx.activity.result.contract.action.PICK_IMAGES"), 1114112)
        }

        @JvmStatic
        fun resolveGmsPhotoPicker(context: Activity): ResolveInfo? {
            return context.packageManager.resolveActivity(Intent("com.google.android.gms.provider.action.PICK_IMAGES"), 1114112)
        }

        @JvmStatic
        fun triggerName(tableName: String, triggerType: String): String {
            // The backticks quote the identifier for SQLite. triggerName("user", "INSERT") gives
            // `room_table_modification_trigger_user_INSERT`.
            return "`room_table_modification_trigger_${tableName}_$triggerType`"
        }

        @JvmStatic
        fun createSavedStateHandle(restoredState: Bundle?, defaultState: Bundle?): SavedStateHandle {
            // The second bundle is read only when there is no restored state; once the first
            // bundle exists, the second is ignored.
            if (restoredState == null) {
                if (defaultState != null) {
                    // Copies every key of the defaults bundle, null values included. HashMap does
                    // not keep the bundle's key order.
                    val defaults = HashMap<String, Any?>()
                    for (key in defaultState.keySet()) {
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(key, "key")
                        defaults.put(key, defaultState.get(key))
                    }
                    return SavedStateHandle(defaults)
                }
                // With neither bundle, the handle starts empty.
                return SavedStateHandle()
            }
            // The class loader is set before the lists are read so the stored values can be
            // unparceled.
            val classLoader = SavedStateHandle::class.java.getClassLoader()
            // The class loader of SavedStateHandle must be found; a null loader throws here.
            kotlin.jvm.internal.Intrinsics.checkNotNull(classLoader)
            restoredState.setClassLoader(classLoader)
            // A missing list, or two lists of unequal length, falls through to the
            // IllegalStateException below. Two empty lists give an empty handle.
            val keys = restoredState.getParcelableArrayList<Parcelable>("keys") as ArrayList<Any?>?
            val values = restoredState.getParcelableArrayList<Parcelable>("values") as ArrayList<Any?>?
            if (keys != null && values != null && keys.size == values.size) {
                // LinkedHashMap keeps the list order. A repeated key keeps its first position but
                // its last value, so keys [a, b, a] with values [1, 2, 3] give {a=3, b=2}.
                val state = LinkedHashMap<String, Any?>()
                val size = keys.size
                for (index in 0 until size) {
                    val key = keys.get(index)
                    // Every key must be a non-null String.
                    kotlin.jvm.internal.Intrinsics.checkNotNull(key, "null cannot be cast to non-null type kotlin.String")
                    state.put(key as String, values.get(index))
                }
                return SavedStateHandle(state)
            }
            throw IllegalStateException("Invalid bundle passed as restored state")
        }

        @JvmStatic
        fun linePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            val path = Path()
            // moveTo must come first, or lineTo would draw from the origin instead of from the
            // start point.
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }

        @JvmStatic
        fun listPair(first: ArrayList<*>, second: AbstractList<*>): ListPair {
            // ListPair stores the two references, so later changes to either list show through the
            // pair.
            return ListPair(first, second)
        }
    }

    /**
     * Every lookup returns null, whatever the keys.
     */
    override fun lookup(first: String?, second: String?): String? {
        return null
    }

    /**
     * Both codec accessors delegate to the static MediaCodecList methods, so valid indexes run
     * from 0 to getCodecCount() - 1.
     */
    override fun getCodecInfoAt(index: Int): MediaCodecInfo {
        return MediaCodecList.getCodecInfoAt(index)
    }

    override fun isFeatureSupported(feature: String?, mimeType: String?, codecCapabilities: MediaCodecInfo.CodecCapabilities?): Boolean {
        // Returns true only for the pair "secure-playback" and "video/avc"; the capabilities
        // argument is ignored.
        return "secure-playback" == feature && "video/avc" == mimeType
    }

    override fun create(container: ComponentContainer): Any? {
        // Builds the component through the analytics registrar's static factory, passing the
        // container unchanged.
        return AnalyticsConnectorRegistrar.`_lambda$getComponents$0`(container)
    }

    @Throws(IOException::class)
    override fun load() {
        // initLock makes concurrent callers wait, so loadOffset runs in one thread at a time and
        // not again once one load has succeeded. valueLock is held only for the short flag and
        // offset accesses, never during the load.
        synchronized(time.NtpClock.initLock) {
            synchronized(time.NtpClock.valueLock) {
                if (time.NtpClock.initialized) {
                    return
                }
            }
            // If loadOffset throws, initialized stays false, so the next call loads again.
            val offset = time.NtpClock.loadOffset()
            synchronized(time.NtpClock.valueLock) {
                // Offset and flag are set together inside valueLock, so a reader that also takes
                // that lock never sees initialized true with an old offset.
                time.NtpClock.offsetMs = offset
                time.NtpClock.initialized = true
            }
        }
    }

    override fun provideSummary(preference: Preference?): CharSequence? {
        // Any preference other than a ListPreference, or null, fails this cast and throws.
        val listPreference = preference as ListPreference
        // TextUtils.isEmpty treats a null entry as empty, so a preference with nothing selected
        // also shows the not_set text.
        return if (TextUtils.isEmpty(listPreference.entry)) listPreference.context.getString(app.main.R.string.not_set) else listPreference.entry
    }

    override fun createSeekMap(): SeekMap? {
        // Each call builds a new unseekable map with the same fixed argument.
        return UnseekableSeekMap(-9223372036854775807L)
    }

    override fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun onResultReceived(code: Int, data: Any?) {
        // Only 1 to 8, 10 and 11 have names. 0, negative codes and codes above 11 also fall to the
        // empty string.
        val message = if (code == 1) {
            "RESULT_INSTALL_SUCCESS"
        } else if (code == 2) {
            "RESULT_ALREADY_INSTALLED"
        } else if (code == 3) {
            "RESULT_UNSUPPORTED_ART_VERSION"
        } else if (code == 4) {
            "RESULT_NOT_WRITABLE"
        } else if (code == 5) {
            "RESULT_DESIRED_FORMAT_UNSUPPORTED"
        } else if (code == 6) {
            "RESULT_BASELINE_PROFILE_NOT_FOUND"
        } else if (code == 7) {
            "RESULT_IO_EXCEPTION"
        } else if (code == 8) {
            "RESULT_PARSE_EXCEPTION"
        } else if (code == 10) {
            "RESULT_INSTALL_SKIP_FILE_SUCCESS"
        } else if (code == 11) {
            "RESULT_DELETE_SKIP_FILE_SUCCESS"
        } else {
            ""
        }
        // Codes 6, 7 and 8 are logged as errors, so data must be a Throwable or null. Any other
        // type throws ClassCastException. Unlisted codes such as 9 log an empty message.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
    }

    override fun isFeatureRequired(feature: String?, codecCapabilities: MediaCodecInfo.CodecCapabilities?): Boolean {
        // No feature is reported as required, for any codec.
        return false
    }

    override fun getCodecCount(): Int {
        return MediaCodecList.getCodecCount()
    }

    /**
     * Empty: load has no cancellation point, so this call cannot stop a load in progress.
     */
    override fun cancelLoad() {
    }

    override fun read(input: ExtractorInput): Long {
        // Returns -1 at once and reads nothing from input.
        return -1L
    }

    /**
     * Ignores the target granule, since there is no seek state to update.
     */
    override fun startSeek(targetGranule: Long) {
    }

    override fun secureDecodersExplicit(): Boolean {
        return false
    }

    /**
     * The MIME types handled here must match those accepted by supportsFormat. A type added to one must be
     * added to the other, or it passes supportsFormat and then throws here.
     */
    fun createDecoder(format: formats.TrackFormat): metadata.MetadataDecoder? {
        val str = format.sampleMimeType
        if (str != null) {
            // when compares with equals, so a case difference or a MIME parameter such as
            // "application/id3; x=1" misses every branch and throws.
            when (str) {
                "application/id3" -> return id3.Id3Decoder(null)
                "application/vnd.dvb.ait" -> return dvbsi.SectionDecoder(0)
                "application/x-emsg" -> return dvbsi.SectionDecoder(1)
                "application/x-icy" -> return icy.IcyDecoder()
                "application/x-scte35" -> return scte35.SpliceInfoDecoder()
            }
        }
        // A null MIME type also ends here, with "null" in the message.
        throw IllegalArgumentException("Attempted to create decoder for unsupported MIME type: $str")
    }

    /**
     * Accepts the same five exact strings as createDecoder. A null MIME type gives false here,
     * while createDecoder throws for it.
     */
    fun supportsFormat(format: formats.TrackFormat): Boolean {
        val str = format.sampleMimeType
        return "application/id3" == str || "application/x-emsg" == str || "application/x-scte35" == str || "application/x-icy" == str || "application/vnd.dvb.ait" == str
    }

    fun createTrackSelections(definitions: Array<TrackSelectionDefinition?>, bandwidthMeter: BandwidthMeter): Array<TrackSelection?>? {
        // Checkpoints are computed once for all definitions and looked up by the same index as
        // each definition.
        val checkpoints = AdaptiveTrackSelection.getAdaptationCheckpoints(definitions)
        // Null definitions and definitions with no tracks leave a null entry at their index.
        val selections = arrayOfNulls<TrackSelection>(definitions.size)
        // Walks definitions by index, so each selection lands in the same slot as its definition
        // and its checkpoint entry.
        for (i2 in definitions.indices) {
            val definition = definitions.get(i2)
            if (definition != null) {
                val tracks = definition.tracks
                // An empty track array is skipped, just like a null definition.
                if (tracks.isNotEmpty()) {
                    val selection: BaseTrackSelection
                    // A lone track cannot adapt, so it gets a fixed selection.
                    if (tracks.size == 1) {
                        selection = FixedTrackSelection(tracks.get(0), definition.type, definition.group)
                    } else {
                        // The numeric arguments are passed unchanged to every adaptive selection.
                        // The checkpoint entry must be a CheckpointList, or the cast throws
                        // ClassCastException.
                        selection = AdaptiveTrackSelection(definition.group, tracks, definition.type, bandwidthMeter, 10000, 25000L, 25000L, checkpoints.get(i2) as CheckpointList)
                    }
                    selections[i2] = selection
                }
            }
        }
        // The result always has exactly one slot per definition, so callers index it the same way
        // they index definitions.
        return selections
    }
}
