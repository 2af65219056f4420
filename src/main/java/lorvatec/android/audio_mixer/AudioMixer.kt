/*
 * Builds one ffmpeg command from the added sources and runs it on a worker thread. addDataSource
 * fills the list, start checks the list and the output folder, processAsync runs only after a
 * successful start, and release waits for the run and empties the list.
 */
package lorvatec.android.audio_mixer

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import java.io.File
import java.io.IOException
import java.util.Locale
import lorvatec.android.audio_mixer.input.AudioInput

/**
 * Mixes its sources into one audio file at outputPath (the encoder follows the file's extension).
 * In PARALLEL mode every source plays from its own start offset, and the sources sound together
 * at full level; the result lasts until the last source ends.
 */
class AudioMixer(private val outputPath: String) {

    enum class MixingType { PARALLEL }

    interface ProcessingListener {
        /** progress from 0 to 1 */
        fun onProgress(progress: Double)
        fun onEnd()
    }

    private val inputs = ArrayList<AudioInput>()
    private var mixingType = MixingType.PARALLEL
    private var listener: ProcessingListener? = null
    /**
     * Set only by a start that passed its checks; processAsync does nothing while it is false.
     */
    private var started = false
    private var worker: Thread? = null

    fun addDataSource(input: AudioInput) {
        inputs.add(input)
    }

    fun setMixingType(type: MixingType) {
        mixingType = type
    }

    fun setProcessingListener(listener: ProcessingListener) {
        this.listener = listener
    }

    @Throws(IOException::class)
    fun start() {
        if (inputs.isEmpty()) throw IOException("No input to mix")
        val folder = File(outputPath).absoluteFile.parentFile
        if (folder != null && !folder.isDirectory && !folder.mkdirs()) throw IOException("Cannot write $outputPath")
        started = true
    }

    fun processAsync() {
        if (!started) return
        worker = Thread({ process() }, "AudioMixer").also { it.start() }
    }

    private fun process() {
        // The listener is called on the worker thread; 1.0 is reported only when ffmpeg returns
        // success, while onEnd follows every run.
        listener?.onProgress(0.0)
        val rc = FFmpeg.execute(arguments().toTypedArray())
        if (rc == Config.RETURN_CODE_SUCCESS) listener?.onProgress(1.0)
        listener?.onEnd()
    }

    /**
     * Microseconds to seconds with six decimals and a dot whatever the locale: 1_500_000 becomes
     * 1.500000.
     */
    private fun seconds(us: Long) = String.format(Locale.US, "%.6f", us / 1_000_000.0)

    private fun arguments(): List<String> {
        val args = arrayListOf("-y")
        // Inputs are opened in list order, so [i:a] in the filter is the audio of the i-th source.
        inputs.forEach { args.addAll(it.inputArguments()) }
        val filter = StringBuilder()
        inputs.forEachIndexed { i, input ->
            filter.append("[$i:a]aresample=44100,aformat=channel_layouts=stereo")
            val trim = StringBuilder()
            if (input.getStartTimeUs() > 0) trim.append("start=${seconds(input.getStartTimeUs())}")
            if (input.getEndTimeUs() > 0) {
                if (trim.isNotEmpty()) trim.append(":")
                trim.append("end=${seconds(input.getEndTimeUs())}")
            }
            // A source read from 1 s to 3 s gets atrim=start=1.000000:end=3.000000; asetpts then
            // restarts its timestamps at zero so the delay counts from the start of the mix.
            if (trim.isNotEmpty()) filter.append(",atrim=$trim,asetpts=PTS-STARTPTS")
            val delayMs = input.getStartOffsetUs() / 1000
            // Whole milliseconds: an offset of 2_500_400 us becomes adelay=delays=2500, applied to
            // every channel.
            if (delayMs > 0) filter.append(",adelay=delays=$delayMs:all=1")
            filter.append("[a$i];")
        }
        inputs.indices.forEach { filter.append("[a$it]") }
        // The labelled streams [a0][a1]... feed one amix whose output [out] is the only stream
        // mapped; -vn leaves out any video.
        filter.append("amix=inputs=${inputs.size}:duration=longest:dropout_transition=0:normalize=0[out]")
        args.addAll(listOf("-filter_complex", filter.toString(), "-map", "[out]", "-vn", outputPath))
        return args
    }

    /** Waits for a running mix and lets go of the sources. */
    fun release() {
        worker?.join()
        worker = null
        inputs.clear()
        // Cleared so processAsync does nothing until sources are added and start succeeds again.
        started = false
    }
}
