/*
 * Shows one category's frame covers as fixed-size cells and lets a touch pick a cover while the
 * device is online. Each bind builds the cover link from the category, the frame model and a
 * 1-based index. The cell is highlighted when that link equals the host's
 * FrameLibraryView.linkSelect, and it shows a download badge unless the link is already in the
 * HawkUtils cache. A touch calls onItemClick, then stores the link as the library view's
 * selection, caches it and redraws the affected cells. The selection is kept in FrameLibraryView,
 * so the host context must be a MainEditorActivity that contains that view.
 */
package g3.videoeditor.frames

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.version2.frames.FrameLibraryView
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.FrameModel
import g3.videoeditor.database.ItemFrameModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videov2.module.uihome.template.cache.HawkUtils

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import lib.mylibutils.UtilLibKotlin

/**
 * widthItem and heightView are pixel sizes that are cut to Int on every bind and applied to each
 * cell.
 */
class PageFrameAdapter(private val activity: FragmentActivity, private val itemFrameModel: ItemFrameModel, private val frameModel: FrameModel, private val widthItem: Float, private val heightView: Float, private val positionPage: Int) :
    RecyclerView.Adapter<BaseViewHolder>() {
    val tag = "PageFrameAdapter"
    var onItemClick: OnItemClickSticker? = null
    val hawkUtils = HawkUtils<String>("ROOT_CACHE_FRAME")

    /**
     * Position of the cell last touched in this adapter, or -1 before any touch. It only decides
     * which cells get redrawn; the highlight itself comes from linkSelect.
     */
    var positionSelect = -1

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_page_frame, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, pos: Int) {
        val holder = baseViewHolder as ViewHolder

        holder.rootViewItem.layoutParams.width = widthItem.toInt()
        holder.rootViewItem.layoutParams.height = heightView.toInt()

        // Covers are numbered from 1, so adapter position 0 asks for cover 1.
        val link = APIFactory.getLinkCoverFrame(frameModel, itemFrameModel, pos + 1)

        // The cast throws ClassCastException if the adapter is hosted anywhere but
        // MainEditorActivity.
        val mainEditorActivity = holder.itemView.context as MainEditorActivity
        val libraryView = mainEditorActivity.findViewById<FrameLibraryView>(R.id.frameLibraryView)
        // Because the link string is compared, the highlight follows the same cover across pages
        // and rebuilt adapters for as long as the library view keeps linkSelect.
        if (link == libraryView.linkSelect) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }
        // A link enters the cache only through a touch (see below), so a cover loses its badge
        // once it has been picked.
        if (isDownload(link)) {
            holder.imgDownloadFrame.visibility = View.GONE
        } else {
            holder.imgDownloadFrame.visibility = View.VISIBLE
        }

        Glide.with(activity).load(link).centerCrop().placeholder(R.drawable.no_image).into(holder.imageView)

        // The listener is installed again on every bind and captures this bind's pos and link.
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(holder.rootViewItem, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                val activity = holder.itemView.context
                if (UtilLibKotlin.isConnectedToNetwork(activity as Activity)) {
                    // onItemClick runs before linkSelect changes, so the callback still sees the
                    // previous selection.
                    onItemClick?.OnItemClick(pos)

                    val mainEditorActivity = holder.itemView.context as MainEditorActivity
                    val frameLibraryView = mainEditorActivity.findViewById<FrameLibraryView>(R.id.frameLibraryView)
                    frameLibraryView.linkSelect = link
                    hawkUtils.addCacheItem(link)
                    // Redrawing the old and the new cell makes onBindViewHolder read linkSelect
                    // and the cache again, which moves the highlight and hides the badge.
                    setItemSelect(pos)
                } else {
                    Toast.makeText(
                        holder.itemView.context as Activity,
                        (holder.itemView.context as Activity).resources.getString(R.string.general_util_no_internet),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    private fun isDownload(link: String): Boolean {
        val isExist = hawkUtils.isItemExist(link)
        return if (isExist) {
            true
        } else {
            false
        }
    }

    /**
     * Positions 0 to totalImage-1 map to covers 1 to totalImage.
     */
    override fun getItemCount(): Int {
        return itemFrameModel.totalImage
    }

    fun setItemSelect(position: Int) {
        val old = positionSelect
        this.positionSelect = position
        notifyItemChanged(old)
        notifyItemChanged(positionSelect)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {

        val rootViewItem: LinearLayout = view.findViewById(R.id.rootViewItem)
        val cardView: CardView = view.findViewById(R.id.cardView)
        val imageView: ImageView = view.findViewById(videotogif.gifconverter.R.id.imageView)

        val imgDownloadFrame: View = view.findViewById(R.id.imgDownloadFrame)

        val viewSelect: View = view.findViewById(R.id.viewSelect)
    }
}
