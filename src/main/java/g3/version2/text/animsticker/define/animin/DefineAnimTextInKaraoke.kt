/*
 * Renders one frame of a text sticker's karaoke entrance. Each row of listText is drawn normally
 * onto a cached off-screen bitmap. A solid-color rectangle with SRC_IN blending is then swept left
 * to right over the row, recoloring only pixels that already hold text. The entrance frame range
 * is split evenly among the rows, so each row's sweep starts where the previous row's sweep ends.
 * The bitmap is reused between calls, rebuilt when the canvas size changes and cleared before each
 * frame, then copied onto the sticker's animation canvas.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInKaraoke {
    private var canvasTmp: Canvas? = null
    private var bitmapTmp: Bitmap? = null
    /**
     * Built once when the object loads, using the default hex from setColor; Color.parseColor
     * throws IllegalArgumentException on a string it cannot read.
     */
    var paintRectColor: Paint? = getPaintRectF(setColor())

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        var textPaint = itemSticker.getTextPaint()
        val indexFrame = itemSticker.indexFrame
        val animModel = itemSticker.itemStickerData.animTextModel
        val easingInterpolator = EasingInterpolator(animModel.easeIn)
        var y = itemSticker.getPyOfRowText()
        val numberChar = itemSticker.itemStickerData.listText.size
        // Frames given to each row. For example, a start of 0, an end of 30 and three rows give 10
        // frames per row.
        val frameCharSpace =
            (animModel.endIndexFrameIn - animModel.startIndexFrameIn) / numberChar
        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine
        initBitmapCanvasTmp(canvas)
        // draw text no animation
        itemSticker.itemStickerData.listText.forEachIndexed { indexText, text ->
            // compute px text
            val px = itemSticker.getPxOfRowText(text, textPaint)
            // With those numbers, row 1 sweeps over frames 10 to 20 and row 2 over frames 20 to
            // 30.
            val startIndexFrameItem =
                animModel.startIndexFrameIn + indexText * frameCharSpace
            val endIndexFrameItem = startIndexFrameItem + frameCharSpace
            // shadow
            val textPaintShadow = itemSticker.getTextPaintDrawShadow()
            canvasTmp?.drawText(
                text,
                px, y, textPaintShadow
            )
            // Bounds of the row measured with the shadow paint; only the width is used, as the
            // distance the sweep travels.
            val textHeight = itemSticker.getRectOfText(text, textPaintShadow)
            // stroke
            if (itemSticker.itemStickerData.textStroke.width != 0F) {
                val textPaintStroke = itemSticker.getTextPaintStroke()
                canvasTmp?.drawText(
                    text,
                    px, y, textPaintStroke
                )
            }
            // text
            textPaint = itemSticker.getTextPaintFill(px)
            canvasTmp?.drawText(
                text,
                px, y, textPaint
            )
            // draw rect
            val deltaX = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startIndexFrameItem,
                endIndexFrameItem,
                px,
                textHeight.width() + px, easingInterpolator
            )
            // paint rect
            rectF.apply {
                left = px
                // Because the top is 0, the rectangle also covers earlier rows within the same
                // horizontal span; the bottom reaches one line height below this row's baseline.
                top = 0F
                // deltaX runs from px to px plus the measured width over the row's frames, so the
                // rectangle grows from zero width to the full row.
                right = deltaX
                bottom = y + textHeightOneLine
            }
            // SRC_IN keeps the destination alpha and takes the source color. Transparent areas
            // stay transparent, and only the text, shadow and stroke pixels under the rectangle
            // change color.
            canvasTmp?.drawRect(rectF, paintRectColor!!)
            y += textHeightOneLine
        }
        drawBitmapResult(canvas)
    }

    private fun drawBitmapResult(canvas: Canvas) {
        // Passing no paint copies the off-screen pixels unchanged.
        canvas.drawBitmap(bitmapTmp!!, 0F, 0F, null)
    }

    private fun initBitmapCanvasTmp(canvas: Canvas) {
        // A size change drops the cached bitmap and canvas, so both are rebuilt at the new size.
        if (bitmapTmp != null && (bitmapTmp!!.width != canvas.width || bitmapTmp!!.height != canvas.height)) {
            bitmapTmp = null
            canvasTmp = null
        }
        bitmapTmp = bitmapTmp ?: Bitmap.createBitmap(
            canvas.width,
            canvas.height,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp = canvasTmp ?: (if (bitmapTmp == null) null else Canvas(bitmapTmp!!))
        // Clears every pixel to transparent before the frame is drawn.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    /**
     * One RectF is reused for every row's rectangle instead of allocating a new one per draw.
     */
    private val rectF: RectF = RectF()

    private fun getPaintRectF(color: String): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.parseColor("#$color")
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Returns its argument unchanged. With no argument it gives the default hex digits, which
     * getPaintRectF prefixes with '#'.
     */
    fun setColor(color: String = "0c15d6"): String {
        return color
    }
}
