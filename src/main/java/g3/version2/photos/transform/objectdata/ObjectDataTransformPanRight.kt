/*
 * Animates a photo for one transition: init builds, once, a photo-sized output bitmap, a larger
 * copy of the photo framed by mirrored tiles, and a blurred copy of that framed image. On each
 * frame, onDrawBitmap clears the output and zooms the framed image around a pivot that slides
 * right, laying the fading blurred copy on top. It then passes the output to the callback. init
 * must run first and must find a non-null bitmapDraw, because every lateinit field is set only in
 * createBitmap.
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

class ObjectDataTransformPanRight : BaseObjectTransformPhoto() {

    /**
     * Each mirrored tile is pulled this many pixels toward the centre so it overlaps the photo's
     * edge instead of leaving a seam.
     */
    val mDxMerge: Float = 2f
    val mDyMerge: Float = 2f

    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    lateinit var mMatrixOrigin: Matrix

    var mTranX = 0f
    var mTranY = 0f

    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap


    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bmAnim = itemPhoto.bitmapDraw ?: return

        mBmAnim = Bitmap.createBitmap(
            bmAnim.width,
            bmAnim.height,
            Bitmap.Config.ARGB_8888
        )


        val matrixFlipHorizontal1 = Matrix()
        matrixFlipHorizontal1.preScale(-1.0f, 1.0f)
        val bmFlipHorizontal1 = Bitmap.createBitmap(
            bmAnim,
            0, 0, bmAnim.width, bmAnim.height,
            matrixFlipHorizontal1, false
        )


        val matrixFlipVertical1 = Matrix()
        matrixFlipVertical1.preScale(1.0f, -1.0f)
        val bmFlipVertical1 = Bitmap.createBitmap(
            bmAnim,
            0, 0, bmAnim.width, bmAnim.height,
            matrixFlipVertical1, false
        )

        val matrixFlipVertical2 = Matrix()
        matrixFlipVertical2.preScale(-1.0f, -1.0f)
        val bmFlipVertical2 = Bitmap.createBitmap(
            bmAnim,
            0, 0, bmAnim.width, bmAnim.height,
            matrixFlipVertical2, false
        )


        // Padding on each side is half the photo size, so a 100x80 photo gives a 200x160 canvas
        // with the photo placed at (50, 40).
        val scaleXSrc = bmAnim.width / 2f
        val scaleYSrc = bmAnim.height / 2f
        val widthSource = scaleXSrc + bmAnim.width + scaleXSrc
        val heightSource = scaleYSrc + bmAnim.height + scaleYSrc

        val bmScaleMerge1 = Bitmap.createBitmap(
            widthSource.toInt(),
            heightSource.toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvasMerge1 = Canvas(bmScaleMerge1)
        // This works out to the same value as scaleXSrc and scaleYSrc, which is half the padding
        // total: (200 - 100) / 2 = 50.
        val translateX = (widthSource - bmAnim.width) / 2f
        val translateY = (heightSource - bmAnim.height) / 2f
        // Surround the source with mirrored copies, then draw the source in the center
        canvasMerge1.drawBitmap(
            bmFlipHorizontal1,
            (scaleXSrc - bmFlipHorizontal1.width) + mDxMerge,
            translateY,
            null
        )
        canvasMerge1.drawBitmap(
            bmFlipHorizontal1,
            bmAnim.width + translateX - mDxMerge,
            translateY,
            null
        )
        canvasMerge1.drawBitmap(
            bmFlipVertical1,
            translateX,
            (scaleYSrc - bmFlipVertical1.height) + mDyMerge,
            null
        )
        canvasMerge1.drawBitmap(
            bmFlipVertical1,
            translateX,
            bmAnim.height + translateY - mDxMerge,
            null
        )
        // The four corners use the copy flipped on both axes, so the mirroring stays continuous
        // diagonally as well.
        canvasMerge1.drawBitmap(
            bmFlipVertical2,
            (scaleXSrc - bmFlipHorizontal1.width) + mDxMerge,
            (scaleYSrc - bmFlipVertical1.height) + mDyMerge,
            null
        )
        canvasMerge1.drawBitmap(
            bmFlipVertical2,
            (scaleXSrc - bmFlipHorizontal1.width) + mDxMerge,
            bmAnim.height + translateY - mDxMerge,
            null
        )
        canvasMerge1.drawBitmap(
            bmFlipVertical2,
            bmAnim.width + translateX - mDxMerge,
            (scaleYSrc - bmFlipVertical1.height) + mDyMerge,
            null
        )
        canvasMerge1.drawBitmap(
            bmFlipVertical2,
            bmAnim.width + translateX - mDxMerge,
            bmAnim.height + translateY - mDxMerge,
            null
        )

        // The photo is drawn last so that it covers the 2-px overlaps left by the tiles.
        canvasMerge1.drawBitmap(bmAnim, translateX, translateY, null)
        mBmScaleOrigin = bmScaleMerge1.copy(bmScaleMerge1.config, true)

        // The framed image is blurred with radius 5 before the radial pass, and the result is
        // copied into a mutable bitmap.
        val bitmapOriginBlur =
            Toolkit.blur(bmScaleMerge1, 5, null)

        val bitmapBlurHorLeft = RadialBlur.horizontalRadialBlur(bitmapOriginBlur, 65, 7, 1.5f)
        mBmScaleOriginBlur = bitmapBlurHorLeft.copy(bitmapBlurHorLeft.config, true)

        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
        mTranX = mBmAnim.width / 2f
        // A shift of minus half the height equals minus the top padding (-40 for the 80-px photo),
        // which lines the photo up with the output's top edge.
        mTranY = -mBmAnim.height * 0.5f
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // For the 100x80 example this translates by (-50, -40), so the photo inside the framed
        // image sits exactly over the output bitmap.
        mMatrixOrigin.setTranslate(-(mBmScaleOrigin.width / 2f - mBmAnim.width / 2f), mTranY)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR resets every pixel to transparent, which is needed because the same output bitmap
        // is reused on every frame.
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
        onDrawSuccess: (bitmapDraw: Bitmap, alpha: Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        // This outer save is paired with the restore after the matrix set-up below.
        mCanvasDraw.save()

        val withMatrixMove = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        pointCurrent = withMatrixMove

        // The blur fade uses the first 70% of the span; with totalFrame 30 and frameStart 10, the
        // fade ends at frame 31 and the whole effect at frame 40.
        val frameEndOne = frameStart + (totalFrame / 100f * 70).toInt()
        val frameEndTwo = frameStart + totalFrame

        // Outside this range nothing is drawn, so the callback receives a fully transparent
        // bitmap.
        if (indexFrame in frameStart..frameEndTwo) {

            // Alpha is requested from 255 down to 0 with exponential ease-out up to frameEndOne,
            // and is 0 after that.
            val alpha = if (indexFrame in frameStart..frameEndOne) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameEndOne,
                    255f, 0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else 0f

            // The zoom grows linearly from 0.7 to 1.7, while its pivot x moves from 0 to half the
            // bitmap width at a fixed vertical centre, which produces the rightward pan.
            val scaleXy = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                frameEndTwo,
                0.7f, 1.7f,
                EasingInterpolator(Ease.LINEAR)
            )
            val scaleX = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                frameEndTwo,
                0f, bitmap.width / 2f,
                EasingInterpolator(Ease.LINEAR)
            )


            mPaintOriginBlur.setAlpha(alpha.toInt())
            mCanvasDraw.save()
            mCanvasDraw.scale(
                scaleXy,
                scaleXy,
                scaleX,
                bitmap.height / 2f
            )
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // When alpha is 1 or below, the blurred layer is skipped because it would be almost
            // invisible.
            if (alpha > 1) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }

        // Only the caller's matrix changes here: it translates to valPointCurrent, then scales and
        // rotates about the bitmap's centre at that point.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val px = valPointCurrent.x + bitmap.width / 2f
        val py = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)
        matrix.postRotate(rotateCurrent, px, py)
        mCanvasDraw.restore()

        // The callback gets the shared output bitmap, which the next call clears and redraws, so
        // it must be used before then.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
