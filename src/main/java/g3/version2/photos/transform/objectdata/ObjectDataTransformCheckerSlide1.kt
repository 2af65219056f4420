/*
 * Builds a four-quadrant "checker slide" transition for one photo, drawn into a reusable
 * off-screen bitmap. init prepares matrices first, then source bitmaps: a plain copy, plus two
 * double-height strips that join the photo to a vertically flipped copy of itself. onDrawBitmap
 * must run after init. On each frame it clears the shared canvas, clips it to each quadrant, and
 * slides that quadrant's source horizontally or vertically with eased offsets. It then hands the
 * result and the alpha to the callback.
 */
package g3.version2.photos.transform.objectdata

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

class ObjectDataTransformCheckerSlide1 : BaseObjectTransformPhoto() {
    lateinit var mCanvasDraw: Canvas
    lateinit var mBmAnim: Bitmap
    lateinit var mBmWidth: Bitmap
    lateinit var mBmDoubleHeightTop: Bitmap
    lateinit var mBmDoubleHeightBottom: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mMatrixTopLeft: Matrix
    lateinit var mMatrixTopRight: Matrix
    lateinit var mMatrixBottomLeft: Matrix
    lateinit var mMatrixBottomRight: Matrix
    lateinit var mPaintOrigin: Paint
    private var mTransLeft: Float = 0f
    private var mTransTop: Float = 0f
    private var halfHeight = 0f

    /**
     * Overlap in pixels between the photo and its flipped copy in the merged strips, so no empty
     * row shows at the seam.
     */
    private val mDyMerge = 2f

    /**
     * Order matters: createBitmap writes mMatrixOrigin, so initMatrix must run first.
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
        // With a null bitmapDraw, nothing below is assigned, and the lateinit fields used by
        // onDrawBitmap stay uninitialized.
        val bmOrigin = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(bmOrigin.width, bmOrigin.height, Bitmap.Config.ARGB_8888)
        mCanvasDraw = Canvas(mBmAnim)
        val bitmap = bmOrigin.copy(bmOrigin.config, true)
        mBmWidth = bitmap


        val bitmapMerge = Bitmap.createBitmap(bmOrigin.width ,
            bmOrigin.height * 2, Bitmap.Config.ARGB_8888)
        val bitmapMergeTwo = Bitmap.createBitmap(bmOrigin.width ,
            bmOrigin.height * 2, Bitmap.Config.ARGB_8888)


        val matrix = Matrix()
        // preScale(1, -1) mirrors top to bottom; createBitmap keeps the result inside the original
        // width and height.
        matrix.preScale(1f, -1f )
        val bitmapBottom =
            Bitmap.createBitmap(bmOrigin, 0, 0, bmOrigin.width,
                bmOrigin.height, matrix, true)

        //Merge bottom
        val canvasBottom = Canvas(bitmapMerge)
        canvasBottom.drawBitmap(bmOrigin, 0f, 0f, null)
        // Strip is the original on top and the mirror below, starting at height - 2. For h = 500,
        // the mirror spans rows 498 to 998, and the last 2 rows stay transparent.
        canvasBottom.drawBitmap(bitmapBottom, 0f, bmOrigin.height - mDyMerge, null)
        val btMergeCopyB = bitmapMerge.copy(bitmapMerge.config, true)
        mBmDoubleHeightBottom = btMergeCopyB


        //merge top
        val canvasTop = Canvas(bitmapMergeTwo)
        canvasTop.drawBitmap(bitmapBottom, 0f, 0f, null)
        // Reverse order: the mirror is on top and the original starts at h - 2, so the original's
        // center sits near 0.75 of the strip height.
        canvasTop.drawBitmap(bmOrigin, 0f, bmOrigin.height - mDyMerge, null)
        val btMergeCopyT = bitmapMergeTwo.copy(bitmapMergeTwo.config, true)
        mBmDoubleHeightTop = btMergeCopyT

        // Equals the original height h, because the strip is 2h tall.
        halfHeight = mBmDoubleHeightBottom.height / 2f

        mMatrixOrigin.setTranslate(0f, 0f)
        // Maximum slide distances are 30% of each side, negative. For w = 1000, mTransLeft = -300.
        mTransLeft = bmOrigin.width * -.3f
        mTransTop = bmOrigin.height * -.3f
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
    }

    fun getMTransLeft(): Float {
        return mTransLeft
    }

    /**
     * Takes effect on the next onDrawBitmap call, because offsets are recomputed from it each
     * frame.
     */
    fun setMTransLeft(mTransLeft: Float) {
        this.mTransLeft = mTransLeft
    }

    fun getMTransTop(): Float {
        return mTransTop
    }

    fun setMTransTop(mTransTop: Float) {
        this.mTransTop = mTransTop
    }

    fun getHalfHeight(): Float {
        return halfHeight
    }

    /**
     * Shifts the top-right strip upward in onDrawBitmap; if it is changed, the strip no longer
     * lines up with the photo.
     */
    fun setHalfHeight(halfHeight: Float) {
        this.halfHeight = halfHeight
    }

    fun getMDyMerge(): Float {
        return mDyMerge
    }



    /**
     * setTranslate(0, 0) replaces the matrix contents, so each reset method leaves an identity
     * matrix for the next frame's pre/post operations.
     */
    fun resetMatrixTopLeft(): Matrix {
        mMatrixTopLeft.reset()
        mMatrixTopLeft.setTranslate(0f, 0f)
        return mMatrixTopLeft
    }

    fun resetMatrixTopRight(): Matrix {
        mMatrixTopRight.reset()
        mMatrixTopRight.setTranslate(0f, 0f)
        return mMatrixTopRight
    }

