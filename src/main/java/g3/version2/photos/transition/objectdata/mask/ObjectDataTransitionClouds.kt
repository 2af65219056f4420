/*
 * Prepares the offscreen buffers for a cloud-style mask transition. init decodes the fog drawable,
 * then allocates a white strip and two scratch bitmaps sized to the transition canvas, each
 * wrapped in a Canvas held in public fields for the drawing code. Every field stays null until
 * init runs; clearCanvas wipes only the two scratch layers.
 */
package g3.version2.photos.transition.objectdata.mask

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import g3.videoeditor.R
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransitionClouds : g3.version2.photos.transition.objectdata.BaseObjectDataTransition()
{
    var bitmapCloud: Bitmap? = null
    var bitmapColorWhite: Bitmap? = null
    var canvasWhite: Canvas? = null

    var canvasTmp: Canvas? = null
    var bitmapTmp: Bitmap? = null
    var canvasTmp1: Canvas? = null
    var bitmapTmp1: Bitmap? = null

    val easingInterpolator = EasingInterpolator(Ease.LINEAR)

    override fun init(
        itemPhoto: g3.version2.photos.ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    )
    {
        val mainEditorActivity = itemPhoto.mainEditorActivity!!

        bitmapCloud = BitmapFactory.decodeResource(
            mainEditorActivity.resources,
            R.drawable.fog
        )

        // Integer division sets the strip width: a 1080-wide canvas gives 360 px, with the height
        // copied from the cloud image; a canvas under 3 px wide gives 0 and createBitmap throws.
        bitmapColorWhite = Bitmap.createBitmap(canvasTransition!!.width / 3, bitmapCloud!!.height, Bitmap.Config.ARGB_8888)

        bitmapTmp = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, android.graphics.Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, android.graphics.Bitmap.Config.ARGB_8888)

        canvasWhite = Canvas(bitmapColorWhite!!)
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
    }

    fun clearCanvas()
    {
        canvasTmp?.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR)
        canvasTmp1?.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR)
    }
}
