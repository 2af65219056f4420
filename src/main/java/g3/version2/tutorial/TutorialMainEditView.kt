/*
 * An overlay FrameLayout that shows one-time gesture hints over the editor. These cover move,
 * zoom, transition and drag. The public show() reveals the overlay only when the hint's key is not
 * yet in the HawkUtils cache, and tapping a hint's final step caches that key so it will not show
 * again. Some hints lead into the next: the move hint leads to the zoom hint, and the first drag
 * step leads to a second move-drag step. The host calls setViewItem or setViewTransition to
 * measure target views after a 250 ms delay; the drag hints read the stored rectDrag, so that
 * measurement must come first.
 */
package g3.version2.tutorial

import android.animation.ValueAnimator.INFINITE
import android.animation.ValueAnimator.REVERSE
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.github.florent37.viewanimator.ViewAnimator

import g3.version2.photos.transition.utils.HawkUtils
import g3.videoeditor.R
import g3.videoeditor.util.AppUtil

import kotlinx.android.synthetic.main.layout_tutorial_main_edit.view.*

import kotlin.math.roundToInt

class TutorialMainEditView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var isMoveDrag: Boolean = false
    /**
     * Visible rect of the draggable item, set in setViewItem; the drag animations and
     * showTouchMoveDrag dereference it with !!, so they throw if shown before it is set.
     */
    private var rectDrag: Rect? = null

    /**
     * Rect of the frame view from getLocationViewFrame; showTutorialViewFrame narrows it in place
     * rather than on a copy.
     */
    private var reactViewFrame: Rect? = null
    private var isViewFrame = false
    internal var frameView: View? = null
    private var hawkUtils: HawkUtils<String>? = null

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_tutorial_main_edit, this, true)
        // The cache that records finished tutorials through addCacheItem, checked by isItemExist
        // in show().
        hawkUtils = HawkUtils(TUTORIAL_TOUCH_TO_MOVE)

        listener()
    }

    private fun listener() {
        // Finishing the move hint caches its key and opens the zoom hint directly, without the
        // cache check in show().
        llViewTouchToMove.setOnClickListener {
            hawkUtils?.addCacheItem(TUTORIAL_TOUCH_TO_MOVE)
            showTouchToMove(false)
            showTouchToZoom(true)
        }

        llViewTouchToZoom.setOnClickListener {
            // Passing false hides the whole overlay; in that case the key argument only matters to
            // the cache write that follows.
            this.show(false,TUTORIAL_TOUCH_TO_ZOOM)
            hawkUtils?.addCacheItem(TUTORIAL_TOUCH_TO_ZOOM)
        }
        llViewTouchToTransition.setOnClickListener {
            hawkUtils?.addCacheItem(TUTORIAL_TOUCH_TO_TRANSITION)
            this.show(false,TUTORIAL_TOUCH_TO_TRANSITION)
        }

        // The first drag step caches nothing; only the tap at the move-drag step records
        // TUTORIAL_TOUCH_TO_DRAG, so leaving after the first step shows the drag hint again next
        // time.
        llViewDrag.setOnClickListener {
            showTouchDrag(false)
            showTouchMoveDrag(true)
            isMoveDrag = true
        }

        llViewMoveItem.setOnClickListener {
                hawkUtils?.addCacheItem(TUTORIAL_TOUCH_TO_DRAG)
                this.show(false,TUTORIAL_TOUCH_TO_DRAG)
        }
    }

    private fun showTouchToMove(show: Boolean) {
        if (show) {
            llViewTouchToMove.visibility = View.VISIBLE

            this.animationTouchToView()
        } else {
            llViewTouchToMove.visibility = View.GONE
        }

    }

    private fun showTouchToTransition(show: Boolean) {

        if (show) {
            txtMessageTutorial.visibility = View.VISIBLE
            llViewTouchToTransition.visibility = View.VISIBLE
        } else {
            txtMessageTutorial.visibility = View.GONE
            llViewTouchToTransition.visibility = View.GONE
        }
    }

    private fun showTouchToZoom(show: Boolean) {
        if (show) {
            llViewTouchToZoom.visibility = View.VISIBLE
            this.animationTouchToZoom()
        } else {
            llViewTouchToZoom.visibility = View.GONE
        }

    }

    private fun showTouchDrag(show: Boolean) {
        if (show) {
            llViewDrag.visibility = VISIBLE
            this.animationTouchDrag()
        } else
            llViewDrag.visibility = View.GONE

    }

    private fun showTouchMoveDrag(show: Boolean) {
        if (show) {
            llViewMoveItem.visibility = View.VISIBLE
            // Puts the moving hand at the item's top-left before the horizontal sweep starts.
            llViewMoveDrag.translationX = rectDrag!!.left.toFloat()
            llViewMoveDrag.translationY = rectDrag!!.top.toFloat()
            this.animationTouchMoveDrag()
        } else
            llViewMoveItem.visibility = View.GONE
    }


    // Shows the tutorial for the given key only if it has not been completed before
    fun show(isEnable: Boolean,key : String) {
        // Both conditions must hold: a key already cached keeps the overlay hidden even when
        // isEnable is true.
        if (isEnable && !hawkUtils!!.isItemExist(key)) {
            rlViewTutorial.visibility = View.VISIBLE
            showItemTutorial(key)
        } else {
            rlViewTutorial.visibility = View.GONE
        }
    }


    fun setViewTransition(view: View, viewFrame: View) {
        if (view.visibility == View.VISIBLE) {
            // Measurement runs 250 ms later and only if the target was visible at call time. The
            // message's top margin is the rect top plus the view height, for example 300 + 120 =
            // 420 px.
            AppUtil.delay(250) {
                val localVisibleRect = AppUtil.getLocalVisibleRect(view)
                spotlightView.setSize(localVisibleRect.width(), localVisibleRect.height())
                spotlightView.setRect(localVisibleRect)
                txtMessageTutorial.setMarginExtensionFunction(
                    0,
                    (localVisibleRect.top + view.height),
                    40, 0
                )
                spotlightView.start()

                frameView = viewFrame
                this.getLocationViewFrame(viewFrame)
            }
        }
    }

    fun setViewItem(view: View) {
        if (view.visibility == View.VISIBLE) {
            AppUtil.delay(250) {
                rectDrag = AppUtil.getLocalVisibleRect(view)
                // The drag hint begins 60 dp left of the item, matching the start of
                // animationTouchDrag.
                llDragItem.translationX = rectDrag!!.left.toFloat() - AppUtil.dpToPx(60f, context)
                llDragItem.translationY = rectDrag!!.top.toFloat()
                this.show(true,TUTORIAL_TOUCH_TO_DRAG)
            }
        }
    }


    internal fun getLocationViewFrame(viewFrame: View) {
        reactViewFrame = AppUtil.getLocalVisibleRect(viewFrame)
    }

    // Spotlights the left third of the frame view and places the message below it
    private fun showTutorialViewFrame() {
        reactViewFrame?.let { rectF ->
            val w = rectF.right - rectF.left
            // Keeps only the left third using integer math. For example, left 0 and right 900
            // gives w 900, and 900 / 3 * 2 = 600, so right becomes 300. A second call would shrink
            // the stored rect again.
            rectF.right = rectF.right - w / 3 * 2
            spotlightView.setSize(rectF.width(), rectF.height())
            spotlightView.setRect(rectF)
            txtMessageTutorial.text = context.getString(R.string.image_position_frame)
            // The top margin is the rect top plus the frame height plus 10 dp, rounded; the right
            // margin is a quarter of the screen width. Context must be an Activity or the cast
            // throws.
            txtMessageTutorial.setMarginExtensionFunction(
                0, (rectF.top + frameView!!.height + AppUtil.dpToPx(
                    10f, context
                )).roundToInt(), (AppUtil.getWidthScreen(context as Activity) / 4), 0
            )
            spotlightView.start()
        }
    }

    internal fun View.setMarginExtensionFunction(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // The cast throws if the view's parent gives it layout params without margins.
        val param = this.layoutParams as MarginLayoutParams
        param.setMargins(left, top, right, bottom)
        this.layoutParams = param
    }


    private fun showItemTutorial(key: String) {
        // Hides every hint first so only the one chosen below stays visible.
        showTouchToMove(false)
        showTouchToTransition(false)
        showTouchDrag(false)
        showTouchToZoom(false)
        showTouchMoveDrag(false)

        when (key) {
            TUTORIAL_TOUCH_TO_DRAG -> {
                showTouchDrag(true)
            }
            TUTORIAL_TOUCH_TO_MOVE -> {
                showTouchToMove(true)
            }
            TUTORIAL_TOUCH_TO_TRANSITION -> {
                showTouchToTransition(true)
            }
        }

    }

    private fun animationTouchToView() {
        // Pulses the touch icon between full and 30% scale, reversing every 400 ms, without end.
        ViewAnimator.animate(imgTouchToMove).scale(1f, 0.3f)
            .repeatCount(INFINITE)
            .repeatMode(REVERSE)
            .duration(400)
            .start()
    }

    private fun animationTouchToZoom() {
    }


    private fun animationTouchDrag() {
        // Sweeps the drag item from 60 dp left of the target to 50 px further right and back, 500
        // ms per leg, without end.
        ViewAnimator.animate(llDragItem)
            .translationX(
                rectDrag!!.left.toFloat() - AppUtil.dpToPx(60f, context),
                (rectDrag!!.left.toFloat() - AppUtil.dpToPx(60f, context) + 50)
            )
            .repeatCount(INFINITE)
            .repeatMode(REVERSE)
            .duration(500)
            .start()

    }

    private fun animationTouchMoveDrag() {
        ViewAnimator.animate(llViewMoveDrag)
            .translationX(
                rectDrag!!.left.toFloat(),
                (rectDrag!!.left.toFloat() + 50)
            )
            .repeatCount(INFINITE)
            .repeatMode(REVERSE)
            .duration(500)
            .start()
        // Pulses the hand icon at the same time as the sweep above, with the same timing.
        ViewAnimator.animate(imgViewTouchMove).scale(1f, 0.3f)
            .repeatCount(INFINITE)
            .repeatMode(REVERSE)
            .duration(500)
            .start()
    }


    /**
     * Each key names a hint for showItemTutorial and is also the entry stored in the cache once
     * that hint is finished.
     */
    companion object {
        const val TUTORIAL_TOUCH_TO_DRAG = "TUTORIAL_TOUCH_TO_DRAG"
        const val TUTORIAL_TOUCH_TO_MOVE = "TUTORIAL_TOUCH_TO_MOVE"
        const val TUTORIAL_TOUCH_TO_ZOOM = "TUTORIAL_TOUCH_TO_ZOOM"
        const val TUTORIAL_TOUCH_TO_TRANSITION = "TUTORIAL_TOUCH_TO_TRANSITION"
    }
}
