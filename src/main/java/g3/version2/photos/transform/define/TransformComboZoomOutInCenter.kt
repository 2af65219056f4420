/*
 * Produces, for one frame, a matrix that zooms a center-cropped photo from 1.5 times down to its
 * own size while turning it from 15 degrees back to 0. getMatrix finds the photo's
 * ObjectDataTransformMoveZoomCenter by id. Only while indexFrame lies in frameStart..frameStart +
 * totalFrame does it crop the input bitmap to the canvas, pass that bitmap to onApplyBitmapChange
 * and 255 to onAlpha, and build translate, scale and rotate about the bitmap's centre. In every
 * other case the matrix stays identity and no callback runs.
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

object TransformComboZoomOutInCenter : BaseTransform() {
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
        val idItemPhoto = itemPhoto?.itemPhotoData?.idItemPhoto
        itemPhoto?.let {
            if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
                // Any other subtype stored under this id makes the cast throw ClassCastException,
                // which is not caught here.
                val objectPhotosData =
                    hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformMoveZoomCenter
                val valueEndFrame = frameStart + totalFrame
                val easeLinear = EasingInterpolator(Ease.LINEAR)
                itemPhoto.bitmapInput?.let {
                    // The range is inclusive at both ends: with frameStart 10 and totalFrame 20,
                    // frames 10 through 30 animate, and frame 31 gets an identity matrix and no
                    // callbacks.
                    if (indexFrame in frameStart..valueEndFrame) {
                        // The scale is relative to the cropped bitmap, which already has the
                        // canvas size, so the end value 1 means it exactly fills the canvas.
                        val scaleTmp = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame, frameStart, valueEndFrame,
                            1.5f, 1f, easeLinear
                        )
                        // The rotation in degrees is passed 15 as start and 0 as end over the same
                        // range and linear ease as the scale, so both settle on the same frame.
                        val valueToMatrix = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame, frameStart, valueEndFrame,
                            15f, 0f, easeLinear
                        )
                        //size ảnh gốc
                        val originalWidth = it.width.toFloat()
                        val originalHeight = it.height.toFloat()

                        // Tính tỉ lệ scale sao cho ảnh crop vừa canvas
                        val canvasW = canvas.width.toFloat()
                        val canvasH = canvas.height.toFloat()
                        // The larger ratio covers the canvas: a 1000x1000 photo on 1080x1920 takes
                        // max(1.08, 1.92) = 1.92, giving 1920x1920 drawn at left -420, top 0, so
                        // the sides are cut.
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

                        val point = moveNone(textBitmap, canvasN)
                        onApplyBitmapChange?.invoke(textBitmap)
                        onAlpha?.invoke(255)
                        matrix.setTranslate(point.x, point.y)
                        val centerX = point.x + textBitmap.width / 2f
                        val centerY = point.y + textBitmap.height / 2f
                        matrix.postScale(scaleTmp, scaleTmp, centerX, centerY)
                        // Rotation is applied after the scale, about the same centre, so the
                        // turned image stays centred on the point from moveNone.
                        matrix.postRotate(valueToMatrix, centerX, centerY)
                    }
                }
            }
        }
        return matrix
    }
}
