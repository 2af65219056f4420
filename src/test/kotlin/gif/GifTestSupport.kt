package gif

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import java.io.File
import java.util.concurrent.TimeUnit

/** Real media made with the machine's ffmpeg, and the touch and wait steps the tests share. */
object GifTestSupport {
    fun ffmpeg(vararg args: String) {
        val p = ProcessBuilder(listOf("ffmpeg", "-y", "-loglevel", "error") + args).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        check(p.waitFor(120, TimeUnit.SECONDS) && p.exitValue() == 0) { out }
    }

    fun probe(file: File, entry: String): String {
        val p = ProcessBuilder(
            "ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
            "-show_entries", entry, "-of", "default=nw=1:nk=1", file.absolutePath
        ).start()
        return p.inputStream.bufferedReader().readText().trim().also { p.waitFor() }
    }

    /** A GIF of [frames] frames, 64x48, at 10 fps. */
    fun gif(dir: File, name: String, frames: Int): File {
        dir.mkdirs()
        val f = File(dir, name)
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48:rate=10", "-frames:v", "$frames", f.absolutePath)
        return f
    }

    /** The rows MediaStore would give for these image files, all in one bucket. */
    fun photoCursor(files: List<File>): MatrixCursor {
        val c = MatrixCursor(
            arrayOf(
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            )
        )
        files.forEachIndexed { i, f -> c.addRow(arrayOf<Any>(i + 1L, f.absolutePath, f.name, f.length(), f.lastModified() / 1000, "1", f.parentFile!!.name)) }
        return c
    }

    /** MediaStore, as far as the photo and GIF lists ask it: these image files. */
    fun serveImages(files: List<File>) =
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, MediaRows { photoCursor(files) })

    class MediaRows(private val rows: () -> Cursor) : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor = rows()
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /** A finger down and up at the view's centre. */
    fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** Binds row [position] of the list the way the screen would and clicks it. */
    fun clickRow(list: RecyclerView, position: Int) {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position))
        adapter.onBindViewHolder(holder, position)
        holder.itemView.performClick()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper (and the background work it waits on) until [done] or 60 s. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        idle()
        check(done()) { "timed out" }
    }
}
