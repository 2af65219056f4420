package g3.videoeditor.myObject

import android.graphics.Matrix
import android.graphics.PathMeasure
import android.graphics.PointF
import android.util.Log

import g3.videoeditor.ConfigCameraG
import g3.videoeditor.customView.GameThread
import g3.videoeditor.ease.EasingInterpolator

class MovePath {

    private val tag = "MovePath"

    @Volatile
    private var valueMovePath = ValueMovePath()

    private var countDeltaTime = 0f


    /**
     * Sets isFinish so the old path stops at once; getAllListPoint clears it again after
     * rebuilding the points, so after init the move is always active.
     */
    @Synchronized
    fun init(valueMovePath: ValueMovePath) {
        this.valueMovePath = valueMovePath
        this.valueMovePath.setFinish(true)
        // Must be set before getAllListPoint, which reads the interpolator.
        this.valueMovePath.setEasingInterpolator(EasingInterpolator(this.valueMovePath.getEase()))
        getAllListPoint()
    }

    @Synchronized
    private fun getAllListPoint() {
        val measure = PathMeasure(valueMovePath.getPath(), false)

        // coordinate will be stored here
        val coordinate = FloatArray(2)

        //lấy ra tổng chiều dài đường
        val pathLength = measure.length
        //tính được một khoảng cách cho mỗi frame
        val distanceForFrame = pathLength/valueMovePath.getTimeMove()

        valueMovePath.getListPointF().clear()

        var index = 0
        var distance = 0f

        // Samples one point per 30 fps frame of timeMove ms, so the step is pathLength per frame.
        // Example: length 300, timeMove 1000 gives steps of 10 and points at 0, 10, ... 290, so 30
        // points.
        while (distance < pathLength && index < valueMovePath.getTimeMove()) {
            // get point from the path
            measure.getPosTan(distance, coordinate, null)
            distance += 33.333332f * distanceForFrame

            //add vào 1 list để tính toán
             valueMovePath.getListPointF().add(PointF(coordinate[0], coordinate[1]))
            index++
            Log.d(tag,"getAllListPoint")
        }

        val maxSize = valueMovePath.getListPointF().size

        for (i in 0 until maxSize) {
            // Moves each point to the eased distance of its frame. With a linear ease that is the
            // distance it was sampled at, so the points stay as sampled.
            val timeUntil = maxSize * valueMovePath.getEasingInterpolator().getInterpolation((i + 0) / (maxSize.toFloat())) * 1f
            measure.getPosTan(timeUntil * 33.333332f * distanceForFrame, coordinate, null)
            valueMovePath.getListPointF()[i] = PointF(coordinate[0], coordinate[1])
        }

        countDeltaTime = 0f
        valueMovePath.setFinish(false)

    }

    @Synchronized
    fun update() {

        if (valueMovePath.isFinish()) {
            // đã kết thúc quá trình từ đầu đến cuối thì cũng ko cần làm gì nữa
            return
        }

        if (!valueMovePath.isStartUpdate()) {
            valueMovePath.setStartUpdate(true)

            //bắt đầu di chuyển
            valueMovePath.getOnMovePath().OnStart(this)
        }

        //tính toán di chuyển ra 1 điểm
        // viết trong update ko rõ ràng cho lắm. nhưng tạm thời ok ngay
        if (valueMovePath.getIndexFrame() < valueMovePath.getListPointF().size) {
            // setScale replaces the whole matrix, so the translate is never added onto the
            // previous frame's translate.
            val pointCurrent = valueMovePath.getListPointF()[valueMovePath.getIndexFrame()]
            valueMovePath.getMatrix()!!.setScale(valueMovePath.getScale(), valueMovePath.getScale())
            //toa do tu tam canvas chuyen ve toa do goc
            valueMovePath.getMatrix()!!.postTranslate(pointCurrent.x,pointCurrent.y)
        }

        // 30 fps thì mỗi frame là 33,3333333 ms
        //loại trừ lỗi sai số do quét code
        countDeltaTime += GameThread.deltaTime
        // GameThread.deltaTime is the thread's overrun past its 33.3 ms budget, not the whole tick,
        // so each tick advances one frame and each whole 33.3 ms of accumulated overrun skips one
        // more, which keeps the move at 30 fps on slow ticks. Example: 50 ms ticks overrun by
        // 16.7 ms, so every second tick skips one and two ticks advance 3 frames.
        while (countDeltaTime > ConfigCameraG.FPS_TIME) {
            valueMovePath.setIndexFrame(valueMovePath.getIndexFrame() + 1)
            countDeltaTime -= ConfigCameraG.FPS_TIME
        }
        valueMovePath.setIndexFrame(valueMovePath.getIndexFrame() + 1)

        //đã đến cuối chuỗi hoạt ảnh
        if (valueMovePath.getIndexFrame() >= valueMovePath.getListPointF().size) {

            //trường hợp ko lặp
            if (valueMovePath.getLoop() == 0) {
                finish()
                return
            }

            //trường hợp lặp liên tục
            if (valueMovePath.getLoop() == -1) {
                // Reversing the list on each wrap makes the path go back and forth.
                if (valueMovePath.isReverse()) {
                    valueMovePath.getListPointF().reverse()
                }
                valueMovePath.setIndexFrame(0)
                // Returns before OnUpdate, so the wrap tick sends no update.
                return
            } else {
                // gặp điều kiện lặp
                valueMovePath.setIndexLoop(valueMovePath.getIndexLoop() + 1)
                //đã lặp xong
                if (valueMovePath.getIndexLoop() > valueMovePath.getLoop()) {
                    finish()
                    return
                } else {
                    // chưa lặp xong
                    val count = valueMovePath.getIndexLoop() - 1
                    // The first wrap gives count 0 and sends no OnFinishLoop.
                    if (count > 0) {
                        valueMovePath.getOnMovePath().OnFinishLoop(this, count)
                    }

                    //đảo chiều luôn
                    if (valueMovePath.isReverse()) {
                        valueMovePath.getListPointF().reverse()
                    }
                    // đưa về 0
                    valueMovePath.setIndexFrame(0)

                }
            }
        }

        //update ra ui
        valueMovePath.getOnMovePath().OnUpdate(this)

    }

    /**
     * Always called from inside update, under its lock. It leaves the matrix at scale 1 on
     * endPointF.
     */
    private fun finish() {

        valueMovePath.setFinish(true)

        // trả về đúng trạng thái ban đầu trước khi thực hiện di chuyển

        //toa do tu tam canvas chuyen ve toa do goc
        //sua lai ty le
        valueMovePath.getMatrix()!!.setScale(1f,1f)
        valueMovePath.getMatrix()!!.postTranslate( valueMovePath.getEndPointF().x,valueMovePath.getEndPointF().y)

        valueMovePath.getOnMovePath().OnFinish(this)

    }

}
