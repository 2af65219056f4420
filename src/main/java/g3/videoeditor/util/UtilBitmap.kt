/*
 * Two bitmap helpers that each return a new ARGB_8888 bitmap the size of the input: a RenderScript
 * Gaussian blur and an inverted mask drawn in red.
 */
package g3.videoeditor.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object UtilBitmap {
    /**
     * radius 1 -25
     */
    fun blurBitmap(mContext: Context?, input: Bitmap, radiusParam: Int): Bitmap {
        // Only the upper bound is clamped; values below 1 pass through unchanged.
        var radius = radiusParam
        if (radius > 25) {
            radius = 25
        }
        // A RenderScript context is created and destroyed on every call, so nothing is kept
        // between blurs.
        val renderScript = RenderScript.create(mContext)
        val tmpIn = Allocation.createFromBitmap(renderScript, input)
        val theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
        theIntrinsic.setRadius(radius.toFloat())
        theIntrinsic.setInput(tmpIn)
        val tmpOut = Bitmap.createBitmap(input.width, input.height, Bitmap.Config.ARGB_8888)
        val tmp2 = Allocation.createFromBitmap(renderScript, tmpOut)
        theIntrinsic.forEach(tmp2)
        tmp2.copyTo(tmpOut)
        renderScript.destroy()
        return tmpOut
    }

    fun mirrorMask(maskBitmap: Bitmap): Bitmap {
        val bitmap = Bitmap.createBitmap(maskBitmap.width, maskBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        canvas.drawColor(Color.RED) //make canvas red

        //Make inverted Mask
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
        // The destination is fully opaque red, so XOR leaves alpha at 1 − mask alpha: opaque mask
        // pixels turn transparent, transparent ones stay red, and a half-transparent mask pixel
        // yields half-transparent red.
        canvas.drawBitmap(maskBitmap, 0f, 0f, paint)
        return bitmap
    }
}
