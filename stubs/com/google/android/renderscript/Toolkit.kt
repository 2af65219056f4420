// Stand-in for com.google.android.renderscript.Toolkit (the RenderScript Intrinsics Replacement
// Toolkit, C++ code, not served): blur only, as a separable Gaussian blur in plain Kotlin over
// the bitmap's premultiplied ARGB pixels.
package com.google.android.renderscript

import android.graphics.Bitmap
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min

/** A rectangle of cells to work on: x in [startX, endX), y in [startY, endY). */
data class Range2d(val startX: Int, val endX: Int, val startY: Int, val endY: Int)

object Toolkit {
    /**
     * Blurs [inputBitmap] with a Gaussian of the given [radius] (1..25) and returns a new bitmap
     * of the same size. With a [restriction], only that rectangle is blurred; the rest is copied.
     */
    @JvmOverloads
    fun blur(inputBitmap: Bitmap, radius: Int = 5, restriction: Range2d? = null): Bitmap {
        require(radius in 1..25) { "Toolkit.blur: radius should be between 1 and 25. $radius provided." }
        val w = inputBitmap.width
        val h = inputBitmap.height
        val src = IntArray(w * h)
        inputBitmap.getPixels(src, 0, w, 0, 0, w, h)
        val x0 = restriction?.startX?.coerceIn(0, w) ?: 0
        val x1 = restriction?.endX?.coerceIn(0, w) ?: w
        val y0 = restriction?.startY?.coerceIn(0, h) ?: 0
        val y1 = restriction?.endY?.coerceIn(0, h) ?: h

        val kernel = gaussianKernel(radius)
        // Premultiplied channels, so transparent pixels do not bleed their colour.
        val a = FloatArray(w * h)
        val r = FloatArray(w * h)
        val g = FloatArray(w * h)
        val b = FloatArray(w * h)
        for (i in src.indices) {
            val c = src[i]
            val alpha = (c ushr 24) and 0xff
            a[i] = alpha.toFloat()
            r[i] = ((c shr 16) and 0xff) * alpha / 255f
            g[i] = ((c shr 8) and 0xff) * alpha / 255f
            b[i] = (c and 0xff) * alpha / 255f
        }
        val channels = arrayOf(a, r, g, b)
        // Horizontal pass over the rows of the area, reading neighbours clamped to the image.
        val tmp = channels.map { it.copyOf() }
        for (y in y0 until y1) {
            for (x in x0 until x1) {
                for (ch in 0..3) {
                    val plane = channels[ch]
                    var sum = 0f
                    for (k in -radius..radius) {
                        val xx = min(w - 1, max(0, x + k))
                        sum += plane[y * w + xx] * kernel[k + radius]
                    }
                    tmp[ch][y * w + x] = sum
                }
            }
        }
        // Vertical pass.
        val out = src.copyOf()
        for (y in y0 until y1) {
            for (x in x0 until x1) {
                val v = FloatArray(4)
                for (ch in 0..3) {
                    val plane = tmp[ch]
                    var sum = 0f
                    for (k in -radius..radius) {
                        val yy = min(h - 1, max(0, y + k))
                        sum += plane[yy * w + x] * kernel[k + radius]
                    }
                    v[ch] = sum
                }
                val alpha = v[0].coerceIn(0f, 255f)
                val scale = if (alpha > 0f) 255f / alpha else 0f
                val ai = (alpha + 0.5f).toInt()
                val ri = (v[1] * scale + 0.5f).toInt().coerceIn(0, 255)
                val gi = (v[2] * scale + 0.5f).toInt().coerceIn(0, 255)
                val bi = (v[3] * scale + 0.5f).toInt().coerceIn(0, 255)
                out[y * w + x] = (ai shl 24) or (ri shl 16) or (gi shl 8) or bi
            }
        }
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(out, 0, w, 0, 0, w, h)
        return result
    }

    private fun gaussianKernel(radius: Int): FloatArray {
        val sigma = 0.4f * radius + 0.6f
        val k = FloatArray(2 * radius + 1) { i ->
            val d = (i - radius).toFloat()
            exp(-(d * d) / (2f * sigma * sigma))
        }
        val total = k.sum()
        for (i in k.indices) k[i] /= total
        return k
    }
}
