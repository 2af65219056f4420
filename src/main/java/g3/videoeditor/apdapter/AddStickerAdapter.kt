/*
 * Fills a grid of sticker tiles from one StickerModel, with one tile per entry in its list and
 * every tile sized to the width and height given to the constructor. Binding loads each cover as
 * an animated GIF through Glide, using a link that APIFactory builds from the model, the entry and
 * its index. It then shows a download badge, a downloading overlay or neither from the entry's two
 * download flags, and a VIP badge. A tap is passed by position to the onItemClick listener
 * inherited from BaseAdapter, but no selection is drawn because every bind hides the select view.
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
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.StickerModel

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewScaleNotOther

/**
 * The model's list is read on every bind and count, so flag changes made to its entries show once
 * the caller notifies the adapter.
 */
class AddStickerAdapter(
    private val activity: Activity,
    private val stickerModel: StickerModel,
    private val widthItem: Int,
    private val heightView: Int,
) : BaseAdapter() {

    class ViewHolder(view: View) : BaseViewHolder(view) {

        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = view.findViewById(R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = view.findViewById(R.id.layoutIconVip)
        val viewIsDownloading: FrameLayout = view.findViewById(R.id.viewIsDownloading)
        val imageView: ShapeableImageView = view.findViewById(R.id.imageView)
        val iconDownload: ImageView = view.findViewById(R.id.iconDownload)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_add_sticker, viewGroup, false))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {

        // The cast holds because onCreateViewHolder only ever creates this ViewHolder.
        val holder = baseViewHolder as ViewHolder

        // Changing the fields of the inflated layout params resizes the tile in place, so all
        // tiles share the widthItem by heightView size.
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        // The position reported on tap is the one captured when this holder was bound.
        holder.rootView.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, eventUp: MotionEvent?) {
                onItemClick?.OnItemClick(position)
            }
        })

        // The list is force-unwrapped here and below, so a model with a null list throws on bind
        // and on getItemCount.
        val idItem = stickerModel.list!![position].index
        val folderName = stickerModel.list!![position].folder.toString()

        // Titles are the first two characters of the folder name plus the item index, e.g. folder
        // "abcd" and index 7 give "ab7". The title is cleared when the name has two characters or
        // fewer.
        if (folderName.length > 2) {
            val subString: String = folderName.substring(0, 2)
            holder.txtTitle.text = subString + idItem
        } else {
            holder.txtTitle.text = ""
        }

        val stickerItem = stickerModel.list!![position]
        // The cover link is built from the whole model, the entry and its index, and the result is
        // loaded as a GIF with no_image shown until it arrives.
        val linkDownloadStickerCover = APIFactory.getLinkDownloadStickerCover(stickerModel, stickerItem, idItem)

        Glide.with(activity)
            .asGif()
            .load(linkDownloadStickerCover)
            .fitCenter()
            .placeholder(R.drawable.no_image)
            .into(holder.imageView)


        // DOWNLOAD SUCCESS
        if (stickerModel.list!![position].isDownloaded) {
            holder.layoutIconDownload.visibility = View.GONE
            holder.viewIsDownloading.visibility = View.GONE

        } else {
            // For an entry that is not yet downloaded, isStartDownload picks the in-progress
            // overlay over the download icon; an entry with both flags true shows as downloaded
            // because isDownloaded is tested first.
            if (stickerModel.list!![position].isStartDownload) {
                holder.layoutIconDownload.visibility = View.GONE
                holder.viewIsDownloading.visibility = View.VISIBLE

            } else {
                holder.layoutIconDownload.visibility = View.VISIBLE
                holder.viewIsDownloading.visibility = View.GONE
            }
        }

        // VIP OR FREE
        if (!stickerModel.list!![position].isVip) {
            holder.layoutIconVip.visibility = View.GONE
        } else {
            holder.layoutIconVip.visibility = View.VISIBLE
        }

        // The select view is hidden on every bind, so indexSelected from BaseAdapter has no
        // visible effect in this grid.
        holder.viewSelect.visibility = View.GONE

    }

    override fun getItemCount(): Int {
        // One row per list entry; an empty list shows nothing.
        return stickerModel.list!!.size
    }
}
