/*
 * Builds the per-frame transform for a photo that slides vertically across the canvas. getMatrix
 * fetches the photo's transform data by id and scales the input photo so it covers the canvas. The
 * photo is centred horizontally and bottom-aligned, then drawn into a new canvas-sized bitmap at a
 * vertical offset interpolated across the frames. That bitmap goes to onApplyBitmapChange, and the
 * returned matrix positions it at the point moveNone yields. When the photo's height already
 * matches the canvas, the matrix adds a 1.2x zoom with a downward pan. A null itemPhoto, an id
 * missing from the map or a null bitmapInput yields an identity matrix with no callbacks.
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
import kotlin.math.abs

object TransformComboMoveUpCenter : BaseTransform() {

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

        // The cast throws unless the stored value is an ObjectDataTransformMoveZoomCenter; easing
        // is fixed to linear regardless of the ease argument.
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
                    // Choosing the larger ratio guarantees coverage: a 1000x3000 photo on a
                    // 1080x1920 canvas gives 1.08 over 0.64, so a 1080x3240 image.
                    val startImgScale = scaleX.coerceAtLeast(scaleY)

                    val scaledWidth = srcWidth * startImgScale
                    val scaledHeight = srcHeight * startImgScale

                    val left = (targetWidth - scaledWidth) / 2

                    // Bottom-aligns the scaled photo, so top is zero or negative; in the example
                    // it is 1920 - 3240 = -1320, and the slide moves the image downwards from
                    // -1320 until its top edge reaches 0.
                    val top = targetHeight - scaledHeight

                    // Slide vertically from the bottom-aligned position to y = 0
                    var moveVertical = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameEnd,
                        top,
                        0f,
                        interpolator
                    )

                    val rectDst =
                        RectF(left, moveVertical, left + scaledWidth, moveVertical + scaledHeight)
                    // A new canvas-sized bitmap is created per call and passed to
                    // onApplyBitmapChange; parts of the photo beyond its bounds are cut off.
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

                    // Both ratios compare newCanvas with the bitmap backing it, so scale is 1
                    // before the branch below.
                    var scale = minOf(
                        (newCanvas.width.toFloat() / bitmapConvert.width.toFloat()),
                        (newCanvas.height.toFloat() / bitmapConvert.height.toFloat())
                    )

                    // Photo already fills the height: zoom in and pan instead
                    if (abs(top) <= 1f) {
                        // Runs when top is within one pixel of zero, so the slide above is
                        // negligible; for a 1920-high canvas the pan limit is (2304 - 1920) / 3 =
                        // 128.
                        scale *= 1.2f
                        val limitToCenter = (canvas.height * scale - canvas.height) / 3f
                        // abs keeps the offset non-negative, so the pan always moves the image
                        // downwards.
                        moveVertical = abs(
                            BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                frameStart,
                                frameEnd,
                                0f,
                                limitToCenter,
                                interpolator
                            )
                        )
                        // Applied before the scale about the pivot, so the visible shift is the
                        // offset times 1.2, at most 153.6 pixels in the example.
                        matrix.postTranslate(0f, moveVertical)
                    }

                    // The pivot is the bitmap's centre after translation, so the zoom grows
                    // outwards from the middle of the image.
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
