/*
 * Prepares a default paint for a photo or sticker transform; the sticker variant also assigns a
 * fresh Path to the inherited path field.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Paint
import android.graphics.Path

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.util.AppUtil

class ObjectDataTransformMoveZoomCenter : BaseObjectTransformPhoto() {

    var paint: Paint? = null
        private set


    override fun init(itemPhoto: ItemPhoto) {
        createPaint()
    }

    private fun createPaint() {
        paint = AppUtil.getPaintDefault()
    }

    override fun init(itemSticker: ItemSticker?) {
        path = Path()
        createPaint()
    }
}
