package g3.version2.text.animsticker.define.common

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LightingColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

/**
 * What the Define animation objects share: their progress through the In, Out or combo range, and
 * drawing the sticker's rows (shadow, stroke, then fill, as the plain text is drawn) through a
 * scratch layer that is then put on the sticker's canvas moved, faded, clipped or blurred.
 */
object AnimTextDraw {
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null

    /** 0 at the first frame of the In range, 1 at its end, eased with easeIn. */
    fun progressIn(itemSticker: ItemSticker): Float {
        val model = itemSticker.itemStickerData.animTextModel
        return progress(itemSticker.indexFrame, model.startIndexFrameIn, model.endIndexFrameIn, EasingInterpolator(model.easeIn))
    }

    /** 0 at the first frame of the Out range, 1 at its end, eased with easeOut. */
    fun progressOut(itemSticker: ItemSticker): Float {
        val model = itemSticker.itemStickerData.animTextModel
        return progress(itemSticker.indexFrame, model.startIndexFrameOut, model.endIndexFrameOut, EasingInterpolator(model.easeOut))
    }

    /** Position 0..1 within the current cycle of the combo; a cycle lasts speedFrameCombo frames. */
    fun progressCombo(itemSticker: ItemSticker): Float {
        val model = itemSticker.itemStickerData.animTextModel
        val cycle = model.speedFrameCombo.coerceAtLeast(1)
        val inCycle = Math.floorMod(itemSticker.indexFrame - model.startIndexFrameCombo, cycle)
        return EasingInterpolator(model.easeCombo).getInterpolation(inCycle / cycle.toFloat())
    }

    fun progress(indexFrame: Int, start: Int, end: Int, easingInterpolator: EasingInterpolator): Float {
        if (end <= start) return 1f
        return BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame.coerceIn(start, end), start, end, 0f, 1f, easingInterpolator
        ).coerceIn(0f, 1f)
    }

    /**
     * Draws the text rows on canvas. visibleChars limits how many letters (counted over all rows)
     * are shown; rowOffset moves row i by (x, y); rowAlpha fades row i (0..255).
     */
    fun drawRows(
        itemSticker: ItemSticker,
        canvas: Canvas,
        visibleChars: Int = Int.MAX_VALUE,
        rowOffset: ((Int) -> Pair<Float, Float>)? = null,
        rowAlpha: ((Int) -> Int)? = null,
        blur: Float = 0f
    ) {
        val textPaint = itemSticker.getTextPaint()
        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine
        var py = itemSticker.getPyOfRowText()
        var charsLeft = visibleChars
        itemSticker.itemStickerData.listText.forEachIndexed { row, text ->
            val shown = if (charsLeft >= text.length) text else text.substring(0, charsLeft.coerceAtLeast(0))
            charsLeft -= text.length
            val offset = rowOffset?.invoke(row) ?: Pair(0f, 0f)
            val px = itemSticker.getPxOfRowText(text, textPaint) + offset.first
            val y = py + offset.second
            val alpha = rowAlpha?.invoke(row)
            val paints = mutableListOf(itemSticker.getTextPaintDrawShadow())
            if (itemSticker.itemStickerData.textStroke.width != 0F) paints.add(itemSticker.getTextPaintStroke())
            paints.add(itemSticker.getTextPaintFill(y))
            paints.forEach { paint ->
                if (alpha != null) paint.alpha = paint.alpha * alpha / 255
                if (blur > 0f) paint.maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
                canvas.drawText(shown, px, y, paint)
            }
            py += textHeightOneLine
        }
    }

    /**
     * The whole text drawn through the scratch layer onto the sticker's canvas with matrix, alpha
     * (0..255), a clip in canvas pixels and a colour filter; rows draws the text into the layer.
     */
    fun drawText(
        itemSticker: ItemSticker,
        matrix: Matrix? = null,
        alpha: Int = 255,
        clip: RectF? = null,
        colorFilter: ColorFilter? = null,
        rows: (Canvas) -> Unit = { drawRows(itemSticker, it) }
    ) {
        val canvas = itemSticker.canvasBitmapAnim ?: return
        val layer = layer(canvas)
        rows(layer)
        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            this.alpha = alpha.coerceIn(0, 255)
            this.colorFilter = colorFilter
        }
        canvas.save()
        clip?.let { canvas.clipRect(it) }
        canvas.drawBitmap(bitmapTmp!!, matrix ?: Matrix(), paint)
        canvas.restore()
    }

    /** Middle of the sticker's canvas, the point the text turns and scales about. */
    fun centre(itemSticker: ItemSticker): Pair<Float, Float> {
        val canvas = itemSticker.canvasBitmapAnim!!
        return Pair(canvas.width / 2f, canvas.height / 2f)
    }

    /** Scale, turn and move about the middle of the sticker's canvas. */
    fun matrix(
        itemSticker: ItemSticker, scaleX: Float = 1f, scaleY: Float = scaleX,
        degrees: Float = 0f, dx: Float = 0f, dy: Float = 0f
    ): Matrix {
        val (cx, cy) = centre(itemSticker)
        return Matrix().apply {
            setScale(scaleX, scaleY, cx, cy)
            postRotate(degrees, cx, cy)
            postTranslate(dx, dy)
        }
    }

    /** Just below the last row of text. */
    fun textBottom(itemSticker: ItemSticker): Float {
        val data = itemSticker.itemStickerData
        return itemSticker.getPyOfRowText() + (data.listText.size - 0.75f) * data.textHeightOneLine
    }

    /** Tints the text with the colour at position p (0..1) of the cycle through colors. */
    fun paletteFilter(colors: IntArray, p: Float): ColorFilter =
        LightingColorFilter(colors[(p * colors.size).toInt().coerceIn(0, colors.size - 1)], 0)

    /** Tints the text with the fully bright colour of this hue (degrees). */
    fun hueFilter(hue: Float): ColorFilter =
        LightingColorFilter(Color.HSVToColor(floatArrayOf(((hue % 360f) + 360f) % 360f, 0.8f, 1f)), 0)

    private fun layer(canvas: Canvas): Canvas {
        if (bitmapTmp == null || bitmapTmp!!.width != canvas.width || bitmapTmp!!.height != canvas.height) {
            bitmapTmp = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
            canvasTmp = Canvas(bitmapTmp!!)
        }
        canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return canvasTmp!!
    }
}
