package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/**
 * Motion blur along one axis: copies of the bitmap shifted every iterationStride pixels, out to
 * degree * speed pixels on both sides, averaged into a new bitmap.
 */
object RadialBlur {

    fun horizontalRadialBlur(bmBlur: Bitmap, degree: Int, iterationStride: Int, speed: Float): Bitmap =
        blur(bmBlur, bmBlur.width, bmBlur.height, degree, iterationStride, speed, true)

    fun horizontalRadialBlur(bmBlur: Bitmap, width: Int, height: Int, degree: Int, iterationStride: Int, speed: Float): Bitmap =
        blur(bmBlur, width, height, degree, iterationStride, speed, true)

    fun verticalRadialBlur(bmBlur: Bitmap, degree: Int, iterationStride: Int, speed: Float): Bitmap =
        blur(bmBlur, bmBlur.width, bmBlur.height, degree, iterationStride, speed, false)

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
