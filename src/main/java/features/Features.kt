/*
 * Answers which WebView features the device supports. Constructing an ApiFeature or StartupFeature
 * adds it to its class's ALL set, so the sets fill when FeatureRegistry is first initialized;
 * ApiFeature checks the SDK level or the provider's names, StartupFeature the SDK level or a
 * metadata key of the current WebView package.
 */
package features

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.WebView
import org.json.JSONObject

/** A WebView feature that can be looked up by name. */
interface Feature

/** The feature names that a WebView provider reports. */
class FeatureSet(private val names: Set<String>) {
    fun contains(name: String) = name in names
}

/** A WebView API feature, supported from a framework level or by the provider; null level means provider only. */
class ApiFeature(@JvmField val name: String, private val frameworkLevel: Int?) : Feature {
    init {
        // Every instance joins ALL, not just FeatureRegistry's; equality is by identity, so two
        // same-named features are both kept.
        ALL.add(this)
    }

    /**
     * E.g. FORCE_DARK with level 29 is native on SDK 29 and above; a null level is never native.
     */
    fun supportedNatively() = frameworkLevel != null && Build.VERSION.SDK_INT >= frameworkLevel

    fun supportedByProvider() = FeatureRegistry.DEFAULT.contains(name)

    companion object {
        @JvmField
        val ALL: MutableSet<ApiFeature> = HashSet()
    }
}

/** A WebView start-up feature, supported from a framework level or declared in the provider's metadata. */
class StartupFeature(@JvmField val name: String, private val frameworkLevel: Int?) {
    init {
        ALL.add(this)
    }

    fun isSupported(context: Context): Boolean {
        if (frameworkLevel != null && Build.VERSION.SDK_INT >= frameworkLevel) return true
        // Before API 26 there is no call to find the current WebView package, so only the
        // framework level can give true.
        val provider = (if (Build.VERSION.SDK_INT >= 26) WebView.getCurrentWebViewPackage() else null) ?: return false
        // getApplicationInfo throws PackageManager.NameNotFoundException when the package isn't
        // installed, and that reaches the caller; a missing metaData bundle gives false.
        val info = context.packageManager.getApplicationInfo(provider.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.containsKey(name) == true
    }

    companion object {
        @JvmField
        val ALL: MutableSet<StartupFeature> = HashSet()
    }
}

/** The provider's feature set (none reported here) and the known features, named as in androidx.webkit's WebViewFeature. */
object FeatureRegistry {
    @JvmField
    val DEFAULT = FeatureSet(emptySet())

    @JvmField val VISUAL_STATE_CALLBACK = ApiFeature("VISUAL_STATE_CALLBACK", 23)
    @JvmField val SAFE_BROWSING_ENABLE = ApiFeature("SAFE_BROWSING_ENABLE", 26)
    @JvmField val FORCE_DARK = ApiFeature("FORCE_DARK", 29)
    @JvmField val ALGORITHMIC_DARKENING = ApiFeature("ALGORITHMIC_DARKENING", 33)
    @JvmField val WEB_MESSAGE_LISTENER = ApiFeature("WEB_MESSAGE_LISTENER", null)
    @JvmField val STARTUP_FEATURE_SET_DATA_DIRECTORY_SUFFIX = StartupFeature("STARTUP_FEATURE_SET_DATA_DIRECTORY_SUFFIX", 28)
    @JvmField val STARTUP_FEATURE_SET_DIRECTORY_BASE_PATHS = StartupFeature("STARTUP_FEATURE_SET_DIRECTORY_BASE_PATHS", null)
}

/** A JSON object with the kind of record it describes. */
class TaggedRecord(val json: JSONObject, val kind: Int)
