/*
 * A function object that stores each received Int as the wrapped Paint's alpha.
 */
package g3.videoeditor.sticker

import android.graphics.Paint

private class PaintAlphaSetter(internal val paint: Paint) : (Int) -> Unit {
    override fun invoke(it: Int) {
        paint.alpha = it
    }
}
