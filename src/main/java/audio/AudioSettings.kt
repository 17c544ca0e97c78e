package audio

/** The audio attributes and behaviour a player is set up with. */
data class AudioSettings(
    val contentType: Int,
    val usageType: Int,
    val audioFocus: Int,
    val isSpeakerphoneOn: Boolean,
    val stayAwake: Boolean,
    val audioMode: Int,
)
