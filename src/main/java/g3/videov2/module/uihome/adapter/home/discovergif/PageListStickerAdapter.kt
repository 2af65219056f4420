/*
 * Shows the sticker cells for one page of the first StickerHomeModel. positionPage selects the
 * page entry in listDataSticker[0].list, and every method reads that same entry. When the entry
 * has no local stickers, there are totalImage cells, and their images are fetched by URL from
 * DiscorverGifAPI using a 1-based index. Otherwise the cells show the local paths, indexed from 0.
 * Glide loads each image when its cell attaches and clears it when the cell detaches, and a
 * progress bar stays visible until a load succeeds. Taps report the cell through onClickItem, with
 * a flag that tells remote from local.
 */
package g3.videov2.module.uihome.adapter.home.discovergif

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.StickerHomeModel
import g3.videov2.module.uihome.retrofit.remote.DiscorverGifAPI

class PageListStickerAdapter(
    private val activity: FragmentActivity,
    private var listDataSticker: ArrayList<StickerHomeModel>,
    private val widthItem: Float,
    private val heightView: Float,
    private val positionPage: Int,
    private val onClickItem: (Int, String, Boolean) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootViewItem: LinearLayout = view.findViewById(R.id.rootViewItemHome)
        val imageView: ImageView = view.findViewById(R.id.imageViewHome)
        val progressBar: ProgressBar = view.findViewById(R.id.progressBarHome)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_page_sticker_home, parent, false)
        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        // Throws if the first model has no list or no entry at positionPage. The same lookup is
        // repeated in every method.
        val itemPosition = listDataSticker[0].list?.get(positionPage)
        // The link uses the 1-based cell number, so cell 0 maps to image 1. It is computed even
        // when the entry is local.
        val stickerUrl = DiscorverGifAPI.getLinkDownloadLibrarySticker(
            listDataSticker[0], itemPosition!!, holder.adapterPosition + 1
        )

        // Cell size comes from the constructor floats, truncated: a widthItem of 240.7 gives 240
        // px.
        viewHolder.rootViewItem.layoutParams.width = widthItem.toInt()
        viewHolder.rootViewItem.layoutParams.height = heightView.toInt()

        // Remote cells report position + 1 with true, and local cells report position with false.
        // Tapping the third cell gives (3, url, true) or (2, url, false). position is captured
        // when the cell is bound and does not change if the item later moves.
        viewHolder.imageView.setOnClickListener {
            val itemPosition = listDataSticker[0].list?.get(positionPage)
            val status = if (itemPosition!!.listLocalSticker.isEmpty()) {
                true //ko có file local
            } else {
                //có file local
                onClickItem(position, stickerUrl, false)
                false
            }
            if (status) {
                onClickItem(position + 1, stickerUrl, true)
            }
        }
    }

    /**
     * Loading happens on attach rather than on bind. Each time a cell scrolls back into view, its
     * image is requested again and the progress bar is reset to visible.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val viewHolder = holder as ViewHolder
        viewHolder.rootViewItem.setBackgroundColor(Color.TRANSPARENT)
        viewHolder.progressBar.visibility = View.VISIBLE
        val itemPosition = listDataSticker[0].list?.get(positionPage)
        // An empty local list selects the remote URL, built with the same 1-based index as in
        // onBindViewHolder.
        if (listDataSticker[0].list?.get(positionPage)!!.listLocalSticker.isEmpty()) {
            val drawableTypeRequest =
                Glide.with(activity).load(
                    DiscorverGifAPI.getLinkDownloadLibrarySticker(
                        listDataSticker[0], itemPosition!!, holder.adapterPosition + 1
                    )
                ).listener(object : RequestListener<Drawable> {
                    // Hides the spinner on success. Returning false still lets Glide put the
                    // drawable into the ImageView.
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        viewHolder.rootViewItem.setBackgroundColor(Color.TRANSPARENT)
                        viewHolder.progressBar.visibility = View.GONE
                        return false
                    }

                    // Returning false leaves failure handling to Glide. The progress bar is not
                    // hidden here, so it stays visible after a failed load.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                }).into(holder.imageView)

            // The target returned by into() is kept in the view tag so that
            // onViewDetachedFromWindow can reach it.
            viewHolder.imageView.tag = drawableTypeRequest
        } else {
            // Local paths are 0-based, so cell 0 shows the first local file, unlike the 1-based
            // remote index.
            val path = itemPosition?.listLocalSticker?.get(holder.adapterPosition)
            Log.d("LOC_VP_SIZE", "path=$path")
            val drawableTypeRequest =
                Glide.with(activity).load(itemPosition?.listLocalSticker?.get(holder.adapterPosition))
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            viewHolder.rootViewItem.setBackgroundColor(Color.TRANSPARENT)
                            viewHolder.progressBar.visibility = View.GONE
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    }).into(holder.imageView)

            viewHolder.imageView.tag = drawableTypeRequest
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        val viewHolder = holder as ViewHolder

        // Cancels this ImageView's Glide request so a recycled cell does not show a stale image.
        // The cast holds because attach stores only the ViewTarget returned by into() in the tag.
        Glide.with(activity).clear(viewHolder.imageView)
        viewHolder.imageView.tag?.let {
            (it as ViewTarget<*, *>).clearOnDetach()
        }
    }

    /**
     * The count depends on the page entry. With no local stickers it is totalImage converted with
     * toInt(), and with local stickers it is the number of local paths. For example, totalImage 24
     * with no local files gives 24 cells.
     */
    override fun getItemCount(): Int {
        val itemPosition = listDataSticker[0].list?.get(positionPage)
        return if (itemPosition!!.listLocalSticker.isEmpty()) {
            listDataSticker[0].list?.get(positionPage)?.totalImage!!.toInt()
        } else {
            Log.d("LOC_VP_SIZE", "adapter=" + listDataSticker[0].list?.get(0)!!.listLocalSticker?.size.toString())
            listDataSticker[0].list?.get(positionPage)?.listLocalSticker!!.size
        }
    }
}
