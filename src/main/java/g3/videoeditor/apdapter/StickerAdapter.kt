/*
 * Binds a list of ItemSticker entries into fixed-size cells, each showing a title and an animated
 * GIF cover loaded with Glide. The view holder looks up its child views once at inflation.
 * onBindViewHolder then sizes the cell, attaches a touch listener, fills in the content and sets
 * the selection highlight from the inherited indexSelected1 and indexUnSelect fields. A touch
 * first notifies onItemClick, if one is set, with the bound position, and then passes that
 * position to setIndexSelected1.
 */
package g3.videoeditor.apdapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import g3.videoeditor.R
import g3.videoeditor.sticker.ItemSticker
import java.util.ArrayList
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class StickerAdapter(
    private val activity: Activity,
    private val list: ArrayList<ItemSticker>,
    private val widthItem: Int,
    private val heightView: Int,
) : BaseAdapter() {
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = view.findViewById((R.id.layoutIconDownload))
        val layoutIconVip: LinearLayout = view.findViewById((R.id.layoutIconVip))
        val viewIsDownloading: FrameLayout = view.findViewById(R.id.viewIsDownloading)
        val imageView: ShapeableImageView = view.findViewById(R.id.imageView)
        val iconDownload: ImageView = view.findViewById(R.id.iconDownload)

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_sticker, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        // Every cell gets the width and height passed to the constructor, whatever the item layout
        // declares.
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object : OnCustomClickListener {
            // The position is captured at bind time, so a cell must be rebound after the list
            // changes or a touch reports an old index.
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if(onItemClick!=null){
                    onItemClick!!.OnItemClick(position)
                }
                setIndexSelected1(position)
            }
        })
        holder.txtTitle.text = list[position].itemStickerData.titleShow

        // asGif decodes the cover as an animated GIF, and no_image shows until loading finishes.
        Glide.with(activity).asGif()
            .load(list[position].itemStickerData.urlCover)
            .fitCenter()
            .placeholder(R.drawable.no_image)
            .into(holder.imageView)

        // The download and VIP badges are hidden on every bind, so a recycled cell never keeps a
        // badge from its previous item.
        holder.layoutIconDownload.visibility = View.GONE
        holder.layoutIconVip.visibility = View.GONE

        if(super.indexSelected1 == position){
            holder.viewSelect.visibility = View.VISIBLE
        }else{
            holder.viewSelect.visibility = View.GONE
        }
        // This is a one-shot unselect: when indexUnSelect names this position, the highlight is
        // hidden even if indexSelected1 also matches. The field is then reset to -1, so later
        // binds follow indexSelected1 alone. For example, with both fields at 3, cell 3 binds
        // without a highlight once and shows it again on the next bind.
        if (super.indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            super.indexUnSelect = -1
        }
    }


}
