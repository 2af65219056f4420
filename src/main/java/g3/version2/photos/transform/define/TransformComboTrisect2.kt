/*
 * Draws each frame as a replacement bitmap split into 3 bands along the other axis (false), with
 * alpha 255 and an identity matrix.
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
 * The photo comes in as three rows, from the left and the right in turn.
 */
object TransformComboTrisect2 : BaseTransform() {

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
        val w = canvas.width.toFloat()
        // Bands 0 and 2 are offset by -w(1 - p) and band 1 by +w(1 - p); on a 1080-wide canvas at
        // p = 0.5 that is -540 and +540.
        onApplyBitmapChange?.invoke(bitmapInBands(bitmap, canvas, 3, false) { i -> (if (i % 2 == 0) -w else w) * (1f - p) })
        onAlpha?.invoke(255)
        return Matrix()
    }
}
