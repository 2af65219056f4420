/*
 * Base for the sticker adapters that holds an item-click listener and one selected row index.
 * Changing the selection saves the old index in indexUnSelect and refreshes both rows so that
 * subclasses can redraw them, while choosing the row that is already selected calls
 * onShowLayoutAdjust instead.
 */
package g3.videoeditor.apdapter

import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.myinterface.OnItemClickSticker

abstract class BaseAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    var onItemClick: OnItemClickSticker? = null

    lateinit var onShowLayoutAdjust: () -> Unit // show layout adjust

    var indexUnSelect = -1
    var indexSelected = -1

    val tag: String = "TextStickerAdapter"

    /**
     * With isShowAdjust false, re-selecting the current row does nothing; the isInitialized check
     * skips the callback when it was never assigned, since reading an unset lateinit would throw.
     */
    fun setIndexSelected1(indexSelectedParam: Int, isShowAdjust: Boolean = true) {
        if (indexSelected == indexSelectedParam) {
            if (isShowAdjust && ::onShowLayoutAdjust.isInitialized) {
                onShowLayoutAdjust()
            }
            return
        }

        indexUnSelect = indexSelected
        notifyItemChanged(indexUnSelect)

        indexSelected = indexSelectedParam
        notifyItemChanged(indexSelected)
    }

    fun getIndexSelected1(): Int {
        return indexSelected
    }

    /** The selected row, read or set in property form (setting selects and opens the adjust layout). */
    var indexSelected1: Int
        @JvmName("readIndexSelected1") get() = indexSelected
        @JvmName("writeIndexSelected1") set(value) {
            setIndexSelected1(value)
        }

    @JvmName("changeOnItemClick")
    fun setOnItemClick(listener: OnItemClickSticker?) {
        onItemClick = listener
    }

}
