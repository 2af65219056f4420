/*
 * Builds a time ruler for the timeline. fillTitle adds one narrow tick per 100 duration units to
 * one row. Wherever the formatted time changes, it also adds a wide labelled block to a second
 * row, then swaps both rows into their containers via post. translateToPointStart aligns
 * llViewTime under the centred time line and needs customTimelineVideo to be set.
 */
package g3.version2.other

import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import g3.version2.CustomTimelineVideo
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

class ManagerTitleTime(private val mainEditorActivity: MainEditorActivity) {
    val tag = "ManagerTitleTime"
    private var layoutContainerTitleTime: LinearLayout? = null
    private var layoutContainerTitleTime1: LinearLayout? = null
    private var llViewTime: LinearLayout? = null
    /**
     * Holds the last label emitted during the current fillTitle call. A tick opens a new block
     * only when its label differs.
     */
    private var textParams: String = ""

    init {
        layoutContainerTitleTime =
            mainEditorActivity.findViewById(R.id.layoutContainerTitleTime)
        layoutContainerTitleTime1 =
            mainEditorActivity.findViewById(R.id.layoutContainerTitleTime1)
        llViewTime =
            mainEditorActivity.findViewById(R.id.llViewTime)
    }

    /**
     * Example: widthView 1080 and a line width of 4 give 540 - 2 = 538, the left edge of the
     * centred line; with defineWidthItemPhoto 200 the translation is 538 - 100 = 438. Both !!
     * calls throw if the timeline or viewLineTime is absent.
     */
    fun translateToPointStart() {
        val pointStart = mainEditorActivity.customTimelineVideo!!.widthView / 2f -
                mainEditorActivity.findViewById<View>(R.id.viewLineTime)!!.layoutParams.width / 2f
        llViewTime?.translationX =
            pointStart - CustomTimelineVideo.defineWidthItemPhoto / 2
    }

    fun fillTitle(durationVideo: Int) {
        Log.d("LOC_VP_TIME_1", "fillTitle")
        // Reset so that a label left from an earlier call cannot suppress this call's first block.
        textParams = ""

        val layoutChild = View.inflate(mainEditorActivity, R.layout.list_title_time, null) as LinearLayout?
        val layoutChild1 = View.inflate(mainEditorActivity, R.layout.list_title_time, null) as LinearLayout?
        val totalItem = durationVideo / 100
        // Ten ticks span about one labelled block: with defineWidthItemPhoto 200, each tick is 20
        // wide and each block is 200 wide.
        val widthItem = CustomTimelineVideo.defineWidthItemPhoto / 10
        val widthContainer = CustomTimelineVideo.defineWidthItemPhoto
        for (second in 0..totalItem) {

            val itemTime = View.inflate(mainEditorActivity, R.layout.layout_item_title_time, null) as LinearLayout
            val params = LinearLayout.LayoutParams(
                widthItem, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            itemTime.layoutParams = params

            // This local shadows the field, which the comparison below reaches through
            // this.textParams.
            val textParams = AppUtil.formatSeconds(second * 100L)
            val txtMsTime: TextView = itemTime.findViewById(R.id.txtMsTime)

            Log.d("LOC_VP_TIME", "second=$second")
            // A new formatted time starts a labelled block; other ticks stay small
            if (textParams != this.textParams) {
                this.textParams = textParams
                val layoutTitle =
                    View.inflate(mainEditorActivity, R.layout.layout_item_title_time1, null) as LinearLayout
                val params = LinearLayout.LayoutParams(
                    widthContainer,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutTitle.layoutParams = params
                val txtTime: TextView = layoutTitle.findViewById(R.id.txtTime)
                txtTime.text = textParams

                txtMsTime.setTypeface(txtMsTime.typeface, Typeface.BOLD)
                txtMsTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                layoutChild1?.addView(layoutTitle)
            } else {
                txtMsTime.setTypeface(txtMsTime.typeface, Typeface.NORMAL)
                txtMsTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
            }

            layoutChild?.addView(itemTime)
        }

        // Shifts the tick row by half a block minus half a tick, for example 100 - 10 = 90 for a
        // 200-wide block.
        layoutContainerTitleTime?.translationX =
            CustomTimelineVideo.defineWidthItemPhoto / 2f - widthItem / 2
        // Posting defers the swap to the view's UI queue; removeAllViews drops the previous call's
        // row, so repeated calls replace rows instead of stacking them.
        layoutContainerTitleTime?.post {
            layoutContainerTitleTime?.removeAllViews()
            layoutContainerTitleTime?.addView(layoutChild)
            layoutContainerTitleTime?.requestLayout()
            layoutContainerTitleTime?.invalidate()
        }

        layoutContainerTitleTime1?.post {
            layoutContainerTitleTime1?.removeAllViews()
            layoutContainerTitleTime1?.addView(layoutChild1)
            layoutContainerTitleTime1?.requestLayout()
            layoutContainerTitleTime1?.invalidate()
        }
    }
}
