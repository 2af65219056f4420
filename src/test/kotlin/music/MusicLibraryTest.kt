/*
 * Opens LibraryMusicActivity and SoundEffectActivity in online mode against the local catalogue
 * server. It checks that a searched track downloads and comes back in the result intent, and that
 * the track page survives recreation. pickFirstTrack holds the shared path: make the folders, wait
 * for the genre pager, type the query, click the first result once to download into
 * ConfigCameraG.pathFolderMusic, then click again to return it with RESULT_OK. Both screens take
 * the same extra and view ids, so one helper serves both.
 */
package music

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import g3.localserver.LocalServer
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.activity.SoundEffectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The online music and sound effect libraries as the editor's pickers open them. */
@RunWith(RobolectricTestRunner::class)
class MusicLibraryTest {

    /**
     * served is the file's path under LocalServer.root. Only its file name names the downloaded
     * copy, and its length is the expected download size.
     */
    private fun pickFirstTrack(type: Class<out Activity>, query: String, served: String): Intent {
        startCatalogueServer()
        // the editor makes its folders before it opens a library
        ConfigCameraG.initFolder(RuntimeEnvironment.getApplication())
        // KEY_SHOW_LIB set to KEY_ONLINE opens the online library, which the catalogue server
        // feeds.
        val intent = Intent().putExtra(LibraryMusicActivity.KEY_SHOW_LIB, LibraryMusicActivity.KEY_ONLINE)
        val activity = Robolectric.buildActivity(type, intent).setup().visible().get()
        idleUntil { (activity.findViewById<ViewPager2>(R.id.viewPagerMusic).adapter?.itemCount ?: 0) > 0 }
        // the catalogue's genre, then the search over all its tracks
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.viewPagerMusic).adapter!!.itemCount)
        // Setting the text starts the search; results arrive later in rcViewSearch.
        activity.findViewById<EditText>(R.id.edtSearchHd).setText(query)
        val search = activity.findViewById<RecyclerView>(R.id.rcViewSearch)
        idleUntil { (search.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, search.adapter!!.itemCount)
        // Measured and laid out so the first row gets a view holder that can be clicked.
        search.measure(0, 0); search.layout(0, 0, 1080, 1920)
        // the row's button downloads the track, a second press returns it
        val required = search.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<FrameLayout>(R.id.btnRequired)
        required.performClick()
        val name = File(served).name
        // The copy takes the served file's name alone, for example tone_a.mp3 for
        // cdn.example/music/tone_a.mp3.
        idleUntil { File(ConfigCameraG.pathFolderMusic, name).exists() }
        assertEquals(File(LocalServer.root, served).length(), File(ConfigCameraG.pathFolderMusic, name).length())
        required.performClick()
        // The second click finishes the activity, and the shadow then exposes the result code and
        // intent set before finishing.
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent
    }

    @Test
    fun onlineMusicIsDownloadedAndReturned() {
        val result = pickFirstTrack(LibraryMusicActivity::class.java, "tone", "cdn.example/music/tone_a.mp3")
        // KEY_PATH_SAVE_MP3 carries the local path and KEY_PATH_NAME_MP3 the bare file name; the
        // served tone must probe at 3 s within 0.2 s.
        val path = result.getStringExtra("KEY_PATH_SAVE_MP3")!!
        assertEquals("tone_a.mp3", result.getStringExtra("KEY_PATH_NAME_MP3"))
        assertEquals(3.0, probeDuration(path), 0.2)
    }

    @Test
    fun soundEffectIsDownloadedAndReturned() {
        val result = pickFirstTrack(SoundEffectActivity::class.java, "beep", "cdn.example/sound/beep.mp3")
        assertTrue(File(result.getStringExtra("KEY_PATH_SAVE_MP3")!!).length() > 0)
        // The served beep must probe at 1 s within 0.2 s.
        assertEquals(1.0, probeDuration(result.getStringExtra("KEY_PATH_SAVE_MP3")!!), 0.2)
    }

    @Test
    fun genrePageIsShownAgainWhenTheLibraryIsRecreated() = pageIsShownAgainWhenRecreated(LibraryMusicActivity::class.java)

    @Test
    fun soundEffectPageIsShownAgainWhenTheScreenIsRecreated() = pageIsShownAgainWhenRecreated(SoundEffectActivity::class.java)

    /**
     * Counts the tracks on the shown page, recreates the screen and expects the same count. The
     * count goes through library.get(), so it queries the new instance.
     */
    private fun pageIsShownAgainWhenRecreated(type: Class<out Activity>) {
        startCatalogueServer()
        ConfigCameraG.initFolder(RuntimeEnvironment.getApplication())
        val intent = Intent().putExtra(LibraryMusicActivity.KEY_SHOW_LIB, LibraryMusicActivity.KEY_ONLINE)
        val library = Robolectric.buildActivity(type, intent).setup().visible()
        val page = { library.get().findViewById<RecyclerView>(R.id.recyclerViewPageMusic)?.adapter?.itemCount ?: 0 }
        idleUntil { page() > 0 }
        // Kept from the first instance so the recreated page is compared with whatever count the
        // catalogue gave, not a fixed number.
        val tracks = page()
        // the device turns: the library is made anew, with its pages restored into it
        library.recreate()
        idleUntil { page() > 0 }
        assertEquals(tracks, page())
    }
}
