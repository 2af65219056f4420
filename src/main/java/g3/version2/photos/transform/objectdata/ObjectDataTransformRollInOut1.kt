/*
 * Renders a roll-in/roll-out transition for one photo. init builds a 3x2-tile mosaic with mirrored
 * copies around the photo, plus a blurred copy of that mosaic. Each onDrawBitmap call then rotates
 * the mosaic into a photo-sized bitmap, fading the blurred layer in and out, so the rotation shows
 * mirrored edges rather than blank space. init must run first and find a photo bitmap.
 * onDrawBitmap resets mMatrixOrigin, clears mBmAnim, draws, fills the caller's matrix and passes
 * mBmAnim to onDrawSuccess.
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

class ObjectDataTransformRollInOut1 : BaseObjectTransformPhoto() {

    /**
     * Overlap in pixels between neighbouring tiles in the mosaic; the centre tile is drawn last
     * and covers this overlap, so no gap shows between tiles.
     */
    val mDxMerge = 2F
    val mDyMerge = 2F

    lateinit var mPaintOrigin : Paint
    lateinit var mPaintOriginBlur: Paint
    lateinit var mMatrixOrigin : Matrix

    lateinit var mCanvasDraw : Canvas
    lateinit var mBmAnim : Bitmap
    lateinit var mBmScaleOrigin : Bitmap
    lateinit var mBmScaleOriginBlur : Bitmap

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix(){
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto){
        // With no photo bitmap the method returns early and every lateinit field it sets stays
        // unset, so a later onDrawBitmap call throws.
        val bitmapPhoto = itemPhoto.bitmapDraw ?: return

        mBmAnim = Bitmap.createBitmap(bitmapPhoto.width, bitmapPhoto.height, Bitmap.Config.ARGB_8888)

        //flip
        val matrixFlipXY = Matrix().apply { preScale(-1F, 1F) }
        // bm1 mirrors left-right, bm2 top-bottom and bm3 both ways, so each tile meets its
        // neighbour at a mirrored edge.
        val bm1 = Bitmap.createBitmap(bitmapPhoto,0,0,bitmapPhoto.width,bitmapPhoto.height,matrixFlipXY,false)

        val matrixFlipYX = Matrix().apply { preScale(1F, -1F) }
        val bm2 = Bitmap.createBitmap(bitmapPhoto,0,0,bitmapPhoto.width,bitmapPhoto.height,matrixFlipYX,false)

        val matrixFlipXY2 = Matrix().apply { preScale(-1F, -1F) }
        val bm3 = Bitmap.createBitmap(bitmapPhoto,0,0,bitmapPhoto.width,bitmapPhoto.height,matrixFlipXY2,false)


        // For a 100x80 photo the centre tile covers (100,40) to (200,120); the top row starts at
        // y=-38 and the bottom row at y=118, so the 160-high canvas crops both.
        val bitmapScale = Bitmap.createBitmap(bitmapPhoto.width * 3,  bitmapPhoto.height * 2, Bitmap.Config.ARGB_8888)
        val canvasScale = Canvas(bitmapScale)
        canvasScale.drawBitmap(bm3,mDxMerge, (bitmapPhoto.height/-2F) + mDyMerge,null)
        canvasScale.drawBitmap(bm3,bitmapPhoto.width * 2F - mDxMerge, (bitmapPhoto.height/-2F) + mDyMerge,null)
        canvasScale.drawBitmap(bm2,bitmapPhoto.width.toFloat(), (bitmapPhoto.height/-2F) + mDyMerge,null)

        canvasScale.drawBitmap(bm3,mDxMerge, (bitmapPhoto.height * 1.5F) - mDyMerge,null)
        canvasScale.drawBitmap(bm3,bitmapPhoto.width * 2F - mDxMerge, (bitmapPhoto.height * 1.5F) - mDyMerge,null)
        canvasScale.drawBitmap(bm2,bitmapPhoto.width.toFloat(), (bitmapPhoto.height * 1.5F) - mDyMerge,null)

        canvasScale.drawBitmap(bm1,mDxMerge, (bitmapPhoto.height/2F),null)
        canvasScale.drawBitmap(bm1,bitmapPhoto.width * 2F - mDxMerge, (bitmapPhoto.height/2F),null)
        // Drawn last so the original covers the 2-pixel overlaps of the tiles beside it.
        canvasScale.drawBitmap(bitmapPhoto,bitmapPhoto.width.toFloat(), (bitmapPhoto.height/2F),null)

        mBmScaleOrigin = bitmapScale.copy(bitmapScale.config,true)

        // Blurs the whole mosaic with radius 5; both the sharp and blurred results are kept as
        // mutable copies.
        val bitmapBlur = Toolkit.blur(bitmapScale,5,null)
        mBmScaleOriginBlur = bitmapBlur.copy(bitmapBlur.config,true)

        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Shifts the mosaic by (-w, -h/2) so its centre tile lands exactly on mBmAnim's origin.
        mMatrixOrigin.setTranslate(mBmAnim.width * -1F, mBmAnim.height/-2F)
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
        scaleXCurrent : Float,
        scaleYCurrent : Float,
        rotateCurrent : Float,
        onDrawSuccess: ((bm: Bitmap, alpha: Int) -> Unit)
    ) {
        resetMatrixOrigin()
        clearCanvas()

        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // Phase boundaries as percentages of totalFrame; e.g. totalFrame 40 and frameStart 0 give
        // frameEnd25=10, frameEnd50=20, frameEnd75=30 and frameEndTotal=40.
        val multiFrame = totalFrame / 100F
        val frameEnd50 = frameStart + (multiFrame * 50).toInt()
        val frameEnd25 = frameStart + (multiFrame * 25).toInt()
        val frameEnd75 = frameStart + (multiFrame * 75).toInt()
        val frameEndTotal = frameStart + totalFrame

        // Outside this range nothing is drawn, so the callback receives the cleared, transparent
        // mBmAnim.
        if (indexFrame in frameStart..frameEndTotal){
            val alphaRate: Float
            val rotateRate: Float

            // Blur opacity eases from 255 to 0 over the first quarter, stays 0 through the middle
            // half, then returns to 255 in the last quarter; a boundary frame falls into the
            // earlier branch.
            if (indexFrame in frameStart..frameEnd25){
                alphaRate  = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,frameStart,frameEnd25,255F,0F,EasingInterpolator(Ease.EASE_OUT_EXPO))
            }else if (indexFrame in frameEnd25..frameEnd75){
                alphaRate = 0F
            }else{
                alphaRate  = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,frameEnd75,frameEndTotal,0F,255F,EasingInterpolator(Ease.EASE_OUT_EXPO))
            }

            // The angle eases from 75 to 0 degrees over the first half and back to 75 over the
            // second half.
            if (indexFrame in frameStart..frameEnd50){
                rotateRate = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,frameStart,frameEnd50,75F,0F,EasingInterpolator(Ease.CUBIC_OUT))
            }else{
                rotateRate = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,frameEnd50,frameEndTotal,0F,75F,EasingInterpolator(Ease.CUBIC_IN))
            }

            mPaintOriginBlur.alpha = alphaRate.toInt()
            mCanvasDraw.save()
            // The pivot moves from the left edge midpoint to the right edge midpoint, so the photo
            // rolls in around one side and out around the other.
            if (indexFrame in frameStart..frameEnd50) {
                mCanvasDraw.rotate(rotateRate, 0F, bitmap.height / 2F)
            }else{
                mCanvasDraw.rotate(rotateRate, bitmap.width.toFloat(), bitmap.height / 2F)
            }
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // Skips drawing the blurred layer while it is fully transparent.
            if (alphaRate > 0F){
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }

        // Fills the caller's matrix: translate to valPointCurrent, then scale and rotate about the
        // photo's centre at that position; this method does not draw with it.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val _mCenterX = valPointCurrent.x + bitmap.width / 2F
        val _mCenterY = valPointCurrent.y + bitmap.height / 2F
        matrix.postScale(scaleXCurrent, scaleYCurrent,_mCenterX, _mCenterY)
        matrix.postRotate(rotateCurrent, _mCenterX, _mCenterY)

        // Pairs with the save before moveNone, undoing any canvas changes made since then.
        mCanvasDraw.restore()

        onDrawSuccess.invoke(mBmAnim,alphaCurrent)
    }

}
