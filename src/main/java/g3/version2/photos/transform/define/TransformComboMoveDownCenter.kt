/*
 * Builds a per-frame Matrix for a photo that is scaled to cover the canvas and offset vertically,
 * then redrawn into a new canvas-sized bitmap with the Paint from the photo's
 * ObjectDataTransformMoveZoomCenter. getMatrix passes that bitmap to onApplyBitmapChange, reports
 * full alpha and returns a Matrix that places it. When the scaled height already fits the canvas,
 * the Matrix also zooms to 1.2x and drifts upward over the frames.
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
import kotlin.math.min

object TransformComboMoveDownCenter : BaseTransform() {


    fun getMatrix(
        hashMapObjectPhotosData: HashMap<String, BaseObjectTransformPhoto>,
        typeTransformCombo: TypeTransformCombo,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        ease: Ease? = null,
        itemPhoto: ItemPhoto?=null,
        onAlpha: ((Int) -> Unit)? = null,
        onApplyBitmapChange: ((Bitmap) -> Unit)?=null
    ): Matrix {
        val matrix = Matrix()
        val itemPhotoId = itemPhoto?.itemPhotoData?.idItemPhoto
        // If itemPhoto is null, its id has no map entry, or bitmapInput is null, an identity
        // Matrix is returned and no callback runs. An entry of another type throws
        // ClassCastException at the cast.
        if (itemPhoto != null) {
            if (hashMapObjectPhotosData.containsKey(itemPhotoId)) {
                val obj = hashMapObjectPhotosData[itemPhotoId] as ObjectDataTransformMoveZoomCenter
                val easingInterpolator = EasingInterpolator(Ease.LINEAR)
                val bitmapMoveLeft= itemPhoto.bitmapInput
                if(bitmapMoveLeft!=null){
                    val endFrame=frameStart+totalFrame
                    var factorWHImage = canvas.width.toFloat() / bitmapMoveLeft.width
                    var factorHHImage = canvas.height.toFloat() / bitmapMoveLeft.height

                    // Keeps the larger ratio so the image covers the canvas. A 1000x1000 image on
                    // a 1080x1920 canvas gives 1.08 against 1.92, so the scale is 1.92 and the
                    // draw size is 1920x1920, centred with left (1080 - 1920) / 2 = -420.
                    if (factorWHImage <= factorHHImage)
                        factorWHImage = factorHHImage

                    // Free vertical space; the image slides down across it
                    val deltaHeight = canvas.height.toFloat() - bitmapMoveLeft.height * factorWHImage
                    // Cover scaling makes the scaled height at least the canvas height, so
                    // deltaHeight is zero or slightly negative from rounding. A 1920x1080 canvas
                    // gives 1080 - 1920 = -840, and delta is read from 0 to -840 over frameStart
                    // to endFrame.
                    val delta = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        endFrame,
                        0f,
                        deltaHeight,
                        easingInterpolator
                    )
                    val rectF = RectF(
                        0f + (canvas.width.toFloat() - bitmapMoveLeft.width * factorWHImage) / 2,
                        delta,
                        0f + bitmapMoveLeft.width * factorWHImage + (canvas.width.toFloat() - bitmapMoveLeft.width * factorWHImage) / 2,
                        delta + bitmapMoveLeft.height * factorWHImage
                    )
                    // A new bitmap is allocated on every call, in the input's config.
                    val bitMapMoveLeft=Bitmap.createBitmap(canvas.width, canvas.height, bitmapMoveLeft.config)
                    val canvasMoveLeft=Canvas(bitMapMoveLeft)
                    canvasMoveLeft.drawBitmap(
                        bitmapMoveLeft,
                        null,
                        rectF,
                        obj.paint
                    )
                    val pointMoveLeft=moveNone(
                        bitmap = bitMapMoveLeft,
                        canvas = canvasMoveLeft
                    )
                    if (onApplyBitmapChange != null) {
                        onApplyBitmapChange(bitMapMoveLeft)
                    }
                    if (onAlpha != null) {
                        onAlpha(255)
                    }
                    matrix.setTranslate(pointMoveLeft.x, pointMoveLeft.y)
                    var cX = pointMoveLeft.x + bitMapMoveLeft.width/2.0f
                    var cY = pointMoveLeft.y + bitMapMoveLeft.height/2.0f
                    // Both ratios are 1 because canvasMoveLeft wraps a bitmap of its own size, so
                    // scaleImage starts at 1.
                    var xScaleImage = canvasMoveLeft.width.toFloat() / bitMapMoveLeft.width
                    var yScaleImage = canvasMoveLeft.height.toFloat() / bitMapMoveLeft.height

                    var scaleImage = min(xScaleImage, yScaleImage)

                    // Runs when the height already fits, as in the 1080x1920 case. The scale
                    // becomes 1.2 and the drift range is 0 to (1920 * 1.2 - 1920) / 3 = 128, and
                    // -abs negates it so the image moves up.
                    if (abs(deltaHeight) <= 1) {
                        scaleImage *= 1.2f
                        val tyCanvas = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            frameStart,
                            endFrame,
                            0f,
                            (canvas.height*scaleImage -canvas.height)/3,
                            easingInterpolator
                        )

                        matrix.postTranslate(
                            0f,
                            -abs(tyCanvas)
                        )
                    }

                    // The pivot comes from pointMoveLeft alone, so the drift added above does not
                    // move it.
                    matrix.postScale(scaleImage, scaleImage, cX, cY)
                    matrix.postRotate(0f, cX, cY)
                }
            }
        }
        return matrix
    }


}
