/*
 * Fills a list of transition choices. Position 0 is the origin tile with its own layout, and every
 * other position shows a GIF cover loaded by Glide plus a title. Server-type items also show a
 * download icon or a progress view, depending on whether their extract folder exists under
 * EditorTransition.mPathFolderExtract. A tap reports the position and item to onItemClicks, then
 * calls setIndexSelected1. The next bind compares each position with getIndexSelected1() and
 * indexUnSelect to restyle the selected tile and the one that just lost selection.
 */
package g3.version2.photos.transition.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.dinuscxj.progressbar.CircleProgressBar

import g3.version2.WidthHeight
import g3.version2.photos.transition.EditorTransition
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.enum_.TypeTransitionSever
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.BaseAdapter
import g3.videoeditor.apdapter.BaseViewHolder

import java.io.File

import mylibsutil.util.ExtraUtils

class TransitionDataAdapter(
    private val listData: ArrayList<ItemDataTransition>,
    private val activity: MainEditorActivity,
    var widthHeightItemOverlay: WidthHeight,
    private val onItemClicks: ((Int, ItemDataTransition) -> Unit),
    private val updateProgress: ((CircleProgressBar) -> Unit)
) : BaseAdapter() {
    private val VIEW_TYPE_ORIGIN = 0
    private val VIEW_TYPE_OVERLAY = 1
    var viewType = VIEW_TYPE_ORIGIN
    /**
     * Category of the most recently bound item, starting at 0. onBindViewHolder uses it to detect
     * a category change.
     */
    var indexCate = 0
    /**
     * Optional: onBindViewHolder checks isInitialized before calling it, so leaving it unset skips
     * the callback instead of throwing.
     */
    lateinit var onIndexCateChange: (ItemDataTransition) -> Unit

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = if (viewType == VIEW_TYPE_ORIGIN) {
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_editor_overlay_origin, viewGroup, false)
        } else {
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_transiton, viewGroup, false)
        }
        return ViewHolder(view)
    }

    /**
     * Both layouts share one ViewHolder, so each layout needs every id the holder looks up. A
     * missing id yields null, which the non-null properties reject.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) VIEW_TYPE_ORIGIN else VIEW_TYPE_OVERLAY
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {

        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: CardView = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = view.findViewById(R.id.layoutIconDownload)
        val viewProgress: RelativeLayout = view.findViewById(R.id.viewProgress)
        val progressDownloadFile: CircleProgressBar = view.findViewById(R.id.progressDownloadFile)
        val layoutIconVip: LinearLayout = view.findViewById(R.id.layoutIconVip)
        val progressBarDownload: ProgressBar = view.findViewById(R.id.progressBarDownload)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val iconDownload: ImageView = view.findViewById(R.id.iconDownload)
        val loading: LottieAnimationView = view.findViewById(R.id.loading)
        val imageStar: ImageView = view.findViewById(R.id.imageStar)
        val frameItemOrigin: FrameLayout = view.findViewById(R.id.frameItemOrigin)
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        // The size is reapplied from widthHeightItemOverlay on every bind, so changing that field
        // and then rebinding resizes the tiles.
        holder.rootView.layoutParams.width = widthHeightItemOverlay.width
        holder.rootView.layoutParams.height = widthHeightItemOverlay.height

        val item = listData[position]
        // The click captures this bind's position and item, and the caller is told before the
        // selection moves.
        holder.rootView.setOnClickListener {
            onItemClicks.invoke(position, item)
            setIndexSelected1(position)
        }
        if (position != 0) {
            Glide.with(activity)
                .asGif()
                .load(item.linkCover)
                .listener(object : RequestListener<GifDrawable> {
                    // On failure the loading animation stays visible. Returning false lets Glide
                    // carry on with its own failure handling for the target.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: com.bumptech.glide.request.target.Target<GifDrawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.loading.visibility = View.VISIBLE
                        return false
                    }

                    // Returning false lets Glide put the GIF into imageView itself; this listener
                    // only hides the loading animation.
                    override fun onResourceReady(
                        resource: GifDrawable,
                        model: Any,
                        target: com.bumptech.glide.request.target.Target<GifDrawable>?,
                        dataSource: com.bumptech.glide.load.DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.loading.visibility = View.GONE
                        return false
                    }

                })
                .into(holder.imageView)

            // Server items get the folder check for the download icon. Local ones hide the icon
            // and just show nameEn.
            if (item.typeTransition == TypeTransition.SEVER(TypeTransitionSever.SEVER)) {
                loadItemServer(item, position, holder)
            } else {
                holder.layoutIconDownload.visibility = View.GONE
                holder.txtTitle.text = item.nameEn
            }
        }

        if (getIndexSelected1() == position) {
            holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_selected)
            holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))

            if (getIndexSelected1() == 0) {
                holder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(
                        activity,
                        R.drawable.ic_none_origin_selected
                    )
                )
                holder.frameItemOrigin.setBackgroundResource(R.drawable.bg_item_overlay_origin)

                holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_selected)
                holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))
            }

            if (item.typeTransition == TypeTransition.SEVER(TypeTransitionSever.SEVER)) {
                // For a selected server item, an existing extract folder means nothing is pending,
                // so no progress is shown. Otherwise the circle progress bar is handed to
                // updateProgress and made visible.
                if (isFolderExists(EditorTransition.mPathFolderExtract + "/" + item.nameEn + "/" + item.indexItem)) {
                    holder.layoutIconDownload.visibility = View.GONE
                    holder.viewProgress.visibility = View.GONE
                } else {
                    updateProgress.invoke(holder.progressDownloadFile)
                    holder.viewProgress.visibility = View.VISIBLE
                    holder.layoutIconDownload.visibility = View.GONE
                }
            } else {
                holder.viewProgress.visibility = View.GONE
            }
        } else {
            holder.viewProgress.visibility = View.GONE
            holder.txtTitle.setBackgroundResource(R.drawable.border_text_item)
            holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))
        }

        // indexUnSelect marks the tile that just lost selection. Only the origin tile needs its
        // icon and background reset here. The marker is cleared to -1 once that tile is rebound,
        // so later binds leave it alone.
        if (indexUnSelect == position) {
            if (indexUnSelect == 0) {
                holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_origin)
                holder.frameItemOrigin.setBackgroundResource(R.drawable.bg_view_none_transition)
                holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))
                holder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(
                        activity,
                        R.drawable.ic_none_origin_unselect
                    )
                )
            }
            indexUnSelect = -1
        }

        holder.layoutIconVip.visibility = View.GONE

        // Fires onIndexCateChange with the item whenever the bound item's category differs from
        // the last one seen. For example, binding items with categories 0, 0, 1 fires it once, on
        // the third item.
        val indexCate = listData[position].indexCate
        if (this.indexCate != indexCate) {
            this.indexCate = indexCate
            if (::onIndexCateChange.isInitialized)
                onIndexCateChange.invoke(item)
        }
    }

    /**
     * True when anything exists at the path; a plain file with that name counts as well as a
     * directory.
     */
    fun isFolderExists(link: String): Boolean {
        val fTest = File(link)
        if (fTest.exists()) {

            return true
        }

        return false
    }

    /**
     * Shows the download icon only while the folder mPathFolderExtract/nameEn/indexItem is
     * missing. The title is set either way.
     */
    private fun loadItemServer(item: ItemDataTransition, position: Int, viewHolder: ViewHolder) {

        if (isFolderExists(EditorTransition.mPathFolderExtract + "/" + item.nameEn + "/" + item.indexItem)) {
            viewHolder.layoutIconDownload.visibility = View.GONE
        } else {
            viewHolder.layoutIconDownload.visibility = View.VISIBLE
        }

        viewHolder.txtTitle.text =  item.nameEn


    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemCount() = listData.size

}
