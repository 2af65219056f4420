/*
 * Builds a slide-and-scale transition frame from one photo. init prepares a strip that places a
 * mirrored copy left of the original, plus a blurred version of that strip. Each onDrawBitmap call
 * clears the shared mBmAnim canvas, slides and scales the strip by frame progress, fades the
 * blurred strip in over the sharp one, and hands mBmAnim to the callback. init must run first with
 * a non-null bitmapDraw, since every lateinit field is set only there.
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

class ObjectDataTransformTrain3 : BaseObjectTransformPhoto() {

    /**
     * Output frame at the source size, reused on every call through mCanvasDraw.
     */
    lateinit var mBmAnim: Bitmap

    /**
     * X offset of the mirrored copy; the original is drawn at x = width, so the 2 px overlap is
     * covered by the original.
     */
    val mDxMerge = 2f
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    var mTranX = 0f

    lateinit var mMatrixOrigin: Matrix
    lateinit var mCanvasDraw: Canvas
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // A null bitmapDraw returns here and leaves every lateinit field unset.
        val bitmap = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        //flip bitmap
        val matrix = Matrix().apply { preScale(-1f, 1f) }
        val bitmapFlip = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)

        //merge 2 bitmap
        val bitmapMerge = Bitmap.createBitmap(2 * bitmap.width, 2 * bitmap.height, Bitmap.Config.ARGB_8888)
        Canvas(bitmapMerge).apply {
            drawBitmap(bitmapFlip, mDxMerge, 0f, null)
            drawBitmap(bitmap, bitmap.width.toFloat(), 0f, null)
        }
        mBmScaleOrigin = bitmapMerge.copy(bitmapMerge.config, true)

        // Blur bitmap merge

        val bitmapBlurTemp = Toolkit.blur(bitmapMerge, 5, null)
        val bitmapBlurTemp2= RadialBlur.horizontalRadialBlur(bitmapBlurTemp, 65,7, 1.5f)
        mBmScaleOriginBlur = bitmapBlurTemp2.copy(bitmapBlurTemp2.config, true)



        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint().apply {
            isFilterBitmap = true
        }

        mPaintOriginBlur = Paint().apply {
            alpha = 255
            isFilterBitmap = true
        }

        // The strip's total slide distance; a 1200 px wide frame slides 1000 px.
        mTranX = mBmAnim.width/1.2f
    }




    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Shifts the strip left by one width so its original half sits at x = 0 and the mirror is
        // off-screen.
        mMatrixOrigin.setTranslate(-1f * mBmAnim.width, 0f)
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
        onDrawSuccess: (Bitmap, Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        // Outer save, matched by the restore before the callback.
        mCanvasDraw.save()

        val pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        this.pointCurrent = pointCurrent

        var scaleFactorScaleOrigin: Float
        // Midpoint frame; totalFrame 30 with frameStart 10 gives frameHalf 25 and frameEnd 40,
        // both ranges inclusive, so frame 25 counts as the first half.
        val frameHalf =frameStart + (totalFrame / 100f * 50).toInt()

        val frameEnd = frameStart + totalFrame
        // Outside the range nothing is drawn, so the callback gets a fully transparent frame.
        if(indexFrame in frameStart..frameEnd){
            if(indexFrame in frameStart..frameHalf){
                // First half zooms from 2x down to 1x.
                scaleFactorScaleOrigin = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, frameHalf, 2f, 1f, EasingInterpolator(Ease.QUART_OUT))
            }else{
                scaleFactorScaleOrigin =  BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameHalf, frameEnd, 1f, 1.1f, EasingInterpolator(Ease.QUART_OUT))
            }
            // Slides right across the whole range, bringing the mirrored copy into view.
            val translateX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, frameEnd, 0f, mTranX, EasingInterpolator(Ease.EASE_IN_OUT_EXPO))
            val alpha =  BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, frameEnd, 0f, 255f, EasingInterpolator(Ease.EASE_IN_OUT_EXPO))
            mPaintOriginBlur.alpha = alpha.toInt()
            mCanvasDraw.save()

            if(indexFrame in frameStart..frameHalf){
                mCanvasDraw.scale(scaleFactorScaleOrigin, scaleFactorScaleOrigin, bitmap.width/2f, bitmap.height/2f)
            }else{
                // Second half grows to 1.1x around the left edge instead of the centre.
                mCanvasDraw.scale(scaleFactorScaleOrigin, scaleFactorScaleOrigin, 0f,bitmap.height/2f)
            }
            mMatrixOrigin.postTranslate(translateX, 0f)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // Blur layer over the sharp layer; its alpha goes from 0 to 255.
            mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            mCanvasDraw.restore()
        }



        // Only filled in for the caller: translate, then scale and rotate about the moved bitmap's
        // centre; nothing here draws with it.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            bitmap.width / 2f + valPointCurrent.x,
            bitmap.height / 2f + valPointCurrent.y
        )
        matrix.postRotate(
            rotateCurrent,
            bitmap.width / 2f + valPointCurrent.x,
            bitmap.height / 2f + valPointCurrent.y
        )
        mCanvasDraw.restore()
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

}
