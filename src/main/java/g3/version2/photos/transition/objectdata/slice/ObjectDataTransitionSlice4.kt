/*
 * Prepares a slice-style transition: both photos are placed side by side on one canvas twice the
 * output width, and that wide image is cut into three horizontal bands, each in its own bitmap.
 * init must run first, because it reads the transition canvas size and fills every buffer.
 * clearCanvas then wipes all four buffers. init creates the three matrices as identity, and
 * nothing here changes them.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice4:BaseObjectDataTransition() {
    var bitmapTmpOrigin: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var bitmapTmp3: Bitmap? = null

    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null
    var canvasTmp3: Canvas? = null
    var canvasOrigin: Canvas? = null

    var matrixTmp1: Matrix? = null
    var matrixTmp2: Matrix? = null
    var matrixTmp3: Matrix? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        val paint = Paint()
        val paintDefault = AppUtil.getPaintDefault()
        val canvasWidth = canvasTransition!!.width
        val canvasHeight = canvasTransition.height
        paint.setAntiAlias(true)
        // Double width lets both photos sit side by side uncropped. A 1080x1920 canvas gives a
        // 2160x1920 origin and three 2160x640 bands. Band height uses integer division, so a
        // 1000-pixel height gives 333-pixel bands.
        bitmapTmpOrigin = Bitmap.createBitmap(canvasWidth*2, canvasHeight, Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(canvasWidth*2, canvasHeight/3, Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(canvasWidth*2, canvasHeight/3, Bitmap.Config.ARGB_8888)
        bitmapTmp3 = Bitmap.createBitmap(canvasWidth*2, canvasHeight/3, Bitmap.Config.ARGB_8888)
        canvasOrigin = Canvas(bitmapTmpOrigin!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasTmp3 = Canvas(bitmapTmp3!!)
        matrixTmp1 = Matrix()
        matrixTmp2 = Matrix()
        matrixTmp3 = Matrix()
        // Second image on the left half, first image on the right half
        canvasOrigin?.drawBitmap(bitmapSecond!!, 0f, 0f, paintDefault)
        // Photos are drawn unscaled, so each is expected to match the canvas size. A wider second
        // photo would be partly covered by the first.
        canvasOrigin?.drawBitmap(bitmapFirst!!,  canvasWidth.toFloat(), 0f, paintDefault)

        // Cut the combined image into three horizontal strips
        canvasTmp1?.drawBitmap(
            bitmapTmpOrigin!!,
            0f, 0f,
            paintDefault
        )
        // Shifting the origin up by one third brings its middle rows to this band's top. With
        // height 1920 the offsets are 0, -640 and -1280, so the bands hold rows 0-639, 640-1279
        // and 1280-1919.
        canvasTmp2?.drawBitmap(
            bitmapTmpOrigin!!,
            0f, -canvasHeight / 3f,
            paintDefault
        )
        canvasTmp3?.drawBitmap(
            bitmapTmpOrigin!!,
            0f, -canvasHeight / 3f * 2,
            paintDefault
        )
    }

    /**
     * CLEAR mode writes transparent pixels whatever is already there. Before init the canvases are
     * null, so each call does nothing.
     */
    fun clearCanvas() {
        canvasTmp1?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp2?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp3?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasOrigin?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
