/*
 * Builds a photo animation where the picture bounces with scale and tilt in front of a mirrored
 * backdrop. init makes a flipped-tile copy of the photo once, twice as wide and tall, with the
 * photo at its center. Each onDrawBitmap call clears a photo-sized frame bitmap and draws the
 * tiled copy into it through a centering matrix plus a scale and rotation picked for the current
 * frame. The frame bitmap and its canvas are shared by every call, and init must run before any
 * draw.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.PorterDuff
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

/**
 * Tạo Matrix để vẽ hình ảnh
 */
class ObjectDataTransformBounce1 : BaseObjectTransformPhoto() {
    /**
     * Reset in initMatrix and set again on every frame by resetMatrixOrigin, so its contents are
     * valid only inside one draw.
     */
    lateinit var mMatrixOrigin: Matrix
    /**
     * Output frame, the same size as the source photo. The same instance is handed to
     * onDrawSuccess every call and is overwritten by the next call.
     */
    lateinit var mBmAnim: Bitmap
    /**
     * Immutable copy of the tiled canvas, 2w by 2h for a w by h photo.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    /**
     * Canvas bound to mBmAnim, so clearCanvas and each frame draw write straight into the bitmap
     * passed to the callback.
     */
    lateinit var mCanvasDraw: Canvas

    /**
     *  Độ chồng lấn khi vẽ các ảnh lật
     */
    val mDxMerge = 2.0f
    /**
     * Pixels by which each mirrored tile is pushed inward over its neighbour so no gap shows at
     * the seams.
     */
    val mDyMerge = 2.0f

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no source bitmap this returns before any lateinit bitmap or canvas is assigned, so
        // onDrawBitmap cannot run after such an init.
        val bmOriginWrap = itemPhoto.bitmapDraw ?: return

        val bmWidthAddWrap = bmOriginWrap.width.toFloat()
        val bmHeightAddWarp = bmOriginWrap.height.toFloat()

        mBmAnim = Bitmap.createBitmap(
            bmWidthAddWrap.toInt(),
            bmHeightAddWarp.toInt(),
            Bitmap.Config.ARGB_8888
        )

        /**
         * Create data
         */
        val list = mutableListOf<Bitmap>()

        // Lật ngang
        var matrix = Matrix()
        matrix.preScale(-1.0f, 1.0f)
        list.add(Bitmap.createBitmap(bmOriginWrap, 0, 0, bmOriginWrap.width, bmOriginWrap.height, matrix, false))

        // Lật dọc
        matrix = Matrix()
        matrix.preScale(1.0f, -1.0f)
        list.add(Bitmap.createBitmap(bmOriginWrap, 0, 0, bmOriginWrap.width, bmOriginWrap.height, matrix, false))

        // Lật ngang dọc
        matrix = Matrix()
        matrix.preScale(-1.0f, -1.0f)
        list.add(Bitmap.createBitmap(bmOriginWrap, 0, 0, bmOriginWrap.width, bmOriginWrap.height, matrix, false))

        // Half the photo size on each side makes room for one half-tile of mirror around the
        // photo. For example, a 400x300 photo gives an 800x600 canvas with the photo at (200,150).
        val dxDraw = bmOriginWrap.width / 2.0f
        val dyDraw = bmOriginWrap.height / 2.0f
        val deltaDraw = Pair(dxDraw, dyDraw)
        val bitmapDrawScaleOrigin =
            Bitmap.createBitmap(
                (bmWidthAddWrap + deltaDraw.first * 2).toInt(),
                (bmHeightAddWarp + deltaDraw.second * 2).toInt(),
                Bitmap.Config.ARGB_8888
            )

        val canvas = Canvas(bitmapDrawScaleOrigin)
        val dx = (bitmapDrawScaleOrigin.width - bmOriginWrap.width) / 2.0f
        val dy = (bitmapDrawScaleOrigin.height - bmOriginWrap.height) / 2.0f

        // Each tile is mirrored toward the photo so the edges match. For 400 wide, the left tile
        // starts at x = -400 + 200 + 2 = -198 and so covers 0..202, overlapping the photo by 2 px.
        canvas.drawBitmap(list[0], (-list[0].width + deltaDraw.first) + mDxMerge, dy, null)    // left
        canvas.drawBitmap(list[0], (bmOriginWrap.width + dx) - mDxMerge, dy, null)    // right
        canvas.drawBitmap(list[1], dx, (-list[1].height + deltaDraw.second) + mDyMerge, null) // top
        canvas.drawBitmap(list[1], dx, (bmOriginWrap.height + dy) - mDxMerge, null) // bottom
        canvas.drawBitmap(list[2], (-list[0].width + deltaDraw.first) + mDxMerge, (-list[1].height + deltaDraw.second) + mDyMerge, null) // top left
        canvas.drawBitmap(list[2], (-list[0].width + deltaDraw.first) + mDxMerge, (bmOriginWrap.height + dy) - mDxMerge, null) // bottom left
        canvas.drawBitmap(list[2], (bmOriginWrap.width + dx) - mDxMerge, (-list[1].height + deltaDraw.second) + mDyMerge, null) // top right
        canvas.drawBitmap(list[2], (bmOriginWrap.width + dx) - mDxMerge, (bmOriginWrap.height + dy) - mDxMerge, null) // bottom right

