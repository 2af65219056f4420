/*
 * Precomputes a path as a list of points, one per 1000/30 ms frame, then plays them back frame by
 * frame with easing, looping and optional reversal. initListPosition must run after the path,
 * timeMove, ease and follow mode are set. It fills listPointF, which getValue then walks using
 * indexFrame and deltaTime as the playhead. When playback ends, getValue returns endPointF and
 * reports to the listener. resetForSave and reStart rewind the playhead, and clone copies the
 * state into a new instance.
 */
package g3.videoeditor.myObject

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.util.Log

import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeFollowEase
import g3.videoeditor.myinterface.ValueMovePathListener

class ValueMovePath {

    /**
     * Volatile covers only the list reference replaced by setListPointF; initListPosition and
     * getValue still change the list's contents in place, including reversing it.
     */
    @Volatile
    private var listPointF = ArrayList<PointF>()
    private var matrix: Matrix? = null
    /**
     * Returned instead of a path point once playback has finished, and also on the call that wraps
     * a counted loop.
     */
    private var endPointF = PointF(0f, 0f)
    /**
     * Total move duration in the same units as the 1000/30 frame interval; the path length divided
     * by it gives the distance covered per unit.
     */
    private var timeMove: Float = 0f
    private var ease: Ease = Ease.LINEAR
    private var path: Path? = null
    private var scale = 1f
    /**
     * -1 repeats forever, 0 plays once, and a positive n plays n + 1 passes before finishing, as
     * traced in getValue.
     */
    private var loop = 0
    /**
     * Number of wraps counted for a positive loop; resetForSave clears it but reStart does not.
     */
    private var indexLoop = 0
    private var isStartUpdate = false

    private var onMovePath = OnMovePath()

    private var easingInterpolator: EasingInterpolator = EasingInterpolator(Ease.LINEAR)
    private var indexFrame = 0
    /**
     * Elapsed time not yet turned into frames; getValue adds each delta and advances indexFrame
     * once for every full 1000/30 it holds.
     */
    private var deltaTime = 0f
    private var isFinish = false

    /**
     * When set, the point list is reversed in place at each wrap, so consecutive passes run in
     * opposite directions.
     */
    private var isReverse = false

    companion object{
        const val TAG = "ValueMovePath"
    }

    fun getListPointF(): ArrayList<PointF> {
        return listPointF
    }

    fun setListPointF(listPointF: ArrayList<PointF>) {
        this.listPointF = listPointF
    }

    fun getMatrix(): Matrix? {
        return matrix
    }

    fun setMatrix(matrix: Matrix?) {
        this.matrix = matrix
    }

    fun getEndPointF(): PointF {
        return endPointF
    }

    fun setEndPointF(endPointF: PointF) {
        this.endPointF = endPointF
    }

    fun getTimeMove(): Float {
        return timeMove
    }

    fun setTimeMove(timeMove: Float) {
        this.timeMove = timeMove
    }

    fun getEase(): Ease {
        return ease
    }

    fun setEase(ease: Ease) {
        this.ease = ease
    }

    fun getPath(): Path? {
        return path
    }

    fun setPath(path: Path?) {
        this.path = path
    }

    fun getScale(): Float {
        return scale
    }

    fun setScale(scale: Float) {
        this.scale = scale
    }

    fun getLoop(): Int {
        return loop
    }

    fun setLoop(loop: Int) {
        this.loop = loop
    }

    fun getIndexLoop(): Int {
        return indexLoop
    }

    fun setIndexLoop(indexLoop: Int) {
        this.indexLoop = indexLoop
    }

    fun isStartUpdate(): Boolean {
        return isStartUpdate
    }

    fun setStartUpdate(startUpdate: Boolean) {
        isStartUpdate = startUpdate
    }

    fun getOnMovePath(): OnMovePath {
        return onMovePath
    }

    fun setOnMovePath(onMovePath: OnMovePath) {
        this.onMovePath = onMovePath
    }

