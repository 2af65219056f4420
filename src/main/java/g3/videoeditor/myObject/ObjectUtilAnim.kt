/*
 * Produces one eased value per rendered frame from the table built by UtilAnim, with an optional
 * start delay, looping and reversal. The caller can call waitDelay each tick until it returns
 * false, then call getValue each tick with the elapsed time. Both share deltaTime, so ticks that
 * run long skip frames. Looping rewinds the table index and notifies objectUtilAnimListener, and
 * finishing pins the result at valueEnd.
 */
package g3.videoeditor.myObject

import android.util.Log

import g3.videoeditor.ConfigCameraG
import g3.videoeditor.ease.Ease
import g3.videoeditor.myinterface.ObjectUtilAnimListener

class ObjectUtilAnim {
    val tag = "ObjectUtilAnim"

    val utilAnim = UtilAnim()

    var valueResult = 0f

    var isReverse = false
    var loop = 0

    var isFinish = false
    var isPause = false

    var indexFrame = 0
    var indexLoop = 0

    var deltaTime = 0f

    // toi uu de sync voi anh that
    var startTimeDelay = 0f
    /**
     * Frames already counted toward the start delay. totalFrameForDelay is the delay divided by
     * FPS_TIME.
     */
    var indexFrameDelay = 0
    var totalFrameForDelay = 0f

    var objectUtilAnimListener: ObjectUtilAnimListener? = null

    fun init(
        valueStart: Float, valueEnd: Float, time: Float,
        ease: Ease, isReverse: Boolean = false,
        loop: Int = 0, startTimeDelay: Float = 0f,
        objectUtilAnimListener: ObjectUtilAnimListener? = null
    ) {
        utilAnim.init(valueStart, valueEnd, time, ease)
        this.isReverse = isReverse
        this.loop = loop
        this.objectUtilAnimListener = objectUtilAnimListener
        isFinish = false
        indexLoop = 0
        deltaTime = 0f
        indexFrame = 0

        //thiet lap delay
        this.startTimeDelay = startTimeDelay
        indexFrameDelay = 0
        if (startTimeDelay != 0f) {
            totalFrameForDelay = startTimeDelay / ConfigCameraG.FPS_TIME
        }
        Log.d(tag,"totalFrameForDelay = $totalFrameForDelay")
    }

    /**
     * Returns true while the delay is still running. Each call counts one frame, plus one more for
     * each whole FPS_TIME of carried deltaTime. The time passed in is added after counting, so it
     * only counts on the next call.
     */
    fun waitDelay(
        deltaTimeParam: Float
    ): Boolean {
        if (indexFrameDelay < totalFrameForDelay) {
            while (deltaTime > ConfigCameraG.FPS_TIME) {
                indexFrameDelay++
                deltaTime -= ConfigCameraG.FPS_TIME
            }
            indexFrameDelay++
            deltaTime += deltaTimeParam
            Log.d(tag,"delay = ${indexFrameDelay * ConfigCameraG.FPS_TIME}")
            return true
        }
        return false
    }

    fun getValue(deltaTimeParam: Float): Float {


        // Once finished, valueEnd is returned until resetForSave clears isFinish. reStart leaves
        // it set.
        if (isFinish) {
            return utilAnim.valueEnd
        }

        //trường hợp tạm dừng thì trả về value cũ
        if (isPause) {
            // While paused, neither indexFrame nor deltaTime advances, so the last computed value
            // is repeated.
            return valueResult
        }

        // Skips one extra frame for each whole FPS_TIME of time already carried over, so playback
        // keeps wall-clock pace when ticks run long.
        while (deltaTime > ConfigCameraG.FPS_TIME) {
            indexFrame++
            deltaTime -= ConfigCameraG.FPS_TIME
        }

        if (indexFrame <= 0) {
            indexFrame = 0
        }

        // Past the end of the table, loop 0 finishes and -1 repeats forever. A positive loop plays
        // loop + 1 passes: loop 2 restarts after passes one and two, calls onFinishLoop only after
        // pass two, and finishes after pass three.
        if (indexFrame >= utilAnim.list.size) {
            if (loop == 0) {
                // ko lặp
                //lưu ý đây là số lần lặp
                finished()
                return utilAnim.valueEnd
            } else {
                // check vô hạn
                if (loop == -1) {
                    // The table holds the remaining distance to valueEnd, so reversing it plays
                    // back toward valueStart. For 0 to 1 over ten linear frames, values go 0, 0.1
                    // … 0.9 forward and 0.9, 0.8 … 0 reversed.
                    if (isReverse) {
                        utilAnim.list.reverse()
                    }
                    indexFrame = 0
                    indexFrameDelay = 0
                    objectUtilAnimListener?.onFinishLoop(this)
                } else {
                    // gặp điều kiện lặp
                    indexLoop++

                    //đã lặp xong
                    if (indexLoop > loop) {
                        finished()
                        return utilAnim.valueEnd
                    } else {
                        // chưa lặp xong
                        val count = indexLoop - 1
                        if (count > 0) {
                            objectUtilAnimListener?.onFinishLoop(this)
                        }

                        if (isReverse) {
                            utilAnim.list.reverse()
                        }

                        // đưa về 0
                        indexFrame = 0
                        indexFrameDelay = 0
                    }
                }

            }
        }

        //tính giá trị
        valueResult = utilAnim.valueEnd - (utilAnim.list[this.indexFrame])
        //toi uu syn
        this.indexFrame += 1
        // This tick's time is added only after the frame is read, so it drives the next call's
        // catch-up.
        this.deltaTime += deltaTimeParam
        return valueResult
    }

    // hết lặp tối đa
    private fun finished() {
        isFinish = true
        objectUtilAnimListener?.onFinished(this)
    }

    /**
     * Rewinds fully, including the loop count and the finished state.
     */
    fun resetForSave() {
        indexFrame = 0
        deltaTime = 0f
        isFinish = false
        indexLoop = 0
        indexFrameDelay = 0
    }

    /**
     * Rewinds the frame and delay counters but keeps isFinish and indexLoop, so a finished
     * animation stays finished.
     */
    fun reStart() {
        indexFrame = 0
        deltaTime = 0f
        indexFrameDelay = 0
    }
}
