/*
 * Horizontal scroll view whose dragging lockScroll switches off and unLockScroll switches back on.
 * Each touch is first passed to the onTouchEvent callback. Once onScrollChange is set, it receives
 * each horizontal offset change. Each change also restarts a delayed runnable on the view's
 * handler, so onScrollEndChange runs only after scrolling has stayed quiet for timeDelay.
 */
package g3.version2

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class LockableHorizontalScrollView : HorizontalScrollView {

    private var mScrollable = true

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    lateinit var onScrollChange:(l:Int,oldl:Int) -> Unit

    /**
     * Invoked on every touch without an initialization check, so it must be assigned before the
     * view receives any input.
     */
    lateinit var onTouchEvent:(event: MotionEvent) -> Unit

    private var myHandler: Handler = Handler()

    var workRunnable: Runnable? = null

    /**
     * Quiet period in milliseconds; with 100, changes at 0, 40 and 80 ms trigger a single end
     * callback at 180 ms.
     */
    var timeDelay: Long = 100

    lateinit var onScrollEndChange: () -> Unit

    fun ismScrollable(): Boolean {
        return mScrollable
    }

    fun lockScroll() {
        mScrollable = false
    }

    fun unLockScroll() {
        mScrollable = true
    }

    val tag = "HScrollView"

    override fun onTouchEvent(event: MotionEvent): Boolean {
        onTouchEvent.invoke(event)

        when(event.action){
            MotionEvent.ACTION_DOWN -> {
                // When locked, returning false on ACTION_DOWN declines the gesture, so the rest of
                // that gesture is not delivered to this view.
                return if (mScrollable) super.onTouchEvent(event) else false
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (mScrollable) super.onInterceptTouchEvent(ev) else false
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (this::onScrollChange.isInitialized) {
            onScrollChange(l,oldl)
        }
        if (workRunnable != null) {
            myHandler.removeCallbacks(workRunnable!!)
        }
        // Fires once scrolling has been idle for timeDelay ms
        workRunnable = Runnable {

            if (this::onScrollEndChange.isInitialized){
                onScrollEndChange()
            }
        }
        myHandler.postDelayed(workRunnable!!, timeDelay)
    }
}
