// Stand-in for com.google.android.renderscript.Toolkit (the RenderScript Intrinsics Replacement
// Toolkit, C++ code, not served): blur only, in plain Kotlin over the bitmap's premultiplied ARGB
// pixels: a Gaussian of the Toolkit's sigma (0.4 * radius + 0.6), approximated by three box
// blurs per direction, so the cost does not grow with the radius.
package com.google.android.renderscript

import android.graphics.Bitmap
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/** A rectangle of cells to work on: x in [startX, endX), y in [startY, endY). */
data class Range2d(val startX: Int, val endX: Int, val startY: Int, val endY: Int)

object Toolkit {
    /**
     * Blurs [inputBitmap] with the given [radius] (1..25) and returns a new ARGB_8888 bitmap of
     * the same size. With a [restriction], only that rectangle is blurred; the rest is copied.
     */
    @JvmOverloads
    fun blur(inputBitmap: Bitmap, radius: Int = 5, restriction: Range2d? = null): Bitmap {
        require(radius in 1..25) { "Toolkit.blur: radius should be between 1 and 25. $radius provided." }
        val w = inputBitmap.width
        val h = inputBitmap.height
        val src = IntArray(w * h)
        inputBitmap.getPixels(src, 0, w, 0, 0, w, h)

        // Premultiplied channels, so transparent pixels do not bleed their colour.
        val planes = Array(4) { FloatArray(w * h) }
        for (i in src.indices) {
            val c = src[i]
            val a = (c ushr 24) and 0xff
            planes[0][i] = a.toFloat()
            planes[1][i] = ((c shr 16) and 0xff) * a / 255f
            planes[2][i] = ((c shr 8) and 0xff) * a / 255f
            planes[3][i] = (c and 0xff) * a / 255f
        }
        val tmp = FloatArray(w * h)
        val sigma = 0.4f * radius + 0.6f
        for (plane in planes) {
            for (box in boxesForGauss(sigma, 3)) {
                boxHorizontal(plane, tmp, w, h, box)
                boxVertical(tmp, plane, w, h, box)
            }
        }

        val x0 = restriction?.startX?.coerceIn(0, w) ?: 0
        val x1 = restriction?.endX?.coerceIn(0, w) ?: w
        val y0 = restriction?.startY?.coerceIn(0, h) ?: 0
        val y1 = restriction?.endY?.coerceIn(0, h) ?: h
        val out = src.copyOf()
        for (y in y0 until y1) {
            for (x in x0 until x1) {
                val i = y * w + x
                val alpha = planes[0][i].coerceIn(0f, 255f)
                val scale = if (alpha > 0f) 255f / alpha else 0f
                val a = (alpha + 0.5f).toInt()
                val r = (planes[1][i] * scale + 0.5f).toInt().coerceIn(0, 255)
                val g = (planes[2][i] * scale + 0.5f).toInt().coerceIn(0, 255)
                val b = (planes[3][i] * scale + 0.5f).toInt().coerceIn(0, 255)
                out[i] = (a shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(out, 0, w, 0, 0, w, h)
        return result
    }

    /** Radii of [n] box blurs whose sequence approximates a Gaussian of [sigma]. */
    private fun boxesForGauss(sigma: Float, n: Int): IntArray {
        val wIdeal = sqrt(12f * sigma * sigma / n + 1f)
        var wl = floor(wIdeal).toInt()
        if (wl % 2 == 0) wl--
        val wu = wl + 2
        val mIdeal = (12f * sigma * sigma - n * wl * wl - 4f * n * wl - 3f * n) / (-4f * wl - 4f)
        val m = mIdeal.roundToInt()
        return IntArray(n) { i -> ((if (i < m) wl else wu) - 1) / 2 }
    }

    /** Mean over [x - r, x + r] along each row, edges clamped. */
    private fun boxHorizontal(src: FloatArray, dst: FloatArray, w: Int, h: Int, r: Int) {
        val norm = 1f / (2 * r + 1)
        for (y in 0 until h) {
            val row = y * w
            var sum = 0f
            for (k in -r..r) sum += src[row + min(w - 1, max(0, k))]
            for (x in 0 until w) {
                dst[row + x] = sum * norm
                sum += src[row + min(w - 1, x + r + 1)] - src[row + max(0, x - r)]
            }
        }
    }

    /** Mean over [y - r, y + r] along each column, edges clamped. */
    private fun boxVertical(src: FloatArray, dst: FloatArray, w: Int, h: Int, r: Int) {
        val norm = 1f / (2 * r + 1)
        for (x in 0 until w) {
            var sum = 0f
            for (k in -r..r) sum += src[min(h - 1, max(0, k)) * w + x]
            for (y in 0 until h) {
                dst[y * w + x] = sum * norm
                sum += src[min(h - 1, y + r + 1) * w + x] - src[max(0, y - r) * w + x]
            }
        }
    }
}
