/*
 * Lists background overlays with a fixed origin entry at position 0, sizing every card from
 * widthHeightItemOverlay. Other positions show an "OV" title and an image loaded by Glide from the
 * item's link. A tap reports the position through onItemClick and then calls setIndexSelected1.
 * Binding then styles each row from indexSelected1 and indexUnSelect. While binding, the adapter
 * also tracks the category of the items it binds and reports each change through
 * onIndexCateChange.
 */
package g3.version2.editor.background.adapter

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.version2.WidthHeight
import g3.version2.saveproject.itemData.ItemBackgroundData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.BaseAdapter
import g3.videoeditor.apdapter.BaseViewHolder

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.ExtraUtils

class EditorBackgroundAdapter(
    private val activity: MainEditorActivity,
    val listData: ArrayList<ItemBackgroundData>,
    var widthHeightItemOverlay: WidthHeight,
) :
    BaseAdapter() {
    private var VIEW_TYPE_ORIGIN = 0
    private val VIEW_TYPE_OVERLAY = 1
    var viewType = VIEW_TYPE_ORIGIN
    /**
     * Holds the category of the most recently bound item, so onIndexCateChange fires only when a
     * bound item's category differs from it.
     */
    var indexCate = 0
    /**
     * Declared lateinit and invoked only after an isInitialized check, so the adapter still works
     * if no callback is ever assigned.
     */
    lateinit var onIndexCateChange: (Int) -> Unit

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        // Both layouts must contain every id that ViewHolder looks up; otherwise findViewById
        // returns null and the non-null property fails as the holder is built.
        val view: View = if (viewType == VIEW_TYPE_ORIGIN) {
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_editor_overlay_origin, viewGroup,
                false
            )
        } else {
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_editor_background, viewGroup,
                false
            )
        }
        return ViewHolder(view)
    }

    /**
     * Position 0 is always the origin entry with its own layout, and every other position uses the
     * background layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            VIEW_TYPE_ORIGIN
        } else {
            VIEW_TYPE_OVERLAY
        }
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        // The size is applied again on every bind, so a new widthHeightItemOverlay takes effect
        // once the rows are rebound.
        holder.rootView.layoutParams.width = widthHeightItemOverlay.width
        holder.rootView.layoutParams.height = widthHeightItemOverlay.height

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent) {
                // The listener runs before setIndexSelected1, so it still sees the selection as it
                // was before the tap.
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                }
                setIndexSelected1(position)
            }
        })
        if (position != 0) {
            holder.txtTitle.text = "OV$position"
            // Clearing the bitmap first keeps a recycled holder from showing the previous item's
            // picture; Glide then shows no_image until the image from the link arrives and caches
            // it on disk.
            holder.imageView.setImageBitmap(null)
            Log.d("GIOI", "listData[position].link = ${listData[position].link}")

            Glide.with(activity)
                .load(listData[position].link)
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.no_image)
                .into(holder.imageView)
        } else {
            // The origin icon is a square half the card width: a card 200 px wide gives a 100 x
            // 100 icon.
            val widthHeight = (widthHeightItemOverlay.width * 0.5f).toInt()
            holder.imageView.layoutParams.width = widthHeight
            holder.imageView.layoutParams.height = widthHeight
        }

        if (indexSelected1 == position) {
            holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_selected)
            holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))
            // When the origin is the selected row, it also swaps to the selected none icon and the
            // origin frame background.
            if (indexSelected1 == 0) {

                holder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(
                        activity,
                        R.drawable.ic_none_origin_selected
                    )
                )

                holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_selected)
                holder.frameItemOrigin.setBackgroundResource(R.drawable.bg_item_overlay_origin)
                holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))
            }
        } else {
            holder.txtTitle.setBackgroundResource(R.drawable.border_text_item)
            holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))
        }

        // indexUnSelect marks the row that just lost the selection; if that row is the origin, its
        // none icon, frame background and plain title border are restored.
        if (indexUnSelect == position) {
            if (indexUnSelect == 0) {
                holder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(
                        activity,
                        R.drawable.ic_none_bubble
                    )
                )
                holder.frameItemOrigin.setBackgroundResource(R.drawable.bg_view_none_transition)
                holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_origin)
                holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))
            }
            // Resetting to -1 after use keeps later rebinds of this row from repeating the
            // restore.
            indexUnSelect = -1
        }

        if (indexUnSelect == position) {
            indexUnSelect = -1
        }
        // The download and VIP badges are hidden for every item.
        holder.layoutIconDownload.visibility = View.GONE
        holder.layoutIconVip.visibility = View.GONE

        // Example: with indexCate 0, binding an item of category 2 sets indexCate to 2 and invokes
        // the callback with 2; binding another category-2 item afterwards fires nothing.
        val indexCateCurrent = listData[position].indexCate
        if (indexCate != indexCateCurrent) {
            indexCate = indexCateCurrent

            if (this::onIndexCateChange.isInitialized) {
                onIndexCateChange.invoke(indexCate)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemCount() = listData.size

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: CardView = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = view.findViewById(R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = view.findViewById(R.id.layoutIconVip)
        val progressBarDownload: ProgressBar = view.findViewById(R.id.progressBarDownload)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val iconDownload: ImageView = view.findViewById(R.id.iconDownload)
        val frameItemOrigin: FrameLayout = view.findViewById(R.id.frameItemOrigin)
    }
}
