/*
 * Represents one effect as an item on the editor's timeline. When the item is built, it inflates a
 * label layout. Each time the item is attached to a window, that layout goes into the item's own
 * frame unless it already has a parent. `initPositionStart` must be called with the effect before
 * the item shows anything. It copies or derives the start and end frames, moves and sizes the root
 * and touch-mask views to match, and writes the effect title into the label.
 */
package g3.version2.effects

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import g3.version2.CustomTimelineVideo
import g3.version2.CustomViewItem
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain

class CustomViewItemEffect(
    private val mainEditorActivity: MainEditorActivity,
    managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
    type: ManagerCustomViewItemInTimeLine.Type
) : CustomViewItem(mainEditorActivity, managerCustomViewItemInTimeLine, type) {
    val tagCustom = "CustomViewItemEffect"

    lateinit var onRequestAutoMoveBottom: () -> Unit

    var baseItemEffect: BaseItemEffect? = null

    var title: TextView? = null

    /**
     * Setting this also looks up `title` inside the new layout. Because of `!!`, assigning null
     * throws.
     */
    var layoutCustomShow: LinearLayout? = null
        set(value) {
            field = value
            title = value!!.findViewById(butterknife.R.id.title)
        }

    override fun onViewAttachedToWindow(v: View) {
        super.onViewAttachedToWindow(v)
        // The add runs through `runOnUiThread`, so it happens on the UI thread even if the attach
        // callback came from elsewhere.
        mainEditorActivity.runOnUiThread {
            // On a later attach the layout is still in place from the first one.
            if (layoutCustomShow != null && layoutCustomShow!!.parent == null) {
                viewRoot!!.findViewById<FrameLayout>(R.id.layoutCustomShowForType)
                    .addView(layoutCustomShow!!)
            }
        }
    }

    init {
        layoutCustomShow = View.inflate(mainEditorActivity, R.layout.layout_custom_show_text_sticker, null) as LinearLayout
    }

    /**
     * A reload from cache keeps the saved start and end frames, clamping only the width. A fresh
     * effect gets its start pulled back so it fits, and gets a width of at most one default item.
     */
    fun initPositionStart(baseItemEffect: BaseItemEffect) {
        this.baseItemEffect = baseItemEffect
        // set index frame
        itemViewData.startIndexFrame = baseItemEffect.itemEffectData.startIndexFrame
        var xPxStart =
            getPxFromIndexFrame(
                itemViewData.startIndexFrame
            )
        if (!baseItemEffect.itemEffectData.isReloadFromCache) {
            // move the start back until a full default item fits before the end of the timeline
            while (CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - xPxStart < CustomTimelineVideo.defineWidthItemPhoto && itemViewData.startIndexFrame > 0) {
                itemViewData.startIndexFrame -= 1
                xPxStart = getPxFromIndexFrame(
                    itemViewData.startIndexFrame
                )
            }
        }
        translateToPx(xPxStart.toFloat())
        var width: Int
        if (baseItemEffect.itemEffectData.isReloadFromCache) {
            itemViewData.endIndexFrame = baseItemEffect.itemEffectData.endIndexFrame
            // For example, 12 frames at a `widthOneFrame` of 10 gives 120 px, capped to the
            // container width.
            width = (itemViewData.endIndexFrame - itemViewData.startIndexFrame) * CustomTimelineVideo.widthOneFrame
            if (width > CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange) {
                width = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange
            }
        } else {
            // Projects shorter than 1000 ms get a proportionally shorter item. With a
            // `totalDuration` of 500 and a `defineWidthItemPhoto` of 300, the width is 150 px.
            val timeForce =
                (if (1000 > CustomViewMain.totalDuration) CustomViewMain.totalDuration else 1000)
            val scaleWithDefine = timeForce / 1000.0f
            width = (CustomTimelineVideo.defineWidthItemPhoto * scaleWithDefine).toInt()
            if (width >= CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - xPxStart) {
                width =
                    CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - xPxStart
            }
            // A full default-width item counts as 30 frames. For example, a 100 px clipped width
            // with a default width of 300 gives 100 * 30 / 300 = 10 frames.
            val convertWidthToFrame = width * 30 / CustomTimelineVideo.defineWidthItemPhoto
            itemViewData.endIndexFrame = itemViewData.startIndexFrame + convertWidthToFrame
            // Only fresh placements report their new frame range, because cached ranges are taken
            // as already known.
            onCallBackForIndexFrameStartAndEndChange.invoke(itemViewData.startIndexFrame, itemViewData.endIndexFrame)
        }
        val params = FrameLayout.LayoutParams(width, heightItem)
        viewRoot?.layoutParams = params

        // The mask gets its own `LayoutParams` instance rather than sharing the root's.
        val params2 = FrameLayout.LayoutParams(width, heightItem)
        viewMaskForTouch?.layoutParams = params2
        viewMaskForTouch?.requestLayout()
        viewMaskForTouch?.invalidate()

        // The check avoids an `UninitializedPropertyAccessException` when no callback was
        // assigned.
        if (::onRequestAutoMoveBottom.isInitialized) onRequestAutoMoveBottom()

        mainEditorActivity.runOnUiThread {
            title?.text = baseItemEffect.itemEffectData.title
        }
    }
}
