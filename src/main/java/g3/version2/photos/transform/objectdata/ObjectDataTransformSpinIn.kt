/*
 * Renders a spin-in transition for a photo. A mirror-padded copy of the photo is built once, then
 * each frame is scaled, slid and rotated onto a reused canvas and handed to a callback. init must
 * run before onDrawBitmap, because createBitmap sets the lateinit fields that every frame reuses.
 * The caller's matrix also gets the item's own translate, scale and rotate.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformSpinIn : BaseObjectTransformPhoto() {

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint

    /**
     * Each mirrored copy overlaps the central original by this many pixels so no seam shows; the
     * original is drawn last and covers the overlap.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // If there is no bitmap, the lateinit fields stay unset, so a later onDrawBitmap would
        // fail.
        val bmOrigin = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(
            bmOrigin.width,
            bmOrigin.height,
            Bitmap.Config.ARGB_8888
        )

        val matrixFlipH = Matrix().apply {
            preScale(-1f, 1f)
        }
        val bmFlipH =
            Bitmap.createBitmap(
                bmOrigin, 0, 0,
                bmOrigin.width, bmOrigin.height, matrixFlipH, false
            )

        val matrixFlipV = Matrix().apply {
            preScale(1f, -1f)
        }
        val bmFlipV =
            Bitmap.createBitmap(
                bmOrigin, 0, 0,
                bmOrigin.width, bmOrigin.height, matrixFlipV, false
            )

        // Original in the centre, surrounded by mirrored copies so the edges stay filled while spinning
        val bitmapQuad = Bitmap.createBitmap(
            bmOrigin.width * 2,
            bmOrigin.height * 2,
            Bitmap.Config.ARGB_8888
        ).also {
            // The quad is twice the photo's size with the original at (w/2, h/2). For a 100x80
            // photo the vertical mirrors sit at y -38 and 118 and the horizontal ones at x -48 and
            // 148. The four w/2 by h/2 corners stay transparent.
            Canvas(it).apply {
                drawBitmap(bmFlipV, bmOrigin.width / 2f, bmOrigin.height / -2f + mDyMerge, null)
                drawBitmap(bmFlipV, bmOrigin.width / 2f, bmOrigin.height * 3 / 2f - mDyMerge, null)
                drawBitmap(bmFlipH, bmOrigin.width / -2f + mDxMerge, bmOrigin.height / 2f, null)
                drawBitmap(bmFlipH, bmOrigin.width * 3 / 2f - mDxMerge, bmOrigin.height / 2f, null)
                drawBitmap(bmOrigin, bmOrigin.width / 2f, bmOrigin.height / 2f, null)
            }
        }
        // mBmAnim keeps the photo's size, so only the part of this quad moved over it is visible.
        mBmScaleOrigin = bitmapQuad.copy(bitmapQuad.config, true)
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint().apply {
            isFilterBitmap = true
        }
    }

    fun resetMatrixOrigin() = mMatrixOrigin.apply {
        reset()
        // Shifting by half the photo size lines the quad's central original up with mBmAnim's
        // origin, leaving the mirrored margins just outside it.
        setTranslate(mBmAnim.width * -.5f, mBmAnim.height / -2f)
    }

    /**
     * CLEAR erases to transparent, so a frame outside the animation range delivers an empty
     * bitmap.
     */
    fun clearCanvas() = mCanvasDraw.apply { drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR) }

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
        val mPointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        pointCurrent = mPointCurrent

        // With totalFrame 100 and frameStart 0, zoom and left slide run on frames 0–30, the slide
        // back on 30–70, and rotation on 0–100. Truncation with toInt can shorten phases for small
        // totals.
        val partScale = totalFrame / 100f
        val frameEndScaleBounce = frameStart + (partScale * 30).toInt()
        val frameStartSlideOut = frameEndScaleBounce + (partScale * 40).toInt()
        val frameEnd = frameStart + totalFrame

        if (indexFrame in frameStart..frameEnd) {
            var scale = 1f
            var translateX = 0f
            // Frame 30 matches both ranges and takes this branch; both phases use -0.2 of the
            // width at that frame.
            if (indexFrame in frameStart..frameEndScaleBounce) {
                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frameEndScaleBounce,
                    1.8f, 1f, EasingInterpolator(Ease.CUBIC_OUT)
                )
                translateX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frameEndScaleBounce,
                    0f, mBmAnim.width * -.2f, EasingInterpolator(Ease.CUBIC_OUT)
                )

            } else if (indexFrame in frameEndScaleBounce..frameStartSlideOut) {
                translateX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameEndScaleBounce, frameStartSlideOut,
                    mBmAnim.width * -.2f, 0f, EasingInterpolator(Ease.QUAD_IN)
                )
            }

            val rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, frameStart, frameEnd,
                0f, -70f, EasingInterpolator(Ease.EASE_IN_EXPO)
            )

            mCanvasDraw.save()
            if (indexFrame in frameStart..frameEndScaleBounce) {
                // The pivot is the middle of the left edge. After this phase no scale is applied,
                // the same as 1.
                mCanvasDraw.scale(scale, scale, 0f, bitmap.height / 2f)
            }

            // The pivot uses the passed bitmap's size, not mBmAnim's.
            mCanvasDraw.rotate(rotate, bitmap.width / 2f, bitmap.height / 2f)
            mMatrixOrigin.postTranslate(translateX, 0f)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            mCanvasDraw.restore()
        }

        // The caller's matrix is rebuilt here and never touches mCanvasDraw. It places the output
        // at valPointCurrent, then scales and rotates around that bitmap's centre.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pivotX = valPointCurrent.x + bitmap.width / 2f
        val pivotY = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, pivotX, pivotY)
        matrix.postRotate(rotateCurrent, pivotX, pivotY)
        mCanvasDraw.restore()

        // mBmAnim is overwritten on the next call, so the receiver must use it before then.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