    fun getEasingInterpolator(): EasingInterpolator {
        return easingInterpolator
    }

    fun setEasingInterpolator(easingInterpolator: EasingInterpolator) {
        this.easingInterpolator = easingInterpolator
    }

    /**
     * POSITION places each point directly at its eased distance; any other value turns the easing
     * into per-frame speeds and walks the path with them.
     */
    private var isPositionFollowBy = TypeFollowEase.POSITION

    fun isPositionFollowBy(): TypeFollowEase {
        return isPositionFollowBy
    }

    fun setPositionFollowBy(positionFollowBy: TypeFollowEase) {
        isPositionFollowBy = positionFollowBy
    }

    fun getDeltaTime(): Float {
        return deltaTime
    }

    fun setDeltaTime(deltaTime: Float) {
        this.deltaTime = deltaTime
    }

    fun getIndexFrame(): Int {
        return indexFrame
    }

    fun setIndexFrame(indexFrame: Int) {
        this.indexFrame = indexFrame
    }

    fun isFinish(): Boolean {
        return isFinish
    }

    fun setFinish(finish: Boolean) {
        isFinish = finish
    }

    fun isReverse(): Boolean {
        return isReverse
    }
    fun setReverse(reverse: Boolean) {
        isReverse = reverse
    }

    private var valueMovePathListener:ValueMovePathListener? = null
    fun getValueMovePathListener(): ValueMovePathListener? {
        return valueMovePathListener
    }

    fun setValueMovePathListener(valueMovePathListener: ValueMovePathListener?) {
        this.valueMovePathListener = valueMovePathListener
    }

    fun initListPosition() {
        val pathMeasure = PathMeasure(path, false)
        val pathMeasureLength = pathMeasure.length
        // Distance per time unit. For example, a 300-long path with timeMove 1000 gives 0.3, so
        // each 1000/30 frame covers 10 and the loop below yields points at 0, 10, ..., 290, which
        // is 30 points.
        val step = pathMeasureLength / timeMove
        val values = FloatArray(2)

        Log.d(TAG, "speed = $step")
        Log.d(TAG, "timeMove = $timeMove")

        easingInterpolator = EasingInterpolator(ease)
        // Cleared so repeated calls rebuild the list rather than append to it; a zero-length path
        // leaves it empty.
        listPointF.clear()
        var length = 0f
        while (length < pathMeasureLength) {
            pathMeasure.getPosTan(length, values, null)
            length += (1000f / 30f) * step
            listPointF.add(PointF(values[0], values[1]))
        }

        val listSize = listPointF.size

        if (isPositionFollowBy == TypeFollowEase.POSITION) {
            var i = 0
            while (i < listSize) {
                // ease(i/n) * n * step * 1000/30 is the eased fraction of n frames' distance,
                // which is about the whole length; in the example, i = 15 with linear easing lands
                // at 150.
                val interpolationA =
                    easingInterpolator.getInterpolation(i / listSize.toFloat()) * listSize * step
                var interpolationB =
                    easingInterpolator.getInterpolation((i + 1) / listSize.toFloat()) * listSize * step
                interpolationB -= interpolationA
                pathMeasure.getPosTan(interpolationA * (1000f / 30f), values, null)
                listPointF[i] = PointF(values[0], values[1])
                i++
            }
        } else {
            // Each entry is the eased change between frames i and i+1, scaled so a linear ease
            // gives back step; ease-in curves make early entries small and later ones large.
            val newListSpeed = ArrayList<Float>()
            for (i in 0 until listSize) {
                val interpolationA =
                    easingInterpolator.getInterpolation(i / listSize.toFloat()) * listSize * step
                var interpolationB =
                    easingInterpolator.getInterpolation((i + 1) / listSize.toFloat()) * listSize * step
                interpolationB -= interpolationA

                Log.d(TAG, "newSpeed = $interpolationB")

                newListSpeed.add(interpolationB)
            }

            listPointF.clear()
            var i = 0
            var length1 = 0f
            // Stops at the path end or when the speeds run out, so the list may end up shorter
            // than listSize; each point is read before its own step is added, so the first point
            // is the path start.
            while (length1 < pathMeasureLength && i < newListSpeed.size) {
                pathMeasure.getPosTan(length1, values, null)
                length1 += (1000f / 30f) * newListSpeed[i]
                i++
                listPointF.add(PointF(values[0], values[1]))
                Log.d(TAG, "Point = ${listPointF[listPointF.size - 1]}")
            }

            Log.d(TAG, "listPointF = ${listPointF.size}")
        }
    }

