package lorvatec.android.audio_mixer.input

/**
 * Silence of the given length in microseconds.
 */
class BlankAudioInput(private val durationUs: Long) : AudioInput() {
    override fun inputArguments(): List<String> = listOf(
        "-f", "lavfi", "-t", String.format(java.util.Locale.US, "%.6f", durationUs / 1_000_000.0),
        "-i", "anullsrc=r=44100:cl=stereo"
    )
}
