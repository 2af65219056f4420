/*
 * Carries the same gesture state and pointer helpers as CustomInitZoom, but on a View subclass so
 * a custom view can hold them itself. The scale field stands where CustomInitZoom has scaleZoom.
 */
package g3.videoeditor.customView

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

open class CustomViewInitZoom @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    var disR = 0.toFloat()
    var disT = 0.toFloat()
    var disB = 0.toFloat()
    var disL = 0.toFloat()

    var NONE = 0
    var start = PointF(0f, 0f)
    var mid = PointF(0f, 0f)
    var oldDist = 0f

    var MOVE = 1
    var DRAG = 2
    var ZOOM = 3

    /**
     * Starts as MOVE (1). The mode values are plain vars, not constants, so callers can reassign
     * them.
     */
    var mode = MOVE

    var saiso = 0f

    var distanceDragX: Float = 0f
    var distanceDragY: Float = 0f

    var scale = 1f
    var newScale = 1f

    fun spacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * Averages pointers 0 and 1 into the given point. For example, (100,200) and (300,400) give
     * (200,300).
     */
    fun midPoint(point: PointF, event: MotionEvent) {
        val x = event.getX(0) + event.getX(1)
        val y = event.getY(0) + event.getY(1)
        point.set(x / 2, y / 2)
    }

    var pointXYCurrent = PointF(0f, 0f)

}
