/*
 * Renders a two-phase intro animation for one photo into a reusable bitmap the size of the photo.
 * init builds, once, a mosaic three photos wide and two high, with mirrored copies around the
 * photo, plus a zoom-blurred copy of that mosaic. Each onDrawBitmap call clears the shared canvas
 * and draws the mosaic turned during the first half of the frame range, then shrunk with the blur
 * fading in over the second half. init must run with a non-null bitmapDraw before any drawing,
 * since the bitmaps, canvas and paints are only assigned there.
 */
package g3.version2.photos.transform.objectdata

import android.app.Activity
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

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class ObjectDataTransformSmaller : BaseObjectTransformPhoto() {

    /**
     * Output frame, sized like the photo; the same instance is redrawn and handed to onDrawSuccess
     * on every call.
     */
    lateinit var mBmAnim: Bitmap

    /**
     * Sharp mosaic; the blurred twin below has the same layout and is laid over it during the
     * scale phase.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mAct: Activity
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    /**
     * Pixels by which the mirrored tiles are pulled toward the centre tile, so neighbouring copies
     * overlap at the seams instead of leaving a gap.
     */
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
        mAct = itemPhoto.mainEditorActivity

        // With no photo bitmap nothing is built, so mBmAnim, the mosaic bitmaps, mCanvasDraw and
        // the paints stay unassigned.
        if (itemPhoto.bitmapDraw == null) {
            return
        }

        mBmAnim = Bitmap.createBitmap(itemPhoto.bitmapDraw!!.width, itemPhoto.bitmapDraw!!.height, Bitmap.Config.ARGB_8888)

        // Mirrored copies of the photo are tiled around the original in a 3x3 grid
        val m_1fix = Matrix().apply {
            preScale(-1f, 1f)
        }
        val b5 = Bitmap.createBitmap(itemPhoto.bitmapDraw!!, 0, 0, itemPhoto.bitmapDraw!!.width, itemPhoto.bitmapDraw!!.height, m_1fix, false)

        val m0_1fix = Matrix().apply {
            preScale(1f, -1f)
        }
        val b8 = Bitmap.createBitmap(itemPhoto.bitmapDraw!!, 0, 0, itemPhoto.bitmapDraw!!.width, itemPhoto.bitmapDraw!!.height, m0_1fix, false)

        val m_1fix_1 = Matrix().apply {
            preScale(-1f, -1f)
        }

        val b2 = Bitmap.createBitmap(itemPhoto.bitmapDraw!!, 0, 0, itemPhoto.bitmapDraw!!.width, itemPhoto.bitmapDraw!!.height, m_1fix_1, false)


        // Example with W=100, H=80: the canvas is 300x160 and the photo sits at (100,40). The top
        // row starts at y=-38, so only its lower half shows, and the bottom row starts at y=118,
        // so only its upper half shows. The side tiles start at x=2 and x=198, each overlapping
        // the centre by 2 px.
        val bitmapOut = Bitmap.createBitmap((itemPhoto.bitmapDraw!!.width * 3), (itemPhoto.bitmapDraw!!.height * 2), Bitmap.Config.ARGB_8888)
        val can = Canvas(bitmapOut)
        //top
        can.drawBitmap(b2, mDxMerge, -(itemPhoto.bitmapDraw!!.height / 2f) + mDyMerge, null)
        can.drawBitmap(b2, (itemPhoto.bitmapDraw!!.width * 2f) - mDxMerge, -(itemPhoto.bitmapDraw!!.height / 2f) + mDyMerge, null)
        can.drawBitmap(b8, (itemPhoto.bitmapDraw!!.width).toFloat(), -(itemPhoto.bitmapDraw!!.height / 2f) + mDyMerge, null)
        //bottom
        can.drawBitmap(b2, mDxMerge, (itemPhoto.bitmapDraw!!.height * 1.5f) - mDyMerge, null)
        can.drawBitmap(b2, (itemPhoto.bitmapDraw!!.width * 2f) - mDxMerge, (itemPhoto.bitmapDraw!!.height * 1.5f) - mDyMerge, null)
        can.drawBitmap(b8, (itemPhoto.bitmapDraw!!.width).toFloat(), (itemPhoto.bitmapDraw!!.height * 1.5f) - mDyMerge, null)
        //mid
        can.drawBitmap(b5, mDxMerge, (itemPhoto.bitmapDraw!!.height / 2f), null)
        can.drawBitmap(b5, (itemPhoto.bitmapDraw!!.width * 2f) - mDxMerge, (itemPhoto.bitmapDraw!!.height / 2f), null)
        can.drawBitmap(itemPhoto.bitmapDraw!!, (itemPhoto.bitmapDraw!!.width).toFloat(), (itemPhoto.bitmapDraw!!.height / 2f), null)

        mBmScaleOrigin = bitmapOut.copy(bitmapOut.config, true)

        // The zoom blur runs with the filter's default settings, and its result is read back as a
        // separate bitmap.
        val gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        val gpuImageZoomBlurFilter = GPUImageZoomBlurFilter()
        gpuImage.setImage(bitmapOut)
        gpuImage.setFilter(gpuImageZoomBlurFilter)
        gpuImage.requestRender()
        mBmScaleOriginBlur = gpuImage.bitmapWithFilterApplied

        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint().apply {
            isFilterBitmap = true

        }
        mPaintOriginBlur = Paint().apply {
            alpha = 255
            isFilterBitmap = true
        }
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // mBmAnim has the photo's size, so shifting by (-W, -H/2) lays the centre tile exactly
        // over mBmAnim at rest; with W=100, H=80 the shift is (-100,-40). Rotating or shrinking
        // then exposes the mirrored tiles instead of empty space.
        mMatrixOrigin.setTranslate(-(mBmAnim.width * 1f), -(mBmAnim.height / 2f))
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode sets every pixel fully transparent rather than blending, so the previous
        // frame never shows through.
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

        var animRotate = 0f
        var animScale = 1f

        // Split point at half the range: totalFrame=30 and frameStart=10 give frameScale=25 and
        // frameEnd=40. Both ranges below include frameScale, and the first branch takes it, so
        // frames 10-25 rotate and frames 26-40 scale.
        val frameScale = frameStart + (totalFrame / 100f * 50f).toInt()

        var alphaBg = 0f

        val frameEnd = frameStart + totalFrame


        // Outside this range nothing is drawn, so the callback receives a cleared, transparent
        // mBmAnim.
        if (indexFrame in (frameStart..frameEnd)) {

            if (indexFrame in (frameStart..frameScale)) {
                alphaBg = 0f

                // The angle values passed run from 90 to 0 with CIRC_OUT easing, and no blur is
                // drawn in this phase.
                animRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,

                    frameStart,
                    frameScale,

                    90f,
                    0f,

                    EasingInterpolator(Ease.CIRC_OUT)
                )
            } else {
                animRotate = 0f

                // Scale values run from 1 to 0.5, and the blur alpha runs from 0 to 255, both with
                // CIRC_IN easing.
                animScale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,

                    frameScale,
                    frameEnd,

                    1f,
                    0.5f,

                    EasingInterpolator(Ease.CIRC_IN)
                )

                alphaBg = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,

                    frameScale,
                    frameEnd,

                    0f,
                    255f,

                    EasingInterpolator(Ease.CIRC_IN)
                )
            }



            mCanvasDraw.save()
            if (indexFrame in frameStart..frameScale) {//rotate
                mCanvasDraw.rotate(
                    animRotate,
                    bitmap.width / 2f,
                    bitmap.height / 2f
                )
            } else {//scale
                mCanvasDraw.scale(
                    animScale,
                    animScale,
                    bitmap.width / 2f,
                    bitmap.height / 2f
                )
            }

            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            // The blurred mosaic is drawn over the sharp one only when its alpha would make it
            // visible.
            if (alphaBg > 0f) {
                mPaintOriginBlur.alpha = alphaBg.toInt()
                mCanvasDraw.drawBitmap(
                    mBmScaleOriginBlur,
                    mMatrixOrigin,
                    mPaintOriginBlur
                )
            }
            // Pops the rotate or scale; the outer save made at the start of the call is popped
            // further down.
            mCanvasDraw.restore()
        }

        // The caller's matrix is rewritten to place the frame at valPointCurrent, then scaled and
        // rotated about the frame's centre at that point; mBmAnim itself is not drawn with it
        // here.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            valPointCurrent.x + (bitmap.width / 2f),
            valPointCurrent.y + (bitmap.height / 2f),
        )

        matrix.postRotate(
            rotateCurrent,
            valPointCurrent.x + (bitmap.width / 2f),
            valPointCurrent.y + (bitmap.height / 2f),
        )

        mCanvasDraw.restore()

        // alphaCurrent is passed through unchanged.
        onDrawSuccess.invoke(
            mBmAnim,
            alphaCurrent
        )
    }
}
