/*
 * Prepares a photo for a flip-style transform. init creates a path, a Camera and the matrix. Only
 * when the photo has a bitmap does it crop that bitmap to a centered square, redraw it into a
 * fresh ARGB_8888 bitmap and bind a canvas to a transparent buffer of the photo's full size.
 * resetMatrixOrigin and clearCanvas need createBitmap to have run, since they read its lateinit
 * fields.
 */
package g3.version2.photos.transform.object3d

import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

open class ObjectDataTransformFlip1 : BaseObjectTransformPhoto() {
    override fun init(itemPhoto: ItemPhoto) {
        path = Path()
        mCamera = Camera()
        initMatrix()
        itemPhoto.bitmapDraw?.let { createBitmap(it) }
    }

    lateinit var mMatrixOrigin: Matrix
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmAnim: Bitmap

    lateinit var mCanvasDraw: Canvas
    lateinit var mPaint: Paint
    lateinit var mCamera: Camera

    var degrees: Float = 70f

    protected open fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    protected open fun createBitmap(srcBmp: Bitmap) {
        val bitmapOrigin = Bitmap.createBitmap(srcBmp.width, srcBmp.height, Bitmap.Config.ARGB_8888)
        mBmAnim = bitmapOrigin
        var bitmap0: Bitmap
        // Takes the middle square, side equal to the shorter dimension, as in the landscape and
        // portrait branches below.
        if (srcBmp.width >= srcBmp.height) {
            bitmap0 = Bitmap.createBitmap(
                srcBmp,
                srcBmp.width / 2 - srcBmp.height / 2, 0,
                srcBmp.height, srcBmp.height
            )
        } else {
            bitmap0 = Bitmap.createBitmap(
                srcBmp,
                0, srcBmp.height / 2 - srcBmp.width / 2,
                srcBmp.width, srcBmp.width
            )
        }

        // Redrawing the crop into a new ARGB_8888 bitmap gives the square that config with alpha,
        // whatever the source's config was.
        val bitmapTemp = Bitmap.createBitmap(bitmap0.width, bitmap0.height, Bitmap.Config.ARGB_8888)
        val canvasTemp = Canvas(bitmapTemp)
        if (bitmap0 != null) {
            canvasTemp.drawBitmap(bitmap0, 0f, 0f, null)
        }

        mBmScaleOrigin = bitmapTemp.copy(bitmapTemp.config, false)

        mCanvasDraw = Canvas(mBmAnim)
        mPaint = Paint()
        mPaint.setAlpha(255)
        mPaint.isAntiAlias = true
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()

        // Offset that centers the square in the buffer. For 1280x720 the side is 720, so xTop =
        // 280 and yTop = 0.
        var xTop: Float = (mBmAnim.width.toFloat() - mBmScaleOrigin.width) / 2f
        var yTop: Float = (mBmAnim.height.toFloat() - mBmScaleOrigin.height) / 2f

        mMatrixOrigin.setTranslate(xTop, yTop)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }
}
