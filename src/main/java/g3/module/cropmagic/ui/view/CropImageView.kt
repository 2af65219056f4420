/*
 * The frame is stored in bitmap pixels and mapped to the view through a fit-centre matrix rebuilt
 * on every draw and touch, so it keeps its place when the view is resized. Touches are mapped back
 * through the inverse matrix. ACTION_DOWN classifies each touch into a drag mode, and ACTION_MOVE
 * applies it. A new bitmap, or a new ratio while fixed, recentres the frame through resetFrame,
 * after which setCropRect can restore a saved frame. cropRect truncates the float frame to ints
 * for cutting.
 */
package g3.module.cropmagic.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import g3.module.cropmagic.ui.CropPreset
import g3.module.cropmagic.ui.OnCropListener

/**
 * Shows a bitmap fitted in the view with a crop frame over it. The frame is kept in the bitmap's
 * pixels (cropRect); dragging inside moves it, dragging near a corner resizes it, keeping the
 * ratio when one is fixed. getCroppedImageAsync cuts the frame out (as an oval for CIRCULAR) on a
 * worker thread and reports it to the listener on the main thread.
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    var preset: CropPreset = CropPreset.RECT
) : View(context, attrs) {

    /**
     * Gets the cropped bitmap or null, always delivered on the main thread through a handler.
     */
    var listener: OnCropListener? = null
    private var bitmap: Bitmap? = null
    /**
     * Crop frame in bitmap pixel coordinates, not view coordinates.
     */
    private var frame = RectF()
    private var fixAspectRatio = false
    /**
     * Ratio parts as width:height, only applied while fixAspectRatio is true.
     */
    private var aspectX = 1
    private var aspectY = 1
    /**
     * matrix maps bitmap pixels to the view, and inverse maps touch points back to bitmap pixels.
     */
    private val matrix = Matrix()
    private val inverse = Matrix()
    private val paintDim = Paint().apply { color = Color.parseColor("#99000000") }
    private val paintFrame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }
    /**
     * 0 none, 1 resize from the bottom-right corner, 2 resize from the top-left corner, 3 move.
     */
    private var dragMode = 0
    /**
     * Last touch point in bitmap pixels, used to get the step of each move.
     */
    private var lastX = 0f
    private var lastY = 0f

    /**
     * Null with no bitmap. Values truncate toward zero, e.g. frame 10.7..100.9 gives 10..100,
     * width 90.
     */
    val cropRect: Rect?
        get() = bitmap?.let {
            Rect(frame.left.toInt(), frame.top.toInt(), frame.right.toInt(), frame.bottom.toInt())
        }

    fun setImageBitmap(bm: Bitmap?) {
        // A null bitmap keeps the old frame but draws nothing and ignores touches.
        bitmap = bm
        if (bm != null) resetFrame()
        invalidate()
    }

    /**
     * An empty rect keeps the current frame; any other is clipped to the image.
     */
    fun setCropRect(rect: Rect?) {
        val bm = bitmap ?: return
        // Checked before clipping, so a rect partly off the image still applies: (-20,-20,50,50)
        // on a 100x100 image becomes (0,0,50,50). The clipped rect is taken as is, even when a
        // ratio is fixed.
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) return
        frame.set(
            rect.left.coerceAtLeast(0).toFloat(), rect.top.coerceAtLeast(0).toFloat(),
            rect.right.coerceAtMost(bm.width).toFloat(), rect.bottom.coerceAtMost(bm.height).toFloat()
        )
        invalidate()
    }

    fun setFixedAspectRatio(fixed: Boolean) {
        // Turning the ratio on recentres the frame at that ratio; turning it off keeps the current
        // frame.
        fixAspectRatio = fixed
        if (fixed && bitmap != null) resetFrame()
        invalidate()
    }

    fun setAspectRatio(x: Int, y: Int) {
        // Zero or negative parts are ignored, so the ratio divisions in resetFrame and resize
        // never divide by zero.
        if (x <= 0 || y <= 0) return
        aspectX = x
        aspectY = y
        // With free crop the new ratio is only stored and takes effect once fixing is turned on.
        if (fixAspectRatio && bitmap != null) resetFrame()
        invalidate()
    }

    /**
     * The largest frame of the ratio (or the whole image when free), centred.
     */
    private fun resetFrame() {
        val bm = bitmap ?: return
        var w = bm.width.toFloat()
        var h = bm.height.toFloat()
        if (fixAspectRatio) {
            val ratio = aspectX.toFloat() / aspectY
            // On a 4000x3000 image at 1:1, 4000/3000 > 1 gives w = 3000 and a frame of (500, 0,
            // 3500, 3000). At 9:16 the ratio is 0.5625, so w = 3000 * 0.5625 = 1687.5 and left =
            // 1156.25.
            if (w / h > ratio) w = h * ratio else h = w / ratio
        }
        val left = (bm.width - w) / 2f
        val top = (bm.height - h) / 2f
        frame.set(left, top, left + w, top + h)
    }

    fun getCroppedImageAsync() {
        // Bitmap and rect are read on the calling thread before the worker starts, so later frame
        // edits don't change this crop.
        val bm = bitmap
        val rect = cropRect
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val result = try {
                // A missing bitmap or an empty rect gives null, and an exception thrown while
                // cutting also gives null.
                if (bm == null || rect == null || rect.width() <= 0 || rect.height() <= 0) null
                else cut(bm, rect)
            } catch (e: Exception) {
                null
            }
            // listener is read at delivery time on the main thread, so a listener swapped in
            // meanwhile gets the result.
            handler.post { listener?.OnCropComplete(result) }
        }.start()
    }

    private fun cut(bm: Bitmap, rect: Rect): Bitmap {
        // createBitmap throws if the rect leaves the bitmap, and the caller turns that into a null
        // result.
        val cropped = Bitmap.createBitmap(bm, rect.left, rect.top, rect.width(), rect.height())
        if (preset != CropPreset.CIRCULAR) return cropped
        // CIRCULAR draws an opaque oval into a transparent ARGB bitmap. SRC_IN then keeps the
        // cropped pixels only inside the oval, leaving the corners transparent.
        val out = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawOval(RectF(0f, 0f, rect.width().toFloat(), rect.height().toFloat()), paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(cropped, 0f, 0f, paint)
        return out
    }

    /**
     * Fit-centre: a 4000x3000 bitmap in a 1000x1000 view scales by 0.25 to 1000x750 and sits 125
     * pixels down.
     */
    private fun updateMatrix() {
        val bm = bitmap ?: return
        matrix.setRectToRect(
            RectF(0f, 0f, bm.width.toFloat(), bm.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        // When the matrix can't be inverted, e.g. in a zero-sized view, the previous inverse is
        // kept.
        matrix.invert(inverse)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bm = bitmap ?: return
        updateMatrix()
        canvas.drawBitmap(bm, matrix, null)
        val shown = RectF()
        matrix.mapRect(shown, frame)
        val path = Path()
        // EVEN_ODD turns the inner shape into a hole, so only the area outside the frame is
        // dimmed.
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        if (preset == CropPreset.CIRCULAR) path.addOval(shown, Path.Direction.CW)
        else path.addRect(shown, Path.Direction.CW)
        canvas.drawPath(path, paintDim)
        if (preset == CropPreset.CIRCULAR) canvas.drawOval(shown, paintFrame)
        else canvas.drawRect(shown, paintFrame)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val bm = bitmap ?: return false
        updateMatrix()
        val pt = floatArrayOf(event.x, event.y)
        inverse.mapPoints(pt)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The 48dp grab radius is turned into bitmap pixels by dividing by the scale:
                // density 2 and scale 0.25 give 96 / 0.25 = 384 pixels.
                val touch = 48f * resources.displayMetrics.density
                val scale = FloatArray(9).also { matrix.getValues(it) }[Matrix.MSCALE_X]
                val slop = if (scale > 0) touch / scale else touch
                dragMode = when {
                    // Bottom-right is tested before top-left, so on a small frame with both
                    // corners in reach bottom-right wins. The other two corners count only as
                    // inside, for moving.
                    near(pt, frame.right, frame.bottom, slop) -> 1
                    near(pt, frame.left, frame.top, slop) -> 2
                    frame.contains(pt[0], pt[1]) -> 3
                    else -> 0
                }
                lastX = pt[0]
                lastY = pt[1]
                // For a touch outside the frame and its corners, false means the view gets no
                // further events of this gesture.
                return dragMode != 0
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = pt[0] - lastX
                val dy = pt[1] - lastY
                lastX = pt[0]
                lastY = pt[1]
                when (dragMode) {
                    3 -> {
                        // Clamps the step so the frame stays inside the bitmap: with left 10, dx
                        // -30 moves it by only -10.
                        val mx = dx.coerceIn(-frame.left, bm.width - frame.right)
                        val my = dy.coerceIn(-frame.top, bm.height - frame.bottom)
                        frame.offset(mx, my)
                    }
                    // Each corner handle moves one corner while the opposite corner stays fixed.
                    1 -> resize(frame.right + dx, frame.bottom + dy, bm, fromEnd = true)
                    2 -> resize(frame.left + dx, frame.top + dy, bm, fromEnd = false)
                }
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragMode = 0
        }
        return true
    }

    private fun near(pt: FloatArray, x: Float, y: Float, slop: Float): Boolean =
        Math.abs(pt[0] - x) < slop && Math.abs(pt[1] - y) < slop

    private fun resize(x: Float, y: Float, bm: Bitmap, fromEnd: Boolean) {
        // 16-pixel floor, in bitmap pixels, on the width and height taken from the drag.
        val min = 16f
        if (fromEnd) {
            var w = (x.coerceAtMost(bm.width.toFloat()) - frame.left).coerceAtLeast(min)
            var h = (y.coerceAtMost(bm.height.toFloat()) - frame.top).coerceAtLeast(min)
            if (fixAspectRatio) {
                // Height follows width, and if that runs past the bottom edge, height is capped
                // and width recomputed. At 3:4 with top 2000 on a 3000-high image, w 900 gives h
                // 1200, capped to 1000, then w 750.
                h = w * aspectY / aspectX
                if (frame.top + h > bm.height) { h = bm.height - frame.top; w = h * aspectX / aspectY }
            }
            frame.right = frame.left + w
            frame.bottom = frame.top + h
        } else {
            var w = (frame.right - x.coerceAtLeast(0f)).coerceAtLeast(min)
            var h = (frame.bottom - y.coerceAtLeast(0f)).coerceAtLeast(min)
            if (fixAspectRatio) {
                h = w * aspectY / aspectX
                // Mirror of the corner case above: at the top edge, frame.bottom is the most
                // height available.
                if (frame.bottom - h < 0) { h = frame.bottom; w = h * aspectX / aspectY }
            }
            frame.left = frame.right - w
            frame.top = frame.bottom - h
        }
    }
}
