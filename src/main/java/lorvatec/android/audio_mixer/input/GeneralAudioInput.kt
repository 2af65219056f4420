package lorvatec.android.audio_mixer.input

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException

/**
 * An audio file (or the audio of a video file) read from a file uri or a path.
 */
class GeneralAudioInput(
    private val context: Context,
    private val uri: Uri,
    private val headers: Map<String, String>?,
) : AudioInput() {

    val path: String = uri.path ?: uri.toString()

    init {
        if (!File(path).canRead()) throw IOException("Cannot read $uri")
    }

    override fun inputArguments(): List<String> = listOf("-i", path)
}
