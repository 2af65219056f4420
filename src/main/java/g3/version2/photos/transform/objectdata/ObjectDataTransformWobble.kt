/*
 * Builds an animated "wobble" frame for a photo. It mirrors the source into a larger tiled bitmap
 * and slides that tile left and right across a source-sized canvas in damped swings while rotating
 * and zooming. It then fades in a zoom-blurred copy as it zooms out. `init` must run first,
 * because it fills the lateinit bitmaps, canvas, paints and default offsets that `onDrawBitmap`
 * reuses on every frame. Each `onDrawBitmap` call clears `mBmAnim`, redraws it for `indexFrame`,
 * fills the caller's `matrix`, and passes the bitmap to the callback.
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

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class ObjectDataTransformWobble : BaseObjectTransformPhoto() {
    lateinit var mMatrixOrigin: Matrix
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    var mTransXDefault: Float = 0F
    var mTransYDefault: Float = 0F
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlurZoom : Bitmap
    /**
     * Overlap in pixels: each mirrored copy is pulled this far toward the centered source so no
     * seam shows between the tiles.
     */
    val mDxMerge = 2F
    val mDyMerge = 2F
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val srcBm = itemPhoto.bitmapDraw
        // If there is no bitmap the lateinit fields stay unset, and a later `onDrawBitmap` then
        // throws on first access.
        srcBm ?: return
        mBmAnim = Bitmap.createBitmap(srcBm.width, srcBm.height, Bitmap.Config.ARGB_8888)
        val matrixFlipX = Matrix()
        matrixFlipX.preScale(-1F, 1F)
        val bmFlipX = Bitmap.createBitmap(srcBm, 0, 0, srcBm.width, srcBm.height, matrixFlipX, false)
        val matrixFlipY = Matrix()
        matrixFlipY.preScale(1F, -1F)
        val bmFlipY = Bitmap.createBitmap(srcBm, 0, 0, srcBm.width, srcBm.height, matrixFlipY, false)
        // The source sits at (w/2, h/2), so the canvas has half a tile of mirrored margin on every
        // side. Copies that reach past 2.2w or 2h are simply clipped.
        val bmpMerge = Bitmap.createBitmap((srcBm.width * 2.2F).toInt(), (srcBm.height * 2F).toInt(), Bitmap.Config.ARGB_8888)
        val canvasMerge = Canvas(bmpMerge)
        canvasMerge.drawBitmap(bmFlipX, (srcBm.width / -2F) + mDxMerge, srcBm.height / 2F, null)
        canvasMerge.drawBitmap(bmFlipX, srcBm.width + (srcBm.width / 2F) - mDxMerge, srcBm.height / 2F, null)

        canvasMerge.drawBitmap(bmFlipY, srcBm.width / 2F, (srcBm.height / -2F) + mDyMerge, null)
        canvasMerge.drawBitmap(bmFlipY, srcBm.width / 2F, srcBm.height + (srcBm.height / 2F) - mDyMerge, null)
        canvasMerge.drawBitmap(srcBm, srcBm.width / 2F, srcBm.height / 2F, null)
        // This keeps a sharp copy before `bmpMerge` goes to GPUImage, whose filtered result
        // becomes the separate blur layer.
        mBmScaleOrigin = bmpMerge.copy(bmpMerge.config, false)
        val gpuImageOriginal = GPUImage(itemPhoto.mainEditorActivity)
        val blur = GPUImageZoomBlurFilter()
        gpuImageOriginal.setImage(bmpMerge)
        gpuImageOriginal.setFilter(blur)
        gpuImageOriginal.requestRender()
        mBmScaleOriginBlurZoom = gpuImageOriginal.getBitmapWithFilterApplied()
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
        // For w = 960 this gives -480 - 240 = -720. The source tile lands a quarter width left of
        // the frame, so the first swing starts off-center.
        mTransXDefault = (srcBm.width / -2F) - (mBmAnim.width / 4F)
        mTransYDefault = srcBm.height / -2F
    }

    /**
     * `setTranslate` replaces the whole matrix, so any `postTranslate` left over from the previous
     * frame is discarded.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(mTransXDefault, mTransYDefault)
        return mMatrixOrigin
    }

    fun resetMatrixOrigin(xNew: Float): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(xNew, mTransYDefault)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    /**
     * The animation window spans `totalFrame` frames from `frameStart`. Before or after it nothing
     * is drawn, so the callback gets a fully transparent bitmap.
     */
    fun onDrawBitmap(totalFrame: Int, frameStart: Int, indexFrame: Int, bitmap: Bitmap, valPointCurrent: PointF, matrix: Matrix, alphaCurrent: Int, scaleXCurrent: Float, scaleYCurrent: Float,
                     rotateCurrent: Float, onDrawSuccess: ((Bitmap, Int) -> Unit)) {
        var transX = 0F
        var scaleAnim = 1F
        var rotateAnim = 0F
        var alphaAnim = 0F
        clearCanvas()
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // Phase lengths are percentages of `totalFrame`, truncated to whole frames. For 100 frames
        // starting at 0 the boundaries are 15, 25, 30, 35 and 40, and the final zoom-out runs from
        // 40 to 100. For 30 frames they become 4, 3, 1, 1 and 1 frames.
        val ratio = totalFrame / 100F

        val frameRangeTrans = (15 * ratio).toInt()

        val frameZoom = (10 * ratio).toInt()

        val frameCustom2nd = (5 * ratio).toInt()
        val frameCustom3rd = (5 * ratio).toInt()
        val frameCustom4th = (5 * ratio).toInt()


        val frameRange1st = (frameStart + frameRangeTrans)
        val frameRange2nd = frameRange1st + frameZoom
        val frameRange3rd = frameRange2nd + frameCustom2nd
        val frameRange4th = frameRange3rd + frameCustom3rd
        val frameRange5th = frameRange4th + frameCustom4th
        val frameEnd = (frameStart + totalFrame)

        if (frameStart <= indexFrame && indexFrame <= frameEnd) {
            // The five swings alternate direction with shrinking size, except the last. With w =
            // 960 they are +256, -120, +60, -30 and +80 pixels.
            val transX1st = bitmap.width / 3.75F
            val transX2nd = bitmap.width / -8F
            val transX3rd = bitmap.width / 16F
            val transX4th = bitmap.width / -32F
            val transX5th = bitmap.width / 12F
            // Boundaries are inclusive on both sides, so a frame that sits exactly on a shared
            // boundary takes the earlier branch.
            if (frameStart <= indexFrame && indexFrame <= frameRange1st) {
                resetMatrixOrigin()
                transX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, frameRange1st, 0F, transX1st, EasingInterpolator(Ease.QUAD_IN))
                scaleAnim = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, frameRange1st, 1.3F, 1.1F, EasingInterpolator(Ease.QUAD_IN))
                rotateAnim = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, frameRange1st, 10F, 4F, EasingInterpolator(Ease.QUAD_IN))
            } else if (frameRange1st <= indexFrame && indexFrame <= frameRange2nd) {
                // Each later phase starts from the default offset plus the full swings of all
                // earlier phases. The tile therefore continues from where the previous phase's
                // motion ended.
                resetMatrixOrigin(mTransXDefault + transX1st)
                transX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRange1st, frameRange2nd, 0F, transX2nd, EasingInterpolator(Ease.QUAD_IN))
                scaleAnim = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRange1st, frameRange2nd, 1.1F, 1.07F, EasingInterpolator(Ease.QUAD_IN))
                rotateAnim = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRange1st, frameRange2nd, 4F, -2F, EasingInterpolator(Ease.QUAD_IN))
            } else if (frameRange2nd <= indexFrame && indexFrame <= frameRange3rd) {
                resetMatrixOrigin(mTransXDefault + transX1st + transX2nd)
                transX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRange2nd, frameRange3rd, 0F, transX3rd, EasingInterpolator(Ease.QUAD_IN))
                scaleAnim = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRange2nd, frameRange3rd, 1.07F, 1.05F, EasingInterpolator(Ease.QUAD_IN))
                rotateAnim = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRange2nd, frameRange3rd, -2F, 1F, EasingInterpolator(Ease.QUAD_IN))
            } else if (frameRange3rd <= indexFrame && indexFrame <= frameRange4th) {
                resetMatrixOrigin(mTransXDefault + transX1st + transX2nd + transX3rd)
                transX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRange3rd, frameRange4th, 0F, transX4th, EasingInterpolator(Ease.QUAD_IN))
                scaleAnim = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRange3rd, frameRange4th, 1.05F, 1.03F, EasingInterpolator(Ease.QUAD_IN))
                rotateAnim = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRange3rd, frameRange4th, 1F, -.5F, EasingInterpolator(Ease.QUAD_IN))
            } else if (frameRange4th <= indexFrame && indexFrame <= frameRange5th) {
                resetMatrixOrigin(mTransXDefault + transX1st + transX2nd + transX3rd + transX4th)
                transX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRange4th, frameRange5th, 0F, transX5th, EasingInterpolator(Ease.QUAD_IN))
                scaleAnim = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRange4th, frameRange5th, 1.03F, 1F, EasingInterpolator(Ease.QUAD_IN))
                rotateAnim = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRange4th, frameRange5th, -.5F, 0F, EasingInterpolator(Ease.QUAD_IN))
            } else {
                alphaAnim = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRange5th, frameEnd, 0F, 255F, EasingInterpolator(Ease.QUINT_IN))
                scaleAnim = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRange5th, frameEnd, 1F, 2F, EasingInterpolator(Ease.QUAD_IN))
            }
            mPaintOriginBlur.alpha = alphaAnim.toInt()
            mCanvasDraw.save()
            // Rotation and the per-phase swing apply only during the wobble. After it, the tile is
            // re-centered at minus half the canvas width, which aligns the source with the frame's
            // origin.
            if (frameStart <= indexFrame && indexFrame <= frameRange5th) {
                mCanvasDraw.rotate(rotateAnim, bitmap.width / 2F, bitmap.height / 2F)
                mMatrixOrigin.postTranslate(transX, 0F)
            } else {
                resetMatrixOrigin(mBmAnim.width / -2F)
            }
            // Scaling is about the center of the passed `bitmap`. This is applied after the
            // rotation, so the canvas scales the already-rotated drawing.
            mCanvasDraw.scale(scaleAnim, scaleAnim, bitmap.width / 2F, bitmap.height / 2F)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            if (alphaAnim > 0F) {
                // The blur layer reuses the same matrix, so it stays registered on top of the
                // sharp tile while its alpha grows.
                mCanvasDraw.drawBitmap(mBmScaleOriginBlurZoom, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }
        // The caller's matrix is rebuilt from scratch. It translates to the current point, then
        // scales and rotates about that point plus half the bitmap size, i.e. the bitmap's center
        // at its placed position.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val transX1st = valPointCurrent.x + bitmap.width / 2F
        val transY1st = valPointCurrent.y + bitmap.height / 2F
        matrix.postScale(scaleXCurrent, scaleYCurrent, transX1st, transY1st)
        matrix.postRotate(rotateCurrent, transX1st, transY1st)
        // This matches the `save` before `moveNone`, so the canvas state is balanced for the next
        // frame.
        mCanvasDraw.restore()
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

}
