/*
 * Builds one frame of a bounce-style photo transition. init must run first: it fills a canvas
 * twice the photo's size with the photo and mirrored copies around it, and keeps a zoom-blurred
 * version too. onDrawBitmap then clears a reused photo-sized bitmap and draws that padded image
 * into it, scaled and rotated through three eased phases chosen by the frame index. It also writes
 * a translate, scale and rotate into the caller's matrix, then passes the bitmap to a callback.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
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

class ObjectDataTransformBounce2 : BaseObjectTransformPhoto() {

    val mDxMerge = 2f
    val mDyMerge = 2f
    /**
     * Like the other lateinit fields, this stays unset if bitmapDraw was null during init, so any
     * later draw call would throw.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    // Surrounds the photo with mirrored copies so scaled and rotated frames show no empty edges
    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bitmap = itemPhoto.bitmapDraw ?: return
        // Output buffer, the photo's size, reused for every frame.
        mBmAnim = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        var matrix = Matrix()
        matrix.preScale(-1f, 1f)
        val bitmapTL: Bitmap =
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)

        matrix = Matrix()
        matrix.preScale(1f, -1f)
        val bitmapBL: Bitmap =
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)

        matrix = Matrix()
        matrix.preScale(-1f, -1f)
        val bitmapBR: Bitmap =
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)

        val dx: Float = bitmap.width / 2f
        val dy: Float = bitmap.height / 2f

        val widthCanvas: Float =
            bitmap.width.toFloat() + (2f * dx)
        val heightCanvas: Float = bitmap.height + (2f * dy)
        // For a 100x80 photo this is 200x160, with the original at (50,40). The left flip starts
        // at x=-48, so it overlaps the original by the 2px merge margin; the original is drawn
        // last and covers that seam.
        val bitmapShare = Bitmap.createBitmap(
            widthCanvas.toInt(), heightCanvas.toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmapShare)
        val xBitmapMain = (widthCanvas - bitmap.width) / 2f
        val yBitmapMain = (heightCanvas - bitmap.height) / 2f

        canvas.drawBitmap(bitmapTL, dx - bitmapTL.width + mDxMerge, yBitmapMain, null)
        canvas.drawBitmap(bitmapTL, bitmap.width + xBitmapMain - mDxMerge, yBitmapMain, null)

        canvas.drawBitmap(bitmapBL, xBitmapMain, dy - bitmapBL.height + mDyMerge, null)
        canvas.drawBitmap(bitmapBL, xBitmapMain, bitmap.height + yBitmapMain - mDxMerge, null)

        canvas.drawBitmap(
            bitmapBR,
            dx - bitmapTL.width + mDxMerge,
            dy - bitmapBL.height + mDyMerge,
            null
        )
        canvas.drawBitmap(
            bitmapBR,
            dx - bitmapTL.width + mDxMerge,
            bitmap.height + yBitmapMain - mDxMerge,
            null
        )
        canvas.drawBitmap(
            bitmapBR,
            bitmap.width + xBitmapMain - mDxMerge,
            dy - bitmapBL.height + mDyMerge,
            null
        )
        canvas.drawBitmap(
            bitmapBR,
            bitmap.width + xBitmapMain - mDxMerge,
            bitmap.height + yBitmapMain - mDxMerge,
            null
        )
        canvas.drawBitmap(bitmap, xBitmapMain, yBitmapMain, null)

        mBmScaleOrigin = bitmapShare.copy(
            bitmapShare.config, false
        )

        val gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        val gpuImageFilter = GPUImageZoomBlurFilter()

        gpuImage.setImage(bitmapShare)
        gpuImage.setFilter(gpuImageFilter)
        gpuImage.requestRender()
        mBmScaleOriginBlur = gpuImage.bitmapWithFilterApplied

        mCanvasDraw = Canvas(mBmAnim)
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Moves the padded image up and left by half the photo's size, so its centred original
        // lands at (0,0). For 100x80 that is (-50,-40).
        mMatrixOrigin.setTranslate(mBmAnim.width / -2f, mBmAnim.height / -2f)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode wipes every pixel to transparent. Without it, the last frame's pixels would
        // show under a rotated draw.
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
        onDrawSuccess: (bm: Bitmap, alpha: Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        // Paired with the restore before the callback. The inner save/restore keeps each frame's
        // scale and rotate from stacking up.
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // With totalFrame=100 and frameStart=0: o3=25, o2=60 and o4=100. Phase one takes 25% of
        // the frames and phase two 35%.
        val percentFrame = totalFrame / 100f
        val o1 = frameStart
        val o3 = frameStart + (25 * percentFrame).toInt()
        var o2 = o3 + (percentFrame * 35).toInt()
        val o4 = frameStart + totalFrame

        // Outside this range nothing is drawn, so the callback gets a fully transparent bitmap.
        if (o1 <= indexFrame && indexFrame <= o4) {
            var scale: Float
            var rotate: Float
            var dy: Float
            // The ranges share their end frames; at indexFrame==o3, this first branch wins.
            if (o1 <= indexFrame && indexFrame <= o3) {
                // Zooms in from 2x to normal while the image unrotates from 90 degrees, easing out
                // fast.
                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, o1, o3, 2f, 1f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
                rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, o1, o3, 90f, 0f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
                dy = bitmap.height / 2f
            } else if (o3 <= indexFrame && indexFrame <= o2) {
                // Swells to 1.3x and tilts to -10 degrees, with cubic-in easing.
                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, o3, o2, 1f, 1.3f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
                rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, o3, o2, 0f, -10f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
                dy = bitmap.height / 2f
            } else {
                // Settles to 1.1x while swinging from -10 to 10 degrees.
                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, o2, o4, 1.3f, 1.1f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
                rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, o2, o4, -10f, 10f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
                dy = bitmap.height / 2f
            }
            mCanvasDraw.save()
            // Scale and rotation both pivot on the photo's centre, using the passed bitmap's size.
            // This lines up only if it matches mBmAnim. The mirrored margins fill any corners
            // opened by the rotation.
            mCanvasDraw.scale(scale, scale, bitmap.width / 2f, dy)
            mCanvasDraw.rotate(rotate, bitmap.width / 2f, bitmap.height / 2f)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, null)
            mCanvasDraw.restore()
        }

        // Rewrites the caller's matrix: a translate to valPointCurrent, then scale and rotate
        // about the photo's centre at that spot. For point (10,20) and a 100x80 bitmap, the pivot
        // is (60,60).
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pivotX: Float = valPointCurrent.x + bitmap.width / 2f
        val pivotY: Float = valPointCurrent.y + bitmap.height / 2f

        matrix.postScale(scaleXCurrent, scaleYCurrent, pivotX, pivotY)
        matrix.postRotate(rotateCurrent, pivotX, pivotY)

        mCanvasDraw.restore()
        // The same mBmAnim object is passed every frame, so the next call overwrites what the
        // callback received.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
