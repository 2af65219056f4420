/*
 * Builds two mirror-tiled buffers for a transition between two photos; each is twice the output
 * canvas in width and height. init draws the first photo upright in the centre of one buffer, with
 * mirrored copies on its four sides. It draws the second photo rotated 180 degrees in the centre
 * of the other buffer, again with mirrored neighbours, so content continues as a reflection past
 * each edge. A third buffer of the same size is allocated but left empty by init, and clearCanvas
 * erases only that one.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice5:BaseObjectDataTransition() {
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var bitmapOrigin: Bitmap? = null

    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null
    var canvasOrigin: Canvas? = null
    var matrix = Matrix()
    var matrix1 = Matrix()

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        val paint = Paint()
        val paintDefault = AppUtil.getPaintDefault()
        val canvasWidth = canvasTransition!!.width
        val canvasHeight = canvasTransition.height
        paint.setAntiAlias(true)
        // A 1080x1920 canvas gives 2160x3840 buffers, with the centre copy at x 540..1620, y
        // 960..2880. Only the half of each side copy nearest the centre lands inside the buffer,
        // and the corners stay transparent.
        bitmapTmp1 = Bitmap.createBitmap(canvasWidth*2, canvasHeight*2, Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(canvasWidth*2, canvasHeight*2, Bitmap.Config.ARGB_8888)
        bitmapOrigin = Bitmap.createBitmap(canvasWidth*2, canvasHeight*2, Bitmap.Config.ARGB_8888)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasOrigin = Canvas(bitmapOrigin!!)
        matrix = Matrix()
        // First image in the center, surrounded by mirrored copies of itself
        canvasTmp1?.drawBitmap(bitmapFirst!!, canvasWidth/2f, canvasHeight/2f, paintDefault)
        // setTranslate resets the whole matrix, and preScale then flips about the photo's centre
        // before the shift. So x maps to W - x - W/2 + 1, spanning -W/2+1..W/2+1, and the mirrored
        // edge reaches one pixel into the centre copy.
        matrix.setTranslate(-canvasWidth/2f+1f, canvasHeight/2f)
        matrix.preScale(-1f, 1f, canvasWidth/2f, canvasHeight/2f)
        canvasTmp1?.drawBitmap(bitmapFirst!!, matrix, paintDefault)

        // The right copy spans 3W/2-1..5W/2-1, again overlapping the centre copy's edge by one
        // pixel.
        matrix.setTranslate(canvasWidth+canvasWidth/2f-1f, canvasHeight/2f)
        matrix.preScale(-1f, 1f, canvasWidth/2f, canvasHeight/2f)
        canvasTmp1?.drawBitmap(bitmapFirst!!, matrix, paintDefault)

        // Vertical copies flip y with no pixel shift: the top one spans -H/2..H/2 and the bottom
        // one 3H/2..5H/2, meeting the centre copy exactly.
        matrix.setTranslate(canvasWidth/2f, -canvasHeight/2f)
        matrix.preScale(1f, -1f, canvasWidth/2f, canvasHeight/2f)
        canvasTmp1?.drawBitmap(bitmapFirst!!, matrix, paintDefault)

        matrix.setTranslate(canvasWidth/2f, canvasHeight+canvasHeight/2f)
        matrix.preScale(1f, -1f, canvasWidth/2f, canvasHeight/2f)
        canvasTmp1?.drawBitmap(bitmapFirst!!, matrix, paintDefault)

        // Second image flipped in the center, surrounded by mirrored copies
        matrix1.setTranslate(canvasWidth/2f, canvasHeight/2f)
        // Flipping both axes about the centre rotates the photo 180 degrees while keeping it in
        // the middle rectangle, x W/2..3W/2, y H/2..3H/2.
        matrix1.preScale(-1f, -1f, canvasWidth/2f, canvasHeight/2f)
        canvasTmp2?.drawBitmap(bitmapSecond!!, matrix1, paintDefault)

        matrix1.setTranslate(canvasWidth/2f, -canvasHeight/2f)
        // Each neighbour undoes the centre's flip on the axis crossing their shared edge and keeps
        // the other flip, so it mirrors the rotated centre. The left and right copies keep the
        // one-pixel overlap.
        matrix1.preScale(-1f, 1f, canvasWidth/2f, canvasHeight/2f)
        canvasTmp2?.drawBitmap(bitmapSecond!!, matrix1, paintDefault)

        matrix1.setTranslate(-canvasWidth/2f+1f, canvasHeight/2f)
        matrix1.preScale(1f, -1f, canvasWidth/2f, canvasHeight/2f)
        canvasTmp2?.drawBitmap(bitmapSecond!!, matrix1, paintDefault)

        matrix1.setTranslate(canvasWidth+canvasWidth/2f-1f, canvasHeight/2f)
        matrix1.preScale(1f, -1f, canvasWidth/2f, canvasHeight/2f)
        canvasTmp2?.drawBitmap(bitmapSecond!!, matrix1, paintDefault)

        matrix1.setTranslate(canvasWidth/2f, canvasHeight+canvasHeight/2f)
        matrix1.preScale(-1f, 1f, canvasWidth/2f, canvasHeight/2f)
        canvasTmp2?.drawBitmap(bitmapSecond!!, matrix1, paintDefault)
    }

    fun clearCanvas() {
        // The two tiled buffers keep their content from init; only the empty third buffer is
        // wiped.
        canvasOrigin?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
