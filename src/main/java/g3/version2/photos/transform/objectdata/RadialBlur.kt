package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/**
 * Motion blur along one axis: copies of the bitmap shifted every step pixels, out to radius *
 * strength pixels on both sides, averaged into a new bitmap.
 */
object RadialBlur {

    fun horizontalRadialBlur(bitmap: Bitmap, radius: Int, step: Int, strength: Float): Bitmap =
        blur(bitmap, bitmap.width, bitmap.height, radius, step, strength, true)

    fun horizontalRadialBlur(bitmap: Bitmap, width: Int, height: Int, radius: Int, step: Int, strength: Float): Bitmap =
        blur(bitmap, width, height, radius, step, strength, true)

    fun verticalRadialBlur(bitmap: Bitmap, radius: Int, step: Int, strength: Float): Bitmap =
        blur(bitmap, bitmap.width, bitmap.height, radius, step, strength, false)

    private fun blur(bitmap: Bitmap, width: Int, height: Int, radius: Int, step: Int, strength: Float, horizontal: Boolean): Bitmap {
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint().apply { isFilterBitmap = true }
        val reach = (radius * strength).toInt()
        val offsets = (-reach..reach step step.coerceAtLeast(1)).toList()
        // Copy k is laid over the mean of the k before it at weight 1/(k+1), so all count equally.
        offsets.forEachIndexed { k, offset ->
            paint.alpha = 255 / (k + 1)
            if (horizontal) canvas.drawBitmap(bitmap, offset.toFloat(), 0f, paint)
            else canvas.drawBitmap(bitmap, 0f, offset.toFloat(), paint)
        }
        return result
    }
}
