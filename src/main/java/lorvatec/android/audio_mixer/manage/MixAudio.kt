package lorvatec.android.audio_mixer.manage

/**
 * Timing fields are Long values, each defaulting to zero when omitted.
 */
data class MixAudio(
    var link: String? = null,
    var durationUs: Long = 0,
    var startOffsetUs: Long = 0,
    var startTimeUs: Long = 0,
    var endTimeUs: Long = 0,
)
