/*
 * Animates a pulsing crosshair icon: a timer thread redraws an offscreen bitmap every 30 ms, and
 * onDraw copies that bitmap onto the view. onMeasure must run first, because it allocates the
 * offscreen bitmap, its canvas and a pre-rendered white circle sized to the view width; until then
 * updateCanvasView returns at once. Each tick clears the offscreen canvas, draws two lines and a
 * translucent disc, then draws the white circle stretched horizontally by a factor that ping-pongs
 * between 1 and just under scaleTo. The timer starts at construction, is replaced on attach and is
 * cancelled on detach.
 */
package g3.videoeditor.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.View
import java.util.Timer
import java.util.TimerTask

class IconScale @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    @get:JvmName("getTag_2")
    val tag = "IconScale"
    var paint: Paint = Paint()
    var bitmapView: Bitmap? = null
    var canvasView: Canvas? = null
    var bitmapCircle: Bitmap? = null
    var timer: Timer? = null

    /**
     * Frame counter that steps up to totalFrame and back down to 0; isSwap selects the direction.
     */
    var indexFrame = 0
    var isSwap = false
    /**
     * Time to grow from scale 1 to scaleTo, assuming one step per 30 ms tick.
     */
    var timeScale = 500f// milliseconds
    var scaleTo = 1.6f
    var totalFrame = 0

    init {
        paint.isAntiAlias = true
        start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        Log.d(tag, "width = $measuredWidth")
        Log.d(tag, "height = $measuredHeight")

        // create Canvas
        bitmapView = Bitmap.createBitmap(
            measuredWidth,
            measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        canvasView = Canvas(bitmapView!!)

        // create circle
        val radiusCircle: Int = (canvasView!!.width / 100f * 40).toInt()
        bitmapCircle = Bitmap.createBitmap(
            radiusCircle,
            radiusCircle,
            Bitmap.Config.ARGB_8888
        )
        val canvasCicrle = Canvas(bitmapCircle!!)
        val centerCircleX: Float = canvasCicrle.width / 2f
        paint = Paint()
        paint!!.isAntiAlias = true
        paint!!.style = Paint.Style.FILL
        paint!!.color = Color.WHITE
        canvasCicrle.drawCircle(
            centerCircleX,
            centerCircleX, centerCircleX, paint!!
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmapView != null) {
            paint = Paint()
            paint!!.isAntiAlias = true
            canvas.drawBitmap(
                bitmapView!!,
                0f,
                0f,
                paint!!
            )
        } else {
            Log.e(tag, "onDraw bitmapView = null")
        }
    }

    fun start() {
        timer = Timer()
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                updateCanvasView()
            }
        }, 30, 30)
    }

    fun updateCanvasView() {
        // Nothing happens until onMeasure has allocated the offscreen bitmap and canvas.
        if (bitmapView == null || canvasView == null) return
        if (canvasView != null) {
            canvasView!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }

        // create temp line vertical
        val centerViewX: Float = canvasView!!.width / 2f
        val centerViewY: Float = canvasView!!.height / 2f
        paint = Paint()
        paint!!.isAntiAlias = true
        paint!!.color = Color.WHITE
        // The vertical line is 60% of the width long and centred vertically, so a 100x100 view
        // gets a line from y=20 to y=80.
        val sizeLineVertical: Float = canvasView!!.width / 100f * 60
        val startLineVertical: Float = (canvasView!!.height / 2 - sizeLineVertical / 2)
        val endLineVertical: Float = startLineVertical + sizeLineVertical
        canvasView?.drawLine(
            centerViewX, startLineVertical,
            centerViewX, endLineVertical, paint!!
        )

        // create temp line horizontal
        canvasView?.drawLine(
            0f, centerViewY, canvasView!!.width.toFloat(),
            centerViewY, paint!!
        )

        // This is the same radius as the pre-rendered circle, so the translucent disc (alpha 150
        // of 255) marks the unscaled size.
        val radiusCircle: Float = canvasView!!.width / 100f * 40 / 2
        paint = Paint()
        paint!!.isAntiAlias = true
        paint!!.style = Paint.Style.FILL
        paint!!.color = Color.WHITE
        paint!!.alpha = 150

        canvasView?.drawCircle(
            centerViewX, centerViewY, radiusCircle, paint
        )

        //create scale mask
        paint = Paint()
        paint!!.isAntiAlias = true
        val normalNumber = scaleTo - 1
        val durationFrame: Int = 30// milliseconds
        // scale added per frame
        val sizePerFrame: Float = normalNumber / timeScale * durationFrame
        totalFrame = (normalNumber / sizePerFrame).toInt()
        val currentFrame: Float = 1 + sizePerFrame * indexFrame

        val matrix = Matrix()
        matrix.setTranslate(
            centerViewX - bitmapCircle!!.width / 2,
            centerViewY - bitmapCircle!!.width / 2
        )
        // Only the x axis is scaled, around the view centre, so the circle widens into an ellipse
        // while its height stays the same.
        matrix.postScale(currentFrame, 1f, centerViewX, centerViewY)
        bitmapCircle?.let {
            canvasView?.drawBitmap(
                it, matrix, paint
            )
        }

        if (!isSwap) {
            indexFrame += 1
            if (indexFrame >= (totalFrame)) {
                isSwap = true
            }
        } else {
            indexFrame -= 1
            if (indexFrame <= 0) {
                isSwap = false
            }
        }
        // postInvalidate is used instead of invalidate because this runs on the Timer thread
        // rather than the UI thread.
        postInvalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (timer != null) {
            timer?.cancel()
        }
    }

    /**
     * The timer created in init is cancelled before a new one starts, so attaching does not leave
     * a second timer running beside it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (timer != null) {
            timer?.cancel()
        }
        start()
    }
}
