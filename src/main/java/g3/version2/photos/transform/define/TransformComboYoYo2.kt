/*
 * Offsets the photo vertically in three fading hops. Eased progress sets an offset that fitMatrix
 * receives as dy, while alpha is held at 255.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.videoeditor.ease.Ease
import g3.videoeditor.myenum.TypeTransformCombo

/**
 * The photo drops and springs back up, less each time.
 */
object TransformComboYoYo2 : BaseTransform() {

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
        val p = progress(indexFrame, frameStart, totalFrame, ease)
        onAlpha?.invoke(255)
        // The offset is 0 at p = 0, 1/3, 2/3 and 1 and scales with canvas height. On a 1000-pixel
        // canvas it peaks at 250 for p = 1/6, 150 for p = 1/2 and 50 for p = 5/6.
        return fitMatrix(bitmap, canvas, dy = canvas.height * 0.3f * (1f - p) * kotlin.math.abs(kotlin.math.sin(3 * Math.PI * p)).toFloat())
    }
}
