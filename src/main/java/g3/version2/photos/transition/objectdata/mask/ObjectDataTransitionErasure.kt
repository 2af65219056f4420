/*
 * Holds the bitmaps for an erasure mask transition. init decodes the erasure drawable and resizes
 * it against the transition canvas. It then creates an empty bitmapErasureNew with the resized
 * dimensions and three scratch bitmaps the size of the canvas, and gives each of those four a
 * Canvas in a public field. Fields are null until init runs, and clearCanvas blanks all four
 * drawable layers but not bitmapErasure itself.
 */
package g3.version2.photos.transition.objectdata.mask

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import g3.videoeditor.R
import mylibsutil.util.UtilLib

class ObjectDataTransitionErasure : g3.version2.photos.transition.objectdata.BaseObjectDataTransition()
{
    var bitmapErasure: Bitmap? = null
    var bitmapErasureNew: Bitmap? = null

    var canvasTmp: Canvas? = null
    var bitmapTmp: Bitmap? = null
    var canvasTmp1: Canvas? = null
    var bitmapTmp1: Bitmap? = null

    var canvasTmp2: Canvas? = null
    var bitmapTmp2: Bitmap? = null

    var canvasErasureNew: Canvas? = null

    override fun init(itemPhoto: g3.version2.photos.ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean)
    {
        val mainEditorActivity = itemPhoto.mainEditorActivity!!

        bitmapErasure = BitmapFactory.decodeResource(
            mainEditorActivity.resources,
            R.drawable.erasure
        )

        // The resize receives twice the decoded image's height and the canvas width, and its
        // result replaces the decoded bitmap in bitmapErasure.
        bitmapErasure = UtilLib.getInstance().getResizedBitmap(bitmapErasure!!, bitmapErasure!!.height * 2, canvasTransition!!.width)

        // Takes whatever size the resize produced, so both erasure bitmaps line up pixel for
        // pixel.
        bitmapErasureNew = Bitmap.createBitmap(bitmapErasure!!.width, bitmapErasure!!.height, android.graphics.Bitmap.Config.ARGB_8888)

        bitmapTmp = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, android.graphics.Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, android.graphics.Bitmap.Config.ARGB_8888)

        bitmapTmp2 = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, android.graphics.Bitmap.Config.ARGB_8888)

        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)

        canvasTmp2 = Canvas(bitmapTmp2!!)

        canvasErasureNew = Canvas(bitmapErasureNew!!)
    }

    fun clearCanvas()
    {
        canvasTmp?.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR)
        canvasTmp1?.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR)
        canvasTmp2?.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR)

        canvasErasureNew?.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR)
    }
}
