/*
 * Abstract base for a drawable effect: subclasses implement init, draw and clear, and share the
 * canvas, its size, an init flag and paintModeDraw.
 */
package g3.videoeditor.myObject

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

abstract class ObjectFX {

    var context: Context? = null
    var canvas: Canvas? = null
    var widthCanvas: Int = 0
    var heightCanvas: Int = 0
    var isInit: Boolean = false

    //biến dùng chung để tạo mode vẽ cho canvas.
    var paintModeDraw: Paint? = null

    abstract fun init(context: Context, canvas: Canvas)

    abstract fun draw()

    abstract fun clear()

}