    fun resetMatrixBottomLeft(): Matrix {
        mMatrixBottomLeft.reset()
        mMatrixBottomLeft.setTranslate(0f, 0f)
        return mMatrixBottomLeft
    }

    fun resetMatrixBottomRight(): Matrix {
        mMatrixBottomRight.reset()
        mMatrixBottomRight.setTranslate(0f, 0f)
        return mMatrixBottomRight
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode wipes every pixel to transparent regardless of the color passed.
        mCanvasDraw.drawColor(0, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun onDrawBitmap(
        totalFrame: Int,
        frameStart: Int,
        indexFrame: Int,
        bitmap: Bitmap,
        valPointCurrent: PointF, matrix: Matrix, alphaCurrent: Int,
        scaleXCurrent: Float, scaleYCurrent: Float, rotateCurrent: Float,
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
        val paddingScale = 30
        // The first 30% of the range is phase one. With frameStart = 0 and totalFrame = 60,
        // alturaBitmap = 18 and tempoTotal = 60.
        val alturaBitmap = frameStart + (totalFrame / 100f * paddingScale).toInt()
        val tempoTotal = frameStart + (totalFrame)
        // Outside this range, no quadrant is drawn, and the callback still receives the cleared
        // bitmap.
        if (indexFrame in frameStart..tempoTotal) {
            // In phase one, the scale runs from 1.5 down to 1 with ease-out expo; afterwards it
            // stays at 1.
            var scaleXY = if (indexFrame in frameStart..alturaBitmap) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, alturaBitmap,
                    1.5f, 1f, EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else 1f

            // Phase one moves from 0 to 10% of mTransLeft. Phase two adds 0 to 90% on top of that
            // 10%, so the value is continuous at alturaBitmap. For w = 1000, that is -30 at frame
            // 18 and -300 at tempoTotal.
            val dxTopLeft   = if (indexFrame in frameStart..alturaBitmap) {
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, alturaBitmap, 0f, mTransLeft * .1f)
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, alturaBitmap, tempoTotal, 0f, mTransLeft * .9f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                ) + mTransLeft * .1f
            }

            // Same two-phase scheme vertically, reaching mTransTop (-0.3h) at tempoTotal.
            val dyBottomLeft = if (indexFrame in frameStart..alturaBitmap) {
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, alturaBitmap, 0f, mTransTop * .1f)
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, alturaBitmap, tempoTotal, 0f, mTransTop * .9f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                ) + mTransTop * .1f
            }


            mCanvasDraw.save()
            mMatrixBottomRight.preScale(scaleXY, scaleXY, bitmap.width / 2f, bitmap.height / 2f)
            // dxTopLeft is negative, so the bottom-right copy moves right while the top-left copy
            // moves left.
            mMatrixBottomRight.postTranslate(dxTopLeft * -1, 0f)
            mCanvasDraw.clipRect(
                bitmap.width / 2f, bitmap.height / 2f,
                bitmap.width.toFloat(), bitmap.height.toFloat()
            )

            mCanvasDraw.drawBitmap(mBmWidth, mMatrixBottomRight, mPaintOrigin)
            mCanvasDraw.restore()


            mCanvasDraw.save()
            mMatrixBottomLeft.preScale(scaleXY, scaleXY, bitmap.width / 2f, bitmap.height / 2f)
            // Moving the strip up brings its mirrored lower half into the bottom-left quadrant.
            mMatrixBottomLeft.postTranslate(0f, dyBottomLeft)
            mCanvasDraw.clipRect(
                0f, bitmap.height / 2f,
                bitmap.width / 2f, bitmap.height.toFloat()
            )
            mCanvasDraw.drawBitmap(mBmDoubleHeightBottom, mMatrixBottomLeft, mPaintOrigin)
            mCanvasDraw.restore()

            mCanvasDraw.save()
            // The pivot at 0.75 of the strip height is the center of the original half, so the
            // scale matches the other quadrants.
            mMatrixTopRight.preScale(scaleXY, scaleXY, bitmap.width / 2f, mBmDoubleHeightTop.height * .75f)
            // -halfHeight aligns the strip's original half with the canvas. -dyBottomLeft is
            // positive and slides it down, revealing the mirror above it in the top-right
            // quadrant.
            mMatrixTopRight.postTranslate(0f, (dyBottomLeft * -1) - halfHeight)
            mCanvasDraw.clipRect(
                bitmap.width / 2f, 0f,
                bitmap.width.toFloat(), bitmap.height / 2f
            )
            mCanvasDraw.drawBitmap(mBmDoubleHeightTop, mMatrixTopRight, mPaintOrigin)
            mCanvasDraw.restore()


            mCanvasDraw.save()
            mMatrixTopLeft.preScale(scaleXY, scaleXY, bitmap.width / 2f, bitmap.height / 2f)
            mMatrixTopLeft.postTranslate(dxTopLeft, 0f)
            mCanvasDraw.clipRect(
                0f, 0f,
                bitmap.width / 2f, bitmap.height / 2f
            )
            mCanvasDraw.drawBitmap(mBmWidth, mMatrixTopLeft, mPaintOrigin)
            mCanvasDraw.restore()
        }
        // The caller's matrix receives the photo's placement: a translation to valPointCurrent,
        // then scale and rotation around the photo's center at that offset. It is not applied to
        // mCanvasDraw here.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val px = (bitmap.width / 2f) + (valPointCurrent.x)
        val py = (bitmap.height / 2f) + (valPointCurrent.y)
        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)
        matrix.postRotate(rotateCurrent, px, py)
        // Matches the save before moveNone, so the canvas state is balanced for the next frame.
        mCanvasDraw.restore()
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }


}
