/*
 * Shows a canvas aspect-ratio picker inside the editor popup and applies the chosen ratio to the
 * video at once. onCreate hides the inherited apply controls, wires the seven ratio buttons to
 * OnCustomClick and highlights the original ratio. A tap calls Video.changeRatio with the matching
 * ratio and refreshes MainEditorActivity only when that call returns true. setColorRatio redraws
 * the highlight across every child of llRatio, using two drawable arrays indexed by child
 * position, so onCreate must run before any tap.
 */
package g3.version2.popup

import android.graphics.Color
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.VideoFormat
import g3.videoeditor.activity.MainEditorActivity

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupCanvas(private val mainEditorActivity: MainEditorActivity, private val layoutParent: FrameLayout?, private val idTitle: Int, private val idLayout: Int) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {
    override fun fillData() {

    }

    override fun onCreate() {
        // A tap applies the ratio straight away, so the apply controls are not needed; INVISIBLE
        // keeps their layout space.
        btnApplyForAll?.visibility = View.INVISIBLE
        btnApply?.visibility = View.INVISIBLE
        val viewRoot = layout!!
        val btnCanvasOrigin = viewRoot.findViewById<LinearLayout>(R.id.btnCanvasOrigin)
        val btnCanvas9_16 = viewRoot.findViewById<LinearLayout>(R.id.btnCanvas9_16)
        val btnCanvas16_9 = viewRoot.findViewById<LinearLayout>(R.id.btnCanvas16_9)
        val btnCanvas1_1 = viewRoot.findViewById<LinearLayout>(R.id.btnCanvas1_1)
        val btnCanvas2_1 = viewRoot.findViewById<LinearLayout>(R.id.btnCanvas2_1)
        val btnCanvas3_4 = viewRoot.findViewById<LinearLayout>(R.id.btnCanvas3_4)
        val btnCanvas4_3 = viewRoot.findViewById<LinearLayout>(R.id.btnCanvas4_3)
        llRatio = viewRoot.findViewById(R.id.llRatio)

        // Entry i is the icon for the i-th child of llRatio, not for a button id, so this order
        // must follow the child order in the layout, with at least as many entries as children.
        listImageRatioUnSelect = arrayOf(
            R.drawable.custom_ratio_none,
            R.drawable.custom_ratio_9_16,
            R.drawable.custom_ratio_16_9,
            R.drawable.custom_ratio_2_1,
            R.drawable.custom_ratio_1_1,
            R.drawable.custom_ratio_4_3,
            R.drawable.custom_ratio_3_4
        )

        // Selected counterparts, indexed the same way as listImageRatioUnSelect, so both arrays
        // must stay in step.
        listImageRatioSelect =
            arrayOf(R.drawable.custom_ratio_none_selected,
                R.drawable.custom_ratio_9_16_seleted,
                R.drawable.custom_ratio_16_9_selected,
                R.drawable.custom_ratio_2_1_seleted,
                R.drawable.custom_ratio_1_1_selected,
                R.drawable.custom_ratio_4_3_selected,
                R.drawable.custom_ratio_3_4_selected)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvasOrigin, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas9_16, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas16_9, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas1_1, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas2_1, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas3_4, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas4_3, this)

        // The first highlight is always the original ratio; the video's current ratio is not
        // consulted here.
        setColorRatio(R.id.btnCanvasOrigin)
    }

    /**
     * Assigned in onCreate; setColorRatio dereferences these with !!, so it throws if called
     * before onCreate.
     */
    private var llRatio: LinearLayout? = null
    private var listImageRatioSelect: Array<Int>? = null
    private var listImageRatioUnSelect: Array<Int>? = null
    override fun show() {
        fillData()
        super.show()
    }

    val tag = "PopupBackgroundColor"


    /**
     * check keeps the boolean result of Video.changeRatio so the editor is refreshed only when a
     * change is reported; an id outside the seven buttons leaves check false and does nothing.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        var check = false
        val id = v!!.id
        when (id) {
            R.id.btnCanvasOrigin -> {
                // While Video.ratioDefault is null the tap only moves the highlight and the editor
                // is not refreshed.
                check = if (Video.ratioDefault != null) {
                    Video.changeRatio(mainEditorActivity, Video.ratioDefault!!)
                } else {
                    false
                }
                setColorRatio(R.id.btnCanvasOrigin)
            }

            R.id.btnCanvas9_16 -> {
                setColorRatio(R.id.btnCanvas9_16)
                check = Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_9_16)
            }

            R.id.btnCanvas16_9 -> {
                setColorRatio(R.id.btnCanvas16_9)
                check = Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_16_9)
            }

            R.id.btnCanvas1_1 -> {
                setColorRatio(R.id.btnCanvas1_1)
                check = Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_1_1)
            }

            R.id.btnCanvas2_1 -> {
                setColorRatio(R.id.btnCanvas2_1)
                check = Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_2_1)
            }

            R.id.btnCanvas3_4 -> {
                setColorRatio(R.id.btnCanvas3_4)
                check = Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_3_4)
            }

            R.id.btnCanvas4_3 -> {
                setColorRatio(R.id.btnCanvas4_3)
                check = Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_4_3)
            }
        }
        if (check) {
            // Passes an empty lambda, so this popup adds no work of its own to the refresh.
            mainEditorActivity.updateFollowRatio({ }
            )
        }
    }

    private fun setColorRatio(idSelect: Int) {
        // Example: if idSelect matches the child at index 2, that child gets
        // listImageRatioSelect[2] and each other child i gets listImageRatioUnSelect[i].
        for (i in 0 until llRatio?.childCount!!) {
            val childAt = llRatio!!.getChildAt(i)
            // Each update is posted to the child's queue and runs later on the UI thread; every
            // loop iteration has its own i, so the posted block still picks the right drawable.
            childAt.post {
                if (childAt.id == idSelect) {
                    val imgRatio = childAt.findViewById<ImageView>(R.id.imgRatio)
                    imgRatio.setImageResource(listImageRatioSelect!!.get(i))
                    val tv = childAt.findViewById<TextView>(R.id.tvRatio)
                    tv.setTextColor(Color.parseColor("#FFFFFF"))
                    tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD)


                } else {
                    // Every child must contain imgRatio and tvRatio views; unselected ones get
                    // grey, normal-weight text.
                    val tv = childAt.findViewById<TextView>(R.id.tvRatio)
                    val imgRatio = childAt.findViewById<ImageView>(R.id.imgRatio)
                    imgRatio.setImageResource(listImageRatioUnSelect!!.get(i))

                    tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                    tv.setTextColor(Color.parseColor("#959595"))

                }
            }
        }
    }
}
