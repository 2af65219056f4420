/*
 * Draws each frame as a replacement bitmap split into 3 bands, with alpha 255 and an identity
 * matrix.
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
 * The photo comes in as three columns, from above and below in turn.
 */
object TransformComboTrisect1 : BaseTransform() {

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
        val h = canvas.height.toFloat()
        // Even bands (0 and 2) are offset by -h(1 - p) and band 1 by +h(1 - p); all three move
        // together and reach 0 at p = 1.
        onApplyBitmapChange?.invoke(bitmapInBands(bitmap, canvas, 3, true) { i -> (if (i % 2 == 0) -h else h) * (1f - p) })
        onAlpha?.invoke(255)
        return Matrix()
    }
}
