/*
 * Moves a point along a Path with easing. init() stores the settings and calls calculate(), which
 * precomputes one position per frame into list. getValue() is then called once per tick and
 * returns the next position. It also handles looping, reverses the list between passes when
 * isReverse is set, and fires the listener callbacks. Once finished, it keeps returning pointEnd
 * until reStart() is called.
 */
package g3.videoeditor.myObject

import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF

import g3.videoeditor.ConfigCameraG
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myinterface.OnMoveObjectUtilAnim

import kotlin.math.roundToInt

class MoveObjectUtilAnim {
    private var easingInterpolator : EasingInterpolator? = null
    var isReverse = false // default false
    var isFinish : Boolean = false
    var path        = Path()
    var pointStart = PointF(0f, 0f)
    var pointEnd = PointF(0f, 0f)
    var indexFrame = 0
    private var time = 0f
    private var ease = Ease.LINEAR
    var loop         = 0
    var indexLoop   = 0
    var totalFrame  = 0
    var onObjectUtilAnim : OnMoveObjectUtilAnim? = null
    var list = ArrayList<PointF>()
    var deltaTime = 0f

    fun init(pointStart: PointF,
             pointEnd: PointF,
             path: Path,
             time: Float,
             ease: Ease,
             isReverse: Boolean,
             loop        : Int,
             onObjectUtilAnim: OnMoveObjectUtilAnim?){
        this.pointStart = pointStart
        this.pointEnd = pointEnd
        this.path = path
        this.time = time
        this.ease = ease
        this.isReverse = isReverse
        this.loop = loop
        this.onObjectUtilAnim = onObjectUtilAnim
        easingInterpolator = EasingInterpolator(ease)
        indexFrame = 0
        // calculate() needs easingInterpolator, so it must be created first.
        calculate()
    }

    private fun calculate(){
        val  pose = FloatArray(2)
        var currentLength = 0f
        val measure = PathMeasure(path, false)
        val length = measure.length
        // A zero-length path returns early, leaving list and totalFrame as they were.
        if (length == 0f)return
        // step is the distance covered in one frame at constant speed, so totalFrame equals time /
        // FPS_TIME rounded; for example, time 1000 with an FPS_TIME of 40 would give 25 frames.
        val step: Float = length / time * ConfigCameraG.FPS_TIME
        totalFrame = length.div(step).roundToInt()
        list.clear()
        for (i in 0 until totalFrame){
            // step1 is the eased distance between fractions i and i+1 of the path length
            // (totalFrame * step). The position is read before advancing, so the first point is
            // the path start.
            val step1 = easingInterpolator!!.getInterpolation((i + 1) / totalFrame.toFloat()) * totalFrame * step -
                    easingInterpolator!!.getInterpolation(i / totalFrame.toFloat()) * totalFrame * step
            measure.getPosTan(currentLength, pose, null)
            currentLength += step1
            val point = PointF(pose[0], pose[1])
            list.add(point)
        }
    }

    fun getValue(deltaTimeParam : Float): PointF {
        if (isFinish) return pointEnd
        // Only time accumulated by earlier calls is used here, because this call's delta is added
        // after the frame is read. Each whole FPS_TIME skips one extra frame.
        while (deltaTime > ConfigCameraG.FPS_TIME){
            indexFrame += 1
            deltaTime -= ConfigCameraG.FPS_TIME
        }
        if (indexFrame <= 0){
            indexFrame = 0
        }
        if (indexFrame >= list.size){
            when(loop) {
                0 -> {
                    finished()
                    return pointEnd
                }
                -1 -> {
                    if (isReverse) list.reverse()
                    indexFrame = 0
                }
                else -> {
                    // With loop 2: the first wrap sets indexLoop to 1 and fires no callback, the
                    // second sets it to 2 and calls OnFinishLoop, and the third finishes, so there
                    // are three passes in all.
                    indexLoop += 1
                    if (indexLoop > loop){
                        finished()
                        return pointEnd
                    }else{
                        if (indexLoop - 1 > 0)
                            onObjectUtilAnim?.OnFinishLoop(this)
                    }
                    if (isReverse) list.reverse()
                    indexFrame = 0
                }
            }
        }
        val point = list[indexFrame]
        indexFrame += 1
        deltaTime += deltaTimeParam
        // A copy is returned, so callers can change it without altering list.
        return  PointF(point.x, point.y)
    }

    fun finished(){
        // The flag is set before the callback, so any getValue() call made from the callback
        // already returns pointEnd.
        isFinish = true
        onObjectUtilAnim?.OnFinished(this)
    }

    /**
     * Frames are not recomputed, and any reversal of list stays in place.
     */
    fun reStart(){
        indexLoop = 0
        indexFrame = 0
        deltaTime = 0f
        isFinish = false
    }
}
