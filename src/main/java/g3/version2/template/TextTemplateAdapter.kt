/*
 * Shows the editor's text stickers as cards and tracks a single selected position, which gets a
 * border and an edit area. At construction the adapter takes the list object from the
 * CustomViewMain text controller, so it shares that list instead of owning a copy. Tapping an
 * unselected card clears the old highlight, records the new position, calls onItemSelect and
 * redraws the new card 10 ms later. Tapping the selected card again calls onShowPopup instead.
 * Other code can ask for the selected card to be redrawn through the companion's
 * onNotificationDataChange.
 */
package g3.version2.template

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import g3.module.pickimage.utils.ImageUtil
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.sticker.ItemSticker

import java.lang.ref.WeakReference
import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class TextTemplateAdapter(private val mainEditorActivity: MainEditorActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listData: ArrayList<ItemSticker> = arrayListOf()
    var positionSelected: Int = -1
    var positionUnSelect: Int = -1
    var onItemSelect: (view: View, item: ItemSticker, position: Int) -> Unit =
        { _: View, _: ItemSticker, _: Int -> }
    var onShowPopup: (view: View, item: ItemSticker, position: Int) -> Unit =
        { _: View, _: ItemSticker, _: Int -> }

    companion object {
        var onNotificationDataChange: () -> Unit = {}
    }

    init {
        // This is the controller's own list, so any change made to it there needs a matching
        // notify call before the next bind.
        listData = mainEditorActivity
            .findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.listItemSticker
        // The companion callback is static, so it holds this adapter only weakly and does nothing
        // once the adapter is collected or the activity is destroyed; a newer adapter replaces it.
        val adapterRef = WeakReference(this)
        onNotificationDataChange = {
            adapterRef.get()?.let { adapter ->
                if (!adapter.mainEditorActivity.isDestroyed) adapter.notificationItemSelected()
            }
        }
    }

    fun notificationItemSelected() {
        // Posting to the UI thread lets onNotificationDataChange be called from any thread.
        mainEditorActivity.runOnUiThread {
            notifyItemChanged(positionSelected)
        }
    }

    fun notificationItemUnSelected() {
        // The old row is remembered so its rebind hides the border and resets positionUnSelect to
        // -1; for example, selected 3 becomes unselect 3, selected -1, and row 3 is redrawn plain.
        positionUnSelect = positionSelected
        positionSelected = -1
        if (positionUnSelect > -1) notifyItemChanged(positionUnSelect)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.layout_item_text_tab_text_template,
                parent, false
            )
        return ImageHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = listData[position]
        if (holder is ImageHolder) {
            holder.containerImage(item, position)
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    inner class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View
            get() = itemView
        fun containerImage(item: ItemSticker, position: Int) {
            // Card height is a 6.5th of the screen width and the width is 1.8 times that; a 1080
            // px screen gives a height of 166 and a width of 298.
            val with: Int = (ImageUtil.displayMetrics.widthPixels / 6.5f).toInt()
            layoutCorner.layoutParams.height = with
            layoutCorner.layoutParams.width = (with * 1.8f).toInt()
            txt.text = item.itemStickerData.textString
            borderIsSelected.visibility = View.GONE
            layoutEdit.visibility = View.GONE
            if (positionSelected == position) {
                borderIsSelected.visibility = View.VISIBLE
                layoutEdit.visibility = View.VISIBLE
            }
            // Only the border is hidden here, because layoutEdit is already gone unless this row
            // is also selected.
            if (positionUnSelect == position) {
                borderIsSelected.visibility = View.GONE
                positionUnSelect = -1
            }
            // The listener is set again on each bind, so the click uses the item and position from
            // the latest bind.
            listener(item, position)
        }

        var layoutCorner: CardView = itemView.findViewById(R.id.layoutCorner)
        var layoutEdit: LinearLayout = itemView.findViewById(R.id.layoutEdit)
        var borderIsSelected: LinearLayout = itemView.findViewById(R.id.borderIsSelected)
        var txt: TextView = itemView.findViewById(R.id.txt)

        private fun listener(item: ItemSticker, position: Int) {
            layoutCorner.setOnClickListener {
                // A second tap on the selected item opens the popup instead of reselecting
                if (positionSelected == position) {
                    onShowPopup.invoke(containerView, item, position)
                    return@setOnClickListener
                }
                // Clearing comes first so the old row is refreshed before positionSelected moves
                // to the tapped row.
                notificationItemUnSelected()
                positionSelected = position
                onItemSelect.invoke(containerView, item, position)
                // The tapped row is redrawn after a 10 ms delay on the main looper, not right
                // away.
                Handler(Looper.getMainLooper())
                    .postDelayed({
                        notificationItemSelected()
                    }, 10)
            }
        }
    }
}
