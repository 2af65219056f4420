/*
 * Keeps two projects through the back and archive popups, the second with three photos and its
 * middle clip set to 1 s, then opens the home screen and reopens the project from its row. The
 * editor is started from the intent the home screen records, which ties the row to the project.
 * The reopened editor must show the same paths in the same order, and shows the durations only
 * after its first frame is drawn. The earlier one-clip project gives the row two items, so the
 * row's order and layout can be checked.
 */
package editor

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.tap
import editor.EditorTestSupport.waitUntil
import g3.version2.photos.ItemPhoto
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.permissionutils.utils.PermissionConstants
import gif.GifTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** A project kept through the back popup reopens from the home row with its clips, order and durations. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorSaveProjectTest {
    /**
     * Managers are null until the project loads; the empty list lets waits poll from the start.
     */
    private fun clips(activity: MainEditorActivity): List<ItemPhoto> =
        activity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.listItemPhoto ?: emptyList()

    @Test
    fun savedProjectReopensFromTheHomeRow() {
        // an earlier project, kept the same way
        val earlier = start(editorIntent(arrayListOf(makeJpg("p0.jpg", 320, 240, Color.BLUE)), "")).get()
        assertTrue(waitUntil { clips(earlier).size == 1 && CustomViewMain.totalFrame > 0 })
        EditorTestSupport.saveThroughArchivePopup(earlier)
        // Landscape, portrait and square photos, each a different colour.
        val paths = arrayListOf(
            makeJpg("p1.jpg", 320, 240, Color.RED),
            makeJpg("p2.jpg", 240, 320, Color.YELLOW),
            makeJpg("p3.jpg", 320, 320, Color.CYAN)
        )
        val activity = start(editorIntent(paths, "")).get()
        assertTrue(waitUntil { clips(activity).size == 3 && CustomViewMain.totalFrame > 0 })
        // the second clip lasts 1 s, set in the clip editor's duration panel
        tap(clips(activity)[1].layout!!)
        tap(activity.managerEditor!!.layoutButtonChildEditor!!.findViewById(R.id.btnEditorDuration))
        tap(activity.managerEditor!!.editorDuration!!.btn1s!!)
        tap(activity.managerEditor!!.editorDuration!!.btnBack!!)
        activity.onBackPressed() // closes the clip editor
        // Untouched clips keep 300 ms; only the middle one changed, to 1000 ms.
        assertEquals(listOf(300, 1000, 300), clips(activity).map { it.duration })
        EditorTestSupport.saveThroughArchivePopup(activity)

        // Granted before setup, so the home screen starts with storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionConstants.listPermissionsStorage)
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().visible().get()
        val row = home.findViewById<RecyclerView>(R.id.rcViewProjectHome)
        assertTrue("both projects are in the home row", waitUntil { row.adapter?.itemCount == 2 && row.childCount > 0 })
        // side by side, both within the row; the last kept comes first
        assertEquals(2, row.childCount)
        assertTrue(row.getChildAt(0).right <= row.getChildAt(1).left && row.getChildAt(1).right <= row.width)
        // Position 0 holds the project kept last, the three-photo one, which is why three clips
        // are expected after reopening.
        GifTestSupport.clickRow(row, 0)
        // Robolectric records the started activity instead of launching it; the test starts the
        // editor itself from that intent.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(MainEditorActivity::class.java.name, intent.component!!.className)

        val reopened = start(intent).get()
        assertTrue("reopened with its clips", waitUntil { clips(reopened).size == 3 && CustomViewMain.totalFrame > 0 })
        assertEquals(paths, clips(reopened).map { it.itemPhotoData.pathBitmap })
        // the first frame drawn loads the rest of the project
        reopened.findViewById<CustomViewMain>(R.id.customViewMain).update(true, 0)
        assertTrue("and their durations", waitUntil { clips(reopened).map { it.duration } == listOf(300, 1000, 300) })
    }
}
