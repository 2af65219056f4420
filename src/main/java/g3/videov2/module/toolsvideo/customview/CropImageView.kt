/*
 * The window and all touch math live in image pixels; drawing and touch convert with separate x
 * and y scales of view size over image size, which match the picture only because FIT_XY stretches
 * it to fill the view. Bitmap, ratio and fixed-flag changes all go through resetWindow, and drags
 * through moveWindow or resizeWindow, each keeping the window inside the image. Without a bitmap
 * no overlay is drawn and no touch is taken.
 */
package g3.videov2.module.toolsvideo.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * An image with a crop window over it. The window keeps the aspect ratio set with setAspectRatio
 * while setFixedAspectRatio(true); it is moved by dragging inside it and resized by dragging a
 * corner. cropRect is the window in the image's own pixels.
 */
class CropImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Set only in setImageBitmap; zero turns off drawing and touch.
     */
    private var imageWidth = 0
    private var imageHeight = 0
    private var aspectX = 1
    private var aspectY = 1
    private var fixedAspectRatio = false
    /** The window in image pixels. */
    private val window = RectF()
    private val paintFrame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 4f
    }
    private val paintShade = Paint().apply { color = Color.argb(140, 0, 0, 0) }
    /**
     * -1 moves the whole window; 0 to 3 are top-left, top-right, bottom-left, bottom-right, the
     * corners array order.
     */
    private var touchCorner = -1
    private var lastX = 0f
    private var lastY = 0f

    init {
        // Required by the scale math: the image must fill the view on both axes.
        scaleType = ScaleType.FIT_XY
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        imageWidth = bm?.width ?: 0
        imageHeight = bm?.height ?: 0
        resetWindow()
    }

    fun setFixedAspectRatio(fixed: Boolean) {
        fixedAspectRatio = fixed
        resetWindow()
    }

    fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int) {
        aspectX = aspectRatioX
        aspectY = aspectRatioY
        // While free the ratio is only stored; changing the fixed flag resets any crop either way.
        if (fixedAspectRatio) resetWindow()
    }

    /**
     * Edges are truncated to whole pixels, so 55.6 becomes 55.
     */
    val cropRect: Rect
        get() = Rect(window.left.toInt(), window.top.toInt(), window.right.toInt(), window.bottom.toInt())

    /**
     * Free: the whole image. Fixed: the largest centred window of the ratio.
     */
    private fun resetWindow() {
        val w = imageWidth.toFloat()
        val h = imageHeight.toFloat()
        // A zero or negative ratio part falls back to the whole image. A 1000 by 500 image at
        // 16:9: height 562.5 is too tall, so height 500, width 888.9, centred from 55.6 to 944.4.
        if (!fixedAspectRatio || aspectX <= 0 || aspectY <= 0) {
            window.set(0f, 0f, w, h)
        } else {
            var cw = w
            var ch = w * aspectY / aspectX
            if (ch > h) {
                ch = h
                cw = h * aspectX / aspectY
            }
            window.set((w - cw) / 2f, (h - ch) / 2f, (w + cw) / 2f, (h + ch) / 2f)
        }
        invalidate()
    }

    /**
     * Fall back to 1 before layout or without an image, avoiding division by zero.
     */
    private fun scaleX() = if (imageWidth > 0 && width > 0) width.toFloat() / imageWidth else 1f
    private fun scaleY() = if (imageHeight > 0 && height > 0) height.toFloat() / imageHeight else 1f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (imageWidth <= 0 || imageHeight <= 0) return
        val r = RectF(window.left * scaleX(), window.top * scaleY(), window.right * scaleX(), window.bottom * scaleY())
        // The four shade bands do not overlap: top and bottom span the full width, left and right
        // only the window's height.
        canvas.drawRect(0f, 0f, width.toFloat(), r.top, paintShade)
        canvas.drawRect(0f, r.bottom, width.toFloat(), height.toFloat(), paintShade)
        canvas.drawRect(0f, r.top, r.left, r.bottom, paintShade)
        canvas.drawRect(r.right, r.top, width.toFloat(), r.bottom, paintShade)
        canvas.drawRect(r, paintFrame)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (imageWidth <= 0 || imageHeight <= 0) return false
        val x = event.x / scaleX()
        val y = event.y / scaleY()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // 48 view pixels in image pixels, by the x scale for both axes; at scale 0.5 that
                // is 96. The first matching corner wins, top-left first.
                val slop = 48f / scaleX()
                val corners = arrayOf(
                    floatArrayOf(window.left, window.top), floatArrayOf(window.right, window.top),
                    floatArrayOf(window.left, window.bottom), floatArrayOf(window.right, window.bottom)
                )
                touchCorner = corners.indexOfFirst { abs(it[0] - x) < slop && abs(it[1] - y) < slop }
                // Returning false on the down leaves the whole gesture to other views.
                if (touchCorner < 0 && !window.contains(x, y)) return false
                lastX = x
                lastY = y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchCorner < 0) moveWindow(x - lastX, y - lastY) else resizeWindow(x, y)
                lastX = x
                lastY = y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchCorner = -1
        }
        return true
    }

    private fun moveWindow(dx: Float, dy: Float) {
        // Clamps the step so the size stays and no edge leaves the image: with left 10, a step of
        // -30 moves by -10.
        val mx = min(max(dx, -window.left), imageWidth - window.right)
        val my = min(max(dy, -window.top), imageHeight - window.bottom)
        window.offset(mx, my)
    }

    /** The dragged corner follows the finger; the opposite corner stays. */
    private fun resizeWindow(x: Float, y: Float) {
        // No side shrinks below a tenth of the image's shorter side.
        val minSide = min(imageWidth, imageHeight) / 10f
        val anchorX = if (touchCorner == 0 || touchCorner == 2) window.right else window.left
        val anchorY = if (touchCorner == 0 || touchCorner == 1) window.bottom else window.top
        val cx = min(max(x, 0f), imageWidth.toFloat())
        val cy = min(max(y, 0f), imageHeight.toFloat())
        var w = max(abs(cx - anchorX), minSide)
        var h = max(abs(cy - anchorY), minSide)
        // maxH is the room above the anchor for top corners and below it for bottom ones. In a
        // 1000 by 800 image at 1:1, anchor (100,100) and finger (700,500) give w 600, h 600,
        // window 100,100 to 700,700.
        if (fixedAspectRatio && aspectX > 0 && aspectY > 0) {
            h = w * aspectY / aspectX
            val maxH = if (touchCorner < 2) anchorY else imageHeight - anchorY
            if (h > maxH) {
                h = maxH
                w = h * aspectX / aspectY
            }
        }
        // The window stays on its side of the anchor; a finger past it grows the window by the
        // distance. Each edge is then clamped to the image.
        val left = if (anchorX == window.right) anchorX - w else anchorX
        val top = if (anchorY == window.bottom) anchorY - h else anchorY
        window.set(max(left, 0f), max(top, 0f), min(left + w, imageWidth.toFloat()), min(top + h, imageHeight.toFloat()))
    }
}
