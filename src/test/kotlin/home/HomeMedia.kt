/*
 * Creates small real media files for the home tests and helps open the gallery. Video, GIF and MP3
 * files come from the host's `ffmpeg` binary and photos from `Bitmap.compress`. `durationMs` reads
 * a length back with `ffprobe`, and both tools must be on the test machine's PATH. Each creator
 * makes the parent folders and returns the file it wrote.
 */
package home

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import g3.videoeditor.R
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Tiny real media for the home tests: ffmpeg -f lavfi makes mp4/gif/mp3, Bitmap.compress a jpg. */
object HomeMedia {
    /**
     * Builds `ffmpeg -y -loglevel error <args> <out>`, where `-y` overwrites an existing output.
     * Stderr is merged into stdout and read to the end before `waitFor`, so a full pipe cannot
     * stall the process. `check` throws with the log when ffmpeg exits non-zero or writes an empty
     * file.
     */
    private fun ffmpeg(vararg args: String, out: File): File {
        out.parentFile?.mkdirs()
        val p = ProcessBuilder(listOf("ffmpeg", "-y", "-loglevel", "error") + args + out.absolutePath)
            .redirectErrorStream(true).start()
        val log = p.inputStream.bufferedReader().readText()
        check(p.waitFor() == 0 && out.length() > 0) { "ffmpeg failed: $log" }
        return out
    }

    /**
     * A 1 s, 64x64 test pattern at 10 fps, written in `yuv420p` pixel format.
     */
    fun mp4(out: File) = ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x64:rate=10:duration=1",
        "-pix_fmt", "yuv420p", out = out)

    fun gif(out: File) = ffmpeg("-f", "lavfi", "-i", "testsrc=size=32x32:rate=5:duration=1", out = out)

    fun mp3(out: File) = ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=1", out = out)

    /**
     * A 16x16 solid red bitmap saved as JPEG at quality 90; the stream is closed by `use` even if
     * compression throws.
     */
    fun jpg(out: File): File {
        out.parentFile?.mkdirs()
        val bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return out
    }

    /** Duration in ms as ffprobe reads it. */
    fun durationMs(file: File): Long {
        // Prints only the bare duration value in seconds, without a key.
        val p = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
            "-of", "default=nw=1:nk=1", file.absolutePath).start()
        val text = p.inputStream.bufferedReader().readText().trim()
        p.waitFor()
        return (text.toDouble() * 1000).toLong()
    }

    /** Taps the home's Gallery button and waits (10 s at most) until the scan shows the gallery. */
    fun openGallery(home: Activity) {
        home.findViewById<View>(R.id.uiHomeLayoutGalleryBottomBar).performClick()
        // On timeout the function returns quietly; callers assert the gallery state themselves.
        val deadline = System.currentTimeMillis() + 10000
        while (home.findViewById<View>(R.id.uiHomeGalleryLayoutChild).visibility != View.VISIBLE
            && System.currentTimeMillis() < deadline
        ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }
}
