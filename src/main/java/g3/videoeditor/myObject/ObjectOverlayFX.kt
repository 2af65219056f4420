package g3.videoeditor.myObject

import android.content.Context
import android.graphics.Canvas

// chứa các hiệu ứng ngang tầm với Overlay

// lưu ý cho các Object dạng này thì không dùng xfermode với paint
// nó sẽ thực hiện hiệu ứng như Overlay.

abstract class ObjectOverlayFX {

    var context: Context? = null
    var canvas: Canvas? = null
    var widthCanvas: Int = 0
    var heightCanvas: Int = 0
    var isInit: Boolean = false

    abstract fun init(context: Context, canvas: Canvas, widthCanvas: Int, heightCanvas: Int)

    abstract fun draw()

    abstract fun bitmapChange()

    abstract fun clear()

}
