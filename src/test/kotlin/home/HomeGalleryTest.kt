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

/** D2: the Gallery tab lists the GIF, video, music and photo files of the app's folders; the Music and Photo pages show theirs. */
@RunWith(RobolectricTestRunner::class)
class HomeGalleryTest {
    @Test
    fun galleryPagesListTheSavedFiles() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*PermissionConstants.listPermissionsStorage)
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().visible().get()

        val video = HomeMedia.mp4(File(ConfigCameraG.fullPathFolderGalleryApp, "made.mp4"))
        val gif = HomeMedia.gif(File(ConfigCameraG.fullPathFolderGalleryApp, "made.gif"))
        val music = HomeMedia.mp3(File(ConfigCameraG.fullPathFolderGalleryAppMusic, "made.mp3"))
        val photo = HomeMedia.jpg(File(ConfigCameraG.fullPathFolderGalleryAppPhoto, "made.jpg"))
        // the device's media reader answers with the duration ffprobe measured
        ShadowMediaMetadataRetriever.addMetadata(
            DataSource.toDataSource(app, Uri.parse(video.absolutePath)),
            MediaMetadataRetriever.METADATA_KEY_DURATION, HomeMedia.durationMs(video).toString()
        )

        home.findViewById<View>(R.id.uiHomeLayoutGalleryBottomBar).performClick()
        val deadline = System.currentTimeMillis() + 10000
        while (home.findViewById<View>(R.id.uiHomeGalleryLayoutChild).visibility != View.VISIBLE
            && System.currentTimeMillis() < deadline
        ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertEquals(listOf(video.absolutePath), home.mListVideo.map { it.pathVideo })
        assertEquals(listOf(music.absolutePath), home.mListMusic.map { it.pathMusic })
        assertEquals(listOf(photo.absolutePath), home.mListPhoto.map { it.pathGif })
        assertTrue(GalleryGifFragment.mListGif.map { it.pathGif }.contains(gif.absolutePath))

        // the Music and Photo tabs show their file on screen
        val tabs = home.findViewById<TabLayout>(R.id.galleryTabLayoutTop)
        for ((tab, list) in listOf(2 to R.id.galleryFrgMusicRv, 3 to R.id.galleryFrgPhotoRv)) {
            tabs.getTabAt(tab)!!.view.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(1, home.findViewById<RecyclerView>(list).childCount)
        }
    }
}
