/*
 * Wraps one draggable item on a video editor timeline: a CardView (viewRoot) plus a separate touch
 * mask view (viewMaskForTouch) that takes its clicks and drags, with ItemViewData holding its
 * frame range, durations and row. A click selects or unselects the item through callbacks. A long
 * click locks timeline scrolling, swaps the mask's click listeners for this touch listener and
 * starts a drag. During the drag the card follows the finger, clamped to the container, snapped to
 * a row and scrolling the vertical view a row at a time; on release it either animates back when
 * the manager reports a collision or commits its new position as start and end frame indices. The
 * companion converts between pixels and frame indices and holds the row height and row count
 * shared by every item.
 */
package g3.version2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.cardview.widget.CardView
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemViewData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import kotlin.math.roundToInt
import mylibsutil.util.ExtraUtils
import mylibsutil.util.SCREEN

open class CustomViewItem(
    private val mainEditorActivity: MainEditorActivity,
    private val managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
    open var type: ManagerCustomViewItemInTimeLine.Type
) : View.OnTouchListener, View.OnLongClickListener, View.OnClickListener,
    View.OnAttachStateChangeListener {
    val tag: String = "CustomViewItem"
    var itemViewData = ItemViewData()

    /**
     * Selection callbacks receive itemViewData.keyInHasMap; the defaults do nothing until an owner
     * replaces them.
     */
    var onItemIsSelected = { _: Long -> }
    var onItemUnSelected = { _: Long -> }
    var onCallBackForGetMaxWidth = { _: CustomViewItem -> }
    /**
     * The default handler stores only the end index, although updateIndexFrameStartEnd later
     * overwrites indexFrameEnd with an unclamped value anyway.
     */
    var onCallBackForIndexFrameStartAndEndChange = { _: Int, indexFrameEnd: Int ->
        this.indexFrameEnd = indexFrameEnd
    }

    /**
     * Corner radius of 3dp in pixels; onClick compares the card's current radius with it to decide
     * between selecting and unselecting.
     */
    var radius = ExtraUtils.convertDpToPixel(3f, mainEditorActivity)
    var translateCurrent = PointF(0f, 0f)
    var pointTouchDown = PointF(0f, 0f)
    /**
     * Translation of viewRoot captured at touch down; the drag adds finger movement to it, and a
     * collision animates back to it.
     */
    var saveTranslate = PointF(0f, 0f)
    /**
     * Width and height of viewRoot at touch down, used by limitPxPy to keep the whole card inside
     * the container.
     */
    var saveLayoutparam = Point(0, 0)

    /**
     * Loop flag for the auto-scroll thread; the release branch of the drag clears it so that loop
     * exits.
     */
    var isRun = true
    private var isUpdateWidthInThread = false
    var isTouchDown = false
    var autoMoveRight = false
    var autoMoveLeft = false
    var thread: Thread? = null
    var timeThreadSleep = 20L
    var cardView: CardView? = null
    var viewMaskSelected: View? = null
    val speedAutoScroll = 20
    var distanceAutoScroll = 0
    /**
     * Height of the parent layout; limitPxPy keeps the card's bottom edge at or above it.
     */
    var heightLayoutParent = 0
    var indexFrameEnd = 0
    /**
     * Local copy of the vertical scroll offset, taken at touch down and stepped one row at a time
     * by autoScrollVertical.
     */
    var scrollY = 0
    /**
     * Debounce flag for vertical auto-scroll; setNextScroll clears it again one second after it is
     * set.
     */
    private var isNextScroll = false

    var indexRowCurrent: Int
        get() = itemViewData.indexRowCurrent
        set(value) {
            if (itemViewData.indexRowCurrent == value) {
                return
            }
            itemViewData.indexRowCurrent = value
        }

    /**
     * Reading refreshes translateCurrent from the live view translation; writing requires viewRoot
     * to be non-null.
     */
    var pointCurrent: PointF
        get() {
            viewRoot?.let {
                translateCurrent = PointF(it.translationX, it.translationY)
            }
            return translateCurrent
        }
        set(value) {
            translateCurrent = PointF(value.x, value.y)
            viewRoot!!.translationX = translateCurrent.x
            viewRoot!!.translationY = translateCurrent.y
            viewRoot?.requestLayout()
        }

    /**
     * The new item takes its type from the argument but its row indices and translation from the
     * instance this is called on, and has no viewRoot until initLayout or the viewRoot setter
     * runs.
     */
    fun clone(customViewItemSticker: CustomViewItem?): CustomViewItem? {
        if (customViewItemSticker == null) {
            Log.e("CustomViewItemSticker", "clone object null")
            return null
        }
        val result = CustomViewItem(
            mainEditorActivity,
            managerCustomViewItemInTimeLine,
            customViewItemSticker.type
        )
        result.itemViewData.indexRowCurrent = itemViewData.indexRowCurrent
        result.itemViewData.indexRowPrevious = itemViewData.indexRowPrevious
        // The same PointF object is assigned, so both items share it until one of them replaces
        // translateCurrent.
        result.translateCurrent = translateCurrent

        return result
    }

    fun setScale(scaleX: Float, scaleY: Float) {
        viewRoot!!.scaleX = scaleX
        viewRoot!!.scaleY = scaleY
    }

    /**
     * Each assignment inflates a fresh mask view with no parent, which through the
     * viewMaskForTouch setter re-registers click handling; the selected overlay starts hidden.
     */
    var viewRoot: CardView? = null
        set(value) {
            field = value

            viewMaskForTouch = View.inflate(mainEditorActivity, R.layout.layout_mask_for_touch, null)
            viewRoot?.addOnAttachStateChangeListener(this@CustomViewItem)
            cardView = viewRoot?.findViewById(R.id.cardView)
            cardView?.radius = radius
            viewMaskSelected = viewRoot?.findViewById(R.id.viewMaskSelected)
            viewMaskSelected?.visibility = View.GONE
        }
    var viewMaskForTouch: View? = null
        set(value) {
            field = value
            registerClick()
        }
    /**
     * Clears any touch listener and restores click and long-click, returning the mask to its idle
     * mode after a drag ends.
     */
    private fun registerClick() {
        mainEditorActivity.runOnUiThread {
            viewMaskForTouch?.setOnTouchListener(null)
            viewMaskForTouch?.setOnClickListener(this@CustomViewItem)
            viewMaskForTouch?.setOnLongClickListener(this@CustomViewItem)
        }
    }

    /**
     * Scrolls the horizontal timeline every timeThreadSleep ms by speedAutoScroll px while
     * autoMoveRight or autoMoveLeft is set; for example, at a 20 ms interval and 20 px steps that
     * is about 1000 px per second. The offset is clamped between 0 and maxHorizontal minus the
     * screen width.
     */
    private fun startThread() {
        distanceAutoScroll = CustomTimelineVideo.horizontalScrollView!!.scrollX
        isRun = true
        autoMoveRight = false
        autoMoveLeft = false
        // The loop sleeps on this background thread, and each scroll change is posted to the UI
        // thread.
        thread = Thread {
            while (isRun) {
                if (autoMoveRight) {
                    mainEditorActivity.runOnUiThread {
                        distanceAutoScroll += speedAutoScroll

                        val max =
                            CustomTimelineVideo.maxHorizontal - SCREEN.width
                        if (distanceAutoScroll >= max) {
                            distanceAutoScroll = max
                        }

                        CustomTimelineVideo.horizontalScrollView?.scrollX = distanceAutoScroll
                    }
                } else if (autoMoveLeft) {
                    mainEditorActivity.runOnUiThread {
                        distanceAutoScroll -= speedAutoScroll
                        if (distanceAutoScroll <= 0) {
                            distanceAutoScroll = 0
                        }
                        CustomTimelineVideo.horizontalScrollView?.scrollX = distanceAutoScroll
                    }
                }
                Thread.sleep(timeThreadSleep)
            }
        }
        thread?.start()
    }

    /**
     * Guarded by isTouchDown so the drag's starting state is recorded once per gesture, even
     * though every ACTION_MOVE calls it. After a long click swaps the listener mid-press, the
     * first event this listener sees is usually a move, not a down.
     */
    open fun initTouchDown(motionEvent: MotionEvent) {
        if (isTouchDown) {
            return
        }
        isTouchDown = true
        // Mask-relative coordinates; the mask is not moved during the drag, so later event
        // positions share this origin.
        pointTouchDown = PointF(motionEvent.x, motionEvent.y)
        saveTranslate = PointF(viewRoot!!.translationX, viewRoot!!.translationY)
        saveLayoutparam = Point(viewRoot!!.layoutParams.width, viewRoot!!.layoutParams.height)

        scrollY = CustomTimelineVideo.scrollView!!.scrollY

        mainEditorActivity.runOnUiThread {
            viewMaskSelected?.visibility = View.VISIBLE
            mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
        }
    }

    /**
     * Always returns true, consuming every event on views this listener is attached to, but only
     * the mask drives the drag.
     */
    override fun onTouch(p0: View?, motionEvent: MotionEvent?): Boolean {
        if (p0 == viewMaskForTouch) {
            Log.d(tag, "onTouch viewMaskForTouch")
            handleOnTouchMask(motionEvent)
        }

        return true
    }

    /**
     * Sets the card width and then copies it to the mask, so the two stay the same width.
     */
    fun setWidthViewRoot(widthNew: Int) {
        mainEditorActivity.runOnUiThread {
            viewRoot?.layoutParams?.let {
                it.width = widthNew
            }
            viewRoot?.requestLayout()

            viewMaskForTouch?.layoutParams?.let {
                it.width = viewRoot!!.layoutParams.width
            }
            viewMaskForTouch?.requestLayout()
        }
    }

    /**
     * Rebuilds width and position from the stored frame range; for example, frames 10 to 40 with
     * widthOneFrame 12 give a width of 360 px, and the left edge comes from
     * getPxFromIndexFrame(10).
     */
    fun updateWidthWhenWidthOneFrameChange() {
        mainEditorActivity.runOnUiThread {
            val totalFrame = itemViewData.endIndexFrame - itemViewData.startIndexFrame

            val width = totalFrame * CustomTimelineVideo.widthOneFrame
            val newPx = getPxFromIndexFrame(itemViewData.startIndexFrame)
            viewRoot?.layoutParams?.let {
                it.width = width
            }
            Log.d(
                tag,
                "updateWidthWhenWidthOneFrameChange newPx = $newPx \t viewRoot?.translationX = ${viewRoot?.translationX}"
            )
            viewRoot?.translationX = newPx.toFloat()
            viewRoot?.requestLayout()

            viewMaskForTouch?.layoutParams?.let {
                it.width = viewRoot!!.layoutParams.width
            }
            viewMaskForTouch?.translationX = newPx.toFloat()
            viewMaskForTouch?.requestLayout()
        }
    }

    /**
     * Converts the card's left and right pixel edges to frame indices and clamps the end to
     * CustomViewMain.totalFrame before notifying the callback. For example, with a 3000 px
     * container and 300 frames, pX 450 and width 300 give frames 45 to 75.
     */
    fun updateIndexFrameStartEnd(pX: Float) {
        itemViewData.startIndexFrame = getIndexFrameFromPx(pX)
        itemViewData.endIndexFrame = getIndexFrameFromPx(pX + viewRoot?.layoutParams!!.width)

        if (itemViewData.endIndexFrame > CustomViewMain.totalFrame) {
            itemViewData.endIndexFrame = CustomViewMain.totalFrame
        }

        onCallBackForIndexFrameStartAndEndChange(
            itemViewData.startIndexFrame,
            itemViewData.endIndexFrame
        )

        // Recomputed without the clamp, so with 300 total frames a right edge mapping to frame 310
        // leaves endIndexFrame at 300 but indexFrameEnd at 310.
        indexFrameEnd = getIndexFrameFromPx(pX + viewRoot?.layoutParams!!.width)

        // Each frame counts as 33.333332 duration units, truncated; frames 10 to 40 give (int)
        // 999.99996 = 999.
        val newTimeDurationView =
            ((itemViewData.endIndexFrame - itemViewData.startIndexFrame) * 33.333332f).toInt()
        val currentTimeMaskInDb =
            itemViewData.durationEnd - itemViewData.durationStart

        // The stored duration only grows: if durationEnd minus durationStart is 900 and the frames
        // need 999, durationEnd increases by 99, while a shorter frame span leaves it unchanged.
        if (newTimeDurationView > currentTimeMaskInDb) {
            Log.d(
                tag,
                "A Cần update lại time duration end itemViewData.durationEnd = ${itemViewData.durationEnd}"
            )
            itemViewData.durationEnd += (newTimeDurationView - currentTimeMaskInDb)
            Log.d(
                tag,
                "B Cần update lại time duration end itemViewData.durationEnd = ${itemViewData.durationEnd}"
            )
        }

        Log.d(
            tag,
            "updateIndexFrameStartEnd indexFrameStart = ${itemViewData.startIndexFrame} \t indexFrameEnd = ${itemViewData.endIndexFrame}"
        )
    }

    /**
     * Moves the card and the mask together to the same horizontal translation.
     */
    fun translateToPx(pX: Float) {
        mainEditorActivity.runOnUiThread {
            viewRoot?.let {
                it.translationX = pX
                it.requestLayout()
            }

            viewMaskForTouch?.let {
                it.translationX = pX
                it.requestLayout()
            }

            Log.d("duplicateTextSticker", "translateToPx = $pX")
        }
    }

    private fun handleOnTouchMask(motionEvent: MotionEvent?) {
        when (motionEvent?.action) {
            MotionEvent.ACTION_DOWN -> {
                initTouchDown(motionEvent)
            }
            // Movement is measured from the touch-down point and added to the saved translation,
            // then clamped and snapped to a row top before the card is moved.
            MotionEvent.ACTION_MOVE -> {
                initTouchDown(motionEvent)
                val distanceX = motionEvent.x - pointTouchDown.x
                val distanceY = motionEvent.y - pointTouchDown.y
                translateCurrent = PointF(
                    saveTranslate.x + distanceX,
                    saveTranslate.y + distanceY
                )

                limitPxPy()
                translateCurrent.y = getIndexRowByPy(translateCurrent.y)

                // Runs after the snap, so the row-based threshold checks use the snapped y.
                autoScrollVertical()
                mainEditorActivity.runOnUiThread {
                    viewRoot?.translationX = translateCurrent.x
                    viewRoot?.translationY = translateCurrent.y
                    viewRoot?.requestLayout()

                    Log.d(
                        "translateCurrent",
                        "translateCurrent.x = ${viewRoot?.translationX}"
                    )
                }
                Log.d(tag, "translateCurrent.x = $distanceX")
            }

            // Ends the drag: it hides the selected overlay, lowers the card back to z 0 and resets
            // isTouchDown so the next gesture records a fresh start.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mainEditorActivity.runOnUiThread {
                    viewMaskSelected?.visibility = View.GONE
                    viewRoot?.translationZ = 0f
                    viewRoot?.requestLayout()
                }
                isTouchDown = false
                isRun = false
                // A non-null result means the dropped position overlaps another item; the drop is
                // then refused and the card returns to where the drag began.
                val intersect = managerCustomViewItemInTimeLine.isCollision(this, translateCurrent)
                if (intersect != null) {
                    // back to current start with animator
                    val path = Path()
                    path.moveTo(translateCurrent.x, translateCurrent.y)
                    path.lineTo(saveTranslate.x, saveTranslate.y)

                    // View.X and View.Y are absolute positions, left plus translation, while the
                    // path uses translation values, so the end listener resets translation to
                    // saveTranslate directly.
                    val animator: ObjectAnimator = ObjectAnimator.ofFloat(
                        viewRoot!!,
                        View.X, View.Y, path
                    )

                    animator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // back to Old Position fix by animation
                            mainEditorActivity.runOnUiThread {
                                viewRoot?.translationX = saveTranslate.x
                                viewRoot?.translationY = saveTranslate.y
                                viewRoot?.requestLayout()
                                Log.d(
                                    "translateCurrent",
                                    "translateCurrent.x 2 = ${viewRoot?.translationX}"
                                )

                                onItemIsSelected(itemViewData.keyInHasMap)
                            }
                        }
                    })
                    animator.duration = 200L
                    animator.start()
                    // end  animator
                } else {
                    // onTouch runs on the UI thread, where runOnUiThread executes at once, so the
                    // frame indices are updated before onCallBackForGetMaxWidth runs below.
                    mainEditorActivity.runOnUiThread {
                        // Only here does the mask catch up with the card, because it stays put
                        // during the drag.
                        viewMaskForTouch!!.translationX = translateCurrent.x
                        viewMaskForTouch!!.translationY = translateCurrent.y
                        updateIndexFrameStartEnd(pX = translateCurrent.x)

                        onItemIsSelected(itemViewData.keyInHasMap)
                    }
                    onCallBackForGetMaxWidth(this)
                }
                // Puts the mask back into click mode, so a new long click is needed before the
                // next drag.
                registerClick()
                CustomTimelineVideo.onUnLockScroll()
            }
        }
    }

    /**
     * Handler() binds to the calling thread's Looper, so the reset after 1000 ms is posted to that
     * thread.
     */
    private fun setNextScroll(value: Boolean) {
        isNextScroll = value
        if (value) {
            Handler().postDelayed({
                setNextScroll(false)
            }, 1000)
        }
    }

    // Scrolls the vertical scroll view by one row when the item is dragged past its visible edge
    private fun autoScrollVertical() {
        val top = scrollY
        // Bottom threshold: the last row top fully visible in the scroll view. Dragging below it
        // scrolls down one row, and dragging above scrollY minus one row scrolls up one row, at
        // most once per second.
        val bot = top + CustomTimelineVideo.scrollView!!.height - heightItem

        if (translateCurrent.y > bot.toFloat()) {
            if (!isNextScroll) {
                setNextScroll(true)
                scrollY += heightItem
                LockableScrollView.scrollY = scrollY
            }

        } else if (translateCurrent.y < (scrollY - heightItem).toFloat()) {
            if (!isNextScroll) {
                setNextScroll(true)

                scrollY -= heightItem

                // The upward step is clamped at 0, while the downward step has no upper clamp
                // here.
                if (scrollY <= 0) {
                    scrollY = 0
                }
                LockableScrollView.scrollY = scrollY
            }
        }
    }

    /**
     * Estimates the dragged item's left or right edge on screen from the saved translation,
     * horizontal scroll, touch point and movement, then flags auto-scroll near the edges. With a
     * 1080 px screen the bands are below 108 px and above 972 px.
     */
    private fun checkAutoScroll(distanceX: Float, isRight: Boolean) {
        var pointXfake = saveTranslate.x - CustomTimelineVideo.horizontalScrollView!!.scrollX
        if (!isRight) {
            pointXfake += pointTouchDown.x
        } else {
            pointXfake += viewMaskForTouch!!.layoutParams!!.width + pointTouchDown.x
        }

        pointXfake += distanceX + SCREEN.width / 2

        val x1 = SCREEN.width.toFloat() / 100
        val maxStart = x1 * 10
        val maxEnd = x1 * 90

        if (pointXfake > maxEnd) {
            autoMoveRight = true
            autoMoveLeft = false
        } else if (pointXfake < maxStart) {
            autoMoveRight = false
            autoMoveLeft = true
        } else {
            autoMoveRight = false
            autoMoveLeft = false
        }
    }

    // Snaps a y position to the top of the row that contains it
    private fun getIndexRowByPy(pYNew: Float): Float {
        // With heightItem 60 and totalRow 3, y 130 lies in [120, 180) and snaps to 120; a y
        // outside every row, or a heightItem of 0, falls through to 0.
        for (i in 0 until totalRow) {
            val rowTop = i.toFloat() * heightItem
            if (rowTop <= pYNew && pYNew < heightItem + rowTop) {
                return rowTop
            }
        }

        return 0f
    }

    /**
     * Clamps the drag target inside the container width and parent height using the size saved at
     * touch down. The right and bottom clamps run last, so they win when an item is larger than
     * its container.
     */
    private fun limitPxPy() {
        if (translateCurrent.x < 0) {
            translateCurrent.x = 0f
        }

        if (translateCurrent.x + saveLayoutparam.x > CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange) {
            translateCurrent.x =
                (CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - saveLayoutparam.x).toFloat()
        }

        if (translateCurrent.y < 0) {
            translateCurrent.y = 0f
        }

        if (translateCurrent.y + saveLayoutparam.y > heightLayoutParent) {
            translateCurrent.y = (heightLayoutParent - saveLayoutparam.y).toFloat()
        }
    }

    /**
     * Starts drag mode: it locks timeline scrolling, replaces click and long-click on the mask
     * with this touch listener, pauses the preview, selects the item and raises the card above its
     * neighbours with translationZ.
     */
    override fun onLongClick(p0: View?): Boolean {
        Log.d(tag, "onLongClick")

        CustomTimelineVideo.onLockScroll()

        viewMaskForTouch?.setOnClickListener(null)
        viewMaskForTouch?.setOnLongClickListener(null)
        viewMaskForTouch?.setOnTouchListener(this)
        mainEditorActivity.pausePreview()
        onItemIsSelected(itemViewData.keyInHasMap)
        viewRoot?.translationZ = 1f
        viewRoot?.requestLayout()
        return true
    }

    override fun onClick(p0: View?) {
        // Uses the card's corner radius as selection state: after removeRadius sets it to 0, a
        // click unselects, and after setRadiusDefault restores it, a click selects.
        if (cardView?.radius != radius) {
            onItemUnSelected(itemViewData.keyInHasMap)

        } else {
            onItemIsSelected(itemViewData.keyInHasMap)
        }
    }

    /**
     * Reports selection on the UI thread without touching the radius.
     */
    fun showLayoutMask() {
        mainEditorActivity.runOnUiThread {
            onItemIsSelected(itemViewData.keyInHasMap)
        }
    }

    /**
     * The layout's root must be a CardView, or the cast throws; assigning it runs the viewRoot
     * setter.
     */
    fun initLayout(idLayout: Int) {
        viewRoot =
            View.inflate(mainEditorActivity, idLayout, null) as CardView
    }

    override fun onViewAttachedToWindow(p0: View) {
    }

    override fun onViewDetachedFromWindow(p0: View) {
    }

    /**
     * Leaves the mask with no click, long-click or touch handling until registerClick runs again.
     */
    fun unRegisterOnTouchListener() {
        viewMaskForTouch?.setOnTouchListener(null)
        viewMaskForTouch?.setOnClickListener(null)
        viewMaskForTouch?.setOnLongClickListener(null)
    }

    fun setRadiusDefault() {
        cardView?.radius = radius
        cardView?.requestLayout()
    }

    fun removeRadius() {
        cardView?.radius = 0f
        cardView?.requestLayout()
    }

    private fun handleOnTouchLeftMask(motionEvent: MotionEvent?) {
    }

    private fun handleOnTouchRightMask(motionEvent: MotionEvent?) {
    }

    /**
     * Both limit checks return false here; subclasses may override them.
     */
    open fun checkLimitDurationEnd(widthNew: Float): Boolean {
        return false
    }

    open fun checkLimitDurationStart(pXNew: Float): Boolean {
        return false
    }

    companion object {
        /**
         * Row height and row count shared by every item; getIndexRowByPy and autoScrollVertical
         * read both.
         */
        var heightItem = 0
        var totalRow = 1

        /**
         * Scales a frame index by container width over total frames and rounds; 3000 px and 300
         * frames map frame 45 to 450 px.
         */
        fun getPxFromIndexFrame(indexFrame: Int): Int {
            return (CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange.toFloat() / CustomViewMain.totalFrame * indexFrame).roundToInt()
        }

        /**
         * Inverse of getPxFromIndexFrame: 450 px with 300 frames and a 3000 px container gives
         * frame 45, and rounding means a round trip can shift by one frame when the scale is not
         * whole.
         */
        fun getIndexFrameFromPx(pX: Float): Int {
            return (pX * CustomViewMain.totalFrame / CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange).roundToInt()
        }
    }
}
