/*
 * Prepares mirror-padded copies of two photos for a slice transition, and keeps a helper that
 * layers two concentric circles and a picture onto a bitmap. init records the canvas size, makes a
 * canvas-sized scratch bitmap and computes radiusFull. It then fills bitmapFirstNew and
 * bitmapSecondNew, each twice the canvas in width and height, with the photo at the centre framed
 * by mirrored halves of itself. createBitmapCircle reads wCanvas and hcanvas, so init has to run
 * first. Both photos must be non-null and at least canvas-sized, because init crops canvas-based
 * regions out of them.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class Slice7 : BaseObjectDataTransition() {
    var wCanvas = 0
    var hcanvas = 0
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var bitmapFirstNew: Bitmap? = null
    var bitmapSecondNew: Bitmap? = null
    private var paintSrc: Paint? = null
    private var paintXor: Paint? = null
    var paintDefault = AppUtil.getPaintDefault()
    var radiusFull = 0.0

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {

        // These sizes are kept in fields because createBitmapCircle takes its scratch bitmap size
        // and circle centre from them.
        wCanvas = canvasTransition!!.width
        hcanvas = canvasTransition.height

        var xC = wCanvas / 2f
        var yC = hcanvas / 2f

        bitmapTmp = Bitmap.createBitmap(wCanvas, hcanvas, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)

        // This is twice the half-diagonal, which is the full canvas diagonal. For 300x400: xC =
        // 150, yC = 200, the half-diagonal is 250 and radiusFull is 500, so a centred circle of
        // that radius reaches well past every corner.
        radiusFull = Math.sqrt(((xC * xC) + (yC * yC)).toDouble()) * 2

//        create new 2 bitmap expand Canvas

        bitmapFirstNew = Bitmap.createBitmap(wCanvas * 2, hcanvas * 2, Bitmap.Config.ARGB_8888)
        val canvasFirstNew = Canvas(bitmapFirstNew!!)

        bitmapSecondNew = Bitmap.createBitmap(wCanvas * 2, hcanvas * 2, Bitmap.Config.ARGB_8888)
        val canvasSecondNew = Canvas(bitmapSecondNew!!)

        val matrixDrawScaleY = Matrix()
        matrixDrawScaleY.setScale(1f, -1f)

        val matrixDrawScaleX = Matrix()
        matrixDrawScaleX.setScale(-1f, 1f)

        // Each photo gets four crops, each a half of the photo mirrored about the edge it will
        // touch. f0 is the top half flipped vertically, f1 the bottom half flipped vertically, f2
        // the right half flipped horizontally and f3 the left half flipped horizontally. The
        // halves are truncated with toInt, so for h = 601 each strip is 300 rows.
        var f0fst = Bitmap.createBitmap(
            bitmapFirst!!,
            0,
            0,
            wCanvas,
            (hcanvas * 0.5).toInt(),
            matrixDrawScaleY,
            true
        )

        var f1fst = Bitmap.createBitmap(
            bitmapFirst,
            0,
            (hcanvas * 0.5).toInt(),
            wCanvas,
            (hcanvas * 0.5).toInt(),
            matrixDrawScaleY,
            true
        )

        var f2Fst = Bitmap.createBitmap(
            bitmapFirst,
            (wCanvas * 0.5).toInt(),
            0,
            (wCanvas * 0.5).toInt(),
            hcanvas,
            matrixDrawScaleX,
            true
        )

        var f3Fst = Bitmap.createBitmap(
            bitmapFirst,
            0,
            0,
            (wCanvas * 0.5).toInt(),
            hcanvas,
            matrixDrawScaleX,
            true
        )


        var f0Sec = Bitmap.createBitmap(
            bitmapSecond!!,
            0,
            0,
            wCanvas,
            (hcanvas * 0.5).toInt(),
            matrixDrawScaleY,
            true
        )
        var f1Sec = Bitmap.createBitmap(
            bitmapSecond,
            0,
            (hcanvas * 0.5).toInt(),
            wCanvas,
            (hcanvas * 0.5).toInt(),
            matrixDrawScaleY,
            true
        )


        var f2Sec = Bitmap.createBitmap(
            bitmapSecond,
            (wCanvas * 0.5).toInt(),
            0,
            (wCanvas * 0.5).toInt(),
            hcanvas,
            matrixDrawScaleX,
            true
        )


        var f3Sec = Bitmap.createBitmap(
            bitmapSecond,
            0,
            0,
            (wCanvas * 0.5).toInt(),
            hcanvas,
            matrixDrawScaleX,
            true
        )



        // The photo sits at (w/2, h/2) with the top strip above it, the bottom strip below it and
        // the left and right strips beside it, so the four corners stay transparent. Each strip is
        // a flipped half, so its row or column next to the photo repeats the photo's own edge and
        // the padding reads as a mirror. For 800x600 the positions are: photo (400,300), top
        // (400,0), bottom (400,900), left (0,300), right (1200,300).
        canvasFirstNew.drawBitmap(f0fst, (wCanvas * 0.5).toFloat(), 0f, paintDefault) // top
        canvasFirstNew.drawBitmap(bitmapFirst, (wCanvas * 0.5).toFloat(), f0fst.height.toFloat(), paintDefault) // full
        canvasFirstNew.drawBitmap(
            f1fst,
            (wCanvas * 0.5).toFloat(),
            f0fst.height.toFloat() + hcanvas,
            paintDefault
        ) // bot
        canvasFirstNew.drawBitmap(f3Fst, 0f, f0fst.height.toFloat(), paintDefault) //left
        canvasFirstNew.drawBitmap(f2Fst, f3Fst.width + wCanvas.toFloat(), f0fst.height.toFloat(), paintDefault) // right


        canvasSecondNew.drawBitmap(f0Sec, (wCanvas * 0.5).toFloat(), 0f, paintDefault) //top
        // The offsets reuse f0fst and f3Fst from the first photo. That works because the crop
        // sizes depend only on wCanvas and hcanvas, so both photos give strips of equal size.
        canvasSecondNew.drawBitmap(bitmapSecond, (wCanvas * 0.5).toFloat(), f0fst.height.toFloat(), paintDefault) // full
        canvasSecondNew.drawBitmap(
            f1Sec,
            (wCanvas * 0.5).toFloat(),
            f0fst.height.toFloat() + hcanvas,
            paintDefault
        ) // bot
        canvasSecondNew.drawBitmap(f3Sec, 0f, f0fst.height.toFloat(), paintDefault) //left
        canvasSecondNew.drawBitmap(f2Sec, f3Fst.width + wCanvas.toFloat(), f0fst.height.toFloat(), paintDefault) // right
    }



//    hàm này tạo ra 1 bitmapTmp xor 2 vòng tròn đồng tâm, sau đó xor với bitmap Draw theo canvas
    private fun createBitmapCircle(bitmapDraw: Bitmap,bimapCircleTmp:Bitmap,radiusDefault : Float,radiusXor : Float): Bitmap {

        // The result takes the size of bimapCircleTmp, which contributes only its dimensions. The
        // drawing itself happens on a canvas-sized scratch bitmap that is afterwards centred onto
        // the result.
        var bw = bimapCircleTmp!!.width
        var bh = bimapCircleTmp!!.height

        var returnBitmapCircle = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888)
        val canvasBimapCircle = Canvas(returnBitmapCircle)

        var bitmapCircleTmp1 = Bitmap.createBitmap(wCanvas, hcanvas, Bitmap.Config.ARGB_8888)
        val canvasBimapCircleTmp1 = Canvas(bitmapCircleTmp1!!)

        // Both circles share the canvas centre. The second circle is drawn over the first with
        // paintXor, then bitmapDraw is drawn at the origin with paintSrc, so how the three layers
        // combine depends on those two paints.
        canvasBimapCircleTmp1?.drawCircle(wCanvas/2f,  hcanvas/2f, radiusDefault,paintDefault)
        canvasBimapCircleTmp1?.drawCircle(wCanvas/2f,  hcanvas/2f, radiusXor,paintXor!!)
        canvasBimapCircleTmp1?.drawBitmap(bitmapDraw!!, 0f, 0f, paintSrc)

//        transform to back bitmap CircleCanvasReturn

        canvasBimapCircle?.drawBitmap(bitmapCircleTmp1!!, (bw / 2f - bitmapCircleTmp1!!.width / 2), (bh / 2f - bitmapCircleTmp1!!.height / 2f), paintDefault)

        return returnBitmapCircle
    }
}
