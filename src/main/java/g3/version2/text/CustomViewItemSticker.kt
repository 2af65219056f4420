/*
 * Shows a sticker or text item on the editor timeline, using a custom inflated layout that
 * displays the sticker's text. The init block inflates the layout, and its setter looks up the
 * title view. When the item view attaches to a window, that layout is added into the root's
 * layoutCustomShowForType frame. initPositionStart binds an ItemSticker and works out its start
 * and end frame indices and pixel width from the shared CustomTimelineVideo and CustomViewMain
 * values. It then resizes the root and the touch mask and fills the title, so it needs viewRoot
 * and itemViewData to be ready.
 */
package g3.version2.text

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import g3.version2.CustomTimelineVideo
import g3.version2.CustomViewItem
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.sticker.TypeSticker

class CustomViewItemSticker (
    private val mainEditorActivity: MainEditorActivity,
    private val managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
    override var type: ManagerCustomViewItemInTimeLine.Type
) : CustomViewItem(mainEditorActivity,managerCustomViewItemInTimeLine,type) {
    var itemSticker: ItemSticker? = null
    var title: TextView? = null
    lateinit var onRequestAutoMoveBottom: () -> Unit
    var idSticker = ""
    val tagCustom = "TextSticker"

    /**
     * Each assignment re-resolves title from the new layout; assigning null throws at the !!
     * before title is touched.
     */
    var layoutCustomShow: LinearLayout? = null
        set(value) {
            field = value
            title = value!!.findViewById(butterknife.R.id.title)
        }

    init {
        layoutCustomShow = View.inflate(mainEditorActivity, g3.videoeditor.R.layout.layout_custom_show_text_sticker, null) as LinearLayout
    }

    override fun onViewAttachedToWindow(p0: View) {
        super.onViewAttachedToWindow(p0)
        // Work is posted to the UI thread because it adds views and sets colors.
        mainEditorActivity.runOnUiThread {
            // On a later attach the layout is still in place from the first one.
            if(layoutCustomShow != null && layoutCustomShow!!.parent == null){

                val layoutCustomShowForType = viewRoot!!.findViewById<FrameLayout>(g3.videoeditor.R.id.layoutCustomShowForType)

                // The parent check above keeps this from adding a view that already has a parent,
                // which would throw.
                layoutCustomShowForType.addView(layoutCustomShow as View)
                // Only FRAME stickers tint the shared container; other types leave its background
                // unchanged.
                if (itemSticker?.itemStickerData?.typeSticker == TypeSticker.FRAME) {
                    layoutCustomShowForType?.setBackgroundColor(Color.parseColor("#F3BC4C"))
                    Log.d(tag, "layoutCustomShowForType = $layoutCustomShowForType")
                }
                // Lets the sticker refresh its cover once its layout is in the hierarchy.
                itemSticker?.onBitmapCoverChange?.invoke()
            }
        }
    }

    fun initPositionStart(itemSticker: ItemSticker) {
        this.itemSticker = itemSticker
        // An end index of 0 is read as "no saved range": the start may be pulled back and a
        // default width computed; otherwise the saved end is reused.
        val checkHasEndIndexFrame = itemSticker.itemStickerData.endIndexFrame != 0
        var positionStart = CustomViewItem.getPxFromIndexFrame(itemViewData.startIndexFrame)
        Log.d("duplicateTextSticker"," itemViewData.startIndexFrame = ${itemViewData.startIndexFrame}")
        if(!checkHasEndIndexFrame){
            // Moves the start back one frame at a time until at least one item photo width fits
            // before the container's right edge, stopping once startIndexFrame reaches 0.
            while(CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - positionStart < CustomTimelineVideo.defineWidthItemPhoto
                && itemViewData.startIndexFrame > 0){
                itemViewData.startIndexFrame -= 1
                positionStart = CustomViewItem.getPxFromIndexFrame(itemViewData.startIndexFrame)
            }


            Log.d(tagCustom," initPositionStart startIndexFrame = ${itemViewData.startIndexFrame}  CustomViewMain.indexFrame = ${CustomViewMain.indexFrame}")

            if(itemViewData.startIndexFrame == CustomViewMain.indexFrame - 1){
                itemViewData.startIndexFrame = CustomViewMain.indexFrame - 1
                Log.d(tagCustom,"FIX initPositionStart startIndexFrame = ${itemViewData.startIndexFrame}  CustomViewMain.indexFrame = ${CustomViewMain.indexFrame}")
            }
        }

        translateToPx(positionStart.toFloat())


        var totalWidth: Int
        if(!checkHasEndIndexFrame) {
            val minDuration = 1000

            // realTotalDur is min(1000, totalDuration). For example, totalDuration 600 gives ratio
            // 0.6, so the width is 0.6 of one item photo; 1000 or more gives exactly one photo
            // width.
            val realTotalDur = if(minDuration > CustomViewMain.totalDuration){
                CustomViewMain.totalDuration
            }else{
                minDuration
            }

            val ratio = realTotalDur / minDuration.toFloat()
            totalWidth = (CustomTimelineVideo.defineWidthItemPhoto * ratio).toInt()
            val saveWidth = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - positionStart
            // Caps the width at the space left before the container's right edge.
            if (totalWidth >= saveWidth) {
                totalWidth = saveWidth
            }

            // one item photo width spans 30 frames
            itemViewData.endIndexFrame = ((totalWidth * 30) / CustomTimelineVideo.defineWidthItemPhoto) + itemViewData.startIndexFrame
            Log.d(tagCustom," indexFrameStart = ${itemViewData.startIndexFrame}  indexFrameEnd = ${itemViewData.endIndexFrame}")
            // Listeners get the new range before the views are resized; the redraw waits 100 ms on
            // the main looper.
            onCallBackForIndexFrameStartAndEndChange.invoke(itemViewData.startIndexFrame, itemViewData.endIndexFrame)
            Handler(Looper.getMainLooper()).postDelayed({
                mainEditorActivity.refreshDraw()
            },100)
        }else{
            itemViewData.endIndexFrame = itemSticker.itemStickerData.endIndexFrame
            // The saved range is converted at widthOneFrame per frame and capped at the full
            // container width, not at the space remaining after positionStart.
            totalWidth = (itemViewData.endIndexFrame - itemViewData.startIndexFrame) * CustomTimelineVideo.widthOneFrame
            if(totalWidth > CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange){
                totalWidth = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange
            }
        }





        // The root and the touch mask get the same size so the touch area matches the visible
        // item.
        var lParentOverview = FrameLayout.LayoutParams(totalWidth, heightItem)
        viewRoot?.layoutParams = lParentOverview
        viewRoot?.requestLayout()

        lParentOverview = FrameLayout.LayoutParams(totalWidth, heightItem)
        viewMaskForTouch?.layoutParams = lParentOverview
        viewMaskForTouch?.requestLayout()


        // This guard is needed because calling an unset lateinit callback would throw.
        if(this::onRequestAutoMoveBottom.isInitialized){
            onRequestAutoMoveBottom.invoke()
        }

        mainEditorActivity.runOnUiThread {
            title?.text = itemSticker.itemStickerData.textString
        }


    }
}
