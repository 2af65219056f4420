package lorvatec.android.audio_mixer.input

/**
 * A source of the mixer. Times are in microseconds.
 */
abstract class AudioInput {
    private var startOffsetUs: Long = 0
    private var startTimeUs: Long = 0
    private var endTimeUs: Long = 0

    /** Where in the mix this source begins. */
    fun setStartOffsetUs(startOffsetUs: Long) {
        this.startOffsetUs = startOffsetUs
    }

    fun getStartOffsetUs(): Long = startOffsetUs

    /** Where in the source reading begins. */
    fun setStartTimeUs(startTimeUs: Long) {
        this.startTimeUs = startTimeUs
    }

    fun getStartTimeUs(): Long = startTimeUs

    /** Where in the source reading ends; zero or less reads to the end. */
    fun setEndTimeUs(endTimeUs: Long) {
        this.endTimeUs = endTimeUs
    }

    fun getEndTimeUs(): Long = endTimeUs

    /** The ffmpeg arguments that open this source as one input. */
    internal abstract fun inputArguments(): List<String>
}
