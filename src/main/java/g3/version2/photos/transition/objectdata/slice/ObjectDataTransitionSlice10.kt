/*
 * Builds two double-size composites of the transition's input frames for a slice effect, each a
 * 2x2 grid of canvas-sized quadrants, plus a blank canvas-sized buffer. init allocates everything
 * from the transition canvas size and draws both grids, and clearCanvas wipes only the
 * canvas-sized buffer, leaving the grids intact.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice10 : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapOrigin: Bitmap? = null
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasOrigin: Canvas? = null
    var matrixTmp1: Matrix? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        val paintBitmap = AppUtil.getPaintDefault()
        val widthCanvas = canvasTransition!!.width
        val heightCanvas = canvasTransition.height

        // Each grid is twice the canvas in both dimensions, so it holds four canvas-sized
        // quadrants; a 720x1280 canvas gives 1440x2560 grids.
        bitmapTmp = Bitmap.createBitmap(
            widthCanvas * 2,
            heightCanvas * 2,
            Bitmap.Config.ARGB_8888
        )
        bitmapTmp1 = Bitmap.createBitmap(
            widthCanvas * 2,
            heightCanvas * 2,
            Bitmap.Config.ARGB_8888
        )
        bitmapOrigin = Bitmap.createBitmap(
            widthCanvas,
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )

        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasOrigin = Canvas(bitmapOrigin!!)
        matrixTmp1 = Matrix()

        // 2x2 grids of the bitmaps, with a vertically mirrored copy of the first one
        canvasTmp?.drawBitmap(bitmapFirst!!, 0f, 0f, paintBitmap)
        // First grid: the first frame is top-left, the second frame bottom-right, the mirrored
        // first frame bottom-left, and the top-right quadrant stays transparent.
        canvasTmp?.drawBitmap(bitmapSecond!!, widthCanvas.toFloat(), heightCanvas.toFloat(), paintBitmap)
        matrixTmp1?.setTranslate(0f, heightCanvas.toFloat())
        // preScale applies before the translate, so the frame is flipped about the canvas centre
        // and then moved down. With height 1280, source y 0 maps to 1280 and then 2560, and y 1280
        // maps to 0 and then 1280, filling the bottom-left quadrant. The pivot uses the canvas
        // size, so the flip lands exactly in the quadrant only when bitmapFirst is canvas-sized.
        matrixTmp1?.preScale(1f, -1f, bitmapOrigin!!.width/2f, bitmapOrigin!!.height/2f)
        canvasTmp?.drawBitmap(bitmapFirst!!, matrixTmp1!!, paintBitmap)
        // Second grid: the second frame is top-left, the first frame bottom-right, and the
        // mirrored first frame top-right, while the bottom-left quadrant stays transparent.
        canvasTmp1?.drawBitmap(bitmapFirst!!, widthCanvas.toFloat(), heightCanvas.toFloat(), paintBitmap)
        canvasTmp1?.drawBitmap(bitmapSecond!!, 0f, 0f, paintBitmap)
        // setTranslate resets the matrix, so the earlier flip and offset do not carry over into
        // this one.
        matrixTmp1?.setTranslate(widthCanvas.toFloat(), 0f)
        matrixTmp1?.preScale(1f, -1f, bitmapOrigin!!.width/2f, bitmapOrigin!!.height/2f)
        canvasTmp1?.drawBitmap(bitmapFirst!!, matrixTmp1!!, paintBitmap)
    }

    fun clearCanvas() {
        canvasOrigin?.drawColor(0, PorterDuff.Mode.CLEAR)
    }
}
