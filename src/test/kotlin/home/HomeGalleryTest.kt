/*
 * Checks that the Gallery tab lists real media written into the app's gallery, music and photo
 * folders. It then checks that the Music and Photo pages lay out their rows. The files are written
 * after the activity is built but before `openGallery`, so the scan triggered by the tap finds
 * them. The second test puts a plain file where the sticker folder should be, so the scan fails.
 * It then checks that the gallery still appears and the loading view is gone.
 */
package home

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.uihome.fragment.GalleryGifFragment
import g3.videov2.module.uihome.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** The Gallery tab lists the GIF, video, music and photo files of the app's folders; the Music and Photo pages show theirs. */
@RunWith(RobolectricTestRunner::class)
class HomeGalleryTest {
    @Test
    fun galleryPagesListTheSavedFiles() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*PermissionConstants.listPermissionsStorage)
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().visible().get()

        // The video and the GIF share the gallery folder; music and photos go to their own
        // subfolders.
        val video = HomeMedia.mp4(File(ConfigCameraG.fullPathFolderGalleryApp, "made.mp4"))
        val gif = HomeMedia.gif(File(ConfigCameraG.fullPathFolderGalleryApp, "made.gif"))
        // Two songs so the Music page can be checked for two stacked rows; they are compared as
        // sets because scan order is not part of the check.
        val music = listOf("made.mp3", "made2.mp3").map { HomeMedia.mp3(File(ConfigCameraG.fullPathFolderGalleryAppMusic, it)) }
        val photo = HomeMedia.jpg(File(ConfigCameraG.fullPathFolderGalleryAppPhoto, "made.jpg"))
        // the device's media reader answers with the duration ffprobe measured
        ShadowMediaMetadataRetriever.addMetadata(
            DataSource.toDataSource(app, Uri.parse(video.absolutePath)),
            MediaMetadataRetriever.METADATA_KEY_DURATION, HomeMedia.durationMs(video).toString()
        )

        HomeMedia.openGallery(home)
        // A video must appear exactly once, so the whole list is compared.
        assertEquals(listOf(video.absolutePath), home.mListVideo.map { it.pathVideo })
        assertEquals(music.map { it.absolutePath }.toSet(), home.mListMusic.map { it.pathMusic }.toSet())
        assertEquals(listOf(photo.absolutePath), home.mListPhoto.map { it.pathGif })
        // Checked with `contains`, so other GIFs found in the folder do not break the test.
        assertTrue(GalleryGifFragment.mListGif.map { it.pathGif }.contains(gif.absolutePath))

        // the Music and Photo tabs show their files on screen, the two songs one under the other
        val tabs = home.findViewById<TabLayout>(R.id.galleryTabLayoutTop)
        // Each triple gives the tab index, the recycler view id and the expected row count: tab 2
        // is Music with 2 rows, tab 3 is Photo with 1 row.
        for ((tab, list, count) in listOf(Triple(2, R.id.galleryFrgMusicRv, 2), Triple(3, R.id.galleryFrgPhotoRv, 1))) {
            tabs.getTabAt(tab)!!.view.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            val rv = home.findViewById<RecyclerView>(list)
            assertEquals(count, rv.childCount)
            // With 2 rows, i = 1 checks that row 0 ends above row 1 and that row 1 ends inside the
            // list's height. With 1 row the loop does not run.
            for (i in 1 until count) assertTrue(rv.getChildAt(i - 1).bottom <= rv.getChildAt(i).top && rv.getChildAt(i).bottom <= rv.height)
        }
    }

    @Test
    fun aGalleryScanThatFailsStillShowsTheGallery() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionConstants.listPermissionsStorage)
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().visible().get()
        // a plain file where the sticker folder goes: listing it fails, so the scan ends in its error
        File(Constants.pathFolderStickerDiscover).apply { deleteRecursively(); parentFile!!.mkdirs(); writeText("") }

        HomeMedia.openGallery(home)
        // Removes the plain file at once so later tests can create the real folder at that path.
        File(Constants.pathFolderStickerDiscover).delete()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.uiHomeGalleryLayoutChild).visibility)
        // The failed scan must still hide the loading view and show the gallery layout.
        assertEquals(View.GONE, home.findViewById<View>(R.id.uiHomeLayoutLoading).visibility)
    }
}
