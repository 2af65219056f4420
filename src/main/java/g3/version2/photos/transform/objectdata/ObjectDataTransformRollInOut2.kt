/*
 * Renders one photo transition frame by frame. init must run first, with a photo that has a
 * bitmapDraw, because the lateinit bitmaps, canvas and paints are set only there. It builds a
 * 3w×2h mosaic with the photo in the middle and mirrored copies around it, plus a blurred copy of
 * that mosaic. For each frame, onDrawBitmap clears the reused mBmAnim, rotates the canvas about
 * one side edge, and draws the mosaic with the blur faded over it. It then fills the caller's
 * matrix from position, scale and rotation and passes mBmAnim to the callback.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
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

class ObjectDataTransformRollInOut2 : BaseObjectTransformPhoto() {
    lateinit var mMatrixOrigin: Matrix
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mPaintOriginBlur: Paint
    /**
     * Mirrored tiles are pulled this many pixels toward the centre tile, so neighbouring tiles
     * overlap by 2px instead of meeting at a bare seam.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no bitmapDraw this returns early and none of the bitmaps, canvas or paints get
        // assigned.
        val bmInput = itemPhoto.bitmapDraw ?: return
        // Tạo bitmap ouput.
        mBmAnim = Bitmap.createBitmap(bmInput.width, bmInput.height, Bitmap.Config.ARGB_8888)

        // Tạo 3 bitmap từ bmInput: lật ngang, lật dọc, lật ngang dọc.
        val matrixFlipX = Matrix().apply { preScale(-1f, 1f) }
        // Scaling by -1 on x mirrors the photo left to right, and createBitmap keeps its size. The
        // next two blocks do the same on y and on both axes.
        val bitmapFlipX = Bitmap.createBitmap(
            bmInput, 0, 0, bmInput.width, bmInput.height, matrixFlipX, false
        )



        val matrixFlipY = Matrix().apply { preScale(1f, -1f) }
        val bitmapFlipY = Bitmap.createBitmap(
            bmInput, 0, 0, bmInput.width, bmInput.height, matrixFlipY, false
        )

        val matrixFlipXY = Matrix().apply { preScale(-1f, -1f) }
        val bitmapFlipXY = Bitmap.createBitmap(
            bmInput, 0, 0, bmInput.width, bmInput.height, matrixFlipXY, false
        )

        // Tạo bitmap scale result
        val bmScaleOriginResult = Bitmap.createBitmap(3 * bmInput.width, 2 * bmInput.height, Bitmap.Config.ARGB_8888)
        // Example with w=100, h=80: the mosaic is 300×160 and the photo sits at (100,40). Vertical
        // mirrors go above at y=-38 and below at y=118, horizontal mirrors at x=2 and x=198, and
        // the corners get the double flip.
        Canvas(bmScaleOriginResult).run {
            // row 1.
            drawBitmap(bitmapFlipXY, mDxMerge, -1f * bmInput.height / 2 + mDyMerge, null)
            drawBitmap(bitmapFlipXY, 2f * bmInput.width - mDxMerge, -1f * bmInput.height / 2 + mDyMerge, null)
            drawBitmap(bitmapFlipY, 1f * bmInput.width, -1f * bmInput.height / 2 + mDyMerge, null)

            // row 2.
            drawBitmap(bitmapFlipXY, mDxMerge, bmInput.height * 3 / 2f - mDyMerge, null)
            drawBitmap(bitmapFlipXY, 2f * bmInput.width - mDxMerge, bmInput.height * 3 / 2f - mDyMerge, null)
            drawBitmap(bitmapFlipY, 1f * bmInput.width, bmInput.height * 3 / 2f - mDyMerge, null)

            // row 3.
            drawBitmap(bitmapFlipX, mDxMerge, 1f * bmInput.height / 2, null)
            drawBitmap(bitmapFlipX, 2f * bmInput.width - mDxMerge, 1f * bmInput.height / 2, null)
            drawBitmap(bmInput, 1f * bmInput.width, 1f * bmInput.height / 2, null)
        }

        mBmScaleOrigin = bmScaleOriginResult.copy(bmScaleOriginResult.config, true)

        // The whole mosaic is blurred at radius 5, so the blur layer lines up pixel for pixel with
        // mBmScaleOrigin when both are drawn with mMatrixOrigin.
        val bmScaleOriginResultBlur = Toolkit.blur(
            bmScaleOriginResult, 5, null
        )
        mBmScaleOriginBlur = bmScaleOriginResultBlur.copy(bmScaleOriginResultBlur.config, true)

        // The canvas is bound once to mBmAnim, so every frame draws into the same bitmap instance
        // and the callback always receives that instance.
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
        // Shifting by (-w, -h/2) places the mosaic's centre tile exactly on mBmAnim. With w=100,
        // h=80 the tile at (100,40) lands at (0,0).
        mMatrixOrigin.setTranslate(-1f * mBmAnim.width, -1f * mBmAnim.height / 2)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR wipes the previous frame to transparent. A frame outside the animation range is
        // therefore delivered empty.
        mCanvasDraw.drawColor(0, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }


    /**
     * - CanvasOrigin: Image width: 3w, height:2h.
     * [0,25]: Opactity blur mờ dần 255 -> 0.
     * [25, 75]: Opactity blur = 0.
     * [75, 100]; Opactity blur dần sáng 0 -> 255.
     * [0, 50]: rotate.z -75 -> 0.
     * [50, 100]: rotate.z 0 -> -75.
     * */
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
        val canvasDraw = clearCanvas()
        canvasDraw.save()

        pointCurrent = TransformCombo.moveNone(mBmAnim, canvasDraw)

        // animation.
        val per = totalFrame / 100f
        // per is frames per percent. With totalFrame=40 and frameStart=10, the marks are 10, 20,
        // 30, 40 and 50; toInt truncates fractional marks.
        val frame_0 = frameStart
        val frame_25 = frameStart + (25f * per).toInt()
        val frame_50 = frameStart + (50f * per).toInt()
        val frame_75 = frameStart + (75f * per).toInt()
        val frame_100 = frameStart + totalFrame
        if (indexFrame in frame_0..frame_100) {
            // The ranges share their endpoints, and when takes the first match, so frame_25 uses
            // the fade-out branch. The blur alpha goes from 255 to 0, holds at 0, then returns to
            // 255.
            val valAlpha = when (indexFrame) {
                in frame_0..frame_25 -> {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frame_0, frame_25, 255f, 0f, EasingInterpolator(Ease.EASE_OUT_EXPO)
                    )
                }

                in frame_25..frame_75 -> 0f
                else -> {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frame_75, frame_100, 0f, 255f, EasingInterpolator(Ease.EASE_OUT_EXPO)
                    )
                }
            }
            // Rotation eases from -75 to 0 degrees over the first half, then back to -75 over the
            // second half.
            val valRotateZ = when (indexFrame) {
                in frame_0..frame_50 -> {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frame_0, frame_50, -75f, 0f, EasingInterpolator(Ease.CUBIC_OUT)
                    )
                }

                else -> {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frame_50, frame_100, 0f, -75f, EasingInterpolator(Ease.CUBIC_IN)
                    )
                }
            }
            mPaintOriginBlur.alpha = valAlpha.toInt()
            canvasDraw.run {
                save()
                // In the first half the pivot is the middle of the right edge, and in the second
                // half the middle of the left edge. The mirrored tiles fill the area the rotation
                // uncovers.
                when (indexFrame) {
                    in frame_0..frame_50 -> {
                        rotate(
                            valRotateZ, 1f * bitmap.width, 1f * bitmap.height / 2
                        )
                    }

                    else -> {
                        rotate(valRotateZ, 0f, 1f * bitmap.height / 2)
                    }
                }
                drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
                // The blur pass is skipped at alpha 0 because it would add nothing.
                if (valAlpha > 0)
                    drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
                restore()
            }
        }

        // Calculator point, scale to Matrix transform.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pivotX = valPointCurrent.x + 1f * bitmap.width / 2
        val pivotY = valPointCurrent.y + 1f * bitmap.height / 2
        matrix.postScale(scaleXCurrent, scaleYCurrent, pivotX, pivotY)
        matrix.postRotate(rotateCurrent, pivotX, pivotY)

        canvasDraw.restore()
        // alphaCurrent is forwarded unchanged; this class does not apply it when drawing.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
