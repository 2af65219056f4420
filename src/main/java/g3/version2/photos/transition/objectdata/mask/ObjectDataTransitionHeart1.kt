/*
 * Prepares the drawing surfaces for a heart-shaped mask transition. init allocates two scratch
 * bitmaps the size of the transition canvas, a fixed 500×500 bitmap holding a heart shape, and a
 * set of new matrices. The heart is drawn once in init, while clearCanvas erases only the two
 * scratch canvases, so the mask survives between uses. Calling init again replaces every bitmap,
 * canvas and matrix with new ones.
 */
package g3.version2.photos.transition.objectdata.mask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransitionHeart1 : BaseObjectDataTransition() {
    /**
     * Scratch bitmap matching the transition canvas size; canvasTmp draws into it, and bitmapTmp1
     * with canvasTmp1 works the same way.
     */
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var bitmapTmp1: Bitmap? = null
    var canvasTmp1: Canvas? = null
    /**
     * Fixed 500×500 surface, independent of the transition size, that holds the heart drawn by
     * init; canvasHear draws into it.
     */
    var bitmapTmpHeart: Bitmap? = null
    var canvasHear: Canvas? = null
    /**
     * Linear easing, set once per instance in the init block below rather than in the init method.
     */
    val easingInterpolator: EasingInterpolator
    /**
     * Null until init assigns each a new identity Matrix; this class only creates them.
     */
    var matrixHeart1: Matrix? = null
    var matrixHeart2: Matrix? = null
    var matrixHeart3: Matrix? = null
    var matrixHeart4: Matrix? = null
    var matrixHeart5: Matrix? = null
    var matrixHeart6: Matrix? = null
    var matrixHeart7: Matrix? = null
    var matrixHeart8: Matrix? = null
    var matrixHeart9: Matrix? = null
    var matrixHeart10: Matrix? = null
    var matrixHeart11: Matrix? = null
    var matrixHeart12: Matrix? = null
    var matrixHeart14: Matrix? = null
    var matrixHeart15: Matrix? = null
    var matrixHeart16: Matrix? = null
    var matrixHeart17: Matrix? = null
    var matrixHeart18: Matrix? = null
    var matrixHeart19: Matrix? = null
    var matrixHeart20: Matrix? = null
    var matrixHeart21: Matrix? = null

    init {
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
    }

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // canvasTransition must be non-null; the !! throws before anything is allocated.
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        bitmapTmpHeart = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasHear = Canvas(bitmapTmpHeart!!)

        matrixHeart1 = Matrix()
        matrixHeart2= Matrix()
        matrixHeart3= Matrix()
        matrixHeart4= Matrix()
        matrixHeart5= Matrix()
        matrixHeart6= Matrix()
        matrixHeart7= Matrix()
        matrixHeart8= Matrix()
        matrixHeart9= Matrix()
        matrixHeart10= Matrix()
        matrixHeart11 = Matrix()
        matrixHeart12 = Matrix()

        matrixHeart14= Matrix()
        matrixHeart15= Matrix()
        matrixHeart16= Matrix()
        matrixHeart17= Matrix()
        matrixHeart18= Matrix()
        matrixHeart19= Matrix()
        matrixHeart20= Matrix()
        matrixHeart21 = Matrix()

        // Heart shape filling the heart bitmap, used as a mask
        val paint = Paint()
        val path = Path()

        // Starts at the notch between the two lobes; for 500×500 that is (250, 100).
        path.moveTo(bitmapTmpHeart!!.width / 2f, bitmapTmpHeart!!.height.toFloat() / 5)
        // Left lobe, pulled toward y=0 and x=0, ending at the left-edge point (about 17.9, 200).
        path.cubicTo(
            5 * bitmapTmpHeart!!.width.toFloat() / 14, 0f,
            0f, bitmapTmpHeart!!.height.toFloat() / 15,
            bitmapTmpHeart!!.width.toFloat() / 28, 2 * bitmapTmpHeart!!.height.toFloat() / 5
        )
        // Lower left side, down to the bottom tip at (250, 500).
        path.cubicTo(
            bitmapTmpHeart!!.width.toFloat() / 14,
            2 * bitmapTmpHeart!!.height.toFloat() / 3,
            3 * bitmapTmpHeart!!.width.toFloat() / 7,
            5 * bitmapTmpHeart!!.height.toFloat() / 6,
            bitmapTmpHeart!!.width.toFloat() / 2,
            bitmapTmpHeart!!.height.toFloat()
        )
        // Mirror of the previous curve, rising to (about 482.1, 200) on the right.
        path.cubicTo(
            4 * bitmapTmpHeart!!.width.toFloat() / 7,
            5 * bitmapTmpHeart!!.height.toFloat() / 6,
            13 * bitmapTmpHeart!!.width.toFloat() / 14,
            2 * bitmapTmpHeart!!.height.toFloat() / 3,
            27 * bitmapTmpHeart!!.width.toFloat() / 28,
            2 * bitmapTmpHeart!!.height.toFloat() / 5
        )
        // Right lobe, mirroring the first curve and closing back at (250, 100).
        path.cubicTo(
            bitmapTmpHeart!!.width.toFloat(), bitmapTmpHeart!!.height.toFloat() / 15,
            9 * bitmapTmpHeart!!.width.toFloat() / 14, 0f,
            bitmapTmpHeart!!.width.toFloat() / 2, bitmapTmpHeart!!.height.toFloat() / 5
        )
        // A default Paint fills in opaque black, so only the heart area is painted.
        canvasHear!!.drawPath(path, paint)
    }

    /**
     * Erases both scratch canvases to full transparency, since CLEAR ignores the colour given. The
     * heart bitmap is left alone, and a canvas not yet created by init is skipped.
     */
    fun clearCanvas() {
        if (canvasTmp != null) {
            canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }

        if (canvasTmp1 != null) {
            canvasTmp1!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
    }
}
