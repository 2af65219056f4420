/*
 * Renders one frame of a text sticker's "open" entrance. Every row of listText is drawn onto a
 * cached off-screen bitmap. Then two blurred rectangles, covering the left and right halves, are
 * drawn with DefineAnimTextInClockWipe's shared paint and pulled apart from the center as the
 * frame advances. The inner edges of both rectangles move by the same eased amount, so the opening
 * stays centered. The bitmap is reused between calls, rebuilt on a size change and cleared each
 * frame, then copied onto the sticker's animation canvas.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

object DefineAnimTextInOpen {
    private var canvasTmp: Canvas? = null
    private var bitmapTmp: Bitmap? = null
    private const val blurRadius = 15F
    /**
     * Starts the left rectangle 10 px left of the canvas and ends the right rectangle 10 px in
     * from the right edge.
     */
    private const val offsetX = -10F
    /**
     * Assigned to the shared DefineAnimTextInClockWipe.paintRect in drawAnimText, replacing any
     * filter another animation left there.
     */
    private var blurMaskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)

    fun drawAnimText(itemSticker: ItemSticker) {
        val canvas = itemSticker.canvasBitmapAnim!!
        val wCanvas = canvas.width
        val hCanvas = canvas.height
        var textPaint = itemSticker.getTextPaint()
        val indexFrame = itemSticker.indexFrame
        val animModel = itemSticker.itemStickerData.animTextModel
        val easingInterpolator = EasingInterpolator(animModel.easeIn)
        var textHeight = itemSticker.getPyOfRowText()
        val textHeightOneLine = itemSticker.itemStickerData.textHeightOneLine
        // Clears the reused bitmap so the previous frame does not show through.
        initBitmapCanvasTmp(canvas)
        // draw text no animation
        itemSticker.itemStickerData.listText.forEach {
            // compute px text
            val px = itemSticker.getPxOfRowText(it, textPaint)
            val py = textHeight
            // shadow
            val textPaintShadow = itemSticker.getTextPaintDrawShadow()
            canvasTmp?.drawText(
                it,
                px, py, textPaintShadow
            )
            // stroke
            if (itemSticker.itemStickerData.textStroke.width != 0F) {
                val textPaintStroke = itemSticker.getTextPaintStroke()
                canvasTmp?.drawText(
                    it,
                    px, py, textPaintStroke
                )
            }
            // text
            textPaint = itemSticker.getTextPaintFill(py)
            canvasTmp?.drawText(
                it,
                px, py, textPaint
            )
            // Rows are stacked by the fixed one-line height.
            textHeight += textHeightOneLine
        }
        // draw rect
        val middleX = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            animModel.startIndexFrameIn,
            animModel.endIndexFrameIn,
            0F,
            wCanvas / 2F, easingInterpolator
        )
        // paint bluR
        DefineAnimTextInClockWipe.paintRect.maskFilter = blurMaskFilter
        // draw rect
        val offsetBlur = 15F
        // paint left
        val rightRectLeftCanvas =
            (wCanvas / 2F + offsetBlur) - middleX
        // middleX grows from 0 to half the width over the entrance frames. With wCanvas 400, this
        // rectangle spans -10 to 215 on the first frame and its right edge ends at 15. The right
        // rectangle starts at 185, so the two overlap by 30 px at first and their blurred edges
        // meet with no gap.
        canvasTmp?.drawRect(
            offsetX, 0F, rightRectLeftCanvas, hCanvas.toFloat(), DefineAnimTextInClockWipe.paintRect
        )
        // paint right
        val leftRectRightCanvas =
            wCanvas / 2F - offsetBlur + BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                animModel.startIndexFrameIn,
                animModel.endIndexFrameIn,
                0F,
                wCanvas / 2F, easingInterpolator
            )
        // Recomputes the same eased value rather than reusing middleX. Its left edge moves from
        // the center minus 15 out to 385 when wCanvas is 400.
        canvasTmp?.drawRect(
            leftRectRightCanvas, 0F, wCanvas + offsetX, hCanvas.toFloat(),
            DefineAnimTextInClockWipe.paintRect
        )
        drawBitmapResult(canvas)
    }

    private fun drawBitmapResult(canvas: Canvas) {
        // Passing no paint copies the off-screen pixels unchanged.
        canvas.drawBitmap(bitmapTmp!!, 0F, 0F, null)
    }

    private fun initBitmapCanvasTmp(canvas: Canvas) {
        // A size change drops the cached bitmap and canvas, so both are rebuilt to match.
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
        // CLEAR mode empties the reused bitmap to full transparency.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
