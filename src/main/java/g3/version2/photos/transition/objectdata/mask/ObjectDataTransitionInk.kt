/*
 * Prepares an ink transition. init loads the ink drawable through the item's editor activity and
 * allocates two scratch bitmaps, each with its own canvas, the size of the transition canvas.
 * clearCanvas then wipes those scratch canvases back to transparent.
 */
package g3.version2.photos.transition.objectdata.mask

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class ObjectDataTransitionInk : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var bitmapInk: Bitmap? = null
    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // Both mainEditorActivity and canvasTransition must be non-null; each !! throws otherwise.
        val activity: MainEditorActivity = itemPhoto.mainEditorActivity!!
        // Decoded again on every init call, replacing any earlier ink bitmap.
        bitmapInk = BitmapFactory.decodeResource(activity.resources, R.drawable.ink)
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
    }

    /**
     * Leaves bitmapInk untouched; only the scratch canvases are cleared, and one not yet created
     * is skipped.
     */
    fun clearCanvas() {
        if (canvasTmp != null) {
            canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }

        if (canvasTmp1 != null) {
            canvasTmp1!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
    }
}
