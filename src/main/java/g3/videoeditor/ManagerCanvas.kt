/*
 * Holds four transparent ARGB_8888 layers at video size, each a bitmap with a canvas drawing into
 * it, for sticker and text, drawing, effect and final output, plus one shared Paint and two
 * matrices. All four stay null until initCanvas runs, which reads the size from
 * Video.widthHeightVideo.
 */
package g3.videoeditor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Log

import g3.videoeditor.activity.MainEditorActivity

class ManagerCanvas(private val mainEditorActivity: MainEditorActivity) {
    val tag = "ManagerCanvas"
    var paint = Paint()
    var bitmapStickerAndText: Bitmap? = null
    var bitmapDraw: Bitmap? = null
    var bitmapEffect: Bitmap? = null
    var bitmapFinal: Bitmap? = null
    var canvasStickerAndText: Canvas? = null
    var canvasDraw: Canvas? = null
    var canvasEffect: Canvas? = null
    var canvasFinal: Canvas? = null
    var matrixStickerAndText = Matrix()
    var matrixBitmapDraw = Matrix()

    init {
        initPaint()
    }



    /**
     * Makes four new blank bitmaps and rebuilds each canvas, since a Canvas keeps drawing into the
     * bitmap it was made with; any earlier drawing is lost.
     */
    fun initCanvas() {
        initPaint()
        bitmapStickerAndText = createBitmapTran(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        canvasStickerAndText = Canvas(bitmapStickerAndText!!)
        bitmapDraw = createBitmapTran(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        canvasDraw = Canvas(bitmapDraw!!)
        bitmapEffect = createBitmapTran(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        canvasEffect = Canvas(bitmapEffect!!)
        bitmapFinal = createBitmapTran(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        canvasFinal = Canvas(bitmapFinal!!)
        Log.d(tag, "Video.width = ${Video.widthHeightVideo.width} \t Video.height = ${Video.widthHeightVideo.height}")
    }



    fun initPaint() {
        paint.reset()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
    }



    /**
     * Bitmap.createBitmap throws IllegalArgumentException when the width or height is zero or
     * negative.
     */
    private fun createBitmapTran(widthBitmapOrigin: Int, heightBitmapOrigin: Int): Bitmap {
        return Bitmap.createBitmap(widthBitmapOrigin, heightBitmapOrigin, Bitmap.Config.ARGB_8888)
    }

}
