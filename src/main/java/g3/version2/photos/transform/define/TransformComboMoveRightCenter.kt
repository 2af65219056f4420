/*
 * Builds the per-frame transform for a photo that slides sideways across the canvas. getMatrix
 * looks up the photo's stored transform data by id and scales the input photo to cover the canvas.
 * It draws the photo into a new canvas-sized bitmap at a horizontal offset interpolated over the
 * frame range, then hands that bitmap to onApplyBitmapChange. The returned matrix places the
 * bitmap at the point moveNone gives. When the photo already spans the canvas width, the matrix
 * also adds a 1.2x zoom with a pan. If itemPhoto is null, its id is not in the map, or it has no
 * input bitmap, an identity matrix comes back and neither callback runs.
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

object TransformComboMoveRightCenter : BaseTransform() {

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

        // The stored object for this id must be an ObjectDataTransformMoveZoomCenter, or the cast
        // throws; frames are interpolated linearly whatever ease is passed.
        if (itemPhoto != null && hashMapObjectPhotosData.containsKey(idPhoto)) {
            (hashMapObjectPhotosData[idPhoto] as ObjectDataTransformMoveZoomCenter).run {
                val interpolator = EasingInterpolator(Ease.LINEAR)
                itemPhoto.bitmapInput?.let {

                    val srcWidth = it.width
                    val srcHeight = it.height
                    val targetWidth = canvas.width
                    val targetHeight = canvas.height

                    // Scale the photo so it covers the whole canvas
                    val scaleX = targetWidth.toFloat() / srcWidth.toFloat()
                    val scaleY = targetHeight.toFloat() / srcHeight.toFloat()
                    // The larger ratio makes both scaled sides at least the canvas size: a
                    // 2000x1000 photo on a 1080x1920 canvas gives ratios 0.54 and 1.92, so 1.92
                    // and a 3840x1920 image.
                    val startImgScale = scaleX.coerceAtLeast(scaleY)

                    val scaledWidth = srcWidth * startImgScale
                    val scaledHeight = srcHeight * startImgScale

                    // Right-aligns the scaled photo, so left is zero or negative; in the example
                    // it is 1080 - 3840 = -2760, and the slide below moves the image rightwards
                    // from -2760 until its left edge reaches 0.
                    val left = targetWidth - scaledWidth

                    val top = (targetHeight - scaledHeight) / 2

                    // Slide horizontally from the right-aligned position to x = 0
                    var moveHorizontal = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameEnd,
                        left,
                        0f,
                        interpolator
                    )

                    val rectDst =
                        RectF(moveHorizontal, top, moveHorizontal + scaledWidth, top + scaledHeight)
                    // A fresh canvas-sized bitmap is allocated on every call and given to
                    // onApplyBitmapChange; whatever of rectDst falls outside it is cropped.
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

                    // newCanvas is backed by bitmapConvert, so both ratios compare equal sizes and
                    // scale starts at 1.
                    var scale = minOf(
                        (newCanvas.width.toFloat() / bitmapConvert.width.toFloat()),
                        (newCanvas.height.toFloat() / bitmapConvert.height.toFloat())
                    )

                    // Photo already fills the width: zoom in and pan instead
                    if (left >= -1f) {
                        // Reached when left is within one pixel of zero, meaning the width ratio
                        // set the cover scale and the slide above barely moves; for a 1080-wide
                        // canvas the pan limit is (1296 - 1080) / 3 = 72.
                        scale *= 1.2f
                        val limitToCenter = (canvas.width * scale - canvas.width) / 3f
                        moveHorizontal = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            frameStart,
                            frameEnd,
                            0f,
                            limitToCenter,
                            interpolator
                        )
                        // The shift is added before the scale about the pivot, so on screen it is
                        // multiplied by the scale: up to 72 * 1.2 = 86.4 pixels leftwards.
                        matrix.postTranslate(-moveHorizontal, 0f)
                    }

                    // Scaling about the bitmap's centre keeps the zoom centred on the translated
                    // bitmap rather than on the origin.
                    matrix.postScale(
                        scale,
                        scale,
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
