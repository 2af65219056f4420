/*
 * Builds the per-frame transform for a photo that zooms in about its centre. getMatrix looks up
 * the photo's data by id and derives a base scale from the bitmap parameter. It interpolates that
 * scale up to 1.5 times its value over the frame range. The input photo is scaled to cover the
 * canvas, centred, and drawn into a new canvas-sized bitmap that is passed to onApplyBitmapChange.
 * The returned matrix translates that bitmap to moveNone's point and scales it about its centre.
 * If itemPhoto is null, its id is not in the map, or bitmapInput is null, the identity matrix is
 * returned and no callback runs.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformMoveZoomCenter
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import kotlin.math.min

object TransformComboZoomInCenter : BaseTransform() {

    fun getMatrix(
        hashMapObjectPhotosData: HashMap<String, BaseObjectTransformPhoto>,
        typeTransformCombo: TypeTransformCombo,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        ease: Ease? = null,
        itemPhoto: ItemPhoto? = null,
        onAlpha: ((Int) -> Unit)? = null,
        onApplyBitmapChange: ((newBitmap: Bitmap) -> Unit)? = null
    ): Matrix {
        val matrix = Matrix()

        val idPhoto = itemPhoto?.itemPhotoData?.idItemPhoto
        val frameEnd = frameStart + totalFrame

        // The cast requires the stored value to be an ObjectDataTransformMoveZoomCenter or it
        // throws.
        if (itemPhoto != null && hashMapObjectPhotosData.containsKey(idPhoto)) {
            (hashMapObjectPhotosData[idPhoto] as ObjectDataTransformMoveZoomCenter).run {
                // This uses the bitmap parameter, not bitmapInput; the smaller ratio is the scale
                // that fits it wholly inside the canvas. A 540x960 bitmap on a 1080x1920 canvas
                // gives 2, so the zoom runs from 2 to 3, while a canvas-sized bitmap gives 1 to
                // 1.5.
                val scale = min(
                    (canvas.width.toFloat() / bitmap.width.toFloat()),
                    (canvas.height.toFloat() / bitmap.height.toFloat())
                )
                val interpolator = EasingInterpolator(Ease.LINEAR)
                itemPhoto.bitmapInput?.let {

                    // The interpolator is always linear here, whatever ease is supplied.
                    val scaleFrame = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameEnd,
                        scale,
                        scale * 1.5f,
                        interpolator
                    )

                    val srcWidth = it.width
                    val srcHeight = it.height
                    val targetWidth = canvas.width
                    val targetHeight = canvas.height

                    // Scale the photo so it covers the whole canvas, centered
                    val startImgScaleX = targetWidth.toFloat() / srcWidth.toFloat()
                    val startImgScaleY = targetHeight.toFloat() / srcHeight.toFloat()
                    // The larger ratio makes the photo cover the canvas; a 2000x1000 photo on
                    // 1080x1920 becomes 3840x1920.
                    val startImgScale = startImgScaleX.coerceAtLeast(startImgScaleY)

                    val scaledWidth = srcWidth * startImgScale
                    val scaledHeight = srcHeight * startImgScale

                    // Centring splits the overflow evenly, so that example sits at left = (1080 -
                    // 3840) / 2 = -1380 with equal crops on both sides.
                    val left = (targetWidth.toFloat() - scaledWidth) / 2

                    val top = (targetHeight.toFloat() - scaledHeight) / 2

                    val rectDst =
                        RectF(left, top, left + scaledWidth, top + scaledHeight)
                    // Allocated anew on every call and handed to onApplyBitmapChange; the drawing
                    // is clipped to canvas size.
                    val bitmapConvert = Bitmap.createBitmap(canvas.width, canvas.height, it.config)
                    val newCanvas = Canvas(bitmapConvert)
                    newCanvas.drawBitmap(
                        it,
                        null,
                        rectDst,
                        paint
                    )

                    val centerPoint = moveNone(bitmapConvert, newCanvas)

                    onApplyBitmapChange?.invoke(bitmapConvert)
                    onAlpha?.invoke(255)

                    matrix.setTranslate(centerPoint.x, centerPoint.y)

                    val xCenterRotate = centerPoint.x + bitmapConvert.width / 2f
                    val yCenterRotate = centerPoint.y + bitmapConvert.height / 2f

                    // Scaling about the bitmap's centre makes the zoom grow from the middle
                    // instead of the top-left corner.
                    matrix.postScale(
                        scaleFrame,
                        scaleFrame,
                        xCenterRotate,
                        yCenterRotate
                    )

                    matrix.postRotate(0f, xCenterRotate, yCenterRotate)


                }

            }

        }

        return matrix

    }
}
