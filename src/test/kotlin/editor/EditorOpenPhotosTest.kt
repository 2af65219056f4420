/*
 * Opens photos as a new project and checks the clips and the preview. The first test sets the
 * static frame index and then draws the last and first frames with update. It reads a pixel at
 * three quarters of width and height, clear of the white square each test photo has in its
 * top-left quarter. The second test reads the loading popup's backdrop straight after start, while
 * the photos still load.
 */
package editor

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.waitUntil
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.customView.CustomViewMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A new project from photos puts one clip per photo on the timeline and the preview draws them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorOpenPhotosTest {
    @Test
    fun photosBecomeClipsAndThePreviewShowsThem() {
        val red = makeJpg("red.jpg", 320, 240, Color.RED)
        val blue = makeJpg("blue.jpg", 320, 240, Color.BLUE)
        val activity = start(editorIntent(arrayListOf(red, blue), "")).get()
        assertTrue("clips loaded", waitUntil { clipCount(activity) == 2 && CustomViewMain.totalFrame > 0 })

        val customViewMain = activity.findViewById<CustomViewMain>(R.id.customViewMain)
        // indexFrame is static on CustomViewMain and picks the frame update draws; totalFrame - 1
        // is the last, falling in the blue clip.
        CustomViewMain.indexFrame = CustomViewMain.totalFrame - 1
        val last = customViewMain.update(true, 0)!!
        assertEquals(Video.widthHeightVideo.width, last.width)
        assertEquals(Video.widthHeightVideo.height, last.height)
        val pixelLast = last.getPixel(last.width * 3 / 4, last.height * 3 / 4)
        assertTrue("last clip is the blue photo", Color.blue(pixelLast) > 180 && Color.red(pixelLast) < 80)

        CustomViewMain.indexFrame = 0
        val first = customViewMain.update(true, 0)!!
        val pixelFirst = first.getPixel(first.width * 3 / 4, first.height * 3 / 4)
        assertTrue("first clip is the red photo", Color.red(pixelFirst) > 180 && Color.blue(pixelFirst) < 80)
    }

    @Test
    fun theLoadingOnOpeningHasItsBackdrop() {
        val activity = start(editorIntent(arrayListOf(makeJpg("one.jpg", 320, 240, Color.RED)), "")).get()
        // A background that is not a ColorDrawable becomes null and fails the equality check.
        val backdrop = activity.popupLoading!!.findViewById<View>(R.id.rootPopup).background as? ColorDrawable
        assertEquals(activity.getColor(R.color.color_background_popup_loading), backdrop?.color)
        // Waiting for the clip lets the load finish inside the test.
        assertTrue("clips loaded", waitUntil { clipCount(activity) == 1 })
    }
}
