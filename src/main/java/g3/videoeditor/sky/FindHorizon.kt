package g3.videoeditor.sky

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect

/**
 * Mask helpers for the sky and the body masks: where a mask has content, whether it is cut by a
 * horizon (has clear parts), and softer edges (feather) or a blurred copy.
 */
class FindHorizon {

    /**
     * The smallest rectangle holding every pixel that is not fully transparent; (-1, -1, -1, -1)
     * when the mask is empty.
     */
    fun getRectMaskContent(bitmap: Bitmap?): Rect {
        if (bitmap == null) return Rect(-1, -1, -1, -1)
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        var left = width
        var top = height
        var right = -1
        var bottom = -1
        for (y in 0 until height) {
            val row = y * width
            for (x in 0 until width) {
                if (Color.alpha(pixels[row + x]) != 0) {
                    if (x < left) left = x
                    if (x > right) right = x
                    if (y < top) top = y
                    if (y > bottom) bottom = y
                }
            }
        }
        if (right < 0) return Rect(-1, -1, -1, -1)
        return Rect(left, top, right + 1, bottom + 1)
    }

    /**
     * True when the mask has clear pixels, checking every step-th pixel of every step-th row.
     */
    fun isBitmapTransparent(bitmap: Bitmap, step: Int): Boolean {
        val stepCheck = if (step < 1) 1 else step
        var y = 0
        while (y < bitmap.height) {
            var x = 0
            while (x < bitmap.width) {
                if (Color.alpha(bitmap.getPixel(x, y)) < 255) return true
                x += stepCheck
            }
            y += stepCheck
        }
        return false
    }

    /** The mask with its alpha blurred over the radius, so its edges fade out. */
    fun feather(bitmap: Bitmap?, radius: Int): Bitmap? {
        if (bitmap == null) return null
        return boxBlur(bitmap, radius, true)
    }

    /** A copy of the bitmap blurred over the radius (every channel). */
    fun blur(bitmap: Bitmap?, radius: Int): Bitmap? {
        if (bitmap == null) return null
        return boxBlur(bitmap, radius, false)
    }

    private fun boxBlur(bitmap: Bitmap, radius: Int, isAlphaOnly: Boolean): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        if (radius > 0) {
            val tmp = IntArray(width * height)
            blurPass(pixels, tmp, width, height, radius, true, isAlphaOnly)
            blurPass(tmp, pixels, width, height, radius, false, isAlphaOnly)
        }
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        out.setPixels(pixels, 0, width, 0, 0, width, height)
        return out
    }

    private fun blurPass(src: IntArray, dst: IntArray, width: Int, height: Int, radius: Int, isHorizontal: Boolean, isAlphaOnly: Boolean) {
        val lines = if (isHorizontal) height else width
        val length = if (isHorizontal) width else height
        for (line in 0 until lines) {
            for (i in 0 until length) {
                var a = 0
                var r = 0
                var g = 0
                var b = 0
                var count = 0
                for (k in maxOf(0, i - radius)..minOf(length - 1, i + radius)) {
                    val p = if (isHorizontal) src[line * width + k] else src[k * width + line]
                    a += Color.alpha(p)
                    r += Color.red(p)
                    g += Color.green(p)
                    b += Color.blue(p)
                    count++
                }
                val index = if (isHorizontal) line * width + i else i * width + line
                dst[index] = if (isAlphaOnly) {
                    val p = src[index]
                    Color.argb(a / count, Color.red(p), Color.green(p), Color.blue(p))
                } else {
                    Color.argb(a / count, r / count, g / count, b / count)
                }
            }
        }
    }
}
