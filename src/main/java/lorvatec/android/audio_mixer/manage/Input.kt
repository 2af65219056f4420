package lorvatec.android.audio_mixer.manage

import android.net.Uri
import java.io.File

/**
 * One track of a mix. Timing fields are Long values in microseconds, each defaulting to zero when
 * omitted; an end time of zero means the end of the file.
 */
data class Input(
    val uri: Uri? = null,
    var durationUs: Long = 0,
    var startOffsetUs: Long = 0,
    var startTimeUs: Long = 0,
    var endTimeUs: Long = 0,
) {
    var format: String = ""
    var volume: Float = 1f

    /**
     * A whole local file, in the given format, at the given volume, starting at startOffsetUs.
     */
    constructor(path: String, format: String, volume: Float, startOffsetUs: Long) :
        this(Uri.fromFile(File(path)), 0, startOffsetUs) {
        this.format = format
        this.volume = volume
    }
}
