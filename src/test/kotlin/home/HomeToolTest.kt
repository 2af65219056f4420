/*
 * Checks that home tool entries reach their tools through the pickers. The trimmer button opens
 * the video picker for a result. A returned video path then starts the trimmer with that path.
 * With the local server's feed, the banner and a list tile each open the photo picker. A returned
 * photo then starts the editor with the tile's module and, for the tile, its category. Results are
 * fed back with `receiveResult`, which is matched against the recorded request intent.
 */
package home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import g3.localserver.LocalServer
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.direct.activity.tool.DirectTrimmerActivity
import g3.videov2.module.permissionutils.utils.PermissionConstants
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A home tool button reaches its tool through the video picker and the ad step. */
@RunWith(RobolectricTestRunner::class)
class HomeToolTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun trimmerButtonPicksAVideoAndOpensTheTrimmer() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*PermissionConstants.listPermissionsStorage)
        val video = HomeMedia.mp4(File(tmp.root, "clip.mp4"))
        // Built without `visible()`; the trimmer button is clicked directly.
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().get()

        home.findViewById<View>(R.id.uiHomeLayoutVideoTrimmer).performClick()
        // Pops the latest start-for-result, giving both its intent and its request code.
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(DirectPickVideoActivity::class.java.name, pick.intent.component!!.className)
        // The picker is asked for `KEY_SELECT_TO_VIDEO` = 1; 0 is the default when the extra is
        // missing.
        assertEquals(1, pick.intent.getIntExtra("KEY_SELECT_TO_VIDEO", 0))

        // `receiveResult` looks up the request code recorded for `pick.intent` and delivers
        // `RESULT_OK` with the chosen path.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("KEY_SELECT_TO_VIDEO", arrayListOf(video.absolutePath)))
        // Runs the work queued after the result before the next start is read.
        shadowOf(Looper.getMainLooper()).idle()
        val tool = shadowOf(home).nextStartedActivity
        assertEquals(DirectTrimmerActivity::class.java.name, tool.component!!.className)
        assertEquals(video.absolutePath, tool.getStringExtra("INTENT_VIDEO_PATH"))
    }

    @Test
    fun feedBannerAndListItemOpenTheEditorOnTheirTool() {
        LocalServer.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*PermissionConstants.listPermissionsStorage)
        val photo = HomeMedia.jpg(File(tmp.root, "photo.jpg"))
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().visible().get()
        val feed = home.findViewById<RecyclerView>(R.id.uiHomeRecyclerViewApp)
        val deadline = System.currentTimeMillis() + 10000
        while (feed.adapter == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One more idle pass so the feed's rows are laid out before view holders are looked up.
        shadowOf(Looper.getMainLooper()).idle()

        // the tap picks photos, then the editor opens on the tapped item's tool
        fun editorAfter(tap: View): Intent {
            tap.performClick()
            val pick = shadowOf(home).nextStartedActivityForResult
            assertEquals(MainPickImageActivity::class.java.name, pick.intent.component!!.className)
            shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("KEY_GET_IMAGE", arrayListOf(photo.absolutePath)))
            shadowOf(Looper.getMainLooper()).idle()
            val editor = shadowOf(home).nextStartedActivity
            assertEquals(MainEditorActivity::class.java.name, editor.component!!.className)
            assertEquals(arrayListOf(photo.absolutePath), editor.getStringArrayListExtra("KEY_LIST_PATH_FILE"))
            return editor
        }
        // Position 0 is the banner row; its player view is the tap target.
        val banner = editorAfter(feed.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.uiHomePlayerView))
        assertEquals("GIF_TRANSITION", banner.getStringExtra(MainEditorActivity.KEY_MODULE))
        val tiles = feed.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.rvHomeItemList)
        // Tile 1 of the list row at feed position 1 must open the editor on module "GIF_EFFECT"
        // with category "Party".
        val item = editorAfter(tiles.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.uiHomeItemList))
        assertEquals("GIF_EFFECT", item.getStringExtra(MainEditorActivity.KEY_MODULE))
        assertEquals("Party", item.getStringExtra(MainEditorActivity.KEY_MODULE_CATE))
    }
}
