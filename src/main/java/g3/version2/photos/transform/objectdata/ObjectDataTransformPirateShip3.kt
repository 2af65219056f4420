/*
 * Animates a photo that rotates in and out over a mosaic of its own mirrored copies, with a
 * blurred copy fading over it. On init, createBitmap tiles flipped copies of the photo into a
 * mosaic four photos wide and two high, makes a blurred copy of that mosaic, and binds a canvas to
 * a photo-sized output bitmap. Each frame, onDrawBitmap clears that output, rotates the canvas by
 * a frame-dependent angle, draws the sharp mosaic and then the blurred one at a frame-dependent
 * alpha, and passes the output to a callback. init must run before onDrawBitmap, since it sets
 * every lateinit field.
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

class ObjectDataTransformPirateShip3 : BaseObjectTransformPhoto() {
    /**
     * Pixel overlap between neighbouring mosaic tiles: tiles are shifted by one or two multiples
     * of these toward the centre so that their seams overlap instead of leaving gaps.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    lateinit var mCanvasDraw: Canvas
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no bitmap nothing is created and the lateinit fields stay unset, so a later
        // onDrawBitmap throws UninitializedPropertyAccessException.
        val bmOrigin = itemPhoto.bitmapDraw ?: return

        val bmDraw = Bitmap.createBitmap(
            bmOrigin.width, bmOrigin.height,
            Bitmap.Config.ARGB_8888
        )
        mBmAnim = bmDraw

        // preScale(-1, 1) mirrors left to right whatever the variable is called; (1, -1) turns the
        // image upside down, and (-1, -1) does both.
        val matrixVer = Matrix()
        matrixVer.preScale(-1f, 1f)
        val bmFlipVertical = Bitmap.createBitmap(
            bmOrigin,
            0, 0, bmOrigin.width, bmOrigin.height, matrixVer, false
        )
        val matrixHor = Matrix()
        matrixHor.preScale(1f, -1f)
        val bmFlipHorizontal = Bitmap.createBitmap(
            bmOrigin,
            0, 0, bmOrigin.width, bmOrigin.height, matrixHor, false
        )
        val matrixHorVer = Matrix()
        matrixHorVer.preScale(-1f, -1f)
        val bmFlipHorizontalVertical = Bitmap.createBitmap(
            bmOrigin,
            0, 0, bmOrigin.width, bmOrigin.height, matrixHorVer, false
        )

        // Example with a 100 by 80 photo: the mosaic is 400 by 160, and its middle band from y 40
        // to 120 holds the full-height row.
        val bmScale = Bitmap.createBitmap(
            bmOrigin.width * 4, bmOrigin.height * 2,
            Bitmap.Config.ARGB_8888
        )

        val canvasScale = Canvas(bmScale)

        // row 1
        val offsetBottom = bmOrigin.height * 1.5f

        // Row 1 sits at y = -h/2 + 2, so only the lower half of each upside-down tile shows, in
        // the top quarter. With w = 100, columns start at x -46, 52, 150, 248 and 346, each 100
        // wide, overlap by 2 px, and are clipped to 0..400.
        canvasScale.drawBitmap(
            bmFlipHorizontal,
            -bmOrigin.width / 2f + mDxMerge * 2,
            bmOrigin.height / -2f + mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bmFlipHorizontalVertical,
            bmOrigin.width / 2f + mDxMerge,
            bmOrigin.height / -2f + mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bmFlipHorizontal,
            bmOrigin.width * 3f + bmOrigin.width / 2f - mDxMerge * 2,
            bmOrigin.height / -2f + mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bmFlipHorizontalVertical,
            bmOrigin.width * 2f + bmOrigin.width / 2f - mDxMerge,
            bmOrigin.height / -2f + mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bmFlipHorizontal,
            bmOrigin.width.toFloat() + bmOrigin.width / 2f,
            bmOrigin.height / -2f + mDyMerge,
            null
        )

        // row 2
        canvasScale.drawBitmap(
            bmFlipHorizontal,
            -bmOrigin.width / 2f + mDxMerge * 2,
            offsetBottom - mDyMerge,
            null
        )
        // offsetBottom - 2 = 1.5h - 2 places the upper half of each upside-down tile in the bottom
        // quarter, overlapping the middle row by 2 px.
        canvasScale.drawBitmap(
            bmFlipHorizontalVertical,
            bmOrigin.width / 2f + mDxMerge,
            offsetBottom - mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bmFlipHorizontal,
            bmOrigin.width * 3f + bmOrigin.width / 2f - mDxMerge * 2,
            offsetBottom - mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bmFlipHorizontalVertical,
            bmOrigin.width * 2f + bmOrigin.width / 2f - mDxMerge,
            offsetBottom - mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bmFlipHorizontal,
            bmOrigin.width.toFloat() + bmOrigin.width / 2f,
            offsetBottom - mDyMerge,
            null
        )

        // row 3
        canvasScale.drawBitmap(
            bmOrigin,
            -bmOrigin.width / 2f + mDxMerge * 2,
            bmOrigin.height / 2f,
            null
        )
        // The middle row alternates the photo and its left-right mirror, so every vertical seam
        // joins a tile to its own mirror image; the tile at x = 1.5w is the unmirrored photo.
        canvasScale.drawBitmap(
            bmFlipVertical,
            bmOrigin.width / 2f + mDxMerge,
            bmOrigin.height / 2f,
            null
        )
        canvasScale.drawBitmap(
            bmOrigin,
            bmOrigin.width * 3f + bmOrigin.width / 2f - 2 * mDxMerge,
            bmOrigin.height / 2f,
            null
        )
        canvasScale.drawBitmap(
            bmFlipVertical,
            bmOrigin.width * 2f + bmOrigin.width / 2f - mDxMerge,
            bmOrigin.height / 2f,
            null
        )
        canvasScale.drawBitmap(
            bmOrigin,
            bmOrigin.width.toFloat() + bmOrigin.width / 2f,
            bmOrigin.height / 2f,
            null
        )

        // Mutable copies are kept for drawing on each frame.
        mBmScaleOrigin = bmScale.copy(bmScale.config, true)

        // Blur radius 10; the blurred mosaic is drawn over the sharp one to fade the photo in and
        // out of blur.
        val bmScaleBlur = Toolkit.blur(bmScale, 10, null)
        mBmScaleOriginBlur = bmScaleBlur.copy(bmScaleBlur.config, true)

        // Bound once and reused for every frame, so each frame draws into the same mBmAnim.
        mCanvasDraw = Canvas(mBmAnim)

        // init paint origin
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        // init paint origin blur
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // The mosaic centre (2w, h) minus (1.5w, 0.5h) lands at (0.5w, 0.5h), the centre of
        // mBmAnim, so the unmirrored middle tile covers the output exactly and the mirrored tiles
        // fill the corners that rotation uncovers.
        mMatrixOrigin.setTranslate(mBmAnim.width * -1.5f, mBmAnim.height / -2f)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR wipes colour and alpha, so nothing from the previous frame remains; outside the
        // frame range the callback receives a fully transparent bitmap.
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

        // Paired with the restore just before the callback, so any transform applied to
        // mCanvasDraw during this frame, including by moveNone, is dropped.
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // frames per percent of duration
        val factor = totalFrame / 100f

        // Example: totalFrame 40, frameStart 0 gives factor 0.4, holding 10, appearing 20 (the
        // midpoint), departing 30 and totalDraw 40.
        val appearing: Int = frameStart + (factor * 50).toInt()
        val holding: Int = frameStart + (factor * 25).toInt()
        val departing: Int = frameStart + (factor * 75).toInt()
        val totalDraw: Int = frameStart + totalFrame

        // do animation photo
        if (frameStart <= indexFrame && indexFrame <= totalDraw) {
            val alpha: Float
            // At boundary frames two ranges match and the earlier branch wins, e.g. indexFrame ==
            // holding takes this first branch.
            if (frameStart <= indexFrame && indexFrame <= holding) {
                // The blur alpha is eased from 255 toward 0 over the first quarter, held at 0 for
                // the middle half, and eased back toward 255 over the last quarter.
                alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    holding,
                    255f,
                    0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else if (holding <= indexFrame && indexFrame <= departing) {
                alpha = 0f
            } else {
                alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    departing,
                    totalDraw,
                    0f,
                    255f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }
            val rotate: Float
            // The angle is eased from -75 toward 0 with CUBIC_OUT in the first half, then from 0
            // toward -75 with CUBIC_IN in the second half.
            if (frameStart <= indexFrame && indexFrame <= appearing) {
                rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, appearing, -75f, 0f, EasingInterpolator(Ease.CUBIC_OUT)
                )
            } else {
                rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, appearing, totalDraw, 0f, -75f, EasingInterpolator(Ease.CUBIC_IN)
                )
            }

            // toInt truncates the fraction, e.g. 127.9 becomes 127.
            mPaintOriginBlur.alpha = alpha.toInt()

            mCanvasDraw.save()
            // The pivot is taken from the passed bitmap's size, not from mBmAnim: bottom centre
            // while appearing, top centre afterwards.
            if (frameStart <= indexFrame && indexFrame <= appearing) {
                // anchor bottom center
                mCanvasDraw.rotate(rotate, bitmap.width / 2f, bitmap.height.toFloat())
            } else {
                // anchor top center
                mCanvasDraw.rotate(rotate, bitmap.width / 2f, 0f)
            }

            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // Skips the blurred draw when it would be fully transparent.
            if (alpha > 0f) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }

        // calculator matrix
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        // matrix belongs to the caller and is only written here: a translate to valPointCurrent,
        // then scale and rotate about the photo's centre at that offset; nothing drawn in this
        // method uses it.
        val px = valPointCurrent.x + bitmap.width / 2f
        val py = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)
        matrix.postRotate(rotateCurrent, px, py)

        mCanvasDraw.restore()
        // The same mBmAnim is passed on every frame, so the callback must use or copy it before
        // the next call clears it.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
