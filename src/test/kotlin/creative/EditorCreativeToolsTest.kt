package creative

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import editor.EditorTestSupport.addText
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.tap
import editor.EditorTestSupport.waitUntil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import g3.localserver.LocalServer
import g3.version2.frames.FrameLibraryView
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.speedgif.SpeedViewView
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.sticker.LibraryStickerView
import g3.videoeditor.sticker.TypeSticker
import g3.version2.text.animsticker.TypeAnimTextIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import video.Tool
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Transitions, photo motion, effects, text, stickers, frames and GIF speed in the editor, on a red and a blue photo. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorCreativeToolsTest {

    private fun openTwoPhotos(): MainEditorActivity {
        val red = makeJpg("red.jpg", 320, 240, Color.RED)
        val blue = makeJpg("blue.jpg", 320, 240, Color.BLUE)
        // the filter popup's GPUImage asks for a device with OpenGL ES 2.0
        val am = RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        Shadows.shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        val activity = start(editorIntent(arrayListOf(red, blue), "")).get()
        assertTrue("clips loaded", waitUntil { clipCount(activity) == 2 && CustomViewMain.totalFrame > 0 })
        return activity
    }

    private fun clips(activity: MainEditorActivity): List<ItemPhoto> =
        activity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos!!.controllerPhotos!!.listItemPhoto

    private fun frame(activity: MainEditorActivity, index: Int): Bitmap {
        CustomViewMain.indexFrame = index
        // A copy: the view draws every frame into the same bitmap.
        return activity.findViewById<CustomViewMain>(R.id.customViewMain).update(true, 0)!!.copy(Bitmap.Config.ARGB_8888, false)
    }

    private fun isRed(color: Int) = Color.red(color) > 180 && Color.blue(color) < 80
    private fun isBlue(color: Int) = Color.blue(color) > 180 && Color.red(color) < 80

    @Test
    fun wipeTransitionShowsTheNextClipAtTheCutOnly() {
        val activity = openTwoPhotos()
        val first = clips(activity)[0]
        val cut = first.itemPhotoData.endIndexFrame
        val before = frame(activity, cut)
        assertTrue(isRed(before.getPixel(before.width / 8, before.height * 3 / 4)))

        first.itemPhotoData.itemDataTransition = ItemDataTransition().apply {
            typeTransition = TypeTransition.BASIC(TypeTransitionBasic.WIPE_RIGHT)
            timeTransitionCurrent = 1000
        }
        val atCut = frame(activity, cut)
        // The next clip is wiped in from the left; the far right is still the current clip.
        assertTrue(isBlue(atCut.getPixel(atCut.width / 8, atCut.height * 3 / 4)))
        val start = frame(activity, 0)
        assertTrue(isRed(start.getPixel(start.width / 8, start.height * 3 / 4)))
    }

    @Test
    fun zoomInEntryGrowsTheFirstClipFromNothing() {
        val activity = openTwoPhotos()
        val first = clips(activity)[0]
        first.itemPhotoData.typeTransformIn = TypeTransformIn.ZOOM_IN
        first.itemPhotoData.timeTransformIn = 300
        ControllerPhotos.initDataTransform(first, true)
        val startFrame = frame(activity, first.itemPhotoData.startIndexFrame)
        assertTrue(!isRed(startFrame.getPixel(startFrame.width / 2, startFrame.height * 3 / 4)))
        // The entry lasts 9 frames; the clip's last frame shows the photo at its full size.
        val after = frame(activity, first.itemPhotoData.endIndexFrame - 1)
        assertTrue(isRed(after.getPixel(after.width / 2, after.height * 3 / 4)))
    }

    @Test
    fun gifSpeedPanelGivesEveryClipTheChosenFrameTime() {
        val activity = openTwoPhotos()
        val totalBefore = CustomViewMain.totalFrame
        tap(activity.findViewById(R.id.btnSpeedGif))
        val panel = activity.findViewById<SpeedViewView>(R.id.speedViewView)
        assertEquals(View.VISIBLE, panel.visibility)
        panel.findViewById<SeekBar>(R.id.seekBarSpeed).progress = 0
        panel.findViewById<View>(R.id.btnApplySpeed).performClick()
        assertTrue("clips shortened", waitUntil { clips(activity).all { it.duration == 34 } })
        assertTrue(waitUntil { CustomViewMain.totalFrame < totalBefore })
        assertEquals(View.GONE, panel.visibility)
    }

    /** Pixels that differ between two frames of the same size. */
    private fun changed(a: Bitmap, b: Bitmap, x0: Int, y0: Int, x1: Int, y1: Int): Int {
        var n = 0
        for (y in y0 until y1 step 2) for (x in x0 until x1 step 2) if (a.getPixel(x, y) != b.getPixel(x, y)) n++
        return n
    }

    @Test
    fun textIsDrawnOverTheClipAndWipesIn() {
        val activity = openTwoPhotos()
        // The text starts at the playhead, frame 0.
        val last = CustomViewMain.totalFrame - 1
        val plainLast = frame(activity, last)
        val plain = frame(activity, 0)
        // The Text button opens the text input while the text lane is empty; Apply adds the text.
        assertTrue("text added", addText(activity))
        val view = activity.findViewById<CustomViewMain>(R.id.customViewMain)
        // Unselected, so only the text itself is drawn, not its frame and handles.
        view.controllerTextSticker.setIndexStickerSelected(-1)
        val w = plain.width
        val h = plain.height
        val withText = frame(activity, 0)
        assertTrue("text in the middle", changed(plain, withText, w / 4, h / 3, w * 3 / 4, h * 2 / 3) > 0)
        assertEquals("corners untouched", 0, changed(plain, withText, 0, 0, w / 10, h / 10))

        // Wiped in over the whole timeline: none of it at the first frame, nearly all at the last.
        val model = view.controllerTextSticker.listItemSticker[0].itemStickerData.animTextModel
        model.typeAnimTextIn = TypeAnimTextIn.WIPE_RIGHT_IN
        model.startIndexFrameIn = 0
        model.endIndexFrameIn = last + 1
        assertEquals(0, changed(plain, frame(activity, 0), w / 4, h / 3, w * 3 / 4, h * 2 / 3))
        assertTrue(changed(plainLast, frame(activity, last), w / 4, h / 3, w * 3 / 4, h * 2 / 3) > 0)
    }

    @Test
    fun stickerFromTheLibraryIsDrawnOverTheClip() {
        val activity = openTwoPhotos()
        val index = 5
        val plain = frame(activity, index)
        tap(activity.findViewById(R.id.btnSticker))
        val png = java.io.File(editor.EditorTestSupport.folder, "star.png")
        png.outputStream().use {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        activity.findViewById<LibraryStickerView>(R.id.libraryStickerView)
            .callBackFinish(png.absolutePath, "star", "", TypeSticker.ONE_PHOTO)
        val view = activity.findViewById<CustomViewMain>(R.id.customViewMain)
        // Added once its picture is loaded and its lane item has handed it the frames it spans.
        assertTrue("sticker added", waitUntil {
            view.controllerSticker.listItemSticker.singleOrNull()?.itemStickerData?.let { it.isInit && it.endIndexFrame > 0 } == true
        })
        val withSticker = frame(activity, index)
        val w = plain.width
        val h = plain.height
        assertTrue("sticker in the middle", changed(plain, withSticker, w / 4, h / 4, w * 3 / 4, h * 3 / 4) > 0)
        assertEquals("corners untouched", 0, changed(plain, withSticker, 0, 0, w / 10, h / 10))
    }

    /** Drags a slider as a finger does, from its left end to the given share of its width. */
    private fun drag(bar: SeekBar, share: Float) {
        Tool.drag(bar, 0f, bar.width * share)
        waitUntil(500) { false }
    }

    /** The first cell of a grid once the grid has laid it out. */
    private fun firstCell(grid: () -> RecyclerView?): View {
        assertTrue("grid filled", waitUntil { grid()?.findViewHolderForAdapterPosition(0) != null })
        return grid()!!.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    @Config(qualifiers = TALL)
    fun cinemaEffectFromTheEffectsPopupIsDrawnAdjustedCopiedAndDeleted() {
        LocalServer.start()
        val activity = openTwoPhotos()
        val view = activity.findViewById<CustomViewMain>(R.id.customViewMain)
        val effects = activity.managerEffects!!
        val total = CustomViewMain.totalFrame
        val plainLast = frame(activity, total - 1)
        val plainMiddle = frame(activity, total / 2 - 1)
        CustomViewMain.indexFrame = 0
        // Effects opens its panel and, with no effect yet, the add popup with the catalogue's categories.
        tap(activity.findViewById(R.id.btnEffect))
        val popup = effects.popupEffectAdd!!
        // Basic's first effect, Cinema: black bars slide in from the top and bottom edges.
        firstCell { popup.layout?.findViewById(R.id.rcViewDataEffect) }.findViewById<View>(R.id.rootView).performClick()
        val lane = { effects.managerCustomViewItemInTimeLine!!.getCountTotalItemInList() }
        assertTrue("effect added", waitUntil { view.controllerVideoEffects!!.listKeyItemEffects.size == 1 && lane() == 1 })
        tap(popup.layout!!.findViewById(R.id.imgApplyEffect))
        val data = view.controllerVideoEffects!!.hasMapItemEffects.values.single().itemEffectData
        // These photos last 0.3 s each: the effect spans the whole timeline from frame 0, its bars in at the last frame.
        assertEquals(total, data.endIndexFrame)
        val last = frame(activity, total - 1)
        val w = last.width
        val h = last.height
        assertEquals(Color.BLACK, last.getPixel(w * 3 / 4, 1))
        assertEquals("bars 15% high", plainLast.getPixel(w * 3 / 4, h / 5), last.getPixel(w * 3 / 4, h / 5))

        // Selected on its lane, Adjust shows Cinema's slider: a full slider makes the bars meet.
        effects.managerCustomViewItemInTimeLine!!.getItem(data.keyInHasMap)!!.viewMaskForTouch!!.performClick()
        tap(activity.findViewById(R.id.btnEffectAdjust))
        drag(activity.findViewById<View>(R.id.layoutParentAdjust).findViewById(R.id.seekBar), 1f)
        assertEquals(Color.BLACK, frame(activity, total - 1).getPixel(w * 3 / 4, h / 2))

        // Duplicate puts a copy from the playhead on; Delete (confirmed) takes the selected original away.
        CustomViewMain.indexFrame = total / 2
        tap(activity.findViewById(R.id.btnEffectDuplicate))
        assertTrue("copied", waitUntil { view.controllerVideoEffects!!.listKeyItemEffects.size == 2 && lane() == 2 })
        val copy = view.controllerVideoEffects!!.hasMapItemEffects.values.single { it.itemEffectData !== data }.itemEffectData
        assertEquals(total / 2, copy.startIndexFrame)
        tap(activity.findViewById(R.id.btnEffectDelete))
        tap(confirmDelete(activity))
        assertTrue("deleted", waitUntil { view.controllerVideoEffects!!.listKeyItemEffects.size == 1 && lane() == 1 })
        assertEquals("before the copy", 0, changed(plainMiddle, frame(activity, total / 2 - 1), 0, 0, w, h))
        assertEquals("the copy keeps the full bars", Color.BLACK, frame(activity, total - 1).getPixel(w * 3 / 4, h / 2))
    }

    @Test
    @Config(qualifiers = TALL)
    fun anEffectOfEachOtherCategoryIsAddedFromItsPageAndDrawn() {
        LocalServer.start()
        val activity = openTwoPhotos()
        val effects = activity.findViewById<CustomViewMain>(R.id.customViewMain).controllerVideoEffects!!
        val last = CustomViewMain.totalFrame - 1
        val plain = frame(activity, last)
        tap(activity.findViewById(R.id.btnEffect))
        val pages = activity.managerEffects!!.popupEffectAdd!!.layout!!.findViewById<ViewPager2>(R.id.viewPageEffect)
        CATEGORIES.forEachIndexed { i, (name, position) ->
            CustomViewMain.indexFrame = 0
            pages.currentItem = i + 1
            val grid = { (pages.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(i + 1)?.itemView?.findViewById<RecyclerView>(R.id.rcViewDataEffect) }
            assertTrue(name, waitUntil { grid()?.findViewHolderForAdapterPosition(position) != null })
            grid()!!.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.rootView).performClick()
            // Each pick replaces the previous preview effect.
            assertTrue(name, waitUntil { effects.hasMapItemEffects.values.singleOrNull()?.itemEffectData?.keyEffect == name })
            val after = frame(activity, last)
            // Bling's Color riot traces a detected body and Variety's one effect draws nothing: added only.
            if (name != "Bling" && name != "Variety") assertTrue(name, changed(plain, after, 0, 0, after.width, after.height) > 0)
        }
    }

    @Test
    @Config(qualifiers = TALL)
    fun frameFromTheLibraryIsDrawnOverTheClipWithItsOpacity() {
        LocalServer.start()
        val activity = openTwoPhotos()
        val view = activity.findViewById<CustomViewMain>(R.id.customViewMain)
        val frames = activity.managerFrames!!
        CustomViewMain.indexFrame = 0
        val index = 5
        val plain = frame(activity, index)
        // With no frame on the lane yet, the Frames button opens the library straight away.
        tap(activity.findViewById(R.id.btnFrames))
        val library = activity.findViewById<FrameLibraryView>(R.id.frameLibraryView)
        assertEquals(View.VISIBLE, library.findViewById<View>(R.id.rootViewFrame).visibility)
        // The catalogue's Film frame: one green corner piece, at the top left.
        tap(firstCell { library.findViewById<RecyclerView?>(R.id.recyclerViewPageFrame) }.findViewById(R.id.rootViewItem))
        assertTrue("frame downloaded", waitUntil { frames.bitmapFrame != null })
        tap(library.findViewById(R.id.imgApplyFrame))
        val lane = { frames.managerCustomViewItemInTimeLine!!.getCountTotalItemInList() }
        assertTrue("frame added", waitUntil { view.controllerFrames.listItemSticker.size == 1 && lane() == 1 })
        val withFrame = frame(activity, index)
        val w = plain.width
        val h = plain.height
        assertTrue("corner covered", isGreen(withFrame.getPixel(2, 2)))
        assertEquals("clip elsewhere untouched", 0, changed(plain, withFrame, w * 3 / 5, h * 3 / 4, w, h))

        // The new frame is selected: Adjust's opacity slider lets the clip show through.
        tap(activity.findViewById(R.id.btnFrameAdjust))
        drag(activity.findViewById(R.id.seekBarAlphaFrame), 0.5f)
        assertTrue("faint", Color.red(frame(activity, index).getPixel(2, 2)) > 120)

        tap(activity.findViewById(R.id.btnFrameDuplicate))
        assertTrue("copied", waitUntil { view.controllerFrames.listItemSticker.size == 2 && lane() == 2 })
        tap(activity.findViewById(R.id.btnFrameDelete))
        tap(confirmDelete(activity))
        assertTrue("deleted", waitUntil { view.controllerFrames.listItemSticker.size == 1 && lane() == 1 })
    }

    @Test
    @Config(qualifiers = TALL)
    fun frameLibraryPagesKeepTheEditorOpenWhenItIsRecreated() {
        LocalServer.start()
        val editor = start(editorIntent(arrayListOf(makeJpg("red.jpg", 320, 240, Color.RED)), ""))
        assertTrue("clip loaded", waitUntil { clipCount(editor.get()) == 1 && CustomViewMain.totalFrame > 0 })
        val covers = { editor.get().findViewById<RecyclerView?>(R.id.recyclerViewPageFrame)?.adapter?.itemCount ?: 0 }
        tap(editor.get().findViewById(R.id.btnFrames))
        assertTrue("library shown", waitUntil { covers() > 0 })
        // The device turns: the editor is made anew, with the library's pages restored into it.
        editor.recreate()
        assertTrue("clip loaded again", waitUntil { clipCount(editor.get()) == 1 })
        assertFalse("the editor stays open", editor.get().isFinishing)
        tap(editor.get().findViewById(R.id.btnFrames))
        assertTrue("library shown again", waitUntil { covers() > 0 })
    }

    @Test
    @Config(qualifiers = TALL)
    fun shakeAtTheLowestSpeedHoldsEachOffsetForFiveFrames() {
        LocalServer.start()
        val activity = openTwoPhotos()
        val effects = activity.managerEffects!!
        val view = activity.findViewById<CustomViewMain>(R.id.customViewMain)
        CustomViewMain.indexFrame = 0
        tap(activity.findViewById(R.id.btnEffect))
        val popup = effects.popupEffectAdd!!
        val grid = { popup.layout?.findViewById<RecyclerView?>(R.id.rcViewDataEffect) }
        firstCell(grid)
        // Basic's Shake, the 17th cell.
        grid()!!.scrollToPosition(16)
        assertTrue("shake shown", waitUntil { grid()!!.findViewHolderForAdapterPosition(16) != null })
        grid()!!.findViewHolderForAdapterPosition(16)!!.itemView.findViewById<View>(R.id.rootView).performClick()
        assertTrue("effect added", waitUntil { view.controllerVideoEffects!!.listKeyItemEffects.size == 1 })
        tap(popup.layout!!.findViewById(R.id.imgApplyEffect))
        val data = view.controllerVideoEffects!!.hasMapItemEffects.values.single().itemEffectData
        effects.managerCustomViewItemInTimeLine!!.getItem(data.keyInHasMap)!!.viewMaskForTouch!!.performClick()
        tap(activity.findViewById(R.id.btnEffectAdjust))
        drag(activity.findViewById<View>(R.id.layoutParentAdjust).findViewById(R.id.seekBarSpeed), 0f)
        val first = frame(activity, data.startIndexFrame)
        for (i in 1..4) assertEquals("frame $i", 0, changed(first, frame(activity, data.startIndexFrame + i), 0, 0, first.width, first.height))
    }

    @Test
    fun basicCatalogueLabelsEachEffectByItsOwnName() {
        val activity = openTwoPhotos()
        val catalogue = activity.findViewById<CustomViewMain>(R.id.customViewMain).controllerVideoEffects!!.managerItemBasicEffect!!
        val labels = catalogue.listObject.map { activity.getString(it.second) }
        assertEquals(labels.distinct(), labels)
    }

    /** The Apply button of the delete confirmation on show. */
    private fun confirmDelete(activity: MainEditorActivity): View {
        val parent = activity.findViewById<android.view.ViewGroup>(R.id.layoutParentForDetailFunction)
        val popup = (0 until parent.childCount).map { parent.getChildAt(it) }
            .last { it.visibility == View.VISIBLE && it.findViewById<View>(R.id.txtMessage) != null }
        return popup.findViewById(R.id.btnApply)
    }

    companion object {
        /** A tall screen: on the default one the timeline leaves the effect and frame panels no height. */
        const val TALL = "h1400dp"
        /** The served catalogue's local categories after Basic, each with its first effect drawn on the Canvas (the earlier ones in Comic and Glitch need GL). */
        val CATEGORIES = listOf("Bling" to 0, "Comic" to 3, "Dark" to 0, "Glitch" to 6, "Party" to 0, "Split" to 0, "Variety" to 0)
    }

    private fun isGreen(color: Int) = Color.green(color) > 180 && Color.red(color) < 80 && Color.blue(color) < 80
}
