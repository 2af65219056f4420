/*
 * Renders each frame of a spin-and-rise transition for one photo. init builds, once, a mosaic
 * twice the photo's size with the photo in the middle and mirrored copies around it, plus a
 * blurred copy of that mosaic. onDrawBitmap then rotates and lifts the mosaic inside a photo-sized
 * canvas and fades the blurred copy in over it. init must run first, since it sets every lateinit
 * field. Every frame reuses the same mBmAnim, canvas and matrix, so the bitmap passed to
 * onDrawSuccess is overwritten by the next call.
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

class ObjectDataTransformSpinRise : BaseObjectTransformPhoto() {
    var mTransY: Float = 0f
    /**
     * Negative half of the photo height. It is both the base offset in resetMatrixOrigin and the
     * end value of the rise.
     */
    var mTransYDefault = 0f


    /**
     * Mirrored copies are placed this many pixels inward, so they overlap the photo's edge instead
     * of just meeting it.
     */
    val mDxMerge = 2f

    val mDyMerge = 2F


    /**
     * The sharp mosaic (2w x 2h), drawn every frame; mBmScaleOriginBlur is drawn over it with
     * varying alpha.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mMatrixOrigin: Matrix

    lateinit var mPaintOriginBlur: Paint

    lateinit var mBmAnim: Bitmap


    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }


    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no source bitmap nothing is created, and onDrawBitmap must not be called.
        val bmOrigin = itemPhoto.bitmapDraw ?: return

        mBmAnim = Bitmap.createBitmap(
            bmOrigin.width,
            bmOrigin.height,
            Bitmap.Config.ARGB_8888
        )

        val matrixFlipHorizontal = Matrix()
        matrixFlipHorizontal.preScale(-1f, 1f)

        val bmFlipHorizontal = Bitmap.createBitmap(
            bmOrigin,
            0,
            0,
            bmOrigin.width,
            bmOrigin.height,
            matrixFlipHorizontal,
            false
        )

        val matrixFlipVertical = Matrix()
        matrixFlipVertical.preScale(1f, -1f)

        val bmFlipVertical = Bitmap.createBitmap(
            bmOrigin,
            0,
            0,
            bmOrigin.width,
            bmOrigin.height,
            matrixFlipVertical,
            false
        )

        val bmMerge = Bitmap.createBitmap(
            bmOrigin.width * 2,
            bmOrigin.height * 2,
            Bitmap.Config.ARGB_8888
        )

        // Surround the original with mirrored copies so edges stay filled while spinning
        val cvMerge = Canvas(bmMerge)
        // For a 100x80 photo the canvas is 200x160 and the photo sits at (50,40). The vertical
        // flips go at y=-38 and y=118, and the horizontal flips at x=-48 and x=148, each
        // overlapping the photo by 2px.
        cvMerge.drawBitmap(
            bmFlipVertical,
            bmOrigin.width / 2F,
            -bmOrigin.height / 2F + mDyMerge,
            null
        )
        cvMerge.drawBitmap(
            bmFlipVertical,
            bmOrigin.width / 2F,
            bmOrigin.height * 1.5f - mDyMerge,
            null
        )

        cvMerge.drawBitmap(
            bmFlipHorizontal,
            -bmOrigin.width / 2F + mDxMerge,
            bmOrigin.height / 2F,
            null
        )
        cvMerge.drawBitmap(
            bmFlipHorizontal,
            bmOrigin.width * 1.5f - mDxMerge,
            bmOrigin.height / 2F,
            null
        )
        // The photo is drawn last so it covers the copies' overlaps.
        cvMerge.drawBitmap(
            bmOrigin,
            bmOrigin.width / 2F,
            bmOrigin.height / 2F,
            null
        )

        mBmScaleOrigin = bmMerge.copy(bmMerge.config, true)
        // The mosaic is blurred with Toolkit at radius 5, passed through
        // RadialBlur.verticalRadialBlur, and copied into a mutable bitmap.
        mBmScaleOriginBlur = bmMerge.let {
            val bitmap = Toolkit.blur(it, 5, null)
            RadialBlur.verticalRadialBlur(bitmap, 65, 7, 2.0f)
        }.let { it.copy(it.config, true) }

        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true


        mTransYDefault = bmOrigin.height / -2f
        mTransY = bmOrigin.height / -2f

    }

    /**
     * Translating by (-w/2, -h/2) cancels the photo's offset inside the mosaic, so at rest the
     * canvas shows exactly the photo. The reset must happen every frame because onDrawBitmap
     * post-translates this same matrix.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(mBmAnim.width / -2F, mTransYDefault)
        return mMatrixOrigin
    }

    /**
     * CLEAR wipes every pixel, so a frame outside the range delivers a transparent bitmap.
     */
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

        onDrawSuccess: (Bitmap, Int) -> Unit,
    ) {
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()

        valPointCurrent.apply {
            pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        }

        // Phase boundaries are truncated percentages of totalFrame. For totalFrame 60 and
        // frameStart 0, frameAlpha is 6, frameHalf is 30 and the end is 60.
        val scale = (totalFrame / 100F)

        val frameHalf = frameStart + (scale * 50).toInt()
        val frameAlpha = frameStart + (scale * 10).toInt()


        val frameEndReal = frameStart + totalFrame
        // Both ends are inclusive, so frame frameStart + totalFrame is drawn too.
        if (indexFrame in frameStart..frameEndReal) {
            // first: blur alpha, second: vertical rise offset
            val pair = if (indexFrame in frameStart..frameAlpha) {
                Pair(
                    0F,
                    0F
                )
            } else {
                // From frameAlpha onward, the blur alpha rises from 0 to 255 with quint-in easing
                // and the offset falls from 0 to -h/2 with cubic-in, so both start slowly and
                // speed up.
                Pair(
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameAlpha,
                        frameEndReal,
                        0f,
                        255f,
                        EasingInterpolator(Ease.QUINT_IN)
                    ),
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameAlpha,
                        frameEndReal,
                        0f,
                        mTransYDefault,
                        EasingInterpolator(Ease.CUBIC_IN)
                    ),
                )
            }

            // The spin covers only the first half, easing from 75 degrees to 0 with cubic-out.
            val rotate = if (indexFrame in frameStart..frameHalf) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameHalf,
                    75f,
                    0F,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
            } else {
                0F
            }

            mPaintOriginBlur.alpha = pair.first.toInt()

            mCanvasDraw.save()
            // The pivot is the centre of the passed bitmap, not of mBmAnim.
            if (indexFrame in frameStart..frameHalf) {
                mCanvasDraw.rotate(
                    rotate,
                    bitmap.width / 2F,
                    bitmap.height / 2F,
                )
            }

            // Lifting by up to half the height brings the lower mirrored copy into view, which
            // keeps the canvas filled.
            mMatrixOrigin.postTranslate(0F, pair.second)
            mCanvasDraw.drawBitmap(
                mBmScaleOrigin,
                mMatrixOrigin,
                mPaintOrigin
            )


            // The blur layer is skipped while its alpha is 0, up to frameAlpha.
            if (pair.first > 0) {
                mCanvasDraw.drawBitmap(
                    mBmScaleOriginBlur,
                    mMatrixOrigin,
                    mPaintOriginBlur
                )
            }
            mCanvasDraw.restore()
        }

        // The caller's matrix is rebuilt separately from the canvas: it moves to the point, then
        // scales and rotates about the photo's centre there.
        matrix.apply {
            setTranslate(valPointCurrent.x, valPointCurrent.y)
            val centerX = valPointCurrent.x + bitmap.width / 2F
            val centerY = valPointCurrent.y + bitmap.height / 2F
            postScale(
                scaleXCurrent,
                scaleYCurrent,
                centerX,
                centerY
            )
            postRotate(
                rotateCurrent,
                centerX,
                centerY
            )
        }

        // This restore closes the outer save; the inner save/restore pair limits only the spin.
        mCanvasDraw.restore()
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

}
