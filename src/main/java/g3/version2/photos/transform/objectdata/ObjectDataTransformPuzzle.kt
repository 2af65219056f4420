/*
 * Holds per-photo data for a puzzle transition. init builds the puzzle bitmap with makeBitmap9 and
 * sets up a 7 by 4 table of direction codes. It also creates an empty path and a transparent
 * buffer the size of the photo, with a canvas over it. The make* helpers each hand out one shared
 * PointF, Rect or RectF, reset or refilled on every call.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

class ObjectDataTransformPuzzle : BaseObjectTransformPhoto() {

    var bitmap9Mini: Bitmap? = null
    var bitmap9: Bitmap? = null
    var bitmapAnim: Bitmap? = null
    var rect: Rect? = null
    var rectF: RectF? = null

    override fun init(itemPhoto: ItemPhoto) {
        /// render puzzle bitmap

        bitmap9 = makeBitmap9(itemPhoto)


        /// matrix translate puzzle
        matrixTranslate = arrayOf(
            arrayOf(rl, tb, lr, bt),
            arrayOf(bt, lr, tb, rl),
            arrayOf(lr, bt, rl, tb),
            arrayOf(tb, rl, bt, lr),
            arrayOf(rl, tb, lr, bt),
            arrayOf(bt, lr, tb, rl),
            arrayOf(lr, bt, rl, tb),
        )

        path = Path()
        // Without bitmapDraw, init stops here and leaves bitmapAnim null and canvasAnim unset.
        val bitmapDraw = itemPhoto.bitmapDraw ?: return
        bitmapAnim = Bitmap.createBitmap(
            bitmapDraw.width.toInt(),
            bitmapDraw.height.toInt(), Bitmap.Config.ARGB_8888
        )
        canvasAnim = Canvas(bitmapAnim!!)
    }

    /**
     * 7 rows of 4 entries, the same counts as NUMBER_ROWS_PUZZLE and NUMBER_COLS_PUZZLE. The
     * entries are the lr, rl, tb and bt codes, and rows 4 to 6 repeat rows 0 to 2.
     */
    var matrixTranslate: Array<Array<Int?>?> = arrayOf()

    var pointStart: PointF? = null

    var pointEnd: PointF? = null

    /**
     * Creates the point once, then zeroes and returns that same instance, so a caller still
     * holding an earlier result sees it reset.
     */
    fun makePointStart(): PointF {
        if (pointStart == null) {
            pointStart = PointF(0f, 0f)
        } else {
            pointStart?.x = 0f
            pointStart?.y = 0f
        }
        return pointStart!!
    }

    fun makePointEnd(): PointF {
        if (pointEnd == null) {
            pointEnd = PointF(0f, 0f)
        } else {
            pointEnd?.x = 0f
            pointEnd?.y = 0f
        }
        return pointEnd!!
    }

    /**
     * Same reuse rule as makePointStart: the first call creates the Rect, and later calls
     * overwrite its four sides and return that instance.
     */
    fun makeRect(left: Int, top: Int, right: Int, bottom: Int): Rect {
        if (rect == null) {
            rect = Rect(left, top, right, bottom)
        } else {
            rect?.left = left
            rect?.right = right
            rect?.top = top
            rect?.bottom = bottom
        }
        return rect!!
    }

    /**
     * Float counterpart of makeRect, with the same reuse rule.
     */
    fun makeRectF(left: Float, top: Float, right: Float, bottom: Float): RectF {
        if (rectF == null) {
            rectF = RectF(left, top, right, bottom)
        } else {
            rectF?.left = left
            rectF?.right = right
            rectF?.top = top
            rectF?.bottom = bottom
        }
        return rectF!!
    }

    companion object {
        const val TAG = "ObjectDataTransformPuzzle"

        const val NUMBER_COLS_PUZZLE = 4F
        const val NUMBER_ROWS_PUZZLE = 7F

        /**
         * Distinct codes 1 to 4 stored in matrixTranslate; each of the first four rows and each
         * column of those rows holds every code once.
         */
        const val lr: Int = 1
        const val rl: Int = 2
        const val tb: Int = 3
        const val bt: Int = 4
    }
}
