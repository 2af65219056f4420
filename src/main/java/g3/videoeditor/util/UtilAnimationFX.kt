/*
 * Moves a point from a start to an end position frame by frame, posts it onto a matrix and reports
 * start, each update and finish to a listener. The caller invokes move once per frame: the first
 * call precomputes eased offsets for every frame, and later calls step through them until the end
 * point is reached. reStart clears the flags so the next move computes a new path.
 */
package g3.videoeditor.util

import android.graphics.Matrix
import android.graphics.PointF
import android.util.Log

import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myinterface.OnAnimationFX

import java.util.ArrayList

import kotlin.math.roundToInt

open class UtilAnimationFX {
    private var totalSizeX = 0
    private var totalSizeY = 0
    private var easingInterpolator: EasingInterpolator? = null
    var indexFrame = 0
    var SPEED_X = 0f
    var SPEED_Y = 0f
    var DISTANCE_X = 0f
    var DISTANCE_Y = 0f
    var pX = 0f
    var pY = 0f
    var pointStart = PointF(0f, 0f)
    var pointEnd = PointF(0f, 0f)
    var matrix: Matrix? = null
    var timeMove = 0f
    var onAnimationFX: OnAnimationFX? = null
    var isInit = false
    var isFinish = false

    fun move(pointStart: PointF, pointEnd: PointF, timeMove: Float, matrix: Matrix, onAnimationFX: OnAnimationFX) {
        move(pointStart, pointEnd, timeMove, matrix, Ease.LINEAR, onAnimationFX)
    }

    var timeStartAAA = System.currentTimeMillis()
    fun move(pointStart: PointF, pointEnd: PointF, timeMove: Float, matrix: Matrix, ease: Ease, onAnimationFX: OnAnimationFX) {
        if (!isInit) {
            timeStartAAA = System.currentTimeMillis()
            isInit = true
            this.pointStart = pointStart
            this.pointEnd = pointEnd
            this.matrix = matrix
            this.timeMove = timeMove
            this.onAnimationFX = onAnimationFX
            easingInterpolator = EasingInterpolator(ease)
            DISTANCE_X = pointEnd.x - pointStart.x
            DISTANCE_Y = pointEnd.y - pointStart.y
            // Distance per frame at 30 frames per second, with timeMove in milliseconds: 300 px
            // over 1000 ms gives 10 px per frame.
            SPEED_X = DISTANCE_X / timeMove * (1000f / 30f)
            SPEED_Y = DISTANCE_Y / timeMove * (1000f / 30f)
            listSpeedX.clear()
            if (DISTANCE_X != 0f) {
                // Distance over speed is timeMove × 30 / 1000 whatever the distance, so 1000 ms
                // gives 30 frames and both lists match in length when both axes move.
                totalSizeX = (DISTANCE_X / SPEED_X).roundToInt()
                for (i in 0 until totalSizeX) {
                    // Only y is read later and works out to eased fraction × distance: with 30
                    // frames, 10 px per frame and a linear ease, i = 15 gives 300 − (30 − 0.5 ×
                    // 30) × 10 = 150.
                    listSpeedX.add(PointF(i * SPEED_X, DISTANCE_X - ((totalSizeX - easingInterpolator!!.getInterpolation(i / totalSizeX.toFloat()) * totalSizeX) * SPEED_X)))
                }
            }
            listSpeedY.clear()
            if (DISTANCE_Y != 0f) {
                totalSizeY = (DISTANCE_Y / SPEED_Y).roundToInt()
                for (i in 0 until totalSizeY) {
                    listSpeedY.add(PointF(i * SPEED_Y, DISTANCE_Y - ((totalSizeY - easingInterpolator!!.getInterpolation(i / totalSizeY.toFloat()) * totalSizeY) * SPEED_Y)))
                }
            }
            Log.d("GIOI", "+++++++++++++++++")
            Log.d("GIOI", "DISTANCE_X  = $DISTANCE_X")
            Log.d("GIOI", "DISTANCE_Y  = $DISTANCE_Y")
            Log.d("GIOI", "SPEED_X  = $SPEED_X")
            Log.d("GIOI", "SPEED_X  = $SPEED_Y")
            pX = pointStart.x
            pY = pointStart.y
            onAnimationFX.onStartAnimation(this)
        }
        // Once finish sets the field, further calls do nothing until reStart.
        if (!isFinish) {
            onUpdate()
        }
    }

    private var listSpeedX = ArrayList<PointF>()
    private var listSpeedY = ArrayList<PointF>()

    private fun onUpdate() {
        onAnimationFX!!.onUpdateAnimation(this)
        // This local shadows the field and only decides whether finish runs this frame.
        var isFinish = false
        if (listSpeedX.size > 0) {
            // One call past the last precomputed frame snaps both coordinates to the end point, so
            // a 30-frame list yields 31 updates.
            if (indexFrame >= listSpeedX.size) {
                isFinish = true
                pX = pointEnd.x
                pY = pointEnd.y
            } else {
                pX = pointStart.x + listSpeedX[indexFrame].y
            }
        }
        // If both distances are zero, neither list has entries, so the flag is never set, the
        // index keeps growing and finish is never reached.
        if (listSpeedY.size > 0) {
            if (indexFrame >= listSpeedY.size) {
                isFinish = true
                pX = pointEnd.x
                pY = pointEnd.y
            } else {
                pY = pointStart.y + listSpeedY[indexFrame].y
            }
        }
        // pX and pY are absolute positions, posted on top of whatever translation the matrix
        // already holds.
        matrix!!.postTranslate(pX, pY)
        onAnimationFX!!.onUpdatePxPyAnimation(this)
        if (isFinish) {
            finish()
        } else {
            indexFrame++
        }
    }

    var timeMin = 0f
    var timeMax = 0f

    /**
     * The guard limits the finish callback to one call per run; indexFrame is reset here, so
     * reStart need not clear it.
     */
    private fun finish() {
        if (!isFinish) {
            val time = (System.currentTimeMillis() - timeStartAAA).toFloat()
            // Shortest and longest elapsed run across restarts; zero means none has been recorded
            // yet.
            if (timeMin == 0f || timeMin > time) timeMin = time
            if (time > timeMax) timeMax = time
            Log.d("GIOI", "==================")
            Log.d("GIOI", "finish time finish = " + (System.currentTimeMillis() - timeStartAAA))
            Log.d("GIOI", "finish time timeMin = $timeMin")
            Log.d("GIOI", "finish  time timeMax = $timeMax")
            Log.d("GIOI", "finish time move = $timeMove")
            Log.d("GIOI", "finish SPEED_X = $SPEED_X")
            Log.d("GIOI", "finish pX = $pX")
            Log.d("GIOI", "finish countF = $indexFrame")
            indexFrame = 0
            isFinish = true
            onAnimationFX!!.onFinishAnimation(this)
        }
    }

    fun reStart() {
        isInit = false
        isFinish = false
        timeStartAAA = System.currentTimeMillis()
    }
}
