/*
 * Builds three wide horizontal strips from the two photos, each holding the photos side by side
 * with mirrored halves at the seam. A reused cutter canvas gets a photo plus a mirrored half, or a
 * mirrored half plus a photo, and each result is copied into one strip at a vertical offset. The
 * strips alternate which photo comes first. init must run before any strip or canvas field is
 * read.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice12: BaseObjectDataTransition() {
    /**
     * Shared by every mirrored draw; each frame resets it with setTranslate before preScale, so no
     * earlier transform carries over.
     */
    var matrixTmp1: Matrix? = null
    var canvasCutter: Canvas? = null
    var bitmapCutter: Bitmap? = null
    var canvasOrigin: Canvas? = null
    var bitmapOrigin: Bitmap? = null
    var canvasTmp1: Canvas? = null
    var bitmapTmp1: Bitmap? = null
    var canvasTmp2: Canvas? = null
    var bitmapTmp2: Bitmap? = null
    var canvasTmp3: Canvas? = null
    var bitmapTmp3: Bitmap? = null

    override fun init(itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {
        val paint = AppUtil.getPaintDefault()
        val widthScreen = canvasTransition!!.width
        val heightScreen = canvasTransition.height
        // Strips are three screens wide so two cutter images (each 1.5W+1) fit side by side; with
        // W=1080, H=1920 the outer strips are 3240×640 and the middle one 3240×1600, with H/3
        // truncated by integer division.
        bitmapTmp1 = Bitmap.createBitmap(widthScreen * 3, heightScreen / 3, Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(widthScreen * 3, heightScreen / 3 + heightScreen / 2, Bitmap.Config.ARGB_8888)
        bitmapTmp3 = Bitmap.createBitmap(widthScreen * 3, heightScreen / 3, Bitmap.Config.ARGB_8888)
        bitmapCutter = Bitmap.createBitmap(widthScreen + widthScreen / 2 + 1, heightScreen, Bitmap.Config.ARGB_8888)
        bitmapOrigin = Bitmap.createBitmap(widthScreen, heightScreen, Bitmap.Config.ARGB_8888)

        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasTmp3 = Canvas(bitmapTmp3!!)

        canvasCutter = Canvas(bitmapCutter!!)
        canvasOrigin = Canvas(bitmapOrigin!!)
        matrixTmp1 = Matrix()

        // Frame 1
        canvasCutter?.save()
        canvasCutter?.drawBitmap(bitmapSecond!!, 0F, 0F, paint)
        // Flipping about x = W/2 and then shifting by W maps source x to 2W − x, so the mirror
        // lands on [W, 2W]; the cutter keeps only [W, 1.5W], the mirrored right half, touching the
        // photo's right edge.
        matrixTmp1?.setTranslate(widthScreen.toFloat(), 0F)
        matrixTmp1?.preScale(-1F, 1F, widthScreen / 2F, heightScreen / 2F)
        canvasCutter?.drawBitmap(bitmapSecond!!, matrixTmp1!!, paint)
        canvasCutter?.restore()

        canvasTmp1?.drawBitmap(bitmapCutter!!, 0F, 0F, paint)

        // Frame 2
        matrixTmp1?.setTranslate(-widthScreen / 2F, 0F)
        matrixTmp1?.preScale(-1F, 1F, widthScreen / 2F, heightScreen / 2F)
        canvasCutter?.save()
        canvasCutter?.drawBitmap(bitmapFirst!!, matrixTmp1!!, paint)
        canvasCutter?.drawBitmap(bitmapFirst!!, widthScreen / 2F, 0F, paint)
        canvasCutter?.restore()

        // Placed right after the first cutter image at x = 1.5W+1, so this strip reads second
        // photo, mirror, mirror, first photo.
        canvasTmp1?.drawBitmap(bitmapCutter!!, canvasCutter!!.width.toFloat(), 0F, paint)

        // Frame 3
        canvasCutter?.save()
        canvasCutter?.drawBitmap(bitmapFirst!!, 0F, 0F, paint)
        matrixTmp1?.setTranslate(widthScreen.toFloat(), 0F)
        matrixTmp1?.preScale(-1F, 1F, widthScreen / 2F, heightScreen / 2F)
        canvasCutter?.drawBitmap(bitmapFirst!!, matrixTmp1!!, paint)
        canvasCutter?.restore()

        // The −H/6 shift keeps cutter rows H/6 to H in this 5H/6-tall strip, which starts with the
        // first photo, the reverse of the top strip.
        canvasTmp2?.drawBitmap(bitmapCutter!!, 0F, -heightScreen / 6F, paint)
        // Frame 4
        matrixTmp1?.setTranslate(-widthScreen / 2F, 0F)
        matrixTmp1?.preScale(-1F, 1F, widthScreen / 2F, heightScreen / 2F)
        canvasCutter?.save()
        canvasCutter?.drawBitmap(bitmapSecond!!, matrixTmp1!!, paint)
        canvasCutter?.drawBitmap(bitmapSecond!!, widthScreen / 2F, 0F, paint)
        canvasCutter?.restore()

        canvasTmp2?.drawBitmap(bitmapCutter!!, canvasCutter!!.width.toFloat(), -heightScreen / 6F, paint)

        // Frame 5
        canvasCutter?.save()
        canvasCutter?.drawBitmap(bitmapSecond!!, 0F, 0F, paint)
        matrixTmp1?.setTranslate(widthScreen.toFloat(), 0F)
        matrixTmp1?.preScale(-1F, 1F, widthScreen / 2F, heightScreen / 2F)
        canvasCutter?.drawBitmap(bitmapSecond!!, matrixTmp1!!, paint)
        canvasCutter?.restore()

        // The −2H/3 shift keeps the bottom third of the cutter in this H/3-tall strip, again
        // ordered second photo then first.
        canvasTmp3?.drawBitmap(bitmapCutter!!, 0F, -heightScreen / 3F * 2, paint)
        // Frame 6
        matrixTmp1?.setTranslate(-widthScreen / 2F, 0F)
        matrixTmp1?.preScale(-1F, 1F, widthScreen / 2F, heightScreen / 2F)
        canvasCutter?.save()
        canvasCutter?.drawBitmap(bitmapFirst!!, matrixTmp1!!, paint)
        canvasCutter?.drawBitmap(bitmapFirst!!, widthScreen / 2F, 0F, paint)
        canvasCutter?.restore()

        canvasTmp3?.drawBitmap(bitmapCutter!!, canvasCutter!!.width.toFloat(), -heightScreen / 3F * 2, paint)
    }

    /**
     * CLEAR mode replaces pixels instead of blending, leaving the origin bitmap fully transparent.
     */
    fun clearCanvas() {
        canvasOrigin?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
