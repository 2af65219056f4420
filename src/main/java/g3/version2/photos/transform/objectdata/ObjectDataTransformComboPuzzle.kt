/*
 * Plays a puzzle-style photo transition. The photo is padded with mirrored copies on each side and
 * spun in from -90 degrees over the first half of the frame range. It is then cut into a 4 by 7
 * grid whose cells slide one cell width or height in four directions over the second half. init
 * must run first with a photo bitmap, because it fills the lateinit bitmaps, canvas, paint and
 * cell sizes that onDrawBitmap reads. Each onDrawBitmap call clears and redraws the one shared
 * mBmAnim, fills the caller's matrix with position, scale and rotation, and passes mBmAnim to the
 * callback.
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

class ObjectDataTransformComboPuzzle : BaseObjectTransformPhoto() {

    /**
     * Overlap in pixels: createBitmap pulls each mirrored copy this far back over the photo's
     * edge, so copy and photo share a thin strip at every seam.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    lateinit var mMatrixOrigin: Matrix
    /**
     * These are assigned only in createBitmap, after its null check on bitmapDraw; if that check
     * returns early, onDrawBitmap reads them before they are set and throws.
     */
    lateinit var mCanvasDraw: Canvas
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mPaintOrigin: Paint

    /**
     * Size of one grid cell in mBmAnim pixels; for example, a 400x700 photo gives cells of 100 by
     * 100.
     */
    var mWidthItem = 0f
    var mHeightItem = 0f
    /**
     * The cell groups in onDrawBitmap hard-code columns 0..3 and rows 0..6, so changing either
     * count means rewriting those conditions.
     */
    val mMaxRow = 7f
    val mMaxColumn = 4f

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * Builds the padded source on a canvas twice the photo's size: the photo sits in the middle,
     * vertical mirrors go above and below, horizontal mirrors go left and right, and the corners
     * stay transparent. For a 100x200 photo, the photo sits at (50,100) and the upper mirror spans
     * y -98 to 102, overlapping the photo's top edge by mDyMerge.
     */
    private fun createBitmap(itemPhoto: ItemPhoto) {
        val photo = itemPhoto.bitmapDraw
        photo ?: return
        // Bitmap mới từ bitmap có sẵn
        mBmAnim = Bitmap.createBitmap(photo.width, photo.height, Bitmap.Config.ARGB_8888)
        val matrixFlipH = Matrix()
        matrixFlipH.preScale(-1f, 1f)
        val bmFlipH = Bitmap.createBitmap(photo, 0, 0, photo.width, photo.height, matrixFlipH, false)

        val matrixFlipV = Matrix()
        matrixFlipV.preScale(1f, -1f)
        val bmFlipV = Bitmap.createBitmap(photo, 0, 0, photo.width, photo.height, matrixFlipV, false)

        val bitmapScale = Bitmap.createBitmap(photo.width * 2, photo.height * 2, Bitmap.Config.ARGB_8888)
        val canvasScale = Canvas(bitmapScale)
        canvasScale.drawBitmap(bmFlipV, photo.width / 2f, -photo.height / 2f + mDyMerge, null)
        canvasScale.drawBitmap(bmFlipV, photo.width / 2f, photo.height * 1.5f - mDyMerge, null)
        canvasScale.drawBitmap(bmFlipH, -photo.width / 2f + mDxMerge, photo.height / 2f, null)
        canvasScale.drawBitmap(bmFlipH, photo.width * 1.5f - mDxMerge, photo.height / 2f, null)
        canvasScale.drawBitmap(photo, photo.width / 2f, photo.height / 2f, null)
        mBmScaleOrigin = bitmapScale.copy(bitmapScale.config, true)

        // Canvas để vẽ animation
        mCanvasDraw = Canvas(mBmAnim)
        mWidthItem = mBmAnim.width / mMaxColumn
        mHeightItem = mBmAnim.height / mMaxRow

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
    }

    /**
     * The translate is minus half of mBmAnim's size. The padded bitmap is twice that size, so the
     * photo inside it lands exactly on mBmAnim's bounds and the mirrored padding falls outside
     * until a cell is shifted.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(-mBmAnim.width / 2f, -mBmAnim.height / 2f)
        return mMatrixOrigin
    }

    /**
     * CLEAR mode sets pixels to transparent instead of blending, so nothing from the previous
     * frame survives.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun onDrawBitmap(
        totalFrame: Int, frameStart: Int, indexFrame: Int,
        bitmap: Bitmap, valPointCurrent: PointF,
        matrix: Matrix, alphaCurrent: Int,
        scaleXCurrent: Float, scaleYCurrent: Float,
        rotateCurrent: Float,
        onDrawSuccess: ((bitmap: Bitmap, alpha: Int) -> Unit)
    ) {
        // Each frame starts from a cleared mBmAnim and the base translate; a frame outside
        // frameStart..frameEnd leaves mBmAnim empty.
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()

        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // frame tách mảnh
        val frameTachMang = frameStart + (totalFrame / 100f * 50).toInt()
        val frameEnd = frameStart + totalFrame

        if (indexFrame in frameStart..frameEnd) {
            if (indexFrame in frameStart..frameTachMang) {
                mCanvasDraw.save()
                // The angle goes from -90 at frameStart to 0 at the split frame with cubic
                // ease-out, so the spin slows as it settles.
                val rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart, frameTachMang,
                    -90f, 0f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
                // The pivot comes from the size of the bitmap argument, not from mBmAnim.
                mCanvasDraw.rotate(rotate, bitmap.width / 2f, bitmap.height / 2f)
                mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
                mCanvasDraw.restore()
            } else {
                // Four offsets of one cell each, linear from 0 at the split frame to a full cell
                // at frameEnd. Going by their end values, they move content left (-width), right
                // (+width), up (-height) and down (+height).
                val getValTranslateMinusRowsX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameTachMang, frameEnd,
                    0f, -1f * mWidthItem,
                    EasingInterpolator(Ease.LINEAR)
                )
                val getValTranslateMinusColumnsX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameTachMang, frameEnd,
                    0f, 1f * mWidthItem,
                    EasingInterpolator(Ease.LINEAR)
                )
                val getValTranslateMinusRowsY = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameTachMang, frameEnd,
                    0f, -1f * mHeightItem,
                    EasingInterpolator(Ease.LINEAR)
                )
                val getValTranslateMinusColumnsY = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameTachMang, frameEnd,
                    0f, 1f * mHeightItem,
                    EasingInterpolator(Ease.LINEAR)
                )
                for (column in 0 until mMaxColumn.toInt()) {
                    for (row in 0 until mMaxRow.toInt()) {
                        // The matrix is reset for every cell so one cell's offset does not add to
                        // the next.
                        resetMatrixOrigin()
                        // Each row has exactly one cell in each of the four groups, on shifting
                        // diagonals. For example, row 0 is column 0 left, 1 down, 2 right, 3 up;
                        // row 1 is column 3 left, 2 down, 1 right, 0 up.
                        if (
                            (column == 0 && row == 0) ||
                            (column == 3 && row == 1) ||
                            (column == 2 && row == 2) ||
                            (column == 1 && row == 3) ||
                            (column == 0 && row == 4) ||
                            (column == 3 && row == 5) ||
                            (column == 2 && row == 6)
                        ) {
                            mMatrixOrigin.postTranslate(
                                getValTranslateMinusRowsX,
                                0f
                            )
                        } else if (
                            (column == 1 && row == 0) ||
                            (column == 2 && row == 1) ||
                            (column == 3 && row == 2) ||
                            (column == 0 && row == 3) ||
                            (column == 1 && row == 4) ||
                            (column == 2 && row == 5) ||
                            (column == 3 && row == 6)
                        ) {
                            mMatrixOrigin.postTranslate(
                                0f,
                                getValTranslateMinusColumnsY
                            )
                        } else if (
                            (column == 2 && row == 0) ||
                            (column == 1 && row == 1) ||
                            (column == 0 && row == 2) ||
                            (column == 3 && row == 3) ||
                            (column == 2 && row == 4) ||
                            (column == 1 && row == 5) ||
                            (column == 0 && row == 6)
                        ) {
                            mMatrixOrigin.postTranslate(
                                getValTranslateMinusColumnsX,
                                0f
                            )
                        } else {
                            mMatrixOrigin.postTranslate(
                                0f,
                                getValTranslateMinusRowsY
                            )
                        }

                        mCanvasDraw.save()
                        // The clip keeps each cell's window fixed while the image inside it moves,
                        // so at frameEnd a left-moving cell in column 3 shows the mirrored right
                        // margin.
                        mCanvasDraw.clipRect(
                            column * mWidthItem, row * mHeightItem,
                            (column + 1) * mWidthItem, (row + 1) * mHeightItem
                        )
                        mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
                        mCanvasDraw.restore()
                    }
                }
            }
        }

        // The caller's matrix places the result: it translates to valPointCurrent, then scales and
        // rotates about the bitmap argument's centre at that position.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val px = bitmap.width / 2f + valPointCurrent.x
        val py = bitmap.height / 2f + valPointCurrent.y
        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)
        matrix.postRotate(rotateCurrent, px, py)

        // Closes the save made before drawing; the inner save/restore pairs handle the rotation
        // and each cell's clip.
        mCanvasDraw.restore()
        // The callback gets the same mBmAnim object on every call, and the next call clears it, so
        // its image holds only until then.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

}
