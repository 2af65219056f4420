/*
 * Draws a looping slider animation on a SurfaceView. Every 30 ms a Timer thread locks the surface
 * and redraws an offscreen bitmap with a crosshair, a translucent circle and an opaque circle that
 * sweeps left and right. It then copies that bitmap to the surface. onMeasure must run first,
 * because drawing goes through the bitmap and canvas it creates. surfaceCreated supplies the
 * holder, attaching starts a fresh timer and detaching cancels it.
 */
package g3.videoeditor.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView

import java.util.Timer
import java.util.TimerTask

public class IconMove @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {
    @get:JvmName("getTag_2")
    val tag = "IconMoveX"

    var surfaceHolder: SurfaceHolder? = null
    var timer: Timer? = null
    var bitmapView: Bitmap? = null
    var canvasView: Canvas? = null
    var paint = Paint()
    /**
     * Duration in milliseconds of one sweep. The per-frame step is the travel length divided by
     * this value, times 30.
     */
    var timeMoveX = 500f
    /**
     * Direction flag: false moves the circle right by raising indexFrame, true moves it left.
     */
    var isSwap: Boolean = false
    /**
     * Guards start() so that only one timer runs at a time.
     */
    var istart: Boolean = false
    var totalFrame: Int = 0
    var indexFrame: Int = 0

    init {
        holder.addCallback(this)
        paint.isAntiAlias = true
    }

    /**
     * Rotates the bitmap canvas 90 degrees about its centre. Nothing saves or restores it, so the
     * rotation applies to all later frames, and canvasView must already exist from onMeasure.
     */
    fun setRotate() {
        val px = canvasView!!.width / 2f
        val py = canvasView!!.height / 2f
        canvasView!!.rotate(90f, px, py)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        Log.d(tag, "width = $measuredWidth")
        Log.d(tag, "height = $measuredHeight")
        // A new bitmap sized to the view is made on each measure pass, and every frame is drawn
        // into it.
        bitmapView = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        canvasView = Canvas(bitmapView!!)
    }

    private fun updateCanvasView(canvas: Canvas?) {
        if (canvas == null) {
            return
        }
        // Clearing to transparent erases the previous frame's circle, so only the current position
        // shows.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        paint = Paint()
        paint.isAntiAlias = true

        val canvasW = canvas.width.toFloat()
        val canvasH = canvas.height.toFloat()

        val centerX = canvasW / 2f
        val centerY = canvasH / 2f

        paint.color = Color.WHITE
        // The vertical line spans 60% of the width and is centred. The horizontal line spans the
        // full width.
        val sizeLine = (canvas.width.toFloat() / 100f) * 60f
        canvas.drawLine(centerX, canvas.height / 2 - (sizeLine / 2f), centerX, canvas.height / 2 - (sizeLine / 2f) + sizeLine, paint)
        canvas.drawLine(0f, centerY, canvasW, centerY, paint)

        val sizeCircle = ((canvasW / 100f) * 40f) / 2f

        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.alpha = 150
        canvas.drawCircle(centerX, centerY, sizeCircle, paint)

        paint = Paint()
        paint.isAntiAlias = true
        paint.alpha = 255
        paint.color = Color.WHITE

        // Example: width 1000 gives sizeCircle 200, maxY 600, ratio 1.2, dx 36 and totalFrame 16.
        // The circle centre then moves from 200 to 776 in 16 steps and back.
        val maxY = canvasView!!.width - sizeCircle * 2f
        val ratio = maxY / timeMoveX
        // distance moved per 30 ms frame
        val dx = ratio * 30
        // Recomputed each frame, so a size change takes effect without resetting indexFrame.
        totalFrame = (maxY / dx).toInt()
        val localY = dx * indexFrame

        canvas.drawCircle(sizeCircle + localY, centerY, sizeCircle, paint)
        if (!isSwap) {
            indexFrame++
            if (indexFrame >= totalFrame) {
                isSwap = true
            }
        } else {
            indexFrame--
            if (indexFrame <= 0) {
                isSwap = false
            }
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.d(tag, "surfaceCreated")
        // Only the first holder is kept. onAttachedToWindow may already have started the timer,
        // and its ticks draw nothing until this sets surfaceHolder.
        if (surfaceHolder == null) {
            surfaceHolder = holder

            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A cancelled Timer cannot be rescheduled, so the old one is cancelled and istart is
        // cleared to let start() build a new one.
        timer?.cancel()
        istart = false

        start()
    }

    /**
     * Runs on the timer thread, updating the bitmap through canvasView and then copying it onto
     * the locked surface canvas.
     */
    fun drawA(canvas: Canvas?) {
        if (bitmapView != null) {
            updateCanvasView(canvasView)

            paint = Paint()
            paint.isAntiAlias = true

            canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas!!.drawBitmap(bitmapView!!, 0f, 0f, paint)
        } else {
            Log.e(tag, "onDraw bitmapView = null")
        }
    }

    fun start() {
        if (istart) {
            return
        }
        istart = true
        timer = Timer()
        // Ticks at a fixed rate of 30 ms. lockCanvas gives null while the surface is unavailable,
        // and that frame is skipped.
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                var canvas: Canvas? = null
                // Exceptions are caught, so one failed frame does not end the timer thread. The
                // finally block posts only a canvas that was actually locked.
                try {
                    if (surfaceHolder != null) {
                        canvas = surfaceHolder!!.lockCanvas()
                    }
                    if (canvas != null) {
                        synchronized(canvas) {
                            drawA(canvas)
                        }
                    }
                } catch (e: Exception) {

                } finally {
                    if (canvas != null && surfaceHolder != null) {
                        surfaceHolder!!.unlockCanvasAndPost(canvas)
                    }
                }
            }
        }, 30, 30)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.d(tag, "surfaceChanged")
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d(tag, "surfaceDestroyed")
    }
}
