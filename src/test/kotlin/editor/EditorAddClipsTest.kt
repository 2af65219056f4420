/*
 * Starts the editor with one photo, then walks the add-photo flow: the storage permission request,
 * its grant, the picker launch, and the picker's result carrying two more photos. The test passes
 * once the timeline holds three clips.
 */
package editor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.waitUntil
import g3.videoeditor.activity.MainPickImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Photos picked with "add photo" join the timeline. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorAddClipsTest {
    @Test
    fun pickedPhotosAreAddedToTheTimeline() {
        val first = makeJpg("add1.jpg", 320, 240, Color.RED)
        val activity = start(editorIntent(arrayListOf(first), "")).get()
        // Waits for the first clip to load before choosePhoto, so the count of 3 later on is one
        // start photo plus the two picked.
        assertTrue(waitUntil { clipCount(activity) == 1 })

        // Without storage access it is asked for first; the picker opens once it is granted.
        activity.choosePhoto()
        // Robolectric records the request but does not answer it. The test therefore grants the
        // permission and calls onRequestPermissionsResult itself.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), asked?.requestedPermissions?.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MainPickImageActivity::class.java.name, pick.intent.component!!.className)
        val picked = arrayListOf(makeJpg("add2.jpg", 320, 240, Color.BLUE), makeJpg("add3.jpg", 240, 320, Color.GREEN))
        // The result carries the picked file paths under KEY_GET_IMAGE. Two paths added to the one
        // existing clip give three clips.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("KEY_GET_IMAGE", picked))
        assertTrue("added clips", waitUntil { clipCount(activity) == 3 })
    }
}
