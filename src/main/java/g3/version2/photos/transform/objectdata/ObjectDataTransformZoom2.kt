/*
 * Builds a tiling with the photo in the centre and mirrored and flipped copies around it, plus a
 * zoom-blurred copy of that tiling. Per frame, onDrawBitmap scales the tiling about the photo
 * centre into the photo-sized mBmAnim. As the tiling shrinks, the mirrored neighbours come into
 * view. The blurred copy is laid over it with a changing alpha, and the result goes to the
 * callback. init must run first, and the lateinit fields are set only when the photo has a
 * bitmapDraw. onDrawBitmap also fills the caller's matrix with position, scale and rotation, but
 * does not use that matrix for drawing.
 */
package g3.version2.photos.transform.objectdata

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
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

class ObjectDataTransformZoom2 : BaseObjectTransformPhoto() {
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mBmAnim: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mAct: Activity
    /**
     * The neighbouring copies are shifted this many pixels toward the centre so that each overlaps
     * its neighbour by 2 px.
     */
    val mDxMerge = 2.0f
    val mDyMerge = 2.0f
    lateinit var mCanvasDraw: Canvas

    override fun init(itemPhoto: ItemPhoto) {
        this.initMatrix()
        this.createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * Needs mainEditorActivity to be non-null (`!!`). Everything else is skipped when bitmapDraw
     * is null.
     */
    private fun createBitmap(photo: ItemPhoto) {
        mAct = photo.mainEditorActivity!!

        photo.bitmapDraw?.let { bmOrigin ->
            mBmAnim = Bitmap.createBitmap(bmOrigin.width, bmOrigin.height, Bitmap.Config.ARGB_8888)
            val mBmOriginMirror : Bitmap
            val matrixMirror : Matrix = Matrix()

            // A scale of -1 about the origin flips the pixels. Bitmap.createBitmap then returns a
            // bitmap of the same size holding the mirrored image.
            matrixMirror.preScale(-1f, 1f)
            mBmOriginMirror = Bitmap.createBitmap(
                bmOrigin,
                0,
                0,
                bmOrigin.width,
                bmOrigin.height,
                matrixMirror,
                false
            )

            val mBmOriginFlip : Bitmap
            val matrixFlip : Matrix = Matrix()
            matrixFlip.preScale(1f, -1f)

            mBmOriginFlip = Bitmap.createBitmap(
                bmOrigin,
                0,
                0,
                bmOrigin.width,
                bmOrigin.height,
                matrixFlip,
                false
            )

            val mBmOriginFlipMirror : Bitmap
            val matrixFlipMirror : Matrix = Matrix()
            matrixFlipMirror.preScale(-1f, -1f)

            mBmOriginFlipMirror = Bitmap.createBitmap(
                bmOrigin,
                0,
                0,
                bmOrigin.width,
                bmOrigin.height,
                matrixFlipMirror,
                false
            )

            // 3x2 canvas: the original in the middle, surrounded by mirrored/flipped copies
            val mBmAnim9WithMirror : Bitmap = Bitmap.createBitmap(
                bmOrigin.width * 3,
                bmOrigin.height * 2,
                Bitmap.Config.ARGB_8888
            )

            // Example with w=100, h=80: the canvas is 300x160 and the original lands at
            // (100,40)-(200,120). The left mirror sits at x 2..102 and the right one at x
            // 198..298. The top row starts at y=-38, so only its lower 42 rows are visible, and
            // the bottom row starts at y=118. Corners use the copy flipped both ways.
            val mCanvas9 = Canvas(mBmAnim9WithMirror)
            mCanvas9.drawBitmap(
                mBmOriginFlipMirror,
                mDxMerge,
                bmOrigin.height / -2.0f + mDyMerge,
                null
            )
            mCanvas9.drawBitmap(
                mBmOriginFlipMirror,
                bmOrigin.width * 2.0f - mDxMerge,
                bmOrigin.height / -2.0f + mDyMerge,
                null
            )
            mCanvas9.drawBitmap(
                mBmOriginFlip,
                bmOrigin.width.toFloat(),
                bmOrigin.height / -2.0F + mDyMerge,
                null
            )

            mCanvas9.drawBitmap(
                mBmOriginFlipMirror,
                mDxMerge,
                bmOrigin.height * 1.5f - mDyMerge,
                null
            )
            mCanvas9.drawBitmap(
                mBmOriginFlipMirror,
                bmOrigin.width * 2.0f - mDxMerge,
                bmOrigin.height * 1.5f - mDyMerge,
                null
            )
            mCanvas9.drawBitmap(
                mBmOriginFlip,
                bmOrigin.width.toFloat(),
                bmOrigin.height * 1.5f - mDyMerge,
                null
            )

            mCanvas9.drawBitmap(
                mBmOriginMirror,
                mDxMerge,
                bmOrigin.height / 2.0f,
                null
            )
            mCanvas9.drawBitmap(
                mBmOriginMirror,
                bmOrigin.width * 2.0f - mDxMerge,
                bmOrigin.height / 2.0f,
                null
            )
            // The original is drawn last, so it covers the 2 px overlaps of its neighbours.
            mCanvas9.drawBitmap(
                bmOrigin,
                bmOrigin.width.toFloat(),
                bmOrigin.height / 2.0F,
                null
            )

            mBmScaleOrigin = mBmAnim9WithMirror.copy(mBmAnim9WithMirror.config, true)

            val gpuImage = GPUImage(photo.mainEditorActivity!!)
            val zoomBlurFilter = GPUImageZoomBlurFilter()

            // No setBlurSize is called here, so the filter keeps its default blur size. The
            // blurred copy has the tiling's dimensions, which lets both be drawn with the same
            // matrix.
            gpuImage.apply {
                setImage(mBmAnim9WithMirror)
                setFilter(zoomBlurFilter)
                requestRender()
                mBmScaleOriginBlur = bitmapWithFilterApplied
            }

            mCanvasDraw = Canvas(mBmAnim)
            mPaintOrigin = Paint()
            // Bitmap filtering smooths the tiling when it is drawn scaled.
            mPaintOrigin.isFilterBitmap = true
            mPaintOriginBlur = Paint()
            mPaintOriginBlur.alpha = 255
            mPaintOriginBlur.isFilterBitmap = true
        }
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // mBmAnim is photo-sized, so translating by (-w, -h/2) maps the original tile at (w, h/2)
        // onto the output origin. At scale 1 the output shows only the photo.
        mMatrixOrigin.setTranslate(mBmAnim.width * -1.0f, mBmAnim.height / -2.0f)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(0, PorterDuff.Mode.CLEAR)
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
        onDrawSuccess: (bm: Bitmap, index: Int) -> Unit
    ) {
        this.resetMatrixOrigin()
        this.clearCanvas()
        mCanvasDraw.save()

        val matrixDrawNone: PointF = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        this.pointCurrent = matrixDrawNone


        val scaleXImageOrigin: Float
        val alphaImageOrigin : Float
        // This is half of totalFrame, truncated when converted to an int. For example,
        // totalFrame=31 and frameStart=10 give 15.5, so endEffect=25 and endAll=41.
        val updateActivity: Float = totalFrame / 100.0f * 50
        val endEffect = frameStart + updateActivity.toInt()
        val endAll = frameStart + totalFrame

        // Outside the range nothing is drawn. The cleared, transparent mBmAnim is still handed to
        // the callback.
        if (frameStart <= indexFrame && indexFrame <= endAll) {

            // first half: zoom in while the blur fades out; second half: zoom out while the blur fades in
            if (frameStart <= indexFrame && indexFrame <= endEffect) {
                // endEffect itself falls in this first branch. Each half asks getValueByRangeFrame
                // for a scale between 0.5 and 1.0 and a blur alpha between 255 and 0, with the
                // ranges reversed in the second half.
                scaleXImageOrigin = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    endEffect,
                    0.5f,
                    1.0f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
                alphaImageOrigin = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    endEffect,
                    255.0f,
                    0.0f,
                    EasingInterpolator(Ease.LINEAR)
                )
            } else {
                scaleXImageOrigin = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    endEffect,
                    endAll,
                    1.0f,
                    0.5f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
                alphaImageOrigin = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    endEffect,
                    endAll,
                    0.0f,
                    255.0f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
            }
            mCanvasDraw.save()
            // The pivot is the centre of the passed bitmap, not of mBmAnim, and the same factor is
            // used for both axes.
            mCanvasDraw.scale(scaleXImageOrigin, scaleXImageOrigin, bitmap.width / 2.0f, bitmap.height / 2.0f)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // The blurred layer is skipped at zero alpha. The float is truncated to an int, so
            // 254.9 gives 254.
            if (alphaImageOrigin > 0.0f) {
                mPaintOriginBlur.alpha = alphaImageOrigin.toInt()
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }
        val pointX: Float = valPointCurrent.x + bitmap.width / 2.0f
        val pointY: Float = valPointCurrent.y + bitmap.height / 2.0f
        // The caller's matrix is overwritten with a translation to valPointCurrent, followed by a
        // scale and a rotation about the bitmap's centre at that point.
        matrix.apply {
            setTranslate(valPointCurrent.x, valPointCurrent.y)
            postScale(scaleXCurrent, scaleYCurrent, pointX, pointY)
            postRotate(rotateCurrent, pointX, pointY)
        }
        mCanvasDraw.restore()
        // The same mBmAnim instance is returned every frame, so the caller must use it before the
        // next call. alphaCurrent is passed through unchanged as the callback's second argument.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

}
