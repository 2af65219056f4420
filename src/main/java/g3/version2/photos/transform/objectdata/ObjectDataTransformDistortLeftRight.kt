/*
 * Builds, once per photo, a mosaic three times as wide and twice as tall as the photo, made of
 * mirrored copies around the original, plus a zoom-blurred copy of it. It then renders animation
 * frames from these into one reusable bitmap the photo's size. init must run first, because it
 * fills the lateinit bitmaps, canvas and paints that onDrawBitmap reads. Each frame, onDrawBitmap
 * clears that canvas and places the mosaic so the original tile covers it. Within the frame range
 * it adds an eased scale, tilt and fading blur overlay, so shrinking or rotating shows mirrored
 * neighbours rather than empty space.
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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class ObjectDataTransformDistortLeftRight : BaseObjectTransformPhoto() {

    lateinit var mAct: Activity

    /**
     * Reused every frame; resetMatrixOrigin overwrites it with the translation that lines up the
     * mosaic's centre tile with the output bitmap.
     */
    lateinit var mMatrixOrigin: Matrix

    lateinit var mCanvasDraw: Canvas
    /**
     * Output frame, the same size as bitmapDraw; every onDrawBitmap call clears and redraws it, so
     * a bitmap handed to the callback is overwritten by the next call.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    /**
     * Same layout and size as mBmScaleOrigin, so drawing both with mMatrixOrigin keeps the blur
     * layer aligned over the sharp one.
     */
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    /**
     * Pixel overlap between neighbouring tiles in the mosaic, so that tiles drawn later cover the
     * seams.
     */
    val mDxMerge: Float = 2f

    val mDyMerge: Float = 2f

    /**
     * Calling onDrawBitmap before this, or after createBitmap returned early, reads lateinit
     * fields that were never set.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(item: ItemPhoto) {
        mAct = item.mainEditorActivity

        val bmDraw: Bitmap? = item.bitmapDraw
        // Without a source bitmap nothing but mAct is assigned, so the bitmaps, canvas and paints
        // stay uninitialized.
        if (bmDraw == null) {
            return
        }

        mBmAnim = Bitmap.createBitmap(bmDraw.width, bmDraw.height, Bitmap.Config.ARGB_8888)

        //#1 Common
        //#2 flip ngược
        val matrix = Matrix()
        // preScale(-1, 1) negates x, so bitmapFlipHor is a left-right mirror; createBitmap shifts
        // the result back into a w x h bitmap.
        val flipVer = -1f
        val flipHor = 1f
        // Matrix object
        matrix.preScale(flipVer, flipHor)

        // recreate the new Bitmap using the Matrix
        val bitmapFlipHor = Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrix, false)


        //#3 flip dọc
        val matrix2 = Matrix()
        // preScale(1, -1) negates y, giving a top-bottom mirror.
        val flipVer2 = 1f
        val flipHor2 = -1f
        // Matrix object
        matrix2.preScale(flipVer2, flipHor2)

        // recreate the new Bitmap using the Matrix
        val bitmapFlipVer = Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrix2, false)


        //#4 flip ngang + dọc
        val matrix3 = Matrix()
        // Negating both axes gives the photo turned by 180 degrees.
        val flipVer3 = -1f
        val flipHor3 = -1f
        // Matrix object
        matrix3.preScale(flipVer3, flipHor3)

        // recreate the new Bitmap using the Matrix
        val bitmapFlipHorVer = Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrix3, false)


        //5. Tạo 1 bitmap độ rộng là 3, độ cao là 2
        val bitmapScaleOrigin: Bitmap = Bitmap.createBitmap(bmDraw.width * 3, bmDraw.height * 2, Bitmap.Config.ARGB_8888)
        //#5 dựng
        val canvas = Canvas(bitmapScaleOrigin)
        // Bắt đầu overlay lun
        //Row1
        //<< Col1
        canvas.drawBitmap(bitmapFlipHorVer, mDxMerge, -1 * (bmDraw.height / 2f) + mDyMerge, null)

        // - Col2
        canvas.drawBitmap(bitmapFlipHorVer, bmDraw.width * 2f - mDxMerge, -1 * (bmDraw.height / 2f) + mDyMerge, null)

        // - Col3
        canvas.drawBitmap(bitmapFlipVer, bmDraw.width.toFloat(), -1 * (bmDraw.height / 2f) + mDyMerge, null)
        //>>

        //Row2
        // << - Col1
        canvas.drawBitmap(bitmapFlipHorVer, mDxMerge, 1.5f * bmDraw.height - mDyMerge, null)

        // << - Col2
        canvas.drawBitmap(bitmapFlipHorVer, 2f * bmDraw.width - mDxMerge, 1.5f * bmDraw.height - mDyMerge, null)

        // - Col3
        canvas.drawBitmap(bitmapFlipVer, bmDraw.width.toFloat(), 1.5f * bmDraw.height - mDyMerge, null)
        //>>

        //Row3
        // << - Col1
        canvas.drawBitmap(bitmapFlipHor, mDxMerge, bmDraw.height / 2f, null)

        // << - Col2
        canvas.drawBitmap(bitmapFlipHor, bmDraw.width * 2f - mDxMerge, bmDraw.height / 2f, null)

        // >> - Col3
        canvas.drawBitmap(bmDraw, bmDraw.width.toFloat(), bmDraw.height / 2f, null)

        // A mutable copy keeps the sharp mosaic separate from the bitmap given to GPUImage for
        // blurring.
        mBmScaleOrigin = bitmapScaleOrigin.copy(bitmapScaleOrigin.config, true)

        // bitmap blur
        val gpuImage = GPUImage(item.mainEditorActivity)
        // Default zoom-blur parameters; its output replaces nothing and is kept as the overlay
        // layer.
        val filterBlur = GPUImageZoomBlurFilter()
        gpuImage.setImage(bitmapScaleOrigin)
        gpuImage.setFilter(filterBlur)
        gpuImage.requestRender()
        val bitmapFilterBlur: Bitmap = gpuImage.bitmapWithFilterApplied

        mBmScaleOriginBlur = bitmapFilterBlur

        // Every frame is drawn through this canvas into mBmAnim.
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        // Overwritten each frame with the eased blur alpha before the overlay is drawn.
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Moves the mosaic up and left by (w, h/2), putting the original tile at (0,0); for
        // 1080x1920 that is (-1080, -960).
        mMatrixOrigin.setTranslate(-1f * mBmAnim.width, -1f * mBmAnim.height / 2f)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode sets every pixel to transparent, whatever colour is passed.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    private fun bitmapBulgeDistortionFilter(bmOrigin: Bitmap): Bitmap {
        val gpuImage = GPUImage(mAct)

        // distort
        val filterBulge = GPUImageBulgeDistortionFilter()
        // Centre and radius are fractions of the image size, so (0.5, 0.85) is horizontally
        // centred and low in the frame.
        filterBulge.setCenter(PointF(0.5f, 0.85f)) // toa do theo ti le content trong khung (0f,1f)
        filterBulge.setRadius(0.3f) // ty le
        filterBulge.setScale(1f) // do phinh
        gpuImage.setImage(bmOrigin)
        gpuImage.setFilter(filterBulge)
        // don't forget to call requestRender() method
        gpuImage.requestRender()
        // Returns a new filtered bitmap; bmOrigin is only the input.
        val bitmapFilter: Bitmap = gpuImage.bitmapWithFilterApplied
        return bitmapFilter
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
        typeDirection: TypeDirect,
        onDrawSuccess: (bm: Bitmap, alpha: Int) -> Unit
    ) {
        // The matrix and canvas must be reset before drawing, because both keep state from the
        // previous frame; this save is balanced by the restore before the callback.
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        // set point Def
        pointCurrent = TransformCombo.moveNone(
                mBmAnim,
                mCanvasDraw
            ) // full image

        val frameStartShow: Int = frameStart
        val frameCurrent: Int = indexFrame
        // the first 60% of the range zooms in, the rest zooms out
        val frameMid: Int = frameStartShow + (totalFrame.toFloat() / 100f * 60).toInt()
        val frameEnd: Int = (frameStartShow + totalFrame)

        // Outside this range the canvas stays cleared, so the callback receives a fully
        // transparent bitmap.
        if (frameStartShow <= frameCurrent && frameCurrent <= frameEnd) {
            var rotateIndex: Float = 0f
            var scaleIndex: Float = 1f
            var alphaIndex: Float = 1f
            // These defaults (centre pivot, no rotation, scale 1) remain in the second phase,
            // which does not set the pivots.
            var pointMiddleRotate: Float = (bitmap.width / 2f)
            var pointMiddleScale: Float = (bitmap.height / 2f)

            if (typeDirection == TypeDirect.LEFT) {
                // frameMid itself belongs to the first phase because of the inclusive comparison.
                if (frameStartShow <= frameCurrent && frameCurrent <= frameMid) {
                    // LEFT first phase: rotation from 10 to 0 degrees, eased with CUBIC_IN over
                    // frameStartShow..frameMid.
                    rotateIndex = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameStartShow,
                        frameMid,
                        10f,
                        0f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                    scaleIndex = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameStartShow,
                        frameMid,
                        2f,
                        1.2f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                    // Scale pivot x moves from 0.6w back to the centre, while pivot y moves from
                    // 0.45h to 0.5h.
                    pointMiddleRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameStartShow,
                        frameMid,
                        (bitmap.width * 0.6f),
                        (bitmap.width / 2f),
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                    pointMiddleScale = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameStartShow,
                        frameMid,
                        (bitmap.height * 0.45f),
                        (bitmap.height / 2f),
                        EasingInterpolator(Ease.CUBIC_IN)
                    )

                    // The blur overlay starts opaque (255) and fades to 0 by frameMid.
                    alphaIndex = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameStartShow,
                        frameMid,
                        255f,
                        0f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                } else {
                    // Second phase: scale goes from 1.2 to 0.7, so the mirrored tiles around the
                    // original come into view.
                    scaleIndex = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameMid,
                        frameEnd,
                        1.2f,
                        0.7f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )
                    alphaIndex = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameMid,
                        frameEnd,
                        0f,
                        255f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )
                    rotateIndex = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameMid,
                        frameEnd,
                        0f,
                        -10f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )
                }
            } else {
                if (frameStartShow <= frameCurrent && frameCurrent <= frameMid) {
                    // RIGHT mirrors LEFT: rotation starts at -10 and ends at +10, and the scale
                    // pivot x starts at 0.4w instead of 0.6w.
                    rotateIndex = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameStartShow,
                        frameMid,
                        -10f,
                        0f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                    scaleIndex = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameStartShow,
                        frameMid,
                        2f,
                        1.2f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                    pointMiddleRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameStartShow,
                        frameMid,
                        (bitmap.width * 0.4f),
                        (bitmap.width / 2f),
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                    pointMiddleScale = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameStartShow,
                        frameMid,
                        (bitmap.height * 0.45f),
                        (bitmap.height / 2f),
                        EasingInterpolator(Ease.CUBIC_IN)
                    )

                    alphaIndex = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameStartShow,
                        frameMid,
                        255f,
                        0f,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                } else {
                    scaleIndex = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameMid,
                        frameEnd,
                        1.2f,
                        0.7f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )
                    alphaIndex = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameMid,
                        frameEnd,
                        0f,
                        255f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )
                    rotateIndex = BaseCalculatorAnimation.getValueByRangeFrame(
                        frameCurrent,
                        frameMid,
                        frameEnd,
                        0f,
                        10f,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )
                }
            }

            mCanvasDraw.save()

            // Only the scale uses the moving pivots; rotation below always turns about the bitmap
            // centre.
            mCanvasDraw.scale(scaleIndex, scaleIndex, pointMiddleRotate, pointMiddleScale)

            val pivotX: Float = bitmap.width / 2f
            val pivotY: Float = bitmap.height / 2f
            mCanvasDraw.rotate(rotateIndex, pivotX, pivotY)
            // draw bitmap draw
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            // At alpha 0 the overlay is skipped; toInt truncates, so 0.9 also becomes 0.
            if (alphaIndex > 0) {
                mPaintOriginBlur.alpha = alphaIndex.toInt()
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }

            mCanvasDraw.restore()
        }

        // The caller's matrix is rebuilt from scratch, using the scale and rotation about the
        // bitmap's centre at valPointCurrent; it does not affect mBmAnim.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val px: Float = (valPointCurrent.x + bitmap.width / 2f)
        val py: Float = (valPointCurrent.y + bitmap.height / 2f)

        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)

        matrix.postRotate(rotateCurrent, px, py)

        // Balances the save made after clearing, so the canvas has no transforms left for the next
        // frame.
        mCanvasDraw.restore()

        // call bm common and call matrix for new layer
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

    /**
     * Any value other than LEFT takes the else branch in onDrawBitmap.
     */
    enum class TypeDirect {
        LEFT,
        RIGHT
    }
}
