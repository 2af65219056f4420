package editor

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.tap
import editor.EditorTestSupport.waitUntil
import g3.localserver.LocalServer
import g3.version2.WidthHeight
import g3.version2.editor.EditorOverlayAdapter
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.database.ItemPresetLibraryModel
import g3.videoeditor.database.PresetLibraryModel
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import video.Tool
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Filter, adjust (undo/redo), an overlay from the catalogue, then a blend mode, change the composed frame of the clip. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorLooksTest {
    private fun open(): MainEditorActivity {
        val photo = makeJpg("looks.jpg", 320, 240, Color.rgb(200, 40, 40))
        val activity = start(editorIntent(arrayListOf(photo), "")).get()
        assertTrue("clip loaded", waitUntil { clipCount(activity) == 1 && CustomViewMain.totalFrame > 0 })
        return activity
    }

    /** The colour at three quarters of the composed first frame (clear of the photo's white square). */
    private fun color(activity: MainEditorActivity): Int {
        CustomViewMain.indexFrame = 0
        val frame: Bitmap = activity.findViewById<CustomViewMain>(R.id.customViewMain).update(true, 0)!!
        return frame.getPixel(frame.width * 3 / 4, frame.height * 3 / 4)
    }

    @Test
    fun overlayAndItsBlendModeChangeTheFrame() {
        LocalServer.start() // serves the overlay catalogue and its orange overlay pictures
        val activity = open()
        val plain = color(activity)
        tap(activity.findViewById(R.id.editorBtnOverlay))
        val overlay = activity.editorOverlay!!
        assertTrue("catalogue listed", waitUntil { overlay.editorOverlayAdapter?.itemCount == 3 })
        val list = overlay.recyclerViewOverlay!!
        assertTrue("overlays shown side by side", waitUntil(5_000) { list.findViewHolderForAdapterPosition(2) != null })
        tap((list.findViewHolderForAdapterPosition(1) as EditorOverlayAdapter.ViewHolder).rootView)
        // the catalogue's mode (overlay) is shown selected once the picture is applied
        assertTrue("overlay applied", waitUntil { overlay.modeSelected == overlay.btnModeOverlay })
        val clip = activity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos!!.controllerPhotos!!.listItemPhoto[0]
        assertEquals(PorterDuff.Mode.OVERLAY, clip.itemPhotoData.itemOverlayDataEditorOverlay!!.modeDraw)
        val withOverlay = color(activity)
        assertNotEquals(plain, withOverlay)

        tap(overlay.btnModeMultiply!!)
        assertEquals(PorterDuff.Mode.MULTIPLY, clip.itemPhotoData.itemOverlayDataEditorOverlay!!.modeDraw)
        val multiplied = color(activity)
        assertNotEquals(withOverlay, multiplied)
        // orange has no blue: multiplied by it the clip loses most of its blue
        assertTrue("multiply darkens blue: ${Integer.toHexString(plain)} -> ${Integer.toHexString(multiplied)}",
            Color.blue(multiplied) < Color.blue(plain) - 15)
    }

    private fun clip(activity: MainEditorActivity) =
        activity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos!!.controllerPhotos!!.listItemPhoto[0]

    @Test
    fun filterPickedIsKeptOnTheClipAndOriginalClearsIt() {
        LocalServer.start()
        val activity = open()
        val clip = clip(activity)
        color(activity) // the preview draws the clip's first frame: it becomes the current clip
        tap(activity.findViewById(R.id.editorBtnFilter))
        val list = activity.popupEditorFilter!!.layout!!.findViewById<RecyclerView>(R.id.recyclerViewFilter)
        assertTrue("filters listed", waitUntil(10_000) { list.findViewHolderForAdapterPosition(6) != null })
        tap(list.findViewHolderForAdapterPosition(5)!!.itemView) // "Contrast", default strength 60
        assertTrue(clip.gpuImageFilter is GPUImageContrastFilter)
        assertEquals(5, clip.itemPhotoData.gpuPosition)
        assertEquals(60, clip.itemPhotoData.gpuProgress)
        tap(list.findViewHolderForAdapterPosition(6)!!.itemView) // "Brightness", default strength 60 too
        assertTrue(clip.gpuImageFilter is GPUImageBrightnessFilter)
        assertEquals(6, clip.itemPhotoData.gpuPosition)
        // picked again: the slider sets the strength of the filter now on the clip
        tap(list.findViewHolderForAdapterPosition(6)!!.itemView)
        val bar = activity.popupEditorFilter!!.layout!!.findViewById<SeekBar>(R.id.seekBarFilter)
        assertTrue("slider laid out", waitUntil { bar.width > 0 })
        drag(bar, 0.6f, 0.9f)
        assertTrue("slider moved: ${bar.progress}", bar.progress > 70)
        val brightness = GPUImageBrightnessFilter::class.java.getDeclaredField("brightness").apply { isAccessible = true }
        assertEquals(bar.progress * 2 / 100f - 1f, brightness.getFloat(clip.gpuImageFilter), 0.01f)
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView) // the original
        assertNull(clip.gpuImageFilter)
        assertEquals(0, clip.itemPhotoData.gpuPosition)
    }

    @Test
    fun overlayPercentAlphaIsScaledWithOrWithoutAModeString() {
        val activity = open()
        val preset = { draw: String? -> ItemPresetLibraryModel().apply { mode = draw; defaultAlpha = 70; totalFile = 1 } }
        val catalogue = PresetLibraryModel().apply { listItemPresetLibraryModel = listOf(preset(null), preset("1-overlay")) }
        val rows = EditorOverlayAdapter(activity, catalogue, WidthHeight(1, 1)).listData
        // 70 percent of 255, for the preset without a mode string as for the one with it
        assertEquals(listOf(178, 178), rows.drop(1).map { it.alpha })
    }

    /** A finger pressed on the seek bar at [from] and lifted at [to] (fractions of its width). */
    private fun drag(bar: SeekBar, from: Float, to: Float) {
        Tool.drag(bar, bar.width * from, bar.width * to)
        waitUntil(500) { false }
    }

    @Test
    fun adjustSliderIsKeptOnTheClipWithUndoAndRedo() {
        LocalServer.start()
        val activity = open()
        val clip = clip(activity)
        color(activity) // the preview draws the clip's first frame: it becomes the current clip
        tap(activity.findViewById(R.id.editorBtnAdjustment))
        val panel = activity.popupEditorAdjust!!.layout!!
        val bar = panel.findViewById<SeekBar>(videotogif.gifconverter.R.id.seekBar)
        assertTrue("panel laid out", waitUntil(10_000) { bar.width > 0 })
        tap(panel.findViewById(R.id.btnLayoutContrast))
        assertEquals(50, bar.progress)
        drag(bar, 0.5f, 0.9f)
        val moved = clip.itemPhotoData.objDataAdjust.mCurrentContrastFilter
        assertTrue("contrast moved up: $moved", moved > 70)
        tap(panel.findViewById(R.id.btnAdjustLayoutUndo))
        assertEquals(50, clip.itemPhotoData.objDataAdjust.mCurrentContrastFilter)
        tap(panel.findViewById(R.id.btnAdjustLayoutRedo))
        assertEquals(moved, clip.itemPhotoData.objDataAdjust.mCurrentContrastFilter)
        assertEquals(moved, bar.progress)
    }
}
