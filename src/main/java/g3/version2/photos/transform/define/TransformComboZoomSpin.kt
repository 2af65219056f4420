/*
 * Produces, per frame, the matrix and bitmap for a zoom-and-spin combo whose frame range is split
 * at its middle. In the first quarter it layers a sharp and a fading blurred bitmap of the photo's
 * ObjectDataTransformZoomSpin on that object's canvas, returning a matrix shrinking from 1.5 times
 * the fit scale. In the second half it swaps in the object's bitmap9 and rotates it along a path.
 * Every other frame falls back to the plain bitmap parameter at fit scale. The object's canvas and
 * paint are changed on each call, so all frames of one photo share that state.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoomSpin
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import kotlin.math.min

object TransformComboZoomSpin : BaseTransform() {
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
        onApplyBitmapChange: ((Bitmap?) -> Unit)? = null
    ): Matrix {
        val matrix = Matrix()

        // A null itemPhoto throws NullPointerException despite the null default; a missing data
        // entry returns an identity matrix without calling either callback.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (!hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            return matrix
        }
        var point = moveNone(bitmap, canvas)
        // The fit scale takes the smaller ratio so the whole bitmap fits: a 1080x1080 bitmap on a
        // 1080x1920 canvas gives 1.
        var scaleX = min(
            canvas.width / bitmap.width.toFloat(),
            canvas.height / bitmap.height.toFloat()
        )
        var rotate = 0f
        try {
            val objectPhotosData =
                hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformZoomSpin
            // Both resets run on every call, before either phase draws.
            objectPhotosData.resetMatrixOrigin()
            objectPhotosData.clearCanvas()
            // This is half of totalFrame, truncated: 30 gives 15, 31 gives 15, and 1 gives 0,
            // which disables the first phase and leaves the end phase a single frame.
            val offsetFrame = ((totalFrame / 100f) * 50).toInt()

            val startPhase = frameStart
            val startCenterAnim = frameStart + offsetFrame
            // For an even totalFrame, endCenterAnim equals startCenterAnim, so that frame fits
            // both ranges; the first block does not return there, so the end phase handles it with
            // scaleX already changed by scale().
            val endCenterAnim = frameStart + (totalFrame - offsetFrame)
            if (indexFrame in startPhase..startCenterAnim) {
                if (offsetFrame != 0) {
                    val easeInLinear = EasingInterpolator(Ease.EASE_OUT_EXPO)
                    // scale() is given the fixed 50 as its third argument and runs from 1.5 times
                    // the fit scale to the fit scale, with an exponential ease-out despite the
                    // variable's name.
                    scaleX = scale(
                        indexFrame, frameStart,
                        50, 1.5f * scaleX, scaleX,
                        easeInLinear
                    )

                    //startScale
                    if (indexFrame in frameStart..frameStart + (offsetFrame / 2)) {

                        // The blurred layer's alpha runs from 255 to 0 over frameStart..frameStart
                        // + offsetFrame / 2; offsetFrame 15 makes that frameStart..frameStart + 7.
                        val startAlphaLayerBitmapBg = BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame, frameStart,
                            frameStart + (offsetFrame / 2),
                            255f, 0f,
                            easeInLinear
                        )

                        // Once the alpha reaches 0, the layering is skipped and, outside the end
                        // range, the frame reaches the default path with the reduced scaleX.
                        if (startAlphaLayerBitmapBg > 0) {
                            objectPhotosData.mCanvasDraw.save()
                            objectPhotosData.mMatrixOrigin.postTranslate(0f, 0f)
                            objectPhotosData.mPaint.alpha = 255
                            // The sharp layer is drawn at full alpha first and the blurred one
                            // over it at the fading alpha; alpha is set back to 255 above because
                            // mPaint keeps the last value.
                            objectPhotosData.mCanvasDraw.drawBitmap(
                                objectPhotosData.mBmScaleOrigin,
                                objectPhotosData.mMatrixOrigin, objectPhotosData.mPaint
                            )
                            objectPhotosData.mPaint.alpha = startAlphaLayerBitmapBg.toInt()
                            objectPhotosData.mCanvasDraw.drawBitmap(
                                objectPhotosData.mBmScaleOriginBlur,
                                objectPhotosData.mMatrixOrigin, objectPhotosData.mPaint
                            )
                            onApplyBitmapChange?.invoke(objectPhotosData.mBmAnim)
                            onAlpha?.invoke(255)
                            // The translation still comes from the point for the bitmap parameter,
                            // while the pivot uses mBmAnim's size.
                            matrix.setTranslate(point.x, point.y)
                            val centerX: Float = point.x + objectPhotosData.mBmAnim.width / 2f
                            val centerY: Float = point.y + objectPhotosData.mBmAnim.height / 2f
                            matrix.postScale(scaleX, scaleX, centerX, centerY)
                            matrix.postRotate(0f, centerX, centerY)
                            objectPhotosData.mCanvasDraw.restore()
                            return matrix
                        }
                    }
                }
            }

            // end scale
            if (indexFrame in endCenterAnim..endCenterAnim + offsetFrame) {
                // When bitmap9 is null, this frame falls through to the default path.
                val bitmapInput = objectPhotosData.bitmap9
                if (bitmapInput != null) {
                    point = objectPhotosData.moveNone(bitmapInput, canvas)
                    // An exception here is swallowed, and the default path then uses whatever
                    // point and rotate were already assigned in this block.
                    try {
                        val easeInQuintic = EasingInterpolator(Ease.EASE_IN_EXPO)
                        val path1 = objectPhotosData.getPath1()
                        if (path1 != null) {
                            // Each call adds a segment from (0, 0) to (90, 90) to the path
                            // getPath1 returns, before rotate() reads the angle from it over
                            // offsetFrame frames from endCenterAnim.
                            path1.moveTo(0f, 0f)
                            path1.lineTo(90f, 90f)
                            rotate = this.rotate(
                                indexFrame,
                                endCenterAnim, offsetFrame, path1, easeInQuintic
                            )
                        } else {
                            rotate = 0f
                        }
                        onApplyBitmapChange?.invoke(bitmapInput)
                        onAlpha?.invoke(255)
                        matrix.setTranslate(point.x, point.y)
                        val centerX: Float = point.x + bitmapInput.width / 2f
                        val centerY: Float = point.y + bitmapInput.height / 2f
                        matrix.postScale(scaleX, scaleX, centerX, centerY)
                        matrix.postRotate(rotate, centerX, centerY)
                        return matrix
                    } catch (_: Exception) {
                    }
                }
            }
        } catch (e: Exception) {
            // An outer failure, such as the cast to ObjectDataTransformZoomSpin, resets only the
            // rotation; point and scaleX keep the values they reached.
            rotate = 0f
        }
        // scale origin
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        matrix.setTranslate(point.x, point.y)
        val centerX: Float = point.x + bitmap.width / 2f
        val centerY: Float = point.y + bitmap.height / 2f
        matrix.postScale(scaleX, scaleX, centerX, centerY)
        matrix.postRotate(rotate, centerX, centerY)
        return matrix
    }
}
