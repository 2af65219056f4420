/*
 * Builds the offscreen bitmaps for a sliced transition between two photos. init allocates a
 * canvas-sized scratch bitmap and a sheet of three by two canvas-sized tiles, then paints that
 * sheet once from the two input bitmaps and their vertically flipped copies. The top-left tile
 * holds the second photo unchanged and the bottom-right tile holds the first photo unchanged. The
 * four tiles between them blend the two flipped copies with a lightening paint, so the sheet runs
 * from one photo to the other along its diagonal. clearCanvas wipes only the scratch bitmap and
 * does nothing before init.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class DiagonalSlices : BaseObjectDataTransition() {

    /**
     * Canvas over bitmapTmp, the canvas-sized scratch bitmap that clearCanvas erases.
     */
    var canvasTmp: Canvas? = null
    var bitmapTmp: Bitmap? = null
    var reflectionImage1: Bitmap? = null
    var reflectionImage2: Bitmap? = null
    var canvasTmp1: Canvas? = null
    var bitmapTmp1: Bitmap? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // Each tile is exactly the canvas size. At 1080x1920 the sheet is 3240x3840, and the two
        // bitmaps together hold seven canvas areas of ARGB_8888 pixels, about 58 MB.
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )

        // 3 columns x 2 rows of tiles
        bitmapTmp1 = Bitmap.createBitmap(
            canvasTransition.width * 3,
            canvasTransition.height * 2,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)

        canvasTmp1 = Canvas(bitmapTmp1!!)

        // Vertical flip for the reflections
        val matrix = Matrix()
        // preScale by -1 on y mirrors each source from top to bottom, and createBitmap applies it
        // while copying.
        matrix.preScale(1.0f, -1.0f)

        // Paint
        val reflectionPaint = Paint()
        // Alpha 150 of 255 lays each reflection at about 59 percent. LIGHTEN keeps, per channel,
        // the lighter of the reflection and what is already in the tile, so the second reflection
        // drawn into a tile brightens the first rather than covering it.
        reflectionPaint.alpha = 150
        reflectionPaint.xfermode =
            PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)

        // Copies only the top-left canvas-sized area of each source. Both bitmaps must be at least
        // as large as the canvas or createBitmap throws, and a null source throws at the !!.
        reflectionImage1 = Bitmap.createBitmap(
            bitmapFirst!!,
            0,
            0,
            canvasTransition.width,
            canvasTransition.height,
            matrix,
            false
        )
        reflectionImage2 = Bitmap.createBitmap(
            bitmapSecond!!,
            0,
            0,
            canvasTransition.width,
            canvasTransition.height,
            matrix,
            false
        )
        // Column 0, row 0 is drawn with no paint, so it shows the second photo opaque and
        // unflipped.
        canvasTmp1!!.drawBitmap(bitmapSecond, 0f, 0f, null)
        canvasTmp1!!.drawBitmap(
            reflectionImage2!!,
            0f,
            bitmapTmp1!!.height / 2f,
            reflectionPaint
        )
        canvasTmp1!!.drawBitmap(
            reflectionImage1!!,
            0f,
            bitmapTmp1!!.height / 2f,
            reflectionPaint
        )

        // column 1, top row
        canvasTmp1!!.drawBitmap(
            reflectionImage1!!,
            bitmapTmp1!!.width / 3f,
            0f,
            reflectionPaint
        )
        canvasTmp1!!.drawBitmap(
            reflectionImage2!!,
            bitmapTmp1!!.width / 3f,
            0f,
            reflectionPaint
        )
        // column 1, bottom row
        canvasTmp1!!.drawBitmap(
            reflectionImage2!!,
            bitmapTmp1!!.width / 3f,
            bitmapTmp1!!.height / 2f,
            reflectionPaint
        )
        canvasTmp1!!.drawBitmap(
            reflectionImage1!!,
            bitmapTmp1!!.width / 3f,
            bitmapTmp1!!.height / 2f,
            reflectionPaint
        )

        // column 2, top row
        canvasTmp1!!.drawBitmap(
            reflectionImage1!!,
            bitmapTmp1!!.width * 2 / 3f,
            0f,
            reflectionPaint
        )
        canvasTmp1!!.drawBitmap(
            reflectionImage2!!,
            bitmapTmp1!!.width * 2 / 3f,
            0f,
            reflectionPaint
        )

        // width * 2 is computed as an Int before the division, so a 3240-wide sheet gives x = 6480
        // / 3 = 2160, the third column. The first photo fills this last tile unflipped.
        canvasTmp1!!.drawBitmap(
            bitmapFirst,
            bitmapTmp1!!.width * 2 / 3f,
            bitmapTmp1!!.height / 2f,
            null
        )
    }

    /**
     * Erases the scratch bitmap to fully transparent. The tiled sheet in bitmapTmp1 keeps its
     * pixels.
     */
    fun clearCanvas() {
        if (canvasTmp != null) {
            canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
    }
}
