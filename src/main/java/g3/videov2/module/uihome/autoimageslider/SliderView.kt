/*
 * Stacks a full-size ViewPager with a row of dot views centred along the bottom. setSliderAdapter
 * hooks into a SliderAdapterExample's data changes, and those changes and each page selection
 * repaint the dots. startAutoCycle posts cycle on the main looper, and each run turns one page and
 * posts itself again while isCycling holds, until stopAutoCycle or detachment from the window.
 */
package g3.videov2.module.uihome.autoimageslider

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import g3.videov2.module.uihome.autoimageslider.customindicatorview.animation.type.IndicatorAnimationType
import g3.videov2.module.uihome.autoimageslider.customindicatorview.utils.DensityUtils

/**
 * A pager of pictures that turns by itself every scrollTimeInSec seconds once startAutoCycle is
 * called, with a row of dots for the pages.
 */
class SliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Called from onPageSelected with the newly selected page, whether the user or the auto cycle
     * turned it.
     */
    fun interface OnCurrentPageListener {
        fun onCurrentPageChanged(currentPosition: Int)
    }

    companion object {
        const val LAYOUT_DIRECTION_LTR = 0
        const val LAYOUT_DIRECTION_RTL = 1
    }

    val sliderPager = ViewPager(context)
    private val indicator = LinearLayout(context)
    private var adapter: SliderAdapterExample? = null
    /**
     * Registered on the current adapter so that renewItems, through notifyDataSetChanged, resizes
     * and repaints the dots.
     */
    private val dataObserver = object : DataSetObserver() {
        override fun onChanged() {
            updateIndicator()
        }
    }
    /**
     * When true, cycling past an end wraps around to the other end. When false, the pager stays at
     * the end.
     */
    private var isInfinite = true
    private val handlerCycle = Handler(Looper.getMainLooper())
    /**
     * Checked after each run, so stopping inside a page listener during a run still ends the loop.
     */
    private var isCycling = false

    var indicatorAnimation = IndicatorAnimationType.SLIDE
        private set
    var sliderTransformAnimation = SliderAnimations.SIMPLETRANSFORMATION
    var autoCycleDirection = LAYOUT_DIRECTION_LTR
    var indicatorSelectedColor = Color.WHITE
        set(value) { field = value; updateIndicator() }
    var indicatorUnselectedColor = Color.GRAY
        set(value) { field = value; updateIndicator() }
    /**
     * Delay between turns: 2 gives scrollTimeInSec * 1000L = 2000 ms, computed as a Long.
     */
    var scrollTimeInSec = 2
    var currentPageListener: OnCurrentPageListener? = null

    /**
     * With one page or none, nothing moves. Example with 3 pages, LTR, on page 2: next is 3, which
     * is out of range, so with isInfinite the pager jumps to 0 without animation. RTL from page 0
     * gives -1 and jumps to 2.
     */
    private val cycle = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            if (count > 1) {
                val current = sliderPager.currentItem
                val next = if (autoCycleDirection == LAYOUT_DIRECTION_LTR) current + 1 else current - 1
                when {
                    next in 0 until count -> sliderPager.currentItem = next
                    isInfinite -> sliderPager.setCurrentItem(if (next < 0) count - 1 else 0, false)
                }
            }
            if (isCycling) handlerCycle.postDelayed(this, scrollTimeInSec * 1000L)
        }
    }

    init {
        addView(sliderPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indicator.orientation = LinearLayout.HORIZONTAL
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        sliderPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateIndicator()
                currentPageListener?.onCurrentPageChanged(position)
            }
        })
    }

    @JvmOverloads
    fun setSliderAdapter(adapter: SliderAdapterExample, infiniteAdapter: Boolean = true) {
        // Unhooks the old adapter first so its later changes no longer touch these dots.
        this.adapter?.unregisterDataSetObserver(dataObserver)
        this.adapter = adapter
        this.isInfinite = infiniteAdapter
        sliderPager.adapter = adapter
        adapter.registerDataSetObserver(dataObserver)
        updateIndicator()
    }

    fun setIndicatorAnimation(type: IndicatorAnimationType) {
        indicatorAnimation = type
    }

    fun setIndicatorVisibility(visible: Boolean) {
        indicator.visibility = if (visible) VISIBLE else GONE
    }

    fun startAutoCycle() {
        // Clearing any pending run first keeps only one cycle posted, so repeated calls don't
        // speed up the turning.
        stopAutoCycle()
        isCycling = true
        handlerCycle.postDelayed(cycle, scrollTimeInSec * 1000L)
    }

    fun stopAutoCycle() {
        isCycling = false
        handlerCycle.removeCallbacks(cycle)
    }

    override fun onDetachedFromWindow() {
        stopAutoCycle()
        super.onDetachedFromWindow()
    }

    /**
     * Dots are rebuilt only when their number differs from the page count. Each is a 6 dp square
     * with half-size side margins and full-size top and bottom margins. Then every dot is colored
     * by whether its index is the pager's current item.
     */
    private fun updateIndicator() {
        val count = adapter?.count ?: 0
        if (indicator.childCount != count) {
            indicator.removeAllViews()
            val size = DensityUtils.dpToPx(6)
            for (i in 0 until count) {
                val dot = android.view.View(context)
                val lp = LinearLayout.LayoutParams(size, size)
                lp.setMargins(size / 2, size, size / 2, size)
                indicator.addView(dot, lp)
            }
        }
        for (i in 0 until indicator.childCount) {
            indicator.getChildAt(i).setBackgroundColor(
                if (i == sliderPager.currentItem) indicatorSelectedColor else indicatorUnselectedColor
            )
        }
    }
}
