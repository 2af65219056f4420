/*
 * Precomputes, for each frame, how far an eased animation from valueStart to valueEnd still is
 * from valueEnd. ObjectUtilAnim subtracts each entry from valueEnd to get that frame's value.
 */
package g3.videoeditor.myObject

import g3.videoeditor.ConfigCameraG
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

import java.util.ArrayList

class UtilAnim {

    var valueStart = 0f
    var valueEnd= 0f
    private var time= 0f
    private var ease = Ease.LINEAR

    private var easingInterpolator: EasingInterpolator? = null

    //bổ sung lưu trữ tổng số bước cần chia
    var totalFrame = 0f

    var list = ArrayList<Float>()

    fun init(
        alphaStart: Float, alphaEnd: Float,
        time: Float, ease: Ease
    ) {
        this.valueStart = alphaStart
        this.valueEnd = alphaEnd
        this.time = time
        this.ease = ease
        list.clear()
        easingInterpolator = EasingInterpolator(ease)
        calculate()
    }

    /**
     * costFrame is the linear change per frame, so totalFrame is time divided by FPS_TIME.
     * Example: 0 to 1 over ten frame times gives costFrame 0.1 and ten entries, and with a linear
     * ease list[5] is 0.5. With equal start and end, 0/0 gives NaN, which toInt turns into 0,
     * leaving the list empty.
     */
    private fun calculate() {
        val sub = (this.valueEnd - this.valueStart)
        val costFrame = ((sub) / this.time) * ConfigCameraG.FPS_TIME
        totalFrame = sub / costFrame
        //xoa list
        list.clear()
        val frameCount = totalFrame.toInt()
        for (i in 0 until frameCount) {
            val n = frameCount - ((frameCount) * easingInterpolator!!.getInterpolation(i / frameCount.toFloat()))
            list.add(n * costFrame)
        }

    }

}
