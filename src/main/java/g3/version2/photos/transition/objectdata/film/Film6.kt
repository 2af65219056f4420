/*
 * Sets up the same film transition resources as its sibling, but with the img_camera_6 drawable.
 * init takes the width and height of the transition canvas, scales the drawable to exactly that
 * size, and creates a matching ARGB_8888 scratch bitmap with its own Canvas. clear() only affects
 * that scratch canvas, so it does nothing before init has run.
 */
package g3.version2.photos.transition.objectdata.film

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R

class Film6 : BaseObjectDataTransition() {

    var imgCamera: Bitmap? = null
    var widthCanvas: Int = 0
    var heightCanvas: Int = 0

    var bitmapTmpCamera: Bitmap? = null
    var canvasTmpCamera: Canvas? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        widthCanvas = canvasTransition!!.width
        heightCanvas = canvasTransition.height
        // The filter flag smooths the stretch. The aspect ratio is not preserved, so a square
        // drawable on a 1080 by 1920 canvas ends up distorted.
        imgCamera = Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(
                itemPhoto.mainEditorActivity.resources,
                R.drawable.img_camera_6
            ), widthCanvas, heightCanvas, true
        )

        bitmapTmpCamera = Bitmap.createBitmap(
            canvasTransition.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        canvasTmpCamera = Canvas(bitmapTmpCamera!!)
    }

    fun clear() {
        // Erasing through PorterDuff CLEAR makes every pixel transparent.
        canvasTmpCamera?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
