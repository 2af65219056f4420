package video

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import g3.videoeditor.ConfigCameraG
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** ffmpeg/ffprobe on the machine: real media made and measured for the tests. */
object Media {
    fun run(vararg cmd: String): String {
        val p = ProcessBuilder(*cmd).redirectErrorStream(false).start()
        val out = p.inputStream.bufferedReader().readText()
        p.errorStream.bufferedReader().readText()
        assertEquals("exit code of ${cmd.joinToString(" ")}", 0, p.waitFor())
        return out
    }

    /** A test-pattern video (with a 440 Hz tone unless audio is false). */
    fun video(file: File, seconds: Number = 4, w: Int = 320, h: Int = 240, audio: Boolean = true): File {
        file.parentFile?.mkdirs()
        val args = mutableListOf("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=$seconds:size=${w}x$h:rate=15")
        if (audio) args += listOf("-f", "lavfi", "-i", "sine=frequency=440:duration=$seconds")
        args += listOf("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p")
        if (audio) args += listOf("-c:a", "aac", "-shortest")
        args += file.absolutePath
        run(*args.toTypedArray())
        return file
    }

    fun duration(file: File): Double =
        run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "default=nw=1:nk=1", file.absolutePath).trim().toDouble()

    /** codec types of the streams, e.g. [video, audio] */
    fun streams(file: File): List<String> =
        run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "default=nw=1:nk=1", file.absolutePath)
            .lines().filter { it.isNotBlank() }

    /** width x height of the first video stream */
    fun size(file: File): Pair<Int, Int> {
        val (w, h) = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
            "-of", "csv=p=0", file.absolutePath).trim().split(",")
        return w.toInt() to h.toInt()
    }

    /** the loudest sample (dB) between two times, -91 for silence */
    fun maxVolume(file: File, from: Double, to: Double): Double {
        val p = ProcessBuilder("ffmpeg", "-v", "info", "-ss", from.toString(), "-t", (to - from).toString(), "-i", file.absolutePath,
            "-af", "volumedetect", "-vn", "-f", "null", "-").redirectErrorStream(true).start()
        val log = p.inputStream.bufferedReader().readText()
        p.waitFor()
        return Regex("max_volume: (-?[0-9.]+|-inf) dB").find(log)?.groupValues?.get(1)?.toDoubleOrNull() ?: -91.0
    }

    fun format(file: File): String =
        run("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of", "default=nw=1:nk=1", file.absolutePath).trim()
}

object Tool {
    val app: Context get() = RuntimeEnvironment.getApplication()

    /** What the home screen has done before a tool opens: storage allowed, the save folders made. */
    fun prepare() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ConfigCameraG.initFolder(app)
    }

    fun <T : Activity> start(cls: Class<T>, intent: android.content.Intent): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().visible()

    /** Runs the main looper (and its clock) until the condition holds. */
    fun waitUntil(seconds: Long = 60, what: String = "condition", cond: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The tool screen has its video: the loading cover is gone or the player is ready. */
    fun loaded(activity: Activity): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        val f = activity.javaClass.methods.firstOrNull { it.name == "getMSimpleExoPlayer" } ?: return true
        val player = f.invoke(activity) as? com.google.android.exoplayer2.Player ?: return false
        return player.playbackState == com.google.android.exoplayer2.Player.STATE_READY
    }

    fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finger drag across the view, in its own coordinates. */
    fun drag(view: View, fromX: Float, toX: Float, y: Float = view.height / 2f) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0))
        for (i in 1..5) {
            val x = fromX + (toX - fromX) * i / 5
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The path a finished tool sends back, after its result intent. */
    fun resultPath(activity: Activity, key: String = "INTENT_SUCCESS_VIDEO_PATH"): File {
        waitUntil(120, "the tool to finish") { activity.isFinishing }
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return File(result.getStringExtra(key)!!)
    }
}
