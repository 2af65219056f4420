/*
 * Builds a mirrored, tiled copy of a photo and renders each frame of a slide-and-skew animation of
 * it into one reusable bitmap. init must run before onDrawBitmap, because it creates the merged
 * bitmap, its blurred copy, the output bitmap, the canvas and the paints that every frame reuses.
 * Each onDrawBitmap call clears the shared canvas, works out phase boundaries from the frame
 * numbers, then translates and warps the merged image and fades the blurred copy over it. It then
 * fills the caller's matrix with translate, scale and rotate, and passes mBmAnim to the callback,
 * which is overwritten on the next call.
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

class ObjectDataTransformSlipAndSlide1 : BaseObjectTransformPhoto() {

    /**
     * Reset every frame, then set to the four-point warp, and used for both the sharp and the
     * blurred draw.
     */
    lateinit var mMatrixOrigin: Matrix
    /**
     * Mirror tile 1.5 times the photo's width and 1.25 times its height; mBmScaleOriginBlur is the
     * same tile after a radius-5 blur.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    /**
     * Output frame, the size of the source photo; mCanvasDraw draws into it.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas


    /**
     * Both steps must run before onDrawBitmap, which reads every lateinit field.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }


    /**
     * Moves the mirrored tiles 2 px back toward the original, so neighbouring tiles overlap by 2
     * px.
     */
    val mDxMerge: Float = 2F
    val mDyMerge: Float = 2F
    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no bitmapDraw, nothing below runs and the bitmap, canvas and paint fields stay
        // unset.
        val bmDraw = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(bmDraw.width, bmDraw.height, Bitmap.Config.ARGB_8888)

        val matrixFlipH = Matrix()
        matrixFlipH.preScale(-1f, 1f)
        val bmFlipH =
            Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrixFlipH, false)

        val matrixFlipV = Matrix()
        matrixFlipV.preScale(1f, -1f)
        val bmFlipV =
            Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrixFlipV, false)

        val matrixFlipVH = Matrix()
        matrixFlipVH.preScale(-1f, -1f)
        val bmFlipVH =
            Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrixFlipVH, false)

        // For a 1000x800 photo this is 1500x1000: the original sits at x=500 and the mirror tiles
        // fill 500 px to its left and 200 px below it.
        val bmMerge = Bitmap.createBitmap(
            bmDraw.width + bmDraw.width / 2,
            bmDraw.height + bmDraw.height / 4,
            Bitmap.Config.ARGB_8888
        )
        val canvasMerge = Canvas(bmMerge)
        // The flipped copy is drawn first so the original covers their 2 px overlap; the lower
        // tiles are drawn last and cover the original's bottom 2 rows.
        canvasMerge.drawBitmap(bmFlipH, bmDraw.width / -2F + mDxMerge, 0F, null)
        canvasMerge.drawBitmap(bmDraw, bmDraw.width / 2F, 0F, null)
        canvasMerge.drawBitmap(bmFlipVH, bmDraw.width / -2F + mDxMerge, bmDraw.height - mDyMerge, null)
        canvasMerge.drawBitmap(bmFlipV, bmDraw.width / 2F, bmDraw.height - mDyMerge, null)

        // Mutable copies so later code holds bitmaps it can draw from independently of bmMerge and
        // the blur output.
        mBmScaleOrigin = bmMerge.copy(bmMerge.config, true)
        val bmBlur = Toolkit.blur(bmMerge, 5)
        mBmScaleOriginBlur = bmBlur.copy(bmBlur.config, true)
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0F, 0F)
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
        onDrawSuccess: (bm: Bitmap, alpha: Int) -> Unit
    ) {
        // setPolyToPoly below replaces the matrix, and this reset keeps it as identity if no warp
        // is set.
        resetMatrixOrigin()
        clearCanvas()
        // Paired with the restore before the callback; the inner save/restore pair wraps only the
        // slide translation.
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)


        // With totalFrame=60 and frameStart=0: blur ends at 12, the slide reverses at 21 and the
        // animation ends at 60.
        val onePercent = totalFrame / 100f
        val frameBlurEnd = frameStart + (onePercent * 20).toInt()
        val frameAnimJitterMaxEnd = frameStart + (onePercent * 35).toInt()
        val frameEnd = frameStart + totalFrame


        val isInFrameAnim = indexFrame in frameStart..frameEnd

        if (isInFrameAnim) {
            val inBlurStart: Boolean = indexFrame in frameStart..frameBlurEnd
            // The blurred tile starts opaque and fades to 0 over the first 20%, so the sharp image
            // appears from behind it.
            val alphaBlur = if (inBlurStart) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameBlurEnd,
                    255F, 0F,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else {
                0F
            }
            mPaintOriginBlur.alpha = alphaBlur.toInt()

            val inJitterMaxEnd: Boolean = indexFrame in frameStart..frameAnimJitterMaxEnd
            val inPhotoSliding: Boolean = indexFrame in frameAnimJitterMaxEnd..frameEnd

            // The tile first slides left from -w/4 to -w/2, then back to -w/4; at
            // frameAnimJitterMaxEnd both ranges match and the first branch is used.
            val valJitterMaxEnd = if (inJitterMaxEnd) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameAnimJitterMaxEnd,
                    mBmAnim.width / -4F, mBmAnim.width / -2F,
                    EasingInterpolator(Ease.QUART_OUT)
                )
            } else if (inPhotoSliding) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameAnimJitterMaxEnd,
                    frameEnd,
                    mBmAnim.width / -2F, mBmAnim.width / -4F,
                    EasingInterpolator(Ease.QUART_IN)
                )
            } else {
                0F
            }

            mCanvasDraw.save()
            mCanvasDraw.translate(valJitterMaxEnd, 0F)

            val isAnimSlipAndMoveJitter: Boolean = indexFrame in frameStart..frameEnd
            if (isAnimSlipAndMoveJitter) {
                // Only the top-right corner rises and the bottom-left corner drops by valPhot0, up
                // to 70 px, so the image skews more and more as the frames advance.
                val pHot = floatArrayOf(
                    /**top, left*/
                    mBmAnim.width / -2F, 0F,
                    /**top, right*/
                    mBmAnim.width + mBmAnim.width / 2F, 0F,
                    /**bottom, right*/
                    mBmAnim.width + mBmAnim.width / 2F, mBmAnim.height + mBmAnim.height / 4F,
                    /**bottom, left*/
                    mBmAnim.width / -2F, mBmAnim.height + mBmAnim.height / 4F
                )
                val valPhot0 = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frameEnd,
                    0F, 70F,
                    EasingInterpolator(Ease.QUAD_IN)
                )
                val pCol = floatArrayOf(
                    /**top, left*/
                    mBmAnim.width / -2F, 0F,
                    /**top, right*/
                    mBmAnim.width + mBmAnim.width / 2F, 0F - valPhot0,
                    /**bottom, right*/
                    mBmAnim.width + mBmAnim.width / 2F, mBmAnim.height + mBmAnim.height / 4F,
                    /**bottom, left*/
                    mBmAnim.width / -2F, mBmAnim.height + mBmAnim.height / 4F + valPhot0
                )
                mMatrixOrigin.setPolyToPoly(pHot, 0, pCol, 0, 4)
            }
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // Skips the blurred draw once its fade has reached zero.
            if (alphaBlur > 0F) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }


        /*transform animation*/
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)

        //scale about center
        val centerX = valPointCurrent.x + bitmap.width / 2F
        // Scale and rotation pivot on the centre of the passed bitmap at its current position.
        val centerY = valPointCurrent.y + bitmap.height / 2F
        matrix.postScale(scaleXCurrent, scaleYCurrent, centerX, centerY)
        matrix.postRotate(rotateCurrent, centerX, centerY)

        mCanvasDraw.restore()

        // Outside frameStart..frameEnd the callback receives the cleared, fully transparent
        // bitmap.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }


}
