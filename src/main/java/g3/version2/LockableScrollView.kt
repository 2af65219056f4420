/*
 * Vertical scroll view that can be locked. Each vertical offset is written to state in the
 * companion, which all instances share: the last offset and a single listener.
 */
package g3.version2

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class LockableScrollView : ScrollView {

    var isScrollable = true

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    fun lockScroll() {
        isScrollable = false
    }

    fun unLockScroll() {
        isScrollable = true
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Qualified because an unqualified scrollY would resolve to View's own property and move
        // the view instead.
        Companion.scrollY = t
        onScrollYChangeListener(t)
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {

        when(event.action){
            MotionEvent.ACTION_DOWN -> {
                // A locked view refuses ACTION_DOWN and never intercepts, so the gesture stays
                // with other views.
                return if (isScrollable) super.onTouchEvent(event) else false
            }
        }
        return super.onTouchEvent(event)
    }


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isScrollable) super.onInterceptTouchEvent(ev) else false
    }

    companion object {
         /**
          * One listener serves all instances, and assigning a new one replaces the previous one.
          */
         var onScrollYChangeListener: (Int)-> Unit = {}
        var heightView = -1
        var scrollY = 0
    }
}
