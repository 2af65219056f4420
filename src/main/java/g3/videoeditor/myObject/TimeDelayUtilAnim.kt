/*
 * Counts down a start delay in frames, using the same counting as ObjectUtilAnim.waitDelay. After
 * init, waitDelay is called once per tick. It returns true until the counted frames, including
 * extra ones for each whole FPS_TIME of carried deltaTime, reach the delay divided by FPS_TIME.
 * reStart begins the count again.
 */
package g3.videoeditor.myObject

import android.util.Log
import g3.videoeditor.ConfigCameraG

// dùng để tạm thời sử dụng reuse lại

class TimeDelayUtilAnim {
    val tag = "TimeDelayUtilAnim"

    var deltaTime = 0f

    // toi uu de sync voi anh that
    var startTimeDelay = 0f
    var indexFrameDelay = 0
    var totalFrameForDelay = 0f

    fun init(
        startTimeDelay: Float = 0f
    ) {
        deltaTime = 0f

        //thiet lap delay
        this.startTimeDelay = startTimeDelay
        indexFrameDelay = 0
        if (startTimeDelay != 0f) {
            totalFrameForDelay = startTimeDelay / ConfigCameraG.FPS_TIME
        }
        Log.d(tag, "totalFrameForDelay = $totalFrameForDelay")
    }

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
            Log.d(tag, "delay = ${indexFrameDelay * ConfigCameraG.FPS_TIME}")
            return true
        }
        return false
    }

    fun reStart() {
        deltaTime = 0f
        indexFrameDelay = 0
    }

}
