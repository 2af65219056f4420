/*
 * Shows the items of one SkyModel as rounded GIF thumbnails with download, VIP and selection
 * markers. Bind reads each item's isDownloaded, isStartDownload and isVip flags to choose badges,
 * and gets its cover link from APIFactory. A touch always reports the position to onItemClick but
 * selects only downloaded items. onViewAttachedToWindow keeps hashMap, which maps each started
 * item's zip link to the percent TextView of its attached row, so other code can find the visible
 * row for a link.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel

import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.SkyModel

import java.util.HashMap

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.ExtraUtils

class SkyAdapter(private val activity: Activity, private val skyModel: SkyModel, private val widthItem: Int, private val heightView: Int) : BaseAdapter() {

    /**
     * Built once in init with all four corners rounded by 6dp converted to pixels. The one model
     * is shared by every row at bind.
     */
    var shapeAppearanceModel: ShapeAppearanceModel? = null
    /**
     * Keys are zip links from APIFactory.getLinkDownloadSkyZip. Values are rows' percent
     * TextViews. Only onViewAttachedToWindow changes it here.
     */
    var hashMap = HashMap<String, TextView>()

    init {
        val convertDpToPixel = ExtraUtils.convertDpToPixel(6f, activity)
        shapeAppearanceModel = ShapeAppearanceModel()
            .toBuilder()
            .setTopLeftCorner(CornerFamily.ROUNDED, convertDpToPixel)
            .setBottomLeftCorner(CornerFamily.ROUNDED, convertDpToPixel)
            .setTopRightCorner(CornerFamily.ROUNDED, convertDpToPixel)
            .setBottomRightCorner(CornerFamily.ROUNDED, convertDpToPixel)
            .build()
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_sky, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                }
                // An item that is not downloaded still reports its click to onItemClick, but it
                // never becomes the selected index.
                if (skyModel.list!![position].isDownloaded) {
                    setIndexSelected1(position)
                }
            }
        })
        val index = skyModel.list!![position].index
        val folder = skyModel.list!![position].folder.toString()
            // The title is the folder's first two characters plus index, so folder "abcd" with
            // index 3 gives "ab3". A folder of two characters or fewer clears the title.
            if (folder.length > 2) {
            val substring = folder.substring(0, 2)
            holder.txtTitle.text = substring + index
        } else {
            holder.txtTitle.text = ""
        }


        holder.imageView.setShapeAppearanceModel(shapeAppearanceModel!!)



        // Glide loads the link as a GIF and caches it on disk with DiskCacheStrategy.ALL. The
        // no_image drawable shows until it arrives.
        val linkDownloadSkyCover = APIFactory.getLinkDownloadSkyCover(skyModel, skyModel.list!![position], index)
        Glide.with(activity).asGif()
            .load(linkDownloadSkyCover)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .placeholder(R.drawable.no_image)
            .into(holder.imageView)



        // isDownloaded is tested first, so an item with both flags set shows neither the download
        // icon nor the downloading view.
        if (skyModel.list!![position].isDownloaded ) {
            holder.layoutIconDownload.visibility = View.GONE
            holder.viewIsDownloading.visibility = View.GONE
        } else if (skyModel.list!![position].isStartDownload) {
            holder.layoutIconDownload.visibility = View.GONE
            holder.viewIsDownloading.visibility = View.VISIBLE
        } else {
            holder.layoutIconDownload.visibility = View.VISIBLE
            holder.viewIsDownloading.visibility = View.GONE
        }


        // The unselect check below runs after this one and wins once. It resets indexUnSelect to
        // -1, so only one bind hides the highlight.
        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }

        if (!skyModel.list!![position].isVip) {
            // VIP badge shows only when isVip is true.
            holder.layoutIconVip.visibility = View.GONE
        } else {
            holder.layoutIconVip.visibility = View.VISIBLE
        }
    }

    /**
     * hashMap links each downloading item's zip link to the percent TextView of the row now
     * attached for it. A newer row replaces an older entry for the same link. Once the item is
     * downloaded, its entry is removed. Any entry already pointing at this row's TextView is
     * dropped first.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val viewHolder = holder as ViewHolder
        // Removal compares by identity, because a recycled holder keeps its TextView. This clears
        // the key that pointed at this row for an earlier item.
        hashMap.values.removeAll { it === viewHolder.txtPercentDownloadItemSky }
        // adapterPosition is negative when the holder has no position. The stale entry is still
        // removed before returning.
        if (viewHolder.adapterPosition < 0) return
        val linkDownloadSkyZip = APIFactory.getLinkDownloadSkyZip(skyModel, skyModel.list!![viewHolder.adapterPosition], skyModel.list!![viewHolder.adapterPosition].index)

        // An item that is neither downloaded nor started gets no entry, and any entry its link
        // already has is left as it is.
        if (skyModel.list!![viewHolder.adapterPosition].isDownloaded) {
            hashMap.remove(linkDownloadSkyZip)
        } else if (skyModel.list!![viewHolder.adapterPosition].isStartDownload) {
            hashMap[linkDownloadSkyZip] = viewHolder.txtPercentDownloadItemSky
        }
    }

    override fun getItemCount(): Int {
        // Throws if skyModel.list is null. The same list is indexed by position in bind and
        // attach.
        return skyModel.list!!.size
    }

    class ViewHolder (inflate: View) : BaseViewHolder(inflate) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = itemView.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = itemView.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = itemView.findViewById(R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = itemView.findViewById(R.id.layoutIconVip)
        val viewIsDownloading: LinearLayout = itemView.findViewById(R.id.viewIsDownloading)
        val imageView: ShapeableImageView = itemView.findViewById(R.id.imageView)
        val iconDownload: ImageView = itemView.findViewById(R.id.iconDownload)
        val txtPercentDownloadItemSky: TextView = itemView.findViewById(R.id.txtPercentDownloadItemSky)
    }
}
