/*
 * Renders a spin-then-fall transition for one photo into a reusable frame bitmap of the photo's
 * size. init must run first, with a non-null bitmapDraw. It builds a padded canvas with mirrored
 * copies around the photo, plus a motion-blurred twin of that canvas. For each frame, onDrawBitmap
 * splits the frame range in half. In the first half the padded image rotates from -90° to 0°; in
 * the second half it slides down, stretches vertically and fades in the blurred twin. Finally it
 * fills the caller's matrix and passes mBmAnim to the callback.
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

class ObjectDataTransformSpinFall : BaseObjectTransformPhoto() {
    /**
     * These lateinit fields are set only by createBitmap. If the photo has no bitmapDraw they stay
     * unset, and onDrawBitmap would throw on first access.
     */
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    lateinit var mMatrixOrigin: Matrix

    /**
     * Both are padded merges of 2.2 × width by 2 × height. mBmScaleOrigin stays sharp, while
     * mBmScaleOriginBlur has been blurred.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    /**
     * The output frame is the same size as the source photo. It is cleared and redrawn on every
     * call, then handed to onDrawSuccess.
     */
    lateinit var mBmAnim: Bitmap

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix().apply { reset() }
    }

    /**
     * The default translations shift the merge so that the original's top-left lands at 0,0 of
     * mBmAnim. mTransY is how far the image falls, which is half the photo height.
     */
    var mTransXDefault = 0f
    var mTransYDefault = 0f
    var mTransY = 0f

    private fun createBitmap(item: ItemPhoto) {
        val bitmapOrigin = item.bitmapDraw ?: return
        mBmAnim =
            Bitmap.createBitmap(bitmapOrigin.width, bitmapOrigin.height, Bitmap.Config.ARGB_8888)

        // Mirrors the photo horizontally; it fills the gaps at the left and right sides.
        val mtLeftRight = Matrix().apply { preScale(-1f, 1f) }
        val bmTopLeft =
            Bitmap.createBitmap(
                bitmapOrigin,
                0,
                0,
                bitmapOrigin.width,
                bitmapOrigin.height,
                mtLeftRight,
                false
            )
        // Mirrors the photo vertically; it fills the gaps above and below.
        val mtUpDown = Matrix().apply { preScale(1f, -1f) }
        val bmTopRight =
            Bitmap.createBitmap(
                bitmapOrigin,
                0,
                0,
                bitmapOrigin.width,
                bitmapOrigin.height,
                mtUpDown,
                false
            )

        // For example, a 1000×800 photo gives a 2200×1600 canvas, with the original drawn at (500,
        // 400).
        val bitmapMerge = Bitmap.createBitmap(
            (bitmapOrigin.width * 2.2f).toInt(),
            (bitmapOrigin.height * 2f).toInt(),
            Bitmap.Config.ARGB_8888
        )

        // Mirrored copies around the original so edges stay filled while rotating and moving
        Canvas(bitmapMerge).apply {
            // Each side copy overlaps the original by mDxMerge, or 2 px, to hide seams. In the
            // example the left copy spans x from -498 to 502, and the right copy starts at 1498
            // and is clipped at 2200.
            drawBitmap(
                bmTopLeft,
                -bitmapOrigin.width / 2f + mDxMerge,
                bitmapOrigin.height / 2f,
                null
            )
            drawBitmap(
                bmTopLeft,
                bitmapOrigin.width + bitmapOrigin.width / 2f - mDxMerge,
                bitmapOrigin.height / 2f,
                null
            )

            // The vertical copies overlap the original by mDyMerge in the same way. The corners
            // are left empty.
            drawBitmap(
                bmTopRight,
                bitmapOrigin.width / 2f,
                -bitmapOrigin.height / 2f + mDyMerge,
                null
            )
            drawBitmap(
                bmTopRight,
                bitmapOrigin.width / 2f,
                bitmapOrigin.height + bitmapOrigin.height / 2f - mDyMerge,
                null
            )

            // The original is drawn last so it stays on top of the overlapping mirrored strips.
            drawBitmap(bitmapOrigin, bitmapOrigin.width / 2f, bitmapOrigin.height / 2f, null)
        }

        // blur
        mBmScaleOrigin = bitmapMerge.copy(bitmapMerge.config, true)
        // The sharp merge is copied first, then a box blur and a vertical radial blur are chained
        // to make the falling-motion version.
        var bitmapMergeBlur = Toolkit.blur(bitmapMerge, 5, null)
        bitmapMergeBlur = RadialBlur.verticalRadialBlur(bitmapMergeBlur, 65, 7, 2.0f)
        mBmScaleOriginBlur = bitmapMergeBlur.copy(bitmapMergeBlur.config, true)

        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint().apply { isFilterBitmap = true }
        mPaintOriginBlur = Paint().apply {
            alpha = 255
            isFilterBitmap = true
        }

        mTransXDefault = -bitmapOrigin.width / 2f
        mTransYDefault = -bitmapOrigin.height / 2f
        mTransY = bitmapOrigin.height / 2f
    }

    val mDxMerge = 2f
    val mDyMerge = 2f

    /**
     * This must run every frame, because onDrawBitmap appends the fall offset with postTranslate,
     * which would otherwise build up.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(mTransXDefault, mTransYDefault)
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
        onDrawSuccess: (bitmap: Bitmap, alpha: Int) -> Unit
    ) {
        resetMatrixOrigin()

        clearCanvas()
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // Half of totalFrame is the spin phase. With totalFrame 40 and frameStart 10, the spin
        // runs over frames 10–30 and the fall over frames 31–50.
        val durationFrame5Await = (totalFrame / 100f * 50).toInt()

        val frameInLastFrameTotalAnim = frameStart + totalFrame
        val indexFrameAfterStart = frameStart + durationFrame5Await
        val indexFrameAfterStartTotal = frameInLastFrameTotalAnim
        // Outside this range nothing is drawn, so mBmAnim stays cleared and transparent but is
        // still passed on.
        if (frameStart <= indexFrame && indexFrame <= frameInLastFrameTotalAnim) {
            val alphaCanvasBlur =
                if (frameStart <= indexFrame && indexFrame <= indexFrameAfterStart) {
                    0f
                } else {
                    // The blur layer fades in from 0 to 255 with a quint-in ease, so it appears
                    // mostly near the end of the fall.
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, indexFrameAfterStart, indexFrameAfterStartTotal,
                        0f, 255f,
                        EasingInterpolator(Ease.QUINT_IN)
                    )
                }
            // The spin ends at frame indexFrameAfterStart with 0°, matching the fall phase, which
            // holds rotation at 0.
            val rotate = if (frameStart <= indexFrame && indexFrame <= indexFrameAfterStart) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, indexFrameAfterStart,
                    -90f, 0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else {
                0f
            }
            val transY = if (frameStart <= indexFrame && indexFrame <= indexFrameAfterStart) {
                0f
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, indexFrameAfterStart, indexFrameAfterStartTotal,
                    0f, mTransY,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
            }
            // The scale is applied to Y only, giving a vertical stretch of up to 10 % as the image
            // falls.
            val scale = if (frameStart <= indexFrame && indexFrame <= indexFrameAfterStart) {
                1f
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, indexFrameAfterStart, indexFrameAfterStartTotal,
                    1f, 1.1f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
            }

            mPaintOriginBlur.alpha = alphaCanvasBlur.toInt()
            mCanvasDraw.save()

            // Rotation and scale pivot on the centre of the passed bitmap's size. They are undone
            // by the restore below.
            mCanvasDraw.rotate(
                rotate,
                bitmap.width / 2f,
                bitmap.height / 2f
            )
            mCanvasDraw.scale(
                1f, scale,
                bitmap.width / 2f,
                bitmap.height / 2f
            )
            // The fall offset moves the image downward by up to half the height, for example 400
            // px for an 800 px photo.
            mMatrixOrigin.postTranslate(0f, transY)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            if (alphaCanvasBlur > 0f) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }

        // setTranslate overwrites the caller's matrix. Scale and rotation are then applied about
        // the bitmap's centre at valPointCurrent, on every call, whether or not the frame is in
        // range.
        matrix.setTranslate(
            valPointCurrent.x,
            valPointCurrent.y,
        )
        matrix.postScale(
            scaleXCurrent, scaleYCurrent,
            valPointCurrent.x + (bitmap.width / 2f),
            valPointCurrent.y + (bitmap.height / 2f),
        )
        matrix.postRotate(
            rotateCurrent,
            valPointCurrent.x + (bitmap.width / 2f),
            valPointCurrent.y + (bitmap.height / 2f),
        )

        // This restore pairs with the save made right after clearing the canvas.
        mCanvasDraw.restore()
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

}
