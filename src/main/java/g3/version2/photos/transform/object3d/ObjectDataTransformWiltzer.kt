/*
 * Builds per-photo drawing state: init creates a Camera, resets the start and end points to the
 * origin, and sets an identity origin matrix. When the photo has a bitmap, init also makes a blank
 * frame the size of the source and a center-cropped square copy of it. Callers wipe the frame with
 * clearCanvas, get a centering matrix from resetMatrixOrigin, and draw with mPaint on mCanvasDraw.
 * The start and end points are single objects updated in place. Without a source bitmap the
 * bitmap, canvas and paint fields stay unset, so both methods throw.
 */
package g3.version2.photos.transform.object3d

import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

open class ObjectDataTransformWiltzer : BaseObjectTransformPhoto() {

    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap

    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaint: Paint
    lateinit var mCanvasDraw: Canvas

    lateinit var mCamera: Camera
    var degrees = 30F

    private var pointStart: PointF? = null
    private var pointEnd: PointF? = null


    override fun init(itemPhoto: ItemPhoto) {
        path = Path()
        mCamera = Camera()
        makePoint()
        initMatrix()

        itemPhoto.bitmapDraw?.let { createBitmap(it) }
    }


    private fun makePoint() {
        makePointStart(0F, 0F)
        makePointEnd(0F, 0F)
    }

    protected open fun initMatrix() {
        mMatrixOrigin = Matrix().also { it.reset() }
    }


    fun makePointStart(x: Float, y: Float): PointF {

        // The first call allocates the point; later calls overwrite its coordinates, so every
        // returned reference is the same object and sees each update.
        pointStart.let {
            if (it == null) pointStart = PointF(x, y)
            else {
                this.pointStart!!.x = x
                this.pointStart!!.y = y
            }
        }
        return pointStart!!
    }

    fun makePointEnd(x: Float, y: Float): PointF {

        // Follows the same reuse rule as makePointStart, so a held end point changes whenever this
        // is called.
        pointEnd.let {
            if (it == null) pointEnd = PointF(x, y)
            else {
                this.pointEnd!!.x = x
                this.pointEnd!!.y = y
            }
        }
        return pointEnd!!
    }


    protected open fun createBitmap(srcBmp: Bitmap) {
        mBmAnim = Bitmap.createBitmap(srcBmp.width, srcBmp.height, Bitmap.Config.ARGB_8888)
        // Center-crop the source into a square
        var squareBitmap: Bitmap? = null
        if (srcBmp.width >= srcBmp.height) {
            squareBitmap = Bitmap.createBitmap(
                srcBmp, srcBmp.width / 2 - srcBmp.height / 2, 0,
                srcBmp.height, srcBmp.height
            )
        } else {
            // Portrait source: crop a width-sized square from the middle, e.g. 300x400 starts at y
            // = 200 - 150 = 50.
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
        // For example, a 300x400 frame with a 300 square gives offsets (0, 50), which centers the
        // square vertically.
        val centerX = (mBmAnim.width.toFloat() - mBmScaleOrigin.width) / 2F
        val centerY = (mBmAnim.height.toFloat() - mBmScaleOrigin.height) / 2F
        mMatrixOrigin.setTranslate(centerX, centerY)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode wipes every pixel to transparent, and the canvas is returned so the next
        // frame can be drawn on it.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }
}
