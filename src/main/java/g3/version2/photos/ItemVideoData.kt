/*
 * Holds a video's path, frame rate, duration and size as filled by ItemVideo.getItemVideoData,
 * plus range, volume and speed.
 */
package g3.version2.photos

import android.util.Size

class ItemVideoData() {
    var pathFileVideo: String = ""
    var fpsVideo: Int = 0
    var durationVideo: Int = 0
    var indexDurationStart: Int = 0
    var indexDurationEnd: Int = 0
    var sizeVideo: Size = Size(0, 0)
    var volume: Float = 0.0f
    var speed: Float = 0.0f
}
