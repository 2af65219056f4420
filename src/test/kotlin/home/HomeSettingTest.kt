/*
 * The first test goes Me tab, save-location dialog, create folder "MyClips", then save to this
 * folder. It then checks that the config path, the activity field and the settings label all hold
 * the new folder. A GIF written there must afterwards show up in the gallery. The second test taps
 * Restore with no purchase on record and checks the toast text.
 */
package home

import android.os.Looper
import android.view.View
import android.widget.TextView
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.uihome.dialog.ListFolderSaveDialog
import g3.videov2.module.uihome.fragment.GalleryGifFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A save folder chosen on the Me tab is where the app then saves and what its gallery reads. */
@RunWith(RobolectricTestRunner::class)
class HomeSettingTest {
    @Test
    fun chosenSaveFolderFeedsTheGallery() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*PermissionConstants.listPermissionsStorage)
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().visible().get()

        home.findViewById<View>(R.id.uiHomeLayoutMeBottomBar).performClick()
        home.findViewById<View>(R.id.uiSettingLayoutSaveLocation).performClick()
        // Takes the newest dialog shown; the cast throws if another dialog opened last.
        val dialog = ShadowDialog.getLatestDialog() as ListFolderSaveDialog
        dialog.findViewById<View>(R.id.uiSettingImgCreateFolder).performClick()
        dialog.findViewById<TextView>(R.id.uiSettingEditTextCreateFolder).text = "MyClips"
        // Creating the folder with the typed name moves `mPathSaveFolder` to it, which is then
        // read back to check the name.
        dialog.findViewById<View>(R.id.uiSettingTvCreateNewFolder).performClick()
        val folder = File(dialog.mPathSaveFolder)
        assertEquals("MyClips", folder.name)
        dialog.findViewById<View>(R.id.uiSettingTvSaveToThisFolder).performClick()

        // These three checks require the choice to reach the global config, the activity and the
        // visible label alike.
        assertEquals(folder.absolutePath, ConfigCameraG.fullPathFolderGalleryApp)
        assertEquals(folder.absolutePath, home.mPathGalleryVideo)
        assertEquals(folder.absolutePath, home.findViewById<TextView>(R.id.uiSettingTvSaveFolder).text.toString())

        // the gallery now lists what lies in the chosen folder
        val gif = HomeMedia.gif(File(folder, "saved.gif"))
        HomeMedia.openGallery(home)
        assertTrue(GalleryGifFragment.mListGif.map { it.pathGif }.contains(gif.absolutePath))
    }

    @Test
    fun restoreWithNoPurchaseSaysSo() {
        // No storage permission is needed just to reach the Restore row.
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().visible().get()
        home.findViewById<View>(R.id.uiHomeLayoutMeBottomBar).performClick()
        home.findViewById<View>(R.id.uiSettingLayoutRestore).performClick()
        // Runs only the tasks already queued, without advancing the looper clock.
        shadowOf(Looper.getMainLooper()).idle()
        // the store holds no purchase for this user
        assertEquals(home.getString(R.string.message_you_already_not_owned), ShadowToast.getTextOfLatestToast())
    }
}
