/*
 * Drives the editor's clip tools on real photo files and checks the results through the clip list,
 * the total frame count and pixels of rendered preview frames. Each test starts the editor, waits
 * for the clips to load, and, where frames are rendered, creates a preview surface that the @After
 * method destroys. A frame is rendered by moving the shared CustomViewMain.indexFrame, asking the
 * view to update, and then putting the index back. At the frame counts checked, a 300 ms clip
 * takes 9 frames and a 1000 ms clip takes 30.
 */
package editor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.tap
import editor.EditorTestSupport.waitUntil
import g3.version2.customview.CustomSeekBar
import g3.version2.photos.ItemPhoto
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The clip editor and reordering clips, on a red and a blue photo. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorClipsTest {
    /**
     * Set only by the tests that need a preview surface and null otherwise. It is passed as is to
     * PreviewSurface.destroy after every test.
     */
    private var surface: CameraGSurfaceView? = null

    @After
    fun stopRenderThread() = PreviewSurface.destroy(surface)

    /**
     * Both photos are 320x240. The wait also requires a positive totalFrame, so the timeline has
     * frames before the surface is created.
     */
    private fun openTwoPhotos(): MainEditorActivity {
        val red = makeJpg("red.jpg", 320, 240, Color.RED)
        val blue = makeJpg("blue.jpg", 320, 240, Color.BLUE)
        val activity = start(editorIntent(arrayListOf(red, blue), "")).get()
        assertTrue("clips loaded", waitUntil { clipCount(activity) == 2 && CustomViewMain.totalFrame > 0 })
        surface = PreviewSurface.create(activity)
        return activity
    }

    /**
     * Reads the live list, so results reflect the current order and count. Checks with === compare
     * the very same ItemPhoto objects.
     */
    private fun clips(activity: MainEditorActivity): List<ItemPhoto> =
        activity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos!!.controllerPhotos!!.listItemPhoto

    /**
     * Renders the frame at index and returns a copy, so the caller's pixels stay as rendered
     * whatever later update calls do. The saved index is restored so that
     * CustomViewMain.indexFrame is unchanged for the steps that follow.
     */
    private fun frame(activity: MainEditorActivity, index: Int): Bitmap {
        val before = CustomViewMain.indexFrame
        CustomViewMain.indexFrame = index
        val bitmap = activity.findViewById<CustomViewMain>(R.id.customViewMain).update(true, 0)!!.copy(Bitmap.Config.ARGB_8888, false)
        CustomViewMain.indexFrame = before
        return bitmap
    }

    /**
     * Loose per-channel bounds allow for JPEG compression of the solid test photos.
     */
    private fun isRed(color: Int) = Color.red(color) > 180 && Color.blue(color) < 80 && Color.green(color) < 80
    private fun isBlue(color: Int) = Color.blue(color) > 180 && Color.red(color) < 80 && Color.green(color) < 80
    private fun isWhite(color: Int) = Color.red(color) > 200 && Color.green(color) > 200 && Color.blue(color) > 200

    /**
     * Looks for white two rows from the top at w/16, with blue at h/8 both there and at 7w/8. That
     * pattern matches the upright photo whose white corner is cut short at the top.
     */
    private fun isUpright(f: Bitmap) = isWhite(f.getPixel(f.width / 16, 2)) &&
        isBlue(f.getPixel(f.width / 16, f.height / 8)) && isBlue(f.getPixel(f.width * 7 / 8, f.height / 8))

    @Test
    fun clipEditorChangesTheSelectedClip() {
        val activity = openTwoPhotos()
        val (red, blue) = clips(activity)
        // Two clips of 300 ms at 9 frames each give 18 frames.
        assertEquals(300, blue.duration)
        assertEquals(18, CustomViewMain.totalFrame)

        // A tap on the blue clip in the timeline opens the clip editor on it.
        tap(blue.layout!!)
        val editor = activity.managerEditor!!
        assertTrue("editor bar shown", waitUntil { editor.layoutButtonChildEditor?.isAttachedToWindow == true })
        val controller = activity.customTimelineVideo!!.managerPhotos!!.controllerPhotos!!
        // The controller must hold this exact clip object as its current one.
        assertTrue("blue clip selected", waitUntil { controller.itemPhotoCurrent === blue })
        val bar = editor.layoutButtonChildEditor!!

        // Duration: 1 s instead of 0.3 s, so 30 frames instead of 9.
        tap(bar.findViewById(R.id.btnEditorDuration))
        val duration = editor.editorDuration!!
        assertTrue(waitUntil { duration.layout?.isAttachedToWindow == true })
        // 1000 ms gives 30 frames, so the total becomes 9 + 30 = 39.
        tap(duration.btn1s!!)
        assertEquals(1000, blue.duration)
        assertTrue("more frames", waitUntil { CustomViewMain.totalFrame == 39 })
        tap(duration.btnBack!!)

        // Flip: the white corner of the photo goes from the left to the right.
        tap(bar.findViewById(R.id.btnEditorEdit))
        val edit = editor.popupEditorEdit!!
        assertTrue(waitUntil { edit.layout?.isAttachedToWindow == true })
        // Fifteen frames into the blue clip's 30, well clear of its ends.
        val at = blue.itemPhotoData.startIndexFrame + 15
        val plain = frame(activity, at)
        val (w, h) = Pair(plain.width, plain.height)
        // Before the flip, white shows near the top left and blue near the top right.
        assertTrue(isWhite(plain.getPixel(w / 8, h / 8)) && isBlue(plain.getPixel(w * 7 / 8, h / 8)))
        tap(edit.btnEditorEditHorizontal!!)
        val flipped = frame(activity, at)
        assertTrue("flipped", isBlue(flipped.getPixel(w / 8, h / 8)) && isWhite(flipped.getPixel(w * 7 / 8, h / 8)))
        // Rotate: the photo stands upright and fills the frame's width, so its white corner is
        // as wide as before but cut short at the top.
        tap(edit.btnEditorEditRotate!!)
        // One tap on rotate turns the clip by 90.
        assertEquals(90, blue.itemPhotoData.rotate)
        val rotated = frame(activity, at)
        assertTrue("rotated", isUpright(rotated))
        tap(edit.btnBack!!)

        // Duplicate: a copy of the edited clip follows it.
        tap(bar.findViewById(R.id.btnEditorDuplicate))
        // The copy adds another 30 frames, so the count becomes 39 + 30 = 69. It is inserted right
        // after the blue clip, at index 2, and keeps its duration and rotation.
        assertTrue("duplicated", waitUntil { clipCount(activity) == 3 })
        val copy = clips(activity)[2]
        assertTrue(clips(activity)[1] === blue)
        assertEquals(1000, copy.duration)
        assertEquals(90, copy.itemPhotoData.rotate)
        assertTrue("frames of the copy", waitUntil { CustomViewMain.totalFrame == 69 })

        // Delete, confirmed: the selected clip goes, the copy stays.
        tap(bar.findViewById(R.id.btnEditorDelete))
        val delete = editor.popupEditorDelete!!
        assertTrue(waitUntil { delete.layout?.isAttachedToWindow == true })
        tap(delete.btnApply!!)
        // Deleting the selected blue clip leaves the red clip and the copy: 9 + 30 = 39 frames.
        assertTrue("deleted", waitUntil { clips(activity) == listOf(red, copy) })
        assertTrue("frames after delete", waitUntil { CustomViewMain.totalFrame == 39 })
        // Red covers frames 0 to 8 and the copy covers frames 9 to 38, so frame 30 is drawn from
        // the copy.
        val last = frame(activity, 30)
        assertTrue("the copy is rotated", isUpright(last))
    }

    @Test
    fun dragInThePositionListReordersTheClips() {
        val activity = openTwoPhotos()
        val (red, blue) = clips(activity)
        tap(activity.findViewById(R.id.btnImagePosition))
        val list = activity.findViewById<RecyclerView>(R.id.rcViewChangeItemPhoto)
        assertTrue("thumbnails listed", waitUntil { list.childCount == 2 })
        val first = list.getChildAt(0)
        val second = list.getChildAt(1)

        // Long press the first thumbnail, drag it over the second, let go.
        val y = list.height / 2f
        var x = first.left + first.width / 2f
        val t = SystemClock.uptimeMillis()
        // The down event is followed by a one-second idle of the main looper, longer than a long
        // press takes, before any move is sent.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        val endX = second.left + second.width * 3 / 4f
        // Moves in 10 px steps with a 20 ms idle after each, so the drag advances gradually until
        // it is three quarters across the second thumbnail.
        while (x < endX) {
            x = minOf(endX, x + 10f)
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // The new order reaches the clip list only after the apply button is tapped.
        tap(activity.findViewById(R.id.imgApplyChangePosition))

        assertTrue("order swapped", waitUntil { clips(activity) == listOf(blue, red) })
        // After the swap, the blue clip starts the timeline at frame 0.
        assertEquals(0, blue.itemPhotoData.startIndexFrame)
        // Frames 1 and totalFrame - 2 sit one frame in from each end. Each is sampled at three
        // quarters across and down for the clip's colour.
        val start = frame(activity, 1)
        val end = frame(activity, CustomViewMain.totalFrame - 2)
        assertTrue("blue first", isBlue(start.getPixel(start.width * 3 / 4, start.height * 3 / 4)))
        assertTrue("red last", isRed(end.getPixel(end.width * 3 / 4, end.height * 3 / 4)))
    }

    @Test
    fun backgroundPhotoAsksForStorageThenOpensThePicker() {
        val activity = openTwoPhotos()
        // Taps the first clip to open its editor bar, then goes through Background, Image and the
        // pick button. It waits for each layer to be attached before tapping inside it.
        tap(clips(activity)[0].layout!!)
        val editor = activity.managerEditor!!
        assertTrue(waitUntil { editor.layoutButtonChildEditor?.isAttachedToWindow == true })
        tap(editor.layoutButtonChildEditor!!.findViewById(R.id.btnEditorBackground))
        assertTrue(waitUntil { editor.layoutButtonChildBackground?.isAttachedToWindow == true })
        tap(editor.layoutButtonChildBackground!!.findViewById(R.id.btnBackgroundImage))
        val popup = editor.popupBackgroundImage!!
        assertTrue(waitUntil { popup.btnBackgroundImagePick?.isAttachedToWindow == true })
        tap(popup.btnBackgroundImagePick!!)
        // As in the add-photo flow, the request is answered by hand: the permission is granted and
        // onRequestPermissionsResult is called. The picker must then be the next activity started
        // for a result.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), asked?.requestedPermissions?.toList())
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(MainPickImageActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun clipPanelSetsBackgroundFitAndReplacesThePhoto() {
        // A wide blue photo after a 4:3 red one: shown whole, it leaves bands above and below.
        val red = makeJpg("red.jpg", 320, 240, Color.RED)
        val wide = makeJpg("wide.jpg", 320, 120, Color.BLUE)
        val activity = start(editorIntent(arrayListOf(red, wide), "")).get()
        assertTrue("clips loaded", waitUntil { clipCount(activity) == 2 && CustomViewMain.totalFrame > 0 })
        surface = PreviewSurface.create(activity)
        val blue = clips(activity)[1]
        tap(blue.layout!!)
        val editor = activity.managerEditor!!
        assertTrue("editor bar shown", waitUntil { editor.layoutButtonChildEditor?.isAttachedToWindow == true })
        val bar = editor.layoutButtonChildEditor!!
        // Four frames into the wide clip. top samples the middle column one twentieth of the
        // height down, where a band above the photo would show.
        val at = blue.itemPhotoData.startIndexFrame + 4
        val top = { f: Bitmap -> f.getPixel(f.width / 2, f.height / 20) }
        // By default the photo is cropped to fill the frame, so even that top sample is blue.
        assertTrue("cropped to fill at first", isBlue(top(frame(activity, at))))

        // Fit: center-inside shows the whole photo, with a band above it.
        tap(bar.findViewById(R.id.btnEditorAlign))
        val fit = editor.popupEditorCropInsideCenter!!
        assertTrue(waitUntil { fit.layout?.isAttachedToWindow == true })
        // If the frame keeps the red photo's 4:3 shape, the 8:3 photo fitted inside fills half its
        // height and leaves a quarter-height band above it, which contains y = h/20.
        tap(fit.btnEditorEditCenterInside!!)
        val inside = frame(activity, at)
        assertTrue("band above the photo", !isBlue(top(inside)) && isBlue(inside.getPixel(inside.width / 2, inside.height / 2)))
        tap(fit.btnBack!!)

        // Background colour: the fourth swatch (red) fills the band.
        tap(bar.findViewById(R.id.btnEditorBackground))
        assertTrue(waitUntil { editor.layoutButtonChildBackground?.isAttachedToWindow == true })
        tap(editor.layoutButtonChildBackground!!.findViewById(R.id.btnBackgroundColor))
        val colors = editor.popupBackgroundColor!!.layout!!.findViewById<RecyclerView>(R.id.rclColorBg)
        // The swatches live in a RecyclerView, so the test waits until the holder at position 3 is
        // bound before tapping it.
        assertTrue("swatches listed", waitUntil { colors.findViewHolderForAdapterPosition(3) != null })
        tap(colors.findViewHolderForAdapterPosition(3)!!.itemView)
        assertTrue("red band", isRed(top(frame(activity, at))))
        // Colour bar: the thumb dragged to the middle of the bar picks its middle seed (green
        // #00C853), which fills the band and is listed first as a swatch that can be tapped.
        val picker = editor.popupBackgroundColor!!.layout!!.findViewById<CustomSeekBar>(R.id.color_seek_bar)
        val t = SystemClock.uptimeMillis()
        val (px, py) = Pair(picker.width / 2f, picker.height / 2f)
        // Down, move and up all land at the bar's centre. The main looper then runs for 500 ms so
        // the picked colour reaches the clip.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0))
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, px, py, 0))
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, px, py, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Compared exactly, not with the loose bounds used for photo pixels.
        assertEquals(Color.rgb(0x00, 0xC8, 0x53), top(frame(activity, at)))
        assertTrue("picked swatch listed", waitUntil { colors.findViewHolderForAdapterPosition(0) != null })
        // Tapping the new first swatch must give the same colour again.
        tap(colors.findViewHolderForAdapterPosition(0)!!.itemView)
        assertEquals(Color.rgb(0x00, 0xC8, 0x53), top(frame(activity, at)))
        tap(editor.popupBackgroundColor!!.btnBack!!)

        // Fit again: center-crop fills the frame with the photo.
        tap(bar.findViewById(R.id.btnEditorAlign))
        // Reuses the popup found earlier and taps crop without waiting for its layout again.
        tap(fit.btnEditorEditCenterCrop!!)
        assertTrue("cropped to fill again", isBlue(top(frame(activity, at))))
        tap(fit.btnBack!!)

        // Replace: the photo picked in the picker takes the clip's place.
        val green = makeJpg("green.jpg", 320, 240, Color.GREEN)
        tap(bar.findViewById(R.id.btnEditorReplace))
        // The picker's result carries the green photo's path under KEY_GET_IMAGE, the same key the
        // add-photo flow uses.
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("KEY_GET_IMAGE", arrayListOf(green)))
        // pathBitmap changes first. The new pixels appear only after the bitmap loads, so the next
        // wait passes 10_000 as its limit.
        assertTrue("replaced", waitUntil { blue.itemPhotoData.pathBitmap == green })
        // the frame shows the new photo once it is loaded
        assertTrue("green photo drawn", waitUntil(10_000) {
            val replaced = frame(activity, at)
            // Sampled at three quarters across and halfway down, with loose channel bounds like
            // those of isRed.
            val mid = replaced.getPixel(replaced.width * 3 / 4, replaced.height / 2)
            Color.green(mid) > 180 && Color.red(mid) < 80 && Color.blue(mid) < 80
        })
    }
}
