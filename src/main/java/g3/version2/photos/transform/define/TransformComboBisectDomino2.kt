/*
 * Draws each frame as a 2-band replacement bitmap along the other axis (false), its bands arriving
 * in turn, with alpha 255 and an identity matrix.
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
 * The two rows of the photo slide in from the left one after the other.
 */
object TransformComboBisectDomino2 : BaseTransform() {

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
        // Band 0 moves while p runs from 0 to 0.5 and band 1 from 0.5 to 1, both from -w. On a
        // 1080-wide canvas at p = 0.25, band 0 is at -540 and band 1 still at -1080.
        onApplyBitmapChange?.invoke(bitmapInBands(bitmap, canvas, 2, false) { i -> -w * (1f - ((p * 2f) - i).coerceIn(0f, 1f)) })
        onAlpha?.invoke(255)
        return Matrix()
    }
}
