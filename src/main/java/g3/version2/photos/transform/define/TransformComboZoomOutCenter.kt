/*
 * Produces, for one frame, a matrix that shrinks a photo from 1.5 times its fit-to-canvas scale
 * down to that fit scale, centred on the canvas. getMatrix looks up the photo's transform data by
 * id and center-crops the photo's input bitmap into a new canvas-sized bitmap. It hands that
 * bitmap to onApplyBitmapChange and 255 to onAlpha, then returns a translate, scale and zero
 * rotation about the bitmap's centre. With no photo, no data entry or no input bitmap, an identity
 * matrix comes back and neither callback runs.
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

object TransformComboZoomOutCenter : BaseTransform() {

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
        onApplyBitmapChange: ((Bitmap) -> Unit)? = null
    ): Matrix {
        val matrix = Matrix()
        val canvasWidth = canvas.width.toFloat()
        val canvasHeight = canvas.height.toFloat()
        val idItemPhoto = itemPhoto?.itemPhotoData?.idItemPhoto
        itemPhoto?.let {
            if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
                // The entry must be an ObjectDataTransformMoveZoomCenter, or this cast throws
                // ClassCastException, which nothing here catches; only its paint is used below.
                val objectPhotosData =
                    hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformMoveZoomCenter


                val scaleCenterXCanvas = canvasWidth / bitmap.width
                val scaleCenterYCanvas = canvasHeight / bitmap.height

                // Fit scale comes from the bitmap parameter, not the input bitmap: a 1080x1080
                // bitmap on a 1080x1920 canvas gives min(1, 1.78) = 1, so the zoom runs from 1.5
                // to 1.
                val scaleMinCenterXCanvas = min(scaleCenterXCanvas, scaleCenterYCanvas)
                val scaleMaxCenterXCanvas = scaleMinCenterXCanvas * 1.5f
                val valueMaxFrame = frameStart + totalFrame
                val easeInLinear = EasingInterpolator(Ease.LINEAR)
                itemPhoto.bitmapInput?.let {
                    // The 1.5x value is passed as the start and the fit value as the end of the
                    // range frameStart..frameStart + totalFrame, with a linear ease; no frame
                    // check guards this call.
                    val scaleTmp = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameStart, valueMaxFrame,
                        scaleMaxCenterXCanvas, scaleMinCenterXCanvas, easeInLinear
                    )


                    //size ảnh gốc
                    val originalWidth = it.width.toFloat()
                    val originalHeight = it.height.toFloat()

                    // Tính tỉ lệ scale sao cho ảnh crop vừa canvas
                    val canvasW = canvas.width.toFloat()
                    val canvasH = canvas.height.toFloat()
                    // Cover scale takes the larger ratio so the photo fills the canvas and the
                    // overflow is cut: a 2000x1000 photo on 1080x1920 takes max(0.54, 1.92) =
                    // 1.92, giving 3840x1920 at left -1380, top 0.
                    val scaleC = (canvasW / originalWidth).coerceAtLeast(canvasH / originalHeight)

                    val scaledWidth = originalWidth * scaleC
                    val scaledHeight = originalHeight * scaleC

                    // Tính vị trí để vẽ bitmap gốc vào giữa canvas
                    val left = (canvasW - scaledWidth) / 2f
                    val top = (canvasH - scaledHeight) / 2f

                    // Tạo một bitmap mới cùng kích thước canvas
                    val croppedBitmap = Bitmap.createBitmap(
                        canvas.width, canvas.height, it.config
                    )
                    val canvasN = Canvas(croppedBitmap)

                    // Vẽ bitmap gốc lên bitmap mới với crop effect
                    canvasN.drawBitmap(
                        it,
                        null,
                        RectF(left, top, left + scaledWidth, top + scaledHeight),
                        objectPhotosData.paint
                    )
                    val textBitmap = croppedBitmap

                    // The point from moveNone sets the translation, and the scale pivots on the
                    // cropped bitmap's centre offset by that point.
                    val point = moveNone(textBitmap, canvasN)
                    onApplyBitmapChange?.invoke(textBitmap)
                    onAlpha?.invoke(255)
                    matrix.setTranslate(point.x, point.y)
                    val centerX = point.x + textBitmap.width / 2f
                    val centerY = point.y + textBitmap.height / 2f
                    matrix.postScale(scaleTmp, scaleTmp, centerX, centerY)
                    matrix.postRotate(0f, centerX, centerY)
                }
            }
        }

        return matrix
    }
}
