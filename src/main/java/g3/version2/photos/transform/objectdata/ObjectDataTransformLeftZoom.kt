/*
 * Builds a left-zoom frame effect for a photo. init draws the photo onto a canvas twice its size,
 * surrounded by mirrored copies, and also makes a blurred version of that canvas. onDrawBitmap
 * then renders one frame into the reusable mBmAnim. For the first 30% of the frame range the tiled
 * image slides left while the blurred overlay fades out; for the rest it shrinks from 1 to 0.7.
 * Every frame resets the shared mMatrixOrigin and clears mCanvasDraw before drawing, so init must
 * have run with a non-null bitmapDraw first.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff

import com.google.android.renderscript.Toolkit

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformLeftZoom : BaseObjectTransformPhoto() {

    /**
     * Output frame, the same size as the source bitmap; it is cleared and redrawn on every call,
     * then handed to onDrawSuccess.
     */
    lateinit var mBmAnim: Bitmap

    lateinit var mCanvasDraw: Canvas

    /**
     * Mirror-tiled image at twice the source width and height; the blurred version below has the
     * same size.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    lateinit var mMatrixOrigin: Matrix

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    var mTranX: Float = 0f
    var mTranY: Float = 0f

    // Overlap between the mirrored tiles, avoids visible seams
    val mDxMerge = 2.0f
    val mDyMerge = 2.0f

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bm = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)

        val matrix = Matrix()
        matrix.preScale(-1.0f, 1.0f)
        val bHFlip = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, false)

        val matrix2 = Matrix()
        matrix2.preScale(1.0f, -1.0f)
        val bVFlip = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix2, false)

        val matrix3 = Matrix()
        matrix3.preScale(-1.0f, -1.0f)
        val bHVFlip = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix3, false)

        // These first values only size the canvas, since widthNew is 2 × width: a 1000×800 photo
        // gives a 2000×1600 canvas, and the original sits at offset 500, 400.
        var widthMerge2 = bm.width / 2.0f
        var heightMerge2 = bm.height / 2.0f

        val widthNew = widthMerge2 + bm.width + widthMerge2
        val heightNew = heightMerge2 + bm.height + heightMerge2

        val bConop = Bitmap.createBitmap(widthNew.toInt(), heightNew.toInt(), Bitmap.Config.ARGB_8888)

        // Surround the image with mirrored copies so zooming out shows no empty edges
        val builder = Canvas(bConop)
        widthMerge2 = ((widthNew - bm.width) / 2.0f)
        heightMerge2 = ((heightNew - bm.height) / 2.0f)

        // Each neighbour tile is pulled 2 px toward the centre so it overlaps the original; for
        // example, the left tile starts at 500 − 1000 + 2 = −498.
        builder.drawBitmap(
            bHFlip, widthMerge2 + -bHFlip.width + mDxMerge, heightMerge2, null
        )
        builder.drawBitmap(bHFlip, widthMerge2 + bm.width - mDxMerge, heightMerge2, null)
        builder.drawBitmap(bVFlip, widthMerge2, heightMerge2 + -bVFlip.height + mDyMerge, null)
        builder.drawBitmap(bVFlip, widthMerge2, heightMerge2 + bm.height - mDxMerge, null)
        builder.drawBitmap(
            bHVFlip,
            widthMerge2 + -bHFlip.width + mDxMerge,
            heightMerge2 + -bVFlip.height + mDyMerge,
            null
        )
        builder.drawBitmap(
            bHVFlip,
            widthMerge2 + -bHFlip.width + mDxMerge,
            heightMerge2 + bm.height - mDxMerge,
            null
        )
        builder.drawBitmap(
            bHVFlip,
            widthMerge2 + bm.width - mDxMerge,
            heightMerge2 + -bVFlip.height + mDyMerge,
            null
        )
        builder.drawBitmap(
            bHVFlip,
            widthMerge2 + bm.width - mDxMerge,
            heightMerge2 + bm.height - mDxMerge,
            null
        )
        // The original is drawn last, so it covers the 2 px overlaps of the surrounding tiles.
        builder.drawBitmap(bm, widthMerge2, heightMerge2, null)

        // Scale
        mBmScaleOrigin = bConop.copy(bConop.config, true)

        // A box blur followed by a radial blur gives the overlay that fades out during the first
        // phase.
        val bConopBlur = Toolkit.blur(bConop, 5, null)

        val bHorizontalRadialBlur = RadialBlur.horizontalRadialBlur(bConopBlur, 65, 7, 1.5f)

        mBmScaleOriginBlur = bHorizontalRadialBlur.copy(bHorizontalRadialBlur.config, true)

        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint().apply {
            isFilterBitmap = true
        }

        mPaintOriginBlur = Paint().apply {
            alpha = 255
            isFilterBitmap = true
        }

        // For a 1000×800 output, mTranX = −500 and mTranY = −200. resetMatrixOrigin and the draw
        // step each add mTranY, so the total shift is (−500, −400), which places the original
        // exactly over the output.
        mTranX = mBmAnim.width * -0.5f
        mTranY = mBmAnim.height * -0.25f
    }


    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, mTranY)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun onDrawBitmap(
        totalFrame: Int,
        frameStart: Int,
        indexFrame: Int,
        bitmap: Bitmap,
        valPointCurrent: PointF,
        matrix: Matrix,
        alphaCurrent: Int,
        scaleXCurrent: Float,
        scaleYCurrent: Float,
        rotateCurrent: Float,
        onDrawSuccess: (Bitmap, Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()

        mCanvasDraw.save()

        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // Example: frameStart 0 and totalFrame 60 give frameMidRange 18 and frameEndRange 60.
        // Frames outside 0..60 leave mBmAnim fully transparent.
        val frameMidRange = frameStart + ((totalFrame / 100f) * 30).toInt()
        val frameEndRange = frameStart + totalFrame

        if (indexFrame in frameStart..frameEndRange) {
            // Range 0 -> 30
            var alpha = 0f
            var tran = 0f
            var scale = 1f

            // Phase one eases the blur alpha from 255 to 0 and the x translation from 0 to mTranX,
            // both with ease-out-expo.
            if (indexFrame in frameStart..frameMidRange) {

                alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frameMidRange, 255f, 0f, EasingInterpolator(Ease.EASE_OUT_EXPO)
                )

                tran = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frameMidRange, 0f, mTranX, EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else {
                // Range 30 -> 100
                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameMidRange, frameEndRange, 1f, 0.7f, EasingInterpolator(Ease.EASE_OUT_EXPO)
                )

                // Phase two holds the slide at mTranX while scale eases from 1 to 0.7. Alpha stays
                // 0 here, so the blur overlay is not drawn.
                tran = mTranX

            }

            mPaintOriginBlur.alpha = alpha.toInt()

            mCanvasDraw.apply {
                save()
                // The scale pivots on the centre of the passed-in bitmap, not on mBmAnim.
                scale(scale, scale, bitmap.width / 2f, bitmap.height / 2f)

                // This adds to the (0, mTranY) set in resetMatrixOrigin, so y moves by 2 × mTranY
                // in total.
                mMatrixOrigin.postTranslate(tran, mTranY)
                drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

                // Skipping an alpha of 1 or less avoids drawing an overlay that would be
                // invisible.
                if (alpha > 1f) {
                    drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
                }

                restore()
            }

        }

        // The caller's matrix is rebuilt apart from the animation: a translate to valPointCurrent,
        // then a scale and rotate about the bitmap's centre at that point.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val px = valPointCurrent.x + bitmap.width / 2f
        val py = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)
        matrix.postRotate(rotateCurrent, px, py)

        mCanvasDraw.restore()

        // This passes the shared mBmAnim itself, which the next call clears and redraws.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
