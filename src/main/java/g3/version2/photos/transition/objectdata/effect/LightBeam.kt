/*
 * Builds the scratch surfaces for a light-beam transition. init uses the output canvas diagonal as
 * its size reference, decodes the light_beam drawable and resizes it against that diagonal, then
 * allocates two diagonal-sized squares and two canvas-sized bitmaps, each wrapped in its own
 * Canvas; clearCanvas wipes those four canvases so they can be reused.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff.Mode.CLEAR

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R

import mylibsutil.util.UtilLib

import kotlin.math.pow
import kotlin.math.sqrt

class LightBeam : BaseObjectDataTransition() {

    var bitmapRect: Bitmap? = null
    var bitmapMask: Bitmap? = null
    var bitmapRotate: Bitmap? = null
    var bitmapLight: Bitmap? = null
    var lightBeam: Bitmap? = null

    var canvasRect: Canvas? = null
    var canvasMask: Canvas? = null
    var canvasRotate: Canvas? = null
    var canvasLight: Canvas? = null

    override fun init(itemPhoto: ItemPhoto,typeTransition:String,bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {
        // For a 1080x1920 canvas this is sqrt(1166400 + 3686400) ≈ 2202.9, which toInt truncates
        // to 2202 wherever it is used as a size.
        val diagonal = sqrt(((canvasTransition!!.width.toDouble()).pow(2.0) + (canvasTransition.height.toDouble()).pow(2.0)))

        lightBeam = BitmapFactory.decodeResource(itemPhoto.mainEditorActivity!!.resources, R.drawable.light_beam)
        lightBeam = UtilLib.getInstance().getResizedBitmap(lightBeam, 100, diagonal.toInt())

        // A square whose side is the diagonal can hold a canvas-sized rectangle at any rotation
        // about its centre.
        bitmapRect = Bitmap.createBitmap(diagonal.toInt(), diagonal.toInt(), Bitmap.Config.ARGB_8888)
        bitmapMask = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        bitmapRotate = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)

        canvasRect = Canvas(bitmapRect!!)
        canvasMask = Canvas(bitmapMask!!)
        canvasRotate = Canvas(bitmapRotate!!)

        bitmapLight = Bitmap.createBitmap(diagonal.toInt(),diagonal.toInt(),Bitmap.Config.ARGB_8888)
        canvasLight = Canvas(bitmapLight!!)
    }

    /**
     * CLEAR makes pixels fully transparent rather than blending; the ?. calls do nothing before
     * init.
     */
    fun clearCanvas(){
        canvasRect?.drawColor(Color.TRANSPARENT,CLEAR)
        canvasMask?.drawColor(Color.TRANSPARENT,CLEAR)
        canvasRotate?.drawColor(Color.TRANSPARENT,CLEAR)
        canvasLight?.drawColor(Color.TRANSPARENT,CLEAR)
    }


}
