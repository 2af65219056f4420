/*
 * Prepares per-photo drawing state: init creates an identity origin matrix and, when the photo has
 * a bitmap, a blank frame the size of the source plus a center-cropped square copy of it. Callers
 * wipe the frame with clearCanvas, take a centering matrix from resetMatrixOrigin, and draw
 * through mCanvasDraw with mPaint. With no source bitmap those lateinit fields stay unset, so both
 * methods throw.
 */
package g3.version2.photos.transform.object3d

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

open class ObjectDataTransformQuarter : BaseObjectTransformPhoto() {

    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap

    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaint: Paint
    lateinit var mCanvasDraw: Canvas


    override fun init(itemPhoto: ItemPhoto) {
        path = Path()
        initMatrix()

        itemPhoto.bitmapDraw?.let { createBitmap(it) }
    }


    protected open fun initMatrix() {
        mMatrixOrigin = Matrix().also { it.reset() }
    }


    protected open fun createBitmap(srcBmp: Bitmap) {
        mBmAnim = Bitmap.createBitmap(srcBmp.width, srcBmp.height, Bitmap.Config.ARGB_8888)
        // Center-crop the source into a square
        var squareBitmap: Bitmap? = null
        if (srcBmp.width >= srcBmp.height) {
            // Landscape or square source: crop a height-sized square from the middle, e.g. 400x300
            // starts at x = 200 - 150 = 50.
            squareBitmap = Bitmap.createBitmap(
                srcBmp, srcBmp.width / 2 - srcBmp.height / 2, 0,
                srcBmp.height, srcBmp.height
            )
        } else {
            squareBitmap = Bitmap.createBitmap(
                srcBmp, 0, srcBmp.height / 2 - srcBmp.width / 2,
                srcBmp.width, srcBmp.width
            )
        }
        val scaleBitmap = Bitmap.createBitmap(
            squareBitmap.width,
            squareBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val scaleCanvas = Canvas(scaleBitmap)
        squareBitmap?.let {
            scaleCanvas.drawBitmap(it, 0f, 0f, null)
        }
        mBmScaleOrigin = scaleBitmap.copy(scaleBitmap.config, false)

        mCanvasDraw = Canvas(mBmAnim)
        mPaint = Paint().also {
            it.alpha = 255
            it.isAntiAlias = true
        }
    }


    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // These offsets put the square at the frame's center, e.g. a 400x300 frame with a 300
        // square gives (50, 0).
        val centerX = (mBmAnim.width.toFloat() - mBmScaleOrigin.width) / 2F
        val centerY = (mBmAnim.height.toFloat() - mBmScaleOrigin.height) / 2F
        mMatrixOrigin.setTranslate(centerX, centerY)
        // The shared field is returned, so a caller's later edits stay on it until the next reset.
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {

        // CLEAR mode wipes every pixel to transparent, so the next frame starts from an empty
        // bitmap.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }
}
