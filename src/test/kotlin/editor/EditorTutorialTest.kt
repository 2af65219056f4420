/*
 * Loads two real JPEG clips into the editor under Robolectric and checks that the transition
 * tutorial layout becomes visible. The test waits in two steps: first for the clip count to reach
 * two, then for the tutorial's visibility.
 */
package editor

import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.waitUntil
import g3.videoeditor.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The first time a project has two clips, the editor shows the transition tutorial. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTutorialTest {
    @Test
    fun firstRunShowsTheTutorial() {
        val paths = arrayListOf(makeJpg("t1.jpg", 320, 240, Color.RED), makeJpg("t2.jpg", 320, 240, Color.GREEN))
        val activity = start(editorIntent(paths, "")).get()
        // Asserting the clip count first means a failed load fails here, not as a missing
        // tutorial.
        assertTrue(waitUntil { clipCount(activity) == 2 })
        assertTrue("tutorial shown", waitUntil {
            activity.findViewById<RelativeLayout>(R.id.rlViewTutorial)?.visibility == View.VISIBLE
        })
    }
}
