/*
 * Feeds a grid of sticker thumbnails for one pack page, with one cell for each image the page
 * declares. Thumbnails load when a cell is attached to the window, not when it is bound. The
 * ViewTarget that Glide returns is stored in the image view's tag; on detach the request is
 * cleared and that stored target is used. Binding only sizes the cell and wires a touch listener
 * that reports the bound position through onItemClick. Every image view created is also kept in
 * listImageSticker, so clearImageSticker can clear all of them at once.
 */
package g3.videoeditor.sticker

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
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
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import g3.videoeditor.R
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemStickerModel
import g3.videoeditor.database.StickerModel
import g3.videoeditor.myinterface.OnItemClickSticker
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PageStickerAdapter(
    private val activity: FragmentActivity,
    private val itemStickerModel: ItemStickerModel, private val stickerModel: StickerModel,
    private val widthItem: Float, private val heightView: Float
) : RecyclerView.Adapter<BaseViewHolder>() {
    val tag = "PageStickerAdapter"
    private var listImageSticker: ArrayList<ImageView> = ArrayList()
    var onItemClick: OnItemClickSticker? = null
    /**
     * Uses adapterPosition + 1 as the one-based sticker number, so cell 0 shows sticker 1. The
     * placeholder background and progress bar are set again before each load, because a recycled
     * cell may still carry the transparent, loaded state of its previous sticker.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder as ViewHolder
        val link =
            APIFactory.getLinkDownloadLibrarySticker(stickerModel, itemStickerModel, holder.adapterPosition + 1)

        holder.rootViewItem.setBackgroundResource(R.drawable.bg_item_page_sticker)
        holder.progressBar.visibility = View.VISIBLE
        if (itemStickerModel.mode == "Image"){
            val link =
                APIFactory.getLinkDownloadLibraryStickerImage(stickerModel, itemStickerModel, holder.adapterPosition + 1)
            val viewTarget = Glide.with(activity)
                .load(link)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false below lets Glide still put the drawable into the image
                        // view; the listener only removes the placeholder look.
                        holder.rootViewItem.setBackgroundColor(Color.TRANSPARENT)
                        holder.progressBar.visibility = View.GONE
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // On failure the progress bar and placeholder background stay as they
                        // were.
                        return false
                    }

                })
                .into(holder.imageView)
            // Kept so that onViewDetachedFromWindow can reach this target; detach casts the tag to
            // ViewTarget, so the tag must hold nothing else.
            holder.imageView.tag = viewTarget
        }else{
            // Every mode other than "Image", a null mode included, loads as an animated GIF from
            // the plain link.
            val viewTarget = Glide.with(activity)
                .asGif()
                .load(link)
                .listener(object : RequestListener<GifDrawable> {
                    override fun onResourceReady(
                        resource: GifDrawable,
                        model: Any,
                        target: Target<GifDrawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.rootViewItem.setBackgroundColor(Color.TRANSPARENT)
                        holder.progressBar.visibility = View.GONE
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<GifDrawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                })
                .into(holder.imageView)
            holder.imageView.tag = viewTarget
        }


    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder as ViewHolder
        // Clears the request, so a cell scrolled out of view stops loading and releases its
        // thumbnail.
        Glide.with(activity).clear(holder.imageView)
        // The tag is null for a cell that was never attached, and then nothing more is done.
        val viewTarget = holder.imageView.tag
        if (viewTarget != null) {
            (viewTarget as ViewTarget<*, *>).clearOnDetach()
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_page_sticker, viewGroup, false)
        val holder = ViewHolder(root)
        // The list only grows: it gets one entry for each holder created, and nothing removes
        // them.
        listImageSticker.add(holder.imageView)
        return holder
    }

    /**
     * The click reports the zero-based position captured at bind time; the fragment adds one when
     * it builds the download link.
     */
    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        baseViewHolder as ViewHolder
        baseViewHolder.rootViewItem.layoutParams.width = widthItem.toInt()
        baseViewHolder.rootViewItem.layoutParams.height = heightView.toInt()

        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(baseViewHolder.rootViewItem, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                onItemClick?.OnItemClick(position)
            }
        })

    }


    /**
     * One cell for each image in the page: a totalImage of 12 gives positions 0–11 and link
     * numbers 1–12, and zero gives an empty grid.
     */
    override fun getItemCount(): Int {
        return itemStickerModel.totalImage
    }

    /**
     * The context must be an Activity, or the cast throws. The destroyed check skips the clearing,
     * because Glide refuses to start work for a destroyed activity.
     */
    fun clearImageSticker(context: Context) {
        val activity = context as Activity
        if (!activity.isDestroyed) {
            for (view in listImageSticker) {
                Glide.with(activity).clear(view)
            }
        }
    }

    /**
     * Holds the three views of item_page_sticker, looked up once for each inflated cell.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
        val rootViewItem: LinearLayout = view.findViewById(R.id.rootViewItem)

    }
}