    /**
     * Returns the point for the current frame and advances the playhead. delta is added after the
     * point is picked, so it only affects the next call. With delta 50, the first call returns
     * frame 0; the next sees deltaTime 50, skips to frame 2 and keeps 16.67.
     */
    fun getValue(delta: Float): PointF {
        if (!isFinish) {
            while (deltaTime > 1000f / 30f) {
                indexFrame++
                deltaTime -= 1000f / 30f
            }
            if (indexFrame <= 0) indexFrame = 0
            // Past the last point, the loop setting decides between wrapping and finishing.
            if (indexFrame >= listPointF.size) {
                when (loop) {
                    -1 -> {
                        if (isReverse) {
                            listPointF.reverse()
                        }
                        // Endless mode falls through and returns the first point of the new pass
                        // in this same call.
                        indexFrame = 0
                        valueMovePathListener?.OnFinishLoop(this)
                    }

                    0 -> {
                        finished()
                        return endPointF
                    }

                    else -> {
                        // With loop 2, the first wrap sets 1 with no callback, the second sets 2
                        // and calls OnFinishLoop, and the third sets 3 and finishes.
                        indexLoop++
                        if (indexLoop > loop) {
                            finished()
                            return endPointF
                        } else if (indexLoop - 1 > 0) {
                            valueMovePathListener?.OnFinishLoop(this)
                        }

                        if (isReverse) {
                            listPointF.reverse()
                        }
                        indexFrame = 0
                        // Counted loops return endPointF on the wrap call instead of a path point.
                        return endPointF
                    }
                }
            }
            val valueReturn = listPointF[indexFrame]
            indexFrame++
            deltaTime += delta
            return valueReturn
        }
        return endPointF
    }

    private fun finished() {
        isFinish = true
        valueMovePathListener?.OnFinished(this)
    }

    /**
     * Full rewind, including the finish flag and loop count, so the object can play again from the
     * start.
     */
    fun resetForSave() {
        indexFrame = 0
        deltaTime = 0f
        isFinish = false
        indexLoop = 0
    }

    /**
     * Rewinds only the playhead. A finished object stays finished and keeps its loop count, so
     * getValue still returns endPointF.
     */
    fun reStart() {
        indexFrame = 0
        deltaTime = 0f
    }

    /**
     * The point list is a new ArrayList holding the same PointF objects. matrix, path, onMovePath
     * and the interpolator are shared, while endPointF is copied. deltaTime, the follow mode and
     * the listener are not carried over, so the clone starts with 0, POSITION and no listener.
     */
    fun clone(): ValueMovePath {
        val valueMovePath = ValueMovePath()
        valueMovePath.listPointF = ArrayList(listPointF)
        valueMovePath.matrix = matrix
        valueMovePath.endPointF = PointF(endPointF.x, endPointF.y)
        valueMovePath.timeMove = timeMove
        valueMovePath.ease = ease
        valueMovePath.path = path
        valueMovePath.scale = scale
        valueMovePath.loop = loop
        valueMovePath.indexLoop = indexLoop
        valueMovePath.isStartUpdate = isStartUpdate
        valueMovePath.onMovePath = onMovePath
        valueMovePath.easingInterpolator = easingInterpolator
        valueMovePath.indexFrame = indexFrame
        valueMovePath.isFinish = isFinish
        valueMovePath.isReverse = isReverse
        return valueMovePath
    }
}
