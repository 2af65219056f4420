package editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.widget.TextView
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.tap
import editor.EditorTestSupport.waitUntil
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSurfaceView

/** The preview's surface as the device hands it over: a canvas the render thread draws into. */
object PreviewSurface {
    fun create(activity: MainEditorActivity): CameraGSurfaceView {
        val view = activity.findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView)
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        val holder = object : SurfaceHolder {
            override fun addCallback(callback: SurfaceHolder.Callback?) {}
            override fun removeCallback(callback: SurfaceHolder.Callback?) {}
            override fun isCreating() = false
            override fun setType(type: Int) {}
            override fun setFixedSize(width: Int, height: Int) {}
            override fun setSizeFromLayout() {}
            override fun setFormat(format: Int) {}
            override fun setKeepScreenOn(screenOn: Boolean) {}
            override fun lockCanvas() = Canvas(bitmap)
            override fun lockCanvas(dirty: Rect?) = Canvas(bitmap)
            override fun unlockCanvasAndPost(canvas: Canvas?) {}
            override fun getSurfaceFrame() = Rect(0, 0, bitmap.width, bitmap.height)
            override fun getSurface(): Surface? = null
        }
        Shadow.extract<ShadowSurfaceView>(view).fakeSurfaceHolder.callbacks.toList().forEach {
            it.surfaceCreated(holder)
            it.surfaceChanged(holder, PixelFormat.RGBA_8888, bitmap.width, bitmap.height)
        }
        return view
    }

    /** The render thread ends as when the editor closes. */
    fun destroy(view: CameraGSurfaceView?) {
        view?.cameraGThread?.isDestroy = true
    }
}

/** The play button runs the preview; loop and boomerang decide what happens at the end; the labels show the times. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorPreviewTest {
    private var surface: CameraGSurfaceView? = null

    @After
    fun stopRenderThread() = PreviewSurface.destroy(surface)

    /** Samples the frame index while the preview plays, until two samples in a row match [step]. */
    private fun playUntil(activity: MainEditorActivity, step: (Int, Int) -> Boolean): Boolean {
        var before = CustomViewMain.indexFrame
        return waitUntil(20_000) {
            val now = CustomViewMain.indexFrame
            val hit = activity.isPlayPreview && step(before, now)
            before = now
            hit
        }
    }

    @Test
    fun playPauseLoopAndBoomerang() {
        // Six photos of 0.3 s: 54 frames, 1.8 s of preview.
        val photos = ArrayList((0 until 6).map { makeJpg("p$it.jpg", 320, 240, if (it % 2 == 0) Color.RED else Color.BLUE) })
        val activity = start(editorIntent(photos, "")).get()
        // The labels read times as soon as the editor opens, before the playhead moves.
        assertEquals("00:00", activity.findViewById<TextView>(R.id.txtDurationPlayCurrent).text.toString())
        assertTrue(Regex("\\d\\d:\\d\\d").matches(activity.findViewById<TextView>(R.id.txtTotalDurationPlay).text))
        assertTrue("clips loaded", waitUntil { clipCount(activity) == 6 && CustomViewMain.totalFrame == 54 })
        surface = PreviewSurface.create(activity)
        val total = CustomViewMain.totalFrame
        val play = activity.findViewById<View>(R.id.btnPlay)
        val playhead = activity.findViewById<TextView>(R.id.txtDurationPlayCurrent)
        assertTrue("total time", waitUntil { activity.findViewById<TextView>(R.id.txtTotalDurationPlay).text.toString() == "00:01" })

        // Play moves through the frames; a second tap pauses them.
        CustomViewMain.indexFrame = 0
        assertTrue("playhead at the start", waitUntil { playhead.text.toString() == "00:00" })
        tap(play)
        assertTrue("frames advance", waitUntil(20_000) { CustomViewMain.indexFrame >= 10 })
        tap(play)
        assertTrue(!activity.isPlayPreview)
        waitUntil(300) { false }
        val paused = CustomViewMain.indexFrame
        waitUntil(500) { false }
        assertEquals("paused", paused, CustomViewMain.indexFrame)

        // Loop is on at the start: past the last frame the preview starts over.
        CustomViewMain.indexFrame = total - 5
        tap(play)
        assertTrue("loops to the start", playUntil(activity) { before, now -> now < before - 5 })
        tap(play)

        // Loop off: the preview stops at the end.
        tap(activity.findViewById(R.id.llPlayLoop))
        CustomViewMain.indexFrame = total - 5
        tap(play)
        assertTrue("stops at the end", waitUntil(20_000) { !activity.isPlayPreview })
        assertEquals(total, CustomViewMain.indexFrame)
        assertTrue("playhead at the end", waitUntil { playhead.text.toString() == "00:01" })

        // Boomerang: from the last frame the preview runs backwards to the first, then stops.
        tap(activity.findViewById(R.id.llBoomerang))
        CustomViewMain.indexFrame = total - 5
        tap(play)
        assertTrue("runs backwards", playUntil(activity) { before, now -> now in (before - 6)..(before - 1) })
        assertTrue("stops after the first frame", waitUntil(60_000) { !activity.isPlayPreview })
        assertEquals(total, CustomViewMain.indexFrame)
    }
}
