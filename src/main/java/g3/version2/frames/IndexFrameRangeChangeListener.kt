/*
 * Ignores the new start and end indices, reruns the given callback, discards its Int result, and
 * logs.
 */
package g3.version2.frames

import android.util.Log

class IndexFrameRangeChangeListener(private val callBack: () -> Int, private val frames: ManagerFrames) : (Int, Int) -> Unit {
    override operator fun invoke(p1: Int, p2: Int) {
        callBack.invoke()
            Log.d(frames.tag, "createItemFrame onCallBackForIndexFrameStartAndEndChange AAAAAAA")
    }
}
