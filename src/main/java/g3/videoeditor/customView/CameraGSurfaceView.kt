/*
 * Shows the latest bitmap produced by a CustomViewMain on a SurfaceView that works alongside a
 * GameThread. The view registers itself as its own SurfaceHolder callback. On the first surface
 * creation it builds the thread, pauses it and starts it, and on every create or change it points
 * the thread back at this view. update pulls a fresh bitmap from customViewMain and drawAFrame
 * paints it, so nothing is drawn until update has produced a bitmap.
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
import g3.videoeditor.util.AppUtil

class CameraGSurfaceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    val tag = "CameraGSurfaceView"
    /**
     * Both hooks are checked with isInitialized before they are invoked, so they can be left
     * unset.
     */
    lateinit var onGameThreadStart: (() -> Unit)
    lateinit var onGameThreadSurfaceChanged: (() -> Unit)
    var cameraGThread: GameThread? = null

    var paint: Paint? = null

    var bitmap: Bitmap? = null
    var customViewMain: CustomViewMain? = null

    init {
        holder.addCallback(this)
        paint = AppUtil.getPaintDefault()
    }

    /**
     * This does nothing while customViewMain is null; otherwise the stored bitmap is replaced with
     * whatever customViewMain returns.
     */
    fun update(isRefresh: Boolean = false, oldFrameIndex: Int = 0) {
        if (customViewMain != null) {
            bitmap = customViewMain!!.update(isRefresh, oldFrameIndex)
        }
    }

    fun drawAFrame(canvas: Canvas) {
        if (bitmap != null) {
            // CLEAR mode wipes the previous frame to full transparency first, so old pixels do not
            // show through transparent parts of the new bitmap. A null bitmap leaves the canvas
            // untouched.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            canvas.drawBitmap(bitmap!!, 0f, 0f, paint)
        }
    }


    override fun surfaceCreated(holder: SurfaceHolder) {
        // The thread is created only once, and a later surfaceCreated after the surface is
        // recreated reuses it.
        if (cameraGThread == null) {
            cameraGThread = GameThread(this, holder!!)
            cameraGThread!!.setPause(true)
            startGameThread()
        }
        if (cameraGThread != null) {
            cameraGThread!!.cameraGSurfaceView = this
        }
        Log.d("BBBB", "surfaceCreated")
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.d("BBBB", "surfaceChanged")
        if (cameraGThread != null) {
            cameraGThread!!.cameraGSurfaceView = this
        }

        if (this::onGameThreadSurfaceChanged.isInitialized) {
            onGameThreadSurfaceChanged.invoke()
        }
    }

    /**
     * The thread is neither stopped nor cleared here, so it is reattached to this view in the next
     * surfaceCreated.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d(tag, "surfaceDestroyed")

    }

    private fun startGameThread() {
        // start is called only when the thread is not alive, and onGameThreadStart fires only when
        // start is actually called here.
        if (cameraGThread != null && !cameraGThread!!.isAlive()) {
            cameraGThread?.start()
            if (this::onGameThreadStart.isInitialized) {
                onGameThreadStart.invoke()
            }
            Log.d(tag, "Start Thread")
        }
    }


}