        // The photo is drawn last so it covers the 2 px overlaps of the tiles around it.
        canvas.drawBitmap(bmOriginWrap, dx, dy, null)

        mBmScaleOrigin = bitmapDrawScaleOrigin.copy(bitmapDrawScaleOrigin.config, false)

        mCanvasDraw = Canvas(mBmAnim)
    }

    /**
     * Shifts by half the frame size, which is also the offset of the photo inside mBmScaleOrigin.
     * Drawing the 2w by 2h image through this matrix lines its centered photo up with the frame,
     * leaving the mirrors just outside.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(
            -mBmAnim.width / 2.0f,
            -mBmAnim.height / 2.0f
        )
        return mMatrixOrigin
    }

    /**
     * CLEAR mode wipes every pixel to transparent, so frames outside the effect range end up
     * empty.
     */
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
        onDrawSuccess: (bitmapDraw: Bitmap, alpha: Int) -> Unit
    ) {
        val matrixOrigin = resetMatrixOrigin()
        val canvas = clearCanvas()

        // Paired with the restore near the end; the inner save/restoreToCount keeps the per-frame
        // scale and rotation from leaking.
        canvas.save()
        val point = TransformCombo.moveNone(mBmAnim, canvas)
        pointCurrent = point

        /**
         * Vẽ animation
         */
        val f = totalFrame / 100f
        // Splits the run at 25% and 60% of totalFrame, truncated to whole frames. For totalFrame
        // 100 from 0, f1 is 25, f2 is 60 and the end is 100; for totalFrame 30, f1 is start+7 and
        // f2 is f1+10.
        val f1 = frameStart + (25 * f).toInt()
        val f2 = f1 + (f * 35).toInt()
        val drawEndEffect = frameStart + totalFrame
        if (frameStart <= indexFrame && indexFrame <= drawEndEffect) {
            var scaleDraw = 0f
            var rotateDraw = 0F
            var yCenterDraw = 0F

            // Boundary frames f1 and f2 fall into the earlier branch. Phase one asks for scale
            // between 1.3 and 1, tilt between 10 and 0, and a scale pivot between a quarter and
            // half of the height.
            if (frameStart <= indexFrame && indexFrame <= f1) {
                /**
                 * Giai đoạn 1
                 */
                scaleDraw = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, f1,
                    1.3f,
                    1f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
                rotateDraw = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, f1,
                    10f,
                    0f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
                yCenterDraw = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, f1,
                    bitmap.height / 4.0f,
                    bitmap.height / 2.0f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )

            } else if (f1 <= indexFrame && indexFrame <= f2) {
                /**
                 * Giai đoạn 2
                 */
                scaleDraw = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, f1, f2,
                    1f,
                    1.3f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
                rotateDraw = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, f1, f2,
                    0f,
                    -10f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
                // From phase two on the pivot stays at the vertical center, while scale goes
                // between 1 and 1.3 and tilt between 0 and -10. Phase three then brings scale
                // between 1.3 and 0.7 and tilt back to 0.
                yCenterDraw = bitmap.height / 2.0f

            } else {
                /**
                 * Giai đoạn 3
                 */
                scaleDraw = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, f2, drawEndEffect,
                    1.3f,
                    0.7f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
                rotateDraw = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, f2, drawEndEffect,
                    -10f,
                    0f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
                yCenterDraw = bitmap.height / 2.0f
            }

            val saveEffect = canvas.save()

            // Pivots are taken from the bitmap argument, not mBmAnim, so they match the frame
            // center only when both are the same size.
            val pivotX = bitmap.width / 2.0f
            canvas.scale(
                scaleDraw,
                scaleDraw,
                pivotX,
                yCenterDraw
            )

            // Rotation is applied after scaling in canvas order, so it acts on the scaled drawing
            // about the bitmap's center.
            canvas.rotate(rotateDraw, bitmap.width / 2f, bitmap.height / 2f)

            canvas.drawBitmap(mBmScaleOrigin, matrixOrigin, null)

            canvas.restoreToCount(saveEffect)
        }

        // Move toPointCurrent
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)

        // Set zoom từ center
        val pivotX = valPointCurrent.x + bitmap.width / 2.0f
        val pivotY = valPointCurrent.y + bitmap.height / 2.0f
        // The caller's matrix is filled with a move to valPointCurrent, then scale and rotation
        // about the bitmap's center at that spot. It is not used on the canvas here.
        matrix.postScale(scaleXCurrent, scaleYCurrent, pivotX, pivotY)

        // Set rotate
        matrix.postRotate(
            rotateCurrent,
            pivotX,
            pivotY
        )

        canvas.restore()

        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
