/*
 * Builds the per-frame transform for a photo that zooms in while turning about its centre.
 * getMatrix ignores frames outside the animation range. Within the range, it interpolates a zoom
 * from 1 to 1.5 and a rotation from 0 to 15 degrees. The input photo is scaled to cover the
 * canvas, centred, and drawn into a new canvas-sized bitmap passed to onApplyBitmapChange. The
 * returned matrix translates that bitmap to moveNone's point, then scales and rotates it about its
 * centre. A null itemPhoto, an id not in the map, a null bitmapInput or an out-of-range frame
 * returns the identity matrix with no callbacks.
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

object TransformComboZoomInOutCenter : BaseTransform() {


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

        // The stored value must be an ObjectDataTransformMoveZoomCenter; any other type makes the
        // cast throw.
        if (itemPhoto != null && hashMapObjectPhotosData.containsKey(idPhoto)) {
            (hashMapObjectPhotosData[idPhoto] as ObjectDataTransformMoveZoomCenter).run {
                val interpolator = EasingInterpolator(Ease.LINEAR)
                itemPhoto.bitmapInput?.let {

                    // Both ends are inclusive: with frameStart 10 and totalFrame 20, frames 10
                    // through 30 animate and any other frame leaves the let, returning the
                    // identity matrix.
                    if(indexFrame !in frameStart..frameEnd) return@let
                    // Interpolated linearly regardless of the ease argument; the zoom is relative
                    // to the cover-scaled bitmap, so 1 means exactly canvas-filling.
                    val scaleZoom = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameEnd,
                        1f,
                        1.5f,
                        interpolator
                    )

                    // Degrees, growing alongside the zoom over the same frames.
                    val rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameEnd,
                        0f,
                        15f,
                        interpolator
                    )


                    val srcWidth = it.width
                    val srcHeight = it.height
                    val targetWidth = canvas.width
                    val targetHeight = canvas.height

                    // Scale the photo so it covers the whole canvas, centered
                    val startImgScaleX = targetWidth.toFloat() / srcWidth.toFloat()
                    val startImgScaleY = targetHeight.toFloat() / srcHeight.toFloat()
                    // The larger ratio leaves no empty canvas area: a 1000x3000 photo on 1080x1920
                    // scales by 1.08 to 1080x3240.
                    val startImgScale = startImgScaleX.coerceAtLeast(startImgScaleY)

                    val scaledWidth = srcWidth * startImgScale
                    val scaledHeight = srcHeight * startImgScale

                    val left = (targetWidth.toFloat() - scaledWidth) / 2

                    // Centres vertically, so that example sits at top = (1920 - 3240) / 2 = -660
                    // and loses 660 pixels at each end.
                    val top = (targetHeight.toFloat() - scaledHeight) / 2

                    val rectDst =
                        RectF(left, top, left + scaledWidth, top + scaledHeight)
                    // A new canvas-sized bitmap per call, passed to onApplyBitmapChange.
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

                    // Scaling first and rotating second, both about the same pivot, keeps the
                    // bitmap's centre fixed while it grows and turns.
                    matrix.postScale(
                        scaleZoom,
                        scaleZoom,
                        xCenterRotate,
                        yCenterRotate
                    )

                    // Positive degrees turn clockwise on Android's y-down canvas.
                    matrix.postRotate(rotate, xCenterRotate, yCenterRotate)


                }

            }

        }

        return matrix

    }

}
