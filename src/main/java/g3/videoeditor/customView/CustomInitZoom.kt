/*
 * Holds the state of a two-finger gesture (edge distances, start and middle points, last finger
 * spacing, mode and scale) beside two helpers that measure the first two pointers of a
 * MotionEvent. No method here changes mode or the scale fields.
 */
package g3.videoeditor.customView

import android.graphics.PointF
import android.view.MotionEvent

public open class CustomInitZoom {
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

    var mode = MOVE

    var saiso = 0f

    var distanceDragX: Float = 0f
    var distanceDragY: Float = 0f

    var scaleZoom = 1f
    var newScale = 1f

    /**
     * Needs at least two pointers in the event. For example, pointers at (0,0) and (3,4) give 5.
     */
    public fun spacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * Writes into the given point instead of returning a new one.
     */
    fun midPoint(point: PointF, event: MotionEvent) {
        val x = event.getX(0) + event.getX(1)
        val y = event.getY(0) + event.getY(1)
        point.set(x / 2, y / 2)
    }

    var pointXYCurrent = PointF(0f, 0f)


}
