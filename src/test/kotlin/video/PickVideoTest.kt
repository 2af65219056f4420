/*
 * Checks the video picker against a fake MediaStore. Each test writes two real clips with ffmpeg,
 * puts matching rows into MediaStoreVideos.rows and registers that provider under the MediaStore
 * authority. It then starts DirectPickVideoActivity and taps through its lists. The first test
 * asks for several videos and checks the paths sent back; the second opens the folder list and
 * checks the picked folder's name. The rows must be set before the activity starts, since the
 * provider answers every query from that shared static field.
 */
package video

import android.app.Activity
import android.content.Intent
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.module.selectvideo.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The videos MediaStore lists, grouped by folder; one pick, or several for the join. */
@RunWith(RobolectricTestRunner::class)
class PickVideoTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun pickTwoVideosFromTheFolders() {
        Tool.prepare()
        // The temp folder names match the bucket names given in the rows below, so paths and
        // buckets agree.
        val a = Media.video(tmp.newFolder("Camera").resolve("a.mp4"), seconds = 2)
        val b = Media.video(tmp.newFolder("Download").resolve("b.mp4"), seconds = 3)
        val columns = arrayOf(
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        )
        val rows = MatrixCursor(columns).apply {
            // Values follow the column order above: a gets DATE_MODIFIED 2 against b's 1, a
            // duration of 2000 ms and bucket "11"; the size is the real file length.
            addRow(arrayOf<Any>(1, "a.mp4", a.absolutePath, a.length(), 2L, 2000L, "11", "Camera"))
            addRow(arrayOf<Any>(2, "b.mp4", b.absolutePath, b.length(), 1L, 3000L, "22", "Download"))
        }
        // Set before the provider is registered and the activity started, so the first query
        // already returns these rows.
        MediaStoreVideos.rows = rows
        Robolectric.setupContentProvider(MediaStoreVideos::class.java, MediaStore.AUTHORITY)

        // Asking for 2 under KEY_SELECT_TO_VIDEO opens the several-video mode, whose result comes
        // back under the same key.
        val intent = Intent(Tool.app, DirectPickVideoActivity::class.java).putExtra("KEY_SELECT_TO_VIDEO", 2)
        val activity = Tool.start(DirectPickVideoActivity::class.java, intent).get()
        val videos = activity.findViewById<RecyclerView>(R.id.uiVideoSelectRcvListVideo)
        // The list may fill after start returns; two children means both rows are shown.
        Tool.waitUntil(what = "the videos") { videos.childCount == 2 }
        // "All videos" first, then one entry per folder
        assertEquals(listOf("All videos", "Camera", "Download"), activity.mListFolderVideo.map { it.name })

        // Child 1 is tapped before child 0 and the result lists b before a, so the result follows
        // tap order while the list shows a first.
        Tool.tap(videos.getChildAt(1))
        Tool.tap(videos.getChildAt(0))
        Tool.tap(activity.findViewById(R.id.g3FragmentVideoIvNext))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(listOf(b.absolutePath, a.absolutePath),
            shadowOf(activity).resultIntent.getStringArrayListExtra("KEY_SELECT_TO_VIDEO"))
    }

    @Test
    fun aPickedFolderShowsItsName() {
        Tool.prepare()
        val a = Media.video(tmp.newFolder("Camera").resolve("a.mp4"), seconds = 2)
        val b = Media.video(tmp.newFolder("Download").resolve("b.mp4"), seconds = 3)
        MediaStoreVideos.rows = MatrixCursor(arrayOf(
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        )).apply {
            addRow(arrayOf<Any>(1, "a.mp4", a.absolutePath, a.length(), 2L, 2000L, "11", "Camera"))
            addRow(arrayOf<Any>(2, "b.mp4", b.absolutePath, b.length(), 1L, 3000L, "22", "Download"))
        }
        Robolectric.setupContentProvider(MediaStoreVideos::class.java, MediaStore.AUTHORITY)

        // No KEY_SELECT_TO_VIDEO extra here, so the picker opens in its default mode.
        val activity = Tool.start(DirectPickVideoActivity::class.java, Intent(Tool.app, DirectPickVideoActivity::class.java)).get()
        val videos = activity.findViewById<RecyclerView>(R.id.uiVideoSelectRcvListVideo)
        Tool.waitUntil(what = "the videos") { videos.childCount == 2 }
        Tool.tap(activity.findViewById(R.id.uiVideoSelectButtonSelectFolder))
        val folders = activity.findViewById<RecyclerView>(R.id.uiVideoSelectRcvListFolderVertical)
        // Three entries: All videos, Camera and Download, in the order the first test asserts.
        Tool.waitUntil(what = "the folders") { folders.childCount == 3 }
        // Position 2 is Download; after the pick, only b.mp4, the one row in bucket "22", stays in
        // the video list.
        Tool.tap(folders.getChildAt(2))
        Tool.waitUntil(what = "the folder's videos") { videos.childCount == 1 }
        assertEquals("Download", activity.findViewById<TextView>(R.id.uiVideoSelectTvNameFolderSelect).text.toString())
    }
}

/** The device's MediaStore video table, holding the rows a test put in. */
class MediaStoreVideos : ContentProvider() {
    /**
     * Static so the test can hand rows to the instance Robolectric builds itself; each test
     * replaces the cursor.
     */
    companion object {
        var rows: Cursor? = null
    }

    override fun onCreate() = true
    /**
     * Only the external video URI gets the rows, and each query returns that same cursor object;
     * any other URI gets null.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
        if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) rows else null
    override fun getType(uri: Uri): String? = null
    /**
     * Writes are ignored: insert gives no URI, and delete and update report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
