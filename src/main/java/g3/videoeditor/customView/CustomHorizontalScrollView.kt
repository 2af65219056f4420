/*
 * Extends HorizontalScrollView to report every scroll step through onScrollChange and, once
 * scrolling pauses, to report the last position through onScrollEndChange. Each scroll event
 * cancels the pending end callback and posts a new one on the main looper, so only the last event
 * in a burst yields an end callback.
 */
package g3.videoeditor.customView

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class CustomHorizontalScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private var myHandler: Handler? = null
    var workRunnable: Runnable? = null
    lateinit var onScrollChange: ((Int,Int) -> Unit)
    lateinit var onScrollEndChange: ((Int,Int) -> Unit)

    init {
        myHandler = Handler(Looper.getMainLooper())
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        if(this::onScrollChange.isInitialized){
            onScrollChange(l,oldl)
        }

        // Removing the previous runnable is what debounces; without it, every scroll step would
        // fire its own end callback.
        if (workRunnable != null) {
            myHandler?.removeCallbacks(workRunnable!!)
        }

        // Fires once scrolling has been idle for 500 ms
        workRunnable = Runnable {
            // The runnable captures this event's l and oldl, so the end callback receives the
            // final position and the one just before it.
            if(this::onScrollEndChange.isInitialized){
                onScrollEndChange(l,oldl)
            }
        }
        myHandler?.postDelayed(workRunnable!!,500)
    }

}
