/*
 * Draws a border overlay around the selected timeline item and lets the user drag left and right
 * handles to trim or extend that item. onItemSelected or notificationUpdate copies the item's
 * position and size onto the border view, then aligns the touch mask with it. During a drag, each
 * touch event resizes only the border view, checks for collisions and music duration limits, and
 * reports the item's new start and width through onUpdate. touchUp clears the drag state, realigns
 * the mask and fires onTouchUp. Most view changes go through runOnUiThread.
 */
package g3.version2

import android.graphics.Point
import android.graphics.PointF
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.lang.ref.WeakReference

import g3.version2.music.CustomViewItemMusic
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain

import mylibsutil.util.ExtraUtils
import mylibsutil.util.SCREEN

class ManagerViewBorderOfItemInTimeLine(private val mainEditorActivity: MainEditorActivity) :
    View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {

    private val tag = "ManagerViewBorderOfItemInTimeLine"

    var layoutParentViewBorderItemCustomViewTimeLine: FrameLayout? = null
    var layoutRootViewBorderItemPhoto: FrameLayout? = null
    var rootLayoutMaskForTouch: LinearLayout? = null
    var btnLeftMask: LinearLayout? = null
    var btnRightMask: LinearLayout? = null
    var txtDuration: TextView? = null
    /**
     * Width in pixels of each drag handle; the border extends this far past the item on both
     * sides.
     */
    var widthViewLeftRightTouch = ExtraUtils.convertDpToPixel(20f, mainEditorActivity)

    var itemCustomViewSelected: CustomViewItem? = null
    var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null

    /**
     * Raw touch position captured by initTouchDown, used as the zero point for deltaX during one
     * drag.
     */
    var pointTouchDown = PointF(0f, 0f)
    /**
     * Border width (x) and height (y) at the start of the drag.
     */
    var saveLayoutParam = Point(0, 0)
    var saveTranslate = PointF(0f, 0f)
    var limitWidth = 0f
    /**
     * Left-handle clamp: the first border x where a collision was found, or 0 when unset.
     */
    var limitPx = 0f
    /**
     * Latch so that the first of ACTION_DOWN or ACTION_MOVE takes the snapshot and later moves
     * reuse it until touchUp clears it.
     */
    var isInitPointTouchDown = false
    /**
     * Receives the item's start in timeline pixels and its width without the handles.
     */
    var onUpdate: (x: Float, width: Int) -> Unit = { _, _ -> }
    var onTouchUp: () -> Unit = { }

    companion object {
        /**
         * Static hook, reassigned by every new instance in init; it resizes the border layer when
         * the timeline content width changes.
         */
        var onSaveWidthLayoutContainerListPhotoChange = { }
    }

    init {

        layoutParentViewBorderItemCustomViewTimeLine =
            mainEditorActivity.findViewById(R.id.layoutParentViewBorderItemCustomViewTimeLine)

        layoutRootViewBorderItemPhoto = layoutParentViewBorderItemCustomViewTimeLine?.findViewById(
            R.id.layoutRootViewBorderItemPhoto
        )
        rootLayoutMaskForTouch = layoutParentViewBorderItemCustomViewTimeLine?.findViewById(
            R.id.rootLayoutMaskForTouch
        )
        btnLeftMask = rootLayoutMaskForTouch?.findViewById(R.id.btnLeftMask)
        btnRightMask = rootLayoutMaskForTouch?.findViewById(R.id.btnRightMask)
        btnLeftMask?.setOnTouchListener(this)
        btnRightMask?.setOnTouchListener(this)
        txtDuration = layoutParentViewBorderItemCustomViewTimeLine?.findViewById(
            R.id.txtDuration
        )
        mainEditorActivity.runOnUiThread {
            layoutParentViewBorderItemCustomViewTimeLine?.visibility = View.GONE
            btnLeftMask?.layoutParams?.width = widthViewLeftRightTouch.toInt()
            btnRightMask?.layoutParams?.width = widthViewLeftRightTouch.toInt()
        }

        // Keeps the border layer as wide as the timeline content plus one screen width
        val weakSelf = WeakReference(this)
        onSaveWidthLayoutContainerListPhotoChange = {
            weakSelf.get()?.layoutParentViewBorderItemCustomViewTimeLine?.let { layout ->
                layout.layoutParams?.width =
                    CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange + SCREEN.width
                layout.requestLayout()
            }
        }
    }

    /**
     * Re-positions the border on the current item, for example after the item moved or was resized
     * elsewhere.
     */
    fun notificationUpdate() {
        itemCustomViewSelected?.let {
            updateTranslateFollowItem(it, it.heightLayoutParent)
            updateTranslateViewTouch()
        }

    }

    fun onItemSelected(
        managerCustomViewItemInTimeLineParam: ManagerCustomViewItemInTimeLine,
        item: CustomViewItem,
        heightLayoutParent: Int
    ) {

        this.managerCustomViewItemInTimeLine = managerCustomViewItemInTimeLineParam

        // Restores the corner radius of the previously selected item before the selection
        // switches.
        itemCustomViewSelected?.setRadiusDefault()

        itemCustomViewSelected = item

        mainEditorActivity.runOnUiThread {
            layoutParentViewBorderItemCustomViewTimeLine?.visibility = View.VISIBLE
        }

        // If both calls are posted from a background thread, they run in this order, so the mask
        // reads the border values just set.
        updateTranslateFollowItem(item, heightLayoutParent)

        updateTranslateViewTouch()
    }

    /**
     * Acts only while the border is visible, so repeated calls do nothing; the !! fails if the
     * layout was not found in init.
     */
    fun hide() {

        mainEditorActivity.runOnUiThread {
            if (layoutParentViewBorderItemCustomViewTimeLine!!.visibility == View.VISIBLE) {
                layoutParentViewBorderItemCustomViewTimeLine?.visibility = View.GONE
                mainEditorActivity.managerText?.lowAlphaForItemUnSelected(1L)
                CustomViewMain.setPreview(false)
                itemCustomViewSelected?.setRadiusDefault()
            }
        }
    }

    private fun updateTranslateFollowItem(item: CustomViewItem, heightLayoutParent: Int) {

        mainEditorActivity.runOnUiThread {
            // Keeps the overlay as wide as the timeline content plus one screen width, the same
            // formula as the static width hook.
            layoutParentViewBorderItemCustomViewTimeLine?.layoutParams?.width =
                CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange + SCREEN.width
            layoutParentViewBorderItemCustomViewTimeLine?.layoutParams?.height = heightLayoutParent
            item.removeRadius()
            item.viewRoot!!.let {
                val posX_ofItem = it.translationX

                // Timeline x 0 sits half a screen in from the left, and the border starts one
                // handle before the item. Example: screen 1080, handle 60, item at 200 with width
                // 300 gives border x 680 and width 420.
                val formular_new_x_root_border =
                    posX_ofItem + (SCREEN.width / 2) - widthViewLeftRightTouch

                val posY_ofItem = it.translationY
                var width = widthViewLeftRightTouch * 2
                var height = 0
                it.layoutParams?.let {
                    width += it.width
                    height = it.height
                }

                layoutRootViewBorderItemPhoto?.translationX = formular_new_x_root_border
                layoutRootViewBorderItemPhoto?.translationY = posY_ofItem
                layoutRootViewBorderItemPhoto?.layoutParams?.width = width.toInt()
                layoutRootViewBorderItemPhoto?.layoutParams?.height = height
                layoutRootViewBorderItemPhoto?.requestLayout()
            }
        }
    }

    /**
     * Copies the border's position and size onto the touch mask. During a drag only the border
     * moves; the mask follows here and in touchUp.
     */
    private fun updateTranslateViewTouch() {
        mainEditorActivity.runOnUiThread {
            rootLayoutMaskForTouch?.translationX = layoutRootViewBorderItemPhoto!!.translationX
            rootLayoutMaskForTouch?.translationY = layoutRootViewBorderItemPhoto!!.translationY
            rootLayoutMaskForTouch?.layoutParams?.width = layoutRootViewBorderItemPhoto?.layoutParams?.width!!
            rootLayoutMaskForTouch?.layoutParams?.height = layoutRootViewBorderItemPhoto?.layoutParams?.height!!
            rootLayoutMaskForTouch?.requestLayout()
        }
    }

    fun onScrollYChangeListener(scrollY: Int) {
        mainEditorActivity.runOnUiThread {
            // Moves the overlay against the vertical scroll so it stays over the item.
            layoutParentViewBorderItemCustomViewTimeLine?.translationY = -scrollY.toFloat()
        }
    }



    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v == null || event == null) return false
        if (v == btnLeftMask)
            handleOnTouchLeftMask(event)
        else if (v == btnRightMask)
            handleOnTouchRightMask(event)

        // Consumes every non-null event, so the handles keep receiving the rest of the gesture.
        return true
    }

    private fun handleOnTouchLeftMask(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                CustomTimelineVideo.onLockScroll()
                initTouchDown(event)
            }

            MotionEvent.ACTION_MOVE -> {
                initTouchDown(event)
                // event.x is relative to the handle, which stays where it was during the drag, so
                // deltaX is the finger's total travel.
                val deltaX =
                    event.x - pointTouchDown.x
                // The left handle keeps the right edge fixed: the width shrinks by exactly as much
                // as x grows.
                var formular_new_width = saveLayoutParam.x - deltaX
                var formular_new_x = saveTranslate.x + deltaX

                // This local minimum width (two handles plus one frame) shadows the field
                // limitWidth, which only the right handle uses.
                val limitWidth =
                    widthViewLeftRightTouch * 2 + CustomTimelineVideo.widthOneFrame
                // After a collision, later moves further left snap back to the x where it was
                // first seen.
                if (formular_new_x < limitPx && limitPx != 0f)
                    formular_new_x = limitPx

                // Drops the move if the item would start before timeline 0 or become shorter than
                // one frame.
                if (formular_new_x < SCREEN.width / 2 - widthViewLeftRightTouch || formular_new_width < limitWidth) {
                    return
                }

                // Converts back to item coordinates. Example: saved border at 680 and width 420
                // with deltaX -50 gives border x 630 and width 470, so the item starts at 150 with
                // width 350.
                val formular_new_x_root_border_on_screen =
                    formular_new_x - (SCREEN.width / 2) + widthViewLeftRightTouch

                val updateWidth = (formular_new_width - widthViewLeftRightTouch * 2).toInt()

                // Stays null when no manager is set; null takes the else branch just as true does,
                // so the border moves only after a check returned false.
                var isCollision: Boolean? = null

                managerCustomViewItemInTimeLine?.let { manager ->
                    itemCustomViewSelected!!.let { itemSelected ->
                        isCollision = manager.isCollision(
                            formular_new_x_root_border_on_screen,
                            updateWidth,
                            itemSelected
                        )
                    }
                }

                itemCustomViewSelected?.let {
                    if (it is CustomViewItemMusic)
                        // Passes the shift of the item's start since touch-down. In the example,
                        // 150 - 200 = -50, meaning the start moved 50 px earlier.
                        if (it.checkLimitDurationStart((formular_new_x_root_border_on_screen
                                    - (saveTranslate.x + widthViewLeftRightTouch - SCREEN.width / 2))))//with limit duration
                            isCollision = true
                }

                if (isCollision == false) {
                    layoutRootViewBorderItemPhoto
                        ?.layoutParams
                        ?.width = formular_new_width.toInt()
                    layoutRootViewBorderItemPhoto?.translationX = formular_new_x

                    layoutRootViewBorderItemPhoto?.requestLayout()
                    // Publishes the new start and width only when the border actually changed.
                    update()
                } else {
                    if (limitPx == 0f)
                        limitPx = formular_new_x
                }

            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchUp(event)

                    // Scrolling was locked on ACTION_DOWN so the timeline does not scroll while a
                    // handle is dragged.
                    CustomTimelineVideo.onUnLockScroll()
            }
        }

    }

    private fun handleOnTouchRightMask(event: MotionEvent) {
        when (event.action) {

            //action down
            MotionEvent.ACTION_DOWN -> {
                CustomTimelineVideo.onLockScroll()
                initTouchDown(event)
            }

            MotionEvent.ACTION_MOVE -> {
                initTouchDown(event)
                // điều kiện khi người dùng co giãn item tới cuối timeline

                val deltaX =
                    event.x - pointTouchDown.x
                // The right handle keeps x fixed and changes only the width, capped at the width
                // where a collision was first hit.
                var formular_new_width = saveLayoutParam.x + deltaX
                if (formular_new_width > limitWidth && limitWidth != 0f)
                    formular_new_width = limitWidth

                val formular_new_x = saveTranslate.x - (SCREEN.width / 2)

                // Item end equals saveTranslate.x - screen/2 + width - handle, so this rejects an
                // end past the content width or a width below one frame.
                if (formular_new_x + formular_new_width
                    > CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange + widthViewLeftRightTouch ||
                    formular_new_width < widthViewLeftRightTouch * 2 + CustomTimelineVideo.widthOneFrame
                ) {
                    return
                }

                val formular_new_x_root_border = layoutRootViewBorderItemPhoto!!.translationX +
                        widthViewLeftRightTouch - (SCREEN.width / 2)
                val updateWidth = (formular_new_width - (widthViewLeftRightTouch * 2)).toInt()

                var isCollision: Boolean? = null

                managerCustomViewItemInTimeLine?.let {
                    itemCustomViewSelected!!.let {
                        isCollision = managerCustomViewItemInTimeLine?.isCollision(
                            formular_new_x_root_border,
                            updateWidth,
                            itemCustomViewSelected!!
                        )
                    }
                }


                itemCustomViewSelected?.let {
                    if (it is CustomViewItemMusic)
                        // Passes the growth of the item's width since touch-down. Example: saved
                        // border 420 and deltaX +80 give new item width 380, and the argument is
                        // 380 - 300 = 80.
                        if (it.checkLimitDurationEnd(updateWidth - (saveLayoutParam.x - widthViewLeftRightTouch * 2)))//with limit duration
                            isCollision = true
                }

                if (isCollision == false) {
                    layoutRootViewBorderItemPhoto?.layoutParams?.width = formular_new_width.toInt()
                    layoutRootViewBorderItemPhoto?.requestLayout()
                    update()
                } else {
                    if (limitWidth == 0f)
                        // Records the first colliding width so later moves cannot go beyond it.
                        limitWidth = formular_new_width
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchUp(event)

                    CustomTimelineVideo.onUnLockScroll()
            }

        }
    }

    private fun initTouchDown(event: MotionEvent) {
        if (!isInitPointTouchDown) {
            isInitPointTouchDown = true

            pointTouchDown = PointF(
                event.x,
                event.y
            )
            // Snapshots the border geometry that every move of this drag is measured against; the
            // !! fails if the border view is missing.
            saveLayoutParam = Point(
                layoutRootViewBorderItemPhoto!!.layoutParams.width,
                layoutRootViewBorderItemPhoto!!.layoutParams.height
            )
            saveTranslate = PointF(
                layoutRootViewBorderItemPhoto!!.translationX,
                layoutRootViewBorderItemPhoto!!.translationY
            )
            // Clears the limits from the previous drag so each drag starts without clamps.
            limitWidth = 0f
            limitPx = 0f
            if (itemCustomViewSelected != null && itemCustomViewSelected is CustomViewItemMusic) {
                (itemCustomViewSelected as CustomViewItemMusic).initTouchDown()
            }
        }
    }

    /**
     * Reverses the border formula of updateTranslateFollowItem. Border 680 and width 420 give
     * start 680 + 60 - 540 = 200 and width 300.
     */
    fun update() {
        var formular_new_x_root_border = layoutRootViewBorderItemPhoto!!.translationX +
                widthViewLeftRightTouch - (SCREEN.width / 2)

        var updateWidth = (layoutRootViewBorderItemPhoto!!.layoutParams.width-
                (widthViewLeftRightTouch * 2)).toInt()

        onUpdate(formular_new_x_root_border, updateWidth)
    }

    /**
     * Runs for both ACTION_UP and ACTION_CANCEL, so an interrupted drag also clears the latch and
     * realigns the mask.
     */
    private fun touchUp(event: MotionEvent) {
        isInitPointTouchDown = false
        pointTouchDown = PointF(
            0f,
            0f
        )
        limitWidth = 0f
limitPx = 0f
        updateTranslateViewTouch()
        onTouchUp.invoke()
    }

    /**
     * Returning true marks the long click as handled for any view, not only the mask.
     */
    override fun onLongClick(v: View?): Boolean {
        if (v == rootLayoutMaskForTouch) {
            Log.d(tag, "rootLayoutMaskForTouch onLongClick")
        }
        return true
    }

    override fun onClick(v: View?) {
        if (v == rootLayoutMaskForTouch)
            Log.d(tag, "rootLayoutMaskForTouch click")

    }

    fun isShow(): Boolean {
        // Fails through !! if the overlay layout was not found in init.
        return layoutParentViewBorderItemCustomViewTimeLine!!.visibility == View.VISIBLE
    }
}
