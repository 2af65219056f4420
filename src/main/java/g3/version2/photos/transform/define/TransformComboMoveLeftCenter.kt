/*
 * Builds a per-frame Matrix for a photo that is scaled to cover the canvas and offset
 * horizontally, then redrawn into a new canvas-sized bitmap with the Paint from the photo's
 * ObjectDataTransformMoveZoomCenter. getMatrix passes that bitmap to onApplyBitmapChange, reports
 * full alpha and returns a Matrix that places it. When the scaled width already fits the canvas,
 * the Matrix also zooms to 1.2x and shifts along x over the frames.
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

object TransformComboMoveLeftCenter : BaseTransform() {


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
                //tạo bitmap moveleft-------------------------------------
                val bitmapMoveLeft= itemPhoto.bitmapInput
                if(bitmapMoveLeft!=null){
                    val endFrame=frameStart+totalFrame
                    var factorWHImage = canvas.width.toFloat() / bitmapMoveLeft.width
                    var factorHHImage = canvas.height.toFloat() / bitmapMoveLeft.height

                    // Keeps the larger ratio so the image covers the canvas. A 1000x1000 image on
                    // a 1920x1080 canvas gives 1.92 against 1.08, so the scale stays 1.92 and the
                    // draw size is 1920x1920.
                    if (factorWHImage <= factorHHImage)
                        factorWHImage = factorHHImage

                    // Free horizontal space; the image slides across it
                    val deltaWidth = canvas.width.toFloat() - bitmapMoveLeft.width * factorWHImage
                    // Cover scaling makes the scaled width at least the canvas width, so
                    // deltaWidth is zero or slightly negative from rounding. A 1080x1920 canvas
                    // gives 1080 - 1920 = -840, and delta is read from 0 to -840 over frameStart
                    // to endFrame, with the image centred vertically at top (1920 - 1920) / 2 = 0.
                    val delta = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        endFrame,
                        0f,
                        deltaWidth,
                        easingInterpolator
                    )
                    val rectF = RectF(
                        delta,
                        0f + (canvas.height.toFloat() - bitmapMoveLeft.height * factorWHImage) / 2,
                        delta + bitmapMoveLeft.width * factorWHImage,
                        0f + bitmapMoveLeft.height * factorWHImage + (canvas.height.toFloat() - bitmapMoveLeft.height * factorWHImage) / 2
                    )
                    //tạo bitmap moveleft-------------------------------------
                    val bitMapMoveLeft=Bitmap.createBitmap(canvas.width, canvas.height, bitmapMoveLeft.config)
                    // The target bitmap is allocated anew on every call, at canvas size and in the
                    // input's config, and it is what onApplyBitmapChange receives.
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

                    // Since deltaWidth is at most about 0, this runs only when the width already
                    // fits to within 1 pixel, as with a 1920x1080 canvas. The scale becomes 1.2
                    // and the shift range is 0 to (1920 * 1.2 - 1920) / 3 = 128, applied as a
                    // positive x translation.
                    if (deltaWidth >= -1) {
                        scaleImage *= 1.2f
                        val txCanvas = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            frameStart,
                            endFrame,
                            0f,
                            (canvas.width*scaleImage -canvas.width)/3,
                            easingInterpolator
                        )

                        matrix.postTranslate(
                            txCanvas,
                            0f
                        )
                    }

                    // The pivot comes from pointMoveLeft alone, so the shift added above does not
                    // move it. The zero-degree rotation leaves the matrix as it is.
                    matrix.postScale(scaleImage, scaleImage, cX, cY)
                    matrix.postRotate(0f, cX, cY)
                }
            }
        }
        return matrix
    }

}
