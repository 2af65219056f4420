package g3.videov2.module.clickutils

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import java.lang.ref.WeakReference

/**
 * Press feedback shared by the click helpers: while a finger is down the view shrinks (or fades);
 * lifting it inside the view clicks it. The click goes through View.performClick, so a click
 * without touch (accessibility, keyboard) reaches the listener too, with an UP event at the
 * view's centre. With [exclusive], a press is ignored while another view is held.
 */
internal object PressTouch {
    private const val SCALE_PRESSED = 0.9f
    private const val ALPHA_PRESSED = 0.5f
    private const val DURATION = 100L

    private var held = WeakReference<View>(null)

    @SuppressLint("ClickableViewAccessibility")
    fun attach(view: View, fade: Boolean, exclusive: Boolean, onClick: (View, MotionEvent) -> Unit) {
        var upEvent: MotionEvent? = null
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    val other = held.get()
                    // A held view that left the screen without an UP no longer blocks.
                    if (exclusive && other != null && other !== v && other.isAttachedToWindow) {
                        return@setOnTouchListener false
                    }
                    if (exclusive) held = WeakReference(v)
                    press(v, fade, true)
                }
                MotionEvent.ACTION_UP -> {
                    press(v, fade, false)
                    if (held.get() === v) held.clear()
                    if (event.x >= 0 && event.y >= 0 && event.x <= v.width && event.y <= v.height) {
                        upEvent = MotionEvent.obtain(event)
                        v.performClick()
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    press(v, fade, false)
                    if (held.get() === v) held.clear()
                }
            }
            true
        }
        view.setOnClickListener { v ->
            val event = upEvent ?: SystemClock.uptimeMillis().let {
                MotionEvent.obtain(it, it, MotionEvent.ACTION_UP, v.width / 2f, v.height / 2f, 0)
            }
            upEvent = null
            onClick(v, event)
        }
    }

    private fun press(v: View, fade: Boolean, down: Boolean) {
        val anim = v.animate().setDuration(DURATION)
        if (fade) {
            anim.alpha(if (down) ALPHA_PRESSED else 1f)
        } else {
            val s = if (down) SCALE_PRESSED else 1f
            anim.scaleX(s).scaleY(s)
        }
        anim.start()
    }
}
