/*
 * Renders one frame of a spin transition for a photo. init builds a double-size tile of the photo
 * ringed by mirrored copies, plus a zoom-blurred copy of that tile, and reuses a canvas over a
 * bitmap the photo's size. onDrawBitmap clears that bitmap and draws the tile rotated into it:
 * over the first half of the frame range it turns from -90 to 0 degrees while the blur fades out,
 * then from 0 to 90 while the blur fades back in. init must run before onDrawBitmap, because every
 * lateinit field is assigned in createBitmap.
 */
package g3.version2.photos.transform.objectdata

import android.app.Activity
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
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class ObjectDataTransformSpin: BaseObjectTransformPhoto() {
    lateinit var mAct : Activity
    /**
     * Mirrored tiles are pulled 2 px toward the center so neighbors overlap by that much; the
     * photo drawn last covers the overlap.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f
    lateinit var mMatrixOrigin: Matrix
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mBmScaleOrigin : Bitmap
    lateinit var mBmScaleOriginBlur : Bitmap
    lateinit var mPaintOrigin : Paint
    lateinit var mPaintOriginBlur : Paint

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix(){
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    // Builds a double-size bitmap tiled with mirrored copies around the original,
    // so rotating it does not expose empty corners.
    private fun createBitmap(itemPhoto: ItemPhoto){
        mAct = itemPhoto.mainEditorActivity
        // With no bitmapDraw the method returns before any bitmap, canvas or paint field is set.
        val bmOriginal = itemPhoto.bitmapDraw ?: return

        // Output buffer at the photo's own size; every frame is drawn into it through mCanvasDraw.
        mBmAnim = Bitmap.createBitmap(bmOriginal.width , bmOriginal.height, Bitmap.Config.ARGB_8888)

        val matrixMirror0 = Matrix()
        matrixMirror0.preScale(-1f, 1f)
        val bmFlipW = Bitmap.createBitmap(bmOriginal, 0, 0, bmOriginal.width, bmOriginal.height, matrixMirror0, false)
        val matrixMirror1 = Matrix()
        matrixMirror1.preScale(1f, -1f)
        val bmFlipH = Bitmap.createBitmap(bmOriginal, 0, 0, bmOriginal.width, bmOriginal.height, matrixMirror1, false)
        val matrixMirror2 = Matrix()
        matrixMirror2.preScale(-1f, -1f)
        val bmFlipHW = Bitmap.createBitmap(bmOriginal, 0, 0, bmOriginal.width, bmOriginal.height, matrixMirror2, false)

        // For a 100x80 photo this canvas is 200x160, with the photo at (50,40). The left copies
        // start at -48 and the right ones at 148, so only half of each mirrored copy shows at the
        // border, and the rotated corners show mirrored content.
        val bmFinalScale = Bitmap.createBitmap(bmOriginal.width * 2, bmOriginal.height * 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmFinalScale)
        canvas.drawBitmap(bmFlipHW, (bmOriginal.width / -2f) + mDxMerge, (bmOriginal.height / -2f)+ mDyMerge, null)
        canvas.drawBitmap(bmFlipHW, (bmOriginal.width * 1.5f)- mDxMerge, (bmOriginal.height / -2f)+ mDyMerge, null)
        canvas.drawBitmap(bmFlipH, bmOriginal.width /2f, (bmOriginal.height / -2f)+ mDyMerge, null)
        canvas.drawBitmap(bmFlipHW, (bmOriginal.width / -2f)+ mDxMerge, (bmOriginal.height * 1.5f)- mDyMerge, null)
        canvas.drawBitmap(bmFlipHW, (bmOriginal.width * 1.5f)- mDxMerge, (bmOriginal.height * 1.5f)- mDyMerge, null)
        canvas.drawBitmap(bmFlipH, bmOriginal.width /2f, (bmOriginal.height * 1.5f)- mDyMerge, null)
        canvas.drawBitmap(bmFlipW, (bmOriginal.width / -2f)+ mDxMerge, bmOriginal.height /2f, null)
        canvas.drawBitmap(bmFlipW, (bmOriginal.width * 1.5f)- mDxMerge, bmOriginal.height /2f, null)
        val bmOrigin = bmOriginal
        // Drawn last so the unflipped photo sits over the mirrored copies where they overlap it.
        canvas.drawBitmap(bmOrigin, bmOriginal.width /2f, bmOriginal.height /2f, null)
        // The mutable copy is kept as the sharp layer, while bmFinalScale goes into GPUImage for
        // blurring.
        val bmCopy = bmFinalScale.copy(bmFinalScale.config, true)
        mBmScaleOrigin = bmCopy!!

        val ctx = itemPhoto.mainEditorActivity
        val gpuImage = GPUImage(ctx)
        val effect = GPUImageZoomBlurFilter()
        gpuImage.setImage(bmFinalScale)
        gpuImage.setFilter(effect)
        gpuImage.requestRender()
        // Blurred version of the same tile, same layout, drawn over the sharp one with varying
        // alpha.
        val bmp = gpuImage.bitmapWithFilterApplied
        mBmScaleOriginBlur = bmp


        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // The tile is twice the output size, so shifting it by half the output size puts the photo
        // region exactly over mBmAnim, e.g. photo pixels 50..150 land on 0..100.
        mMatrixOrigin.setTranslate(mBmAnim.width / -2f, mBmAnim.height / -2f)
        return mMatrixOrigin
    }

    fun clearCanvas():Canvas{
        // CLEAR wipes to transparent pixels; without it the previous frame would show through,
        // since mBmAnim is reused.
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
        rotateCurrent: Float, onDrawSuccess:(bmAnimInterface:Bitmap, alphaInterface: Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()

        mCanvasDraw.save()

        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // Example: totalFrame 30, frameStart 10 gives mFrameEnd1 25 and mFrameEnd2 40. Frame 25
        // still counts as the first part, so rotation is 0 and alpha 0; frame 40 gives 90 degrees
        // and alpha 255.
        val mFrameDuration1 = ((totalFrame / 100f) * 50).toInt()
        val mFrameDuration2 = totalFrame

        val mFrameEnd1 = frameStart + mFrameDuration1
        val mFrameEnd2 = frameStart + mFrameDuration2

        //region> ######## spin start ########
        val isDecodeFirstPart = (frameStart <= indexFrame && indexFrame <= mFrameEnd1)
        // Outside the range nothing is drawn, so the callback receives a cleared transparent
        // bitmap.
        if (frameStart <= indexFrame && indexFrame <= mFrameEnd2) {
            val alpha: Float
            val rotate: Float
            if (isDecodeFirstPart) {
                rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart, mFrameEnd1,
                    -90f, 0f,
                    EasingInterpolator(Ease.QUAD_OUT)
                )
                alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart, mFrameEnd1,
                    255f, 0f,
                    EasingInterpolator(Ease.LINEAR)
                )//255->0
            }
            else {
                rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    mFrameEnd1, mFrameEnd2,
                    0f, 90f,
                    EasingInterpolator(Ease.QUAD_IN)
                )
                alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    mFrameEnd1, mFrameEnd2,
                    0f, 255f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )//0->255
            }

            mCanvasDraw.save()
            // The pivot is the center of the passed bitmap, which lines up with the tile's center
            // only when it matches mBmAnim's size.
            mCanvasDraw.rotate(
                rotate,
                bitmap.width / 2f,
                bitmap.height / 2f
            )
            mCanvasDraw.drawBitmap(
                mBmScaleOrigin,
                mMatrixOrigin,
                mPaintOrigin
            )

            // At zero alpha the blurred layer is skipped rather than drawn invisibly.
            if (alpha > 0f) {
                mPaintOriginBlur.alpha = alpha.toInt()
                mCanvasDraw.drawBitmap(
                    mBmScaleOriginBlur,
                    mMatrixOrigin,
                    mPaintOriginBlur
                )
            }
            // Undoes the rotation; the outer save from before moveNone is matched by the restore
            // further down.
            mCanvasDraw.restore()
        }
        //endregion> ######## spin end ########

        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        // The caller's matrix is rebuilt: translate to the given point, then scale and rotate
        // around the photo's center at that point.
        val px = valPointCurrent.x + bitmap.width / 2f
        val py = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)
        matrix.postRotate(rotateCurrent, px, py)
        mCanvasDraw.restore()
        // The same mBmAnim instance is handed out each call and overwritten by the next, and
        // alphaCurrent passes through unchanged.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
