/*
 * Builds a four-quadrant slide transition. Each quadrant of the frame shows a shifted or mirrored
 * copy of the photo that slides into place, and then the passed bitmap shrinks to nothing around
 * its centre. init must run first: it allocates the reusable output bitmap, its canvas and the
 * mirrored double-width strips that onDrawBitmap later clips and translates. onDrawBitmap resets
 * the four quadrant matrices, clears the output and draws the phase chosen by the frame index. It
 * then hands that same output bitmap to the callback with the given alpha.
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

class ObjectDataTransformCheckerSlide2 :
    BaseObjectTransformPhoto() {

    /**
     * Output bitmap of the source size, reused for every frame. Callbacks receive this same
     * object, so its contents change on the next draw.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mBmHeight: Bitmap
    lateinit var mBmDoubleWidthTop: Bitmap
    lateinit var mBmDoubleWidthBottom: Bitmap

    lateinit var mPaintOrigin: Paint

    lateinit var mMatrixTopLeft: Matrix
    lateinit var mMatrixTopRight: Matrix
    lateinit var mMatrixBottomLeft: Matrix
    lateinit var mMatrixBottomRight: Matrix
    lateinit var mMatrixOrigin: Matrix

    /**
     * Overlap in pixels between the original and mirrored halves of each double-width strip, so
     * that no transparent gap appears at their seam.
     */
    val mDxMerge = 2f

    var mTransLeft = 0f
    var mTransTop = 0f
    var halfWidth = 0f
    lateinit var mCanvasDraw: Canvas

    /**
     * If itemPhoto.bitmapDraw is null, createBitmap returns early and the bitmap, canvas and paint
     * fields stay uninitialised, so onDrawBitmap would throw UninitializedPropertyAccessException.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()

        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixTopLeft = Matrix()
        mMatrixTopRight = Matrix()
        mMatrixBottomLeft = Matrix()
        mMatrixBottomRight = Matrix()

        mMatrixTopLeft.reset()
        mMatrixTopRight.reset()
        mMatrixBottomLeft.reset()
        mMatrixBottomRight.reset()

        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bmSource = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(bmSource.width, bmSource.height, Bitmap.Config.ARGB_8888)
        mCanvasDraw = Canvas(mBmAnim)
        mBmHeight = bmSource.copy(bmSource.config, true)
        val bmAnimBottom =
            Bitmap.createBitmap(bmSource.width * 2, bmSource.height, Bitmap.Config.ARGB_8888)
        val bmAnimTop =
            Bitmap.createBitmap(bmSource.width * 2, bmSource.height, Bitmap.Config.ARGB_8888)

        // createBitmap with a (-1, 1) scale yields a horizontally mirrored copy of the same size.
        val matrixBMReverse = Matrix()
        matrixBMReverse.preScale(-1f, 1f)

        val bmReverseWidth = Bitmap.createBitmap(
            bmSource, 0, 0, bmSource.width, bmSource.height,
            matrixBMReverse, true
        )

        // The top strip has the mirrored copy on the left and the original starting at width-2.
        // Because the mirror is drawn last, it covers the first 2 columns of the original. For
        // example, width 100 gives the mirror at 0..100 and the original at 98..198, which leaves
        // columns 198..200 transparent.
        val canvasTop = Canvas(bmAnimTop)
        canvasTop.drawBitmap(bmSource, bmSource.width - mDxMerge, 0f, null)
        canvasTop.drawBitmap(bmReverseWidth, 0f, 0f, null)

        mBmDoubleWidthTop = bmAnimTop.copy(bmAnimTop.config, true)

        // The bottom strip is the reverse: the original on the left and the mirror from width-2,
        // which overwrites the original's last 2 columns.
        val canvasBottom = Canvas(bmAnimBottom)
        canvasBottom.drawBitmap(bmSource, 0f, 0f, null)
        canvasBottom.drawBitmap(bmReverseWidth, bmSource.width - mDxMerge, 0f, null)
        mBmDoubleWidthBottom = bmAnimBottom.copy(bmAnimBottom.config, true)
        halfWidth = mBmDoubleWidthBottom.height / 2f

        mMatrixOrigin.setTranslate(0f, 0f)
        // Full slide distances: half the width rightward for the horizontal strips, and half the
        // height upward for the vertical offset.
        mTransLeft = bmSource.width / 2f
        mTransTop = bmSource.height / -2f

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
    }

    fun resetMatrixTopLeft(): Matrix {
        mMatrixTopLeft.reset()
        // A quarter of the double width is half the source width. With width 100, the mirror spans
        // -50..50, so the top-left quadrant (0..50) first shows the mirror's right half.
        mMatrixTopLeft.setTranslate(mBmDoubleWidthTop.width * -0.25f, 0f)
        return mMatrixTopLeft
    }

    fun resetMatrixTopRight(): Matrix {
        mMatrixTopRight.reset()
        // Starts the image half a height up, so the top-right quadrant first shows the image's
        // lower half until the slide moves it back down towards 0.
        mMatrixTopRight.setTranslate(0f, mBmHeight.height / -2f)
        return mMatrixTopRight
    }

    fun resetMatrixBottomLeft(): Matrix {
        mMatrixBottomLeft.reset()
        mMatrixBottomLeft.setTranslate(0f, mBmHeight.height / 2f)
        return mMatrixBottomLeft
    }

    fun resetMatrixBottomRight(): Matrix {
        mMatrixBottomRight.reset()
        mMatrixBottomRight.setTranslate(mBmDoubleWidthTop.width * -0.25f, 0f)
        return mMatrixBottomRight
    }

    fun clearCanvas() : Canvas{
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return  mCanvasDraw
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
        mMatrixOrigin.reset()

        resetMatrixTopLeft()
        resetMatrixTopRight()
        resetMatrixBottomLeft()
        resetMatrixBottomRight()

        clearCanvas()

        mCanvasDraw.save()

        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // the slide takes the first 70% of the frames, the shrink the rest
        val endOfPick = totalFrame / 100f * 70
        // Despite its name, startSlide marks the end of the slide phase and the start of the
        // shrink.
        val startSlide = frameStart + endOfPick.toInt()
        val endSlide = frameStart + totalFrame
        // Outside frameStart..endSlide nothing is drawn, so the callback gets the cleared, fully
        // transparent bitmap.
        if (frameStart <= indexFrame && indexFrame <= endSlide) {
            // Both slide offsets are passed the whole range up to endSlide, not just the slide
            // phase. As a result, they need not reach mTransLeft or mTransTop by the time
            // shrinking begins.
            val valLeftSlide = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, endSlide, 0.0f, mTransLeft,
                EasingInterpolator(Ease.EASE_OUT_EXPO)
            )
            val valTopSlide = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, endSlide, 0.0f, mTransTop,
                EasingInterpolator(Ease.EASE_OUT_EXPO)
            )
            if (frameStart <= indexFrame && indexFrame <= startSlide) {
                // slide image
                // draw bottom right
                mCanvasDraw.save()
                // Moving right by up to mTransLeft shifts the bottom strip from showing the mirror
                // to showing the original in this quadrant. With width 100, the original moves
                // from -50..50 towards 0..100.
                mMatrixBottomRight.postTranslate(valLeftSlide, 0f)
                // Quadrant clips use the passed bitmap's size, so they line up with mBmAnim only
                // when that bitmap matches bitmapDraw's size.
                mCanvasDraw.clipRect(
                    bitmap.width / 2f, bitmap.height / 2f,
                    bitmap.width.toFloat(), bitmap.height.toFloat()
                )
                mCanvasDraw.drawBitmap(
                    mBmDoubleWidthBottom, mMatrixBottomRight,
                    mPaintOrigin
                )
                mCanvasDraw.restore()


                // draw bottom left

                mCanvasDraw.save()
                // valTopSlide runs from 0 towards -height/2, cancelling the +height/2 start so the
                // image rises into place.
                mMatrixBottomLeft.postTranslate(0f, valTopSlide)
                mCanvasDraw.clipRect(
                    0f, bitmap.height / 2f,
                    bitmap.width / 2f, bitmap.height.toFloat()
                )
                mCanvasDraw.drawBitmap(
                    mBmHeight,
                    mMatrixBottomLeft,
                    mPaintOrigin
                )

                mCanvasDraw.restore()

                // draw top right
                mCanvasDraw.save()
                mMatrixTopRight.postTranslate(0f, valTopSlide * -1)

                mCanvasDraw.clipRect(
                    bitmap.width / 2f, 0f,
                    bitmap.width.toFloat(), bitmap.height / 2f
                )
                mCanvasDraw.drawBitmap(
                    mBmHeight,
                    mMatrixTopRight,
                    mPaintOrigin
                )
                mCanvasDraw.restore()

                // draw top left
                mCanvasDraw.save()
                // This leftward move mirrors the bottom-right one, sliding the original into the
                // top-left quadrant.
                mMatrixTopLeft.postTranslate(valLeftSlide * -1, 0f)

                mCanvasDraw.clipRect(
                    0f, 0f,
                    bitmap.width / 2f, bitmap.height / 2f
                )
                mCanvasDraw.drawBitmap(
                    mBmDoubleWidthTop,
                    mMatrixTopLeft,
                    mPaintOrigin
                )

                mCanvasDraw.restore()
            } else {
                mCanvasDraw.save()
                // The shrink phase draws the plain bitmap, scaled from 1 to 0 around its centre,
                // over startSlide..endSlide.
                val scale = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startSlide, endSlide, 1.0f, 0.0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
                mCanvasDraw.scale(
                    scale, scale,
                    bitmap.width / 2f, bitmap.height / 2f
                )

                mCanvasDraw.drawBitmap(bitmap, 0f, 0f, mPaintOrigin)

                mCanvasDraw.restore()
            }
        }

        // matrix is only filled in for the caller: it places the bitmap at valPointCurrent and
        // scales and rotates it around its centre there. It is not used for drawing here.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val px = valPointCurrent.x + bitmap.width / 2f
        val py = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)
        matrix.postRotate(rotateCurrent, px, py)
        // Pairs with the save made before moveNone, returning the canvas to its state from before
        // this frame's drawing.
        mCanvasDraw.restore()

        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
