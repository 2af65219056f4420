package g3.version2.effects.define.videoeffects.split

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import kotlin.math.max

/**
 * Draws the frame into each cell of a cols x rows grid, filling the cell (scaled to cover it,
 * centred, the overflow cut off), with the paint paintOf(cell) gives; cells count row by row.
 */
object SplitScreens {
    fun drawGrid(resource: Bitmap, canvas: Canvas, cols: Int, rows: Int, paintOf: (Int) -> Paint?) {
        val cellW = canvas.width / cols.toFloat()
        val cellH = canvas.height / rows.toFloat()
        val scale = max(cellW / resource.width, cellH / resource.height)
        val matrix = Matrix()
        for (row in 0 until rows) {
            for (col in 0 until cols) {
                val left = col * cellW
                val top = row * cellH
                canvas.save()
                canvas.clipRect(left, top, left + cellW, top + cellH)
                matrix.setScale(scale, scale)
                matrix.postTranslate(
                    left + (cellW - resource.width * scale) / 2f,
                    top + (cellH - resource.height * scale) / 2f
                )
                canvas.drawBitmap(resource, matrix, paintOf(row * cols + col))
                canvas.restore()
            }
        }
    }
}
