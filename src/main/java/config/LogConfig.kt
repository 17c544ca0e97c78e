/*
 * Forwards reads and writes to LogSettings' single static flag, so both names always agree.
 */
package config

/** The same switch as compress.LogSettings.enabled, under the name the compressor reads. */
object LogConfig {
    var enabled: Boolean
        get() = compress.LogSettings.enabled
        set(value) {
            compress.LogSettings.enabled = value
        }
}
