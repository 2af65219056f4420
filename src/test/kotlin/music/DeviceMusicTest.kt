package music

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import g3.version2.music.FileAudioHandle
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import java.io.File

/** Device music: the songs MediaStore lists, as the editor's "on device" picker opens them; a pick returns the file. */
@RunWith(RobolectricTestRunner::class)
class DeviceMusicTest {
    /**
     * Answers every query, whatever its URI, projection, selection or order, with one row for
     * file; insert returns null and delete and update report 0 rows.
     */
    class AudioRows(private val file: File) : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.DURATION)).apply {
                // DATE_MODIFIED is in seconds, hence lastModified() / 1000; DURATION is fixed at
                // 2000 ms, matching the two-second tone the test writes.
                addRow(arrayOf<Any>(1L, file.name, file.absolutePath, file.length(), file.lastModified() / 1000, 2000L))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun deviceSongIsListedAndReturned() {
        val song = File(RuntimeEnvironment.getApplication().cacheDir, "song.mp3")
        // waitFor makes sure the MP3 is complete before the provider reads its length; the exit
        // code is not checked.
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=330:duration=2", "-ac", "2", song.path)
            .start().waitFor()
        // Registered under MediaStore.AUTHORITY, so resolver queries for MediaStore audio URIs
        // reach AudioRows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, AudioRows(song))
        // a fresh app process: the process-wide FileAudioHandle keeps no scan from an earlier test's home screen
        FileAudioHandle::class.java.getDeclaredField("mAudioResult").apply { isAccessible = true }.set(FileAudioHandle.instance, null)

        // KEY_OFFLINE selects the on-device list rather than the online library.
        val intent = Intent().putExtra(LibraryMusicActivity.KEY_SHOW_LIB, LibraryMusicActivity.KEY_OFFLINE)
        val activity = Robolectric.buildActivity(LibraryMusicActivity::class.java, intent).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.cgDeviceMusicRvMusic)
        // The list fills asynchronously, so the test waits until the adapter has at least one item
        // before counting.
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, list.adapter!!.itemCount)
        // the "no music on device" label, shown while the scan runs, is gone once the song is listed
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.cgDeviceMusicTvNoMusic).visibility)
        // RecyclerView creates item views only once measured and laid out; without this
        // findViewHolderForAdapterPosition(0) returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // The row's btnRequired frame is the pick button.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<FrameLayout>(R.id.btnRequired).performClick()
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The chosen file comes back under the KEY_PATH_SAVE_MP3 extra.
        assertEquals(song.absolutePath, shadowOf(activity).resultIntent.getStringExtra("KEY_PATH_SAVE_MP3"))
    }
}
