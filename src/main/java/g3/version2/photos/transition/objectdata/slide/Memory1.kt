/*
 * Keeps scratch state for a mesh-style slide transition: init allocates an ARGB_8888 offscreen
 * bitmap and canvas the size of canvasTransition plus two vertex arrays, and clearCanvas erases
 * that bitmap to transparent so each frame can be redrawn from scratch.
 */
package g3.version2.photos.transition.objectdata.slide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class Memory1 : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var vert: FloatArray? = null
    var orig: FloatArray? = null
    val WIDTH = 20
    val HEIGHT = 10

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition.height, Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)

        // Number of mesh vertices; each vertex stores an x and a y coordinate
        val COUNT =
            (WIDTH + 1) * (HEIGHT + 1)
        // With WIDTH 20 and HEIGHT 10 the grid has 21 × 11 = 231 vertices, so vert and orig each
        // get 462 floats.
        vert = FloatArray(COUNT * 2)
        orig = FloatArray(COUNT * 2)
    }

    fun clearCanvas() {
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
