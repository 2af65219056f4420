/*
 * Shows one effect category as a grid of fixed-size cells. A LOCAL category titles each cell from
 * its effect class name; any other shows the locale's name with a number and loads a cover from
 * the server. Tapping a server cell registers its progress bar in
 * PageEffectFragment.managerDownload under the cell's getLink URL, then calls onClickServer with
 * the position, the link and the shared listPositionDownload list. Binding a cell whose position
 * is in that list shows the overlay again and re-registers the bar, so the map entry follows the
 * recycled view. onBindViewHolder reads the selection and the tick flag; setItemSelect redraws the
 * changed cells, while setShowTick does not.
 */
package g3.version2.effects.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dinuscxj.progressbar.CircleProgressBar

import g3.version2.effects.entities.EffectData
import g3.version2.effects.entities.ItemDataEffect
import g3.version2.effects.fragment.PageEffectFragment
import g3.videoeditor.R

import mylibsutil.util.ExtraUtils

/**
 * The effects of one category in the effect library. A "LOCAL" category lists the effects drawn by
 * the app (titles from their classes); any other lists the server's numbered effects, each
 * downloaded from startLink/folder/position/folder.m4v with its progress shown on the cell.
 */
class EffectDataAdapter(
    private val effectData: EffectData,
    private val itemDataEffect: ItemDataEffect,
    private val widthItem: Int,
    private val heightItem: Int,
    private val onClickServer: (Int, String, ArrayList<Int>) -> Unit,
    private val onClickLocal: (Int) -> Unit
) : RecyclerView.Adapter<EffectDataAdapter.ViewHolder>() {

    /**
     * Position of the chosen cell; -1 means none. setItemSelect never passes a value outside 0
     * until itemCount to notifyItemChanged.
     */
    private var itemSelect = -1
    private var isShowTick = false

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: CardView = view.findViewById(R.id.rootView)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val layoutIconDownload: LinearLayout = view.findViewById(R.id.layoutIconDownload)
        val viewProgress: RelativeLayout = view.findViewById(R.id.viewProgress)
        val progressDownloadFile: CircleProgressBar = view.findViewById(R.id.progressDownloadFile)
        val imgTick: ImageView = view.findViewById(R.id.imgTick)
    }

    /**
     * Read again on every call, so each bind and click follows the category's current type.
     */
    private val isLocal get() = itemDataEffect.type == "LOCAL"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_effect_data, parent, false))

    /**
     * A null totalImage gives an empty list. Positions run from 0 until totalImage and also serve
     * as the server's folder numbers.
     */
    override fun getItemCount(): Int = itemDataEffect.totalImage ?: 0

    /** The server file of the effect at position. */
    fun getLink(position: Int): String {
        // Nothing is put between startLink and folder: with folder "fire" and position 2, the
        // result is startLink followed by fire/2/fire.m4v. A null part becomes empty.
        val folder = itemDataEffect.folder.orEmpty()
        return "${effectData.startLink.orEmpty()}$folder/$position/$folder.m4v"
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Sizes the recycled card in place on every bind.
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightItem
        val name = if (ExtraUtils.isLocaleVn()) itemDataEffect.nameVi else itemDataEffect.nameEn
        holder.txtTitle.text = if (isLocal) {
            // ItemBlurCloseEffect shows as "Blur close".
            itemDataEffect.listNameClass?.getOrNull(position)
                ?.removePrefix("Item")?.removeSuffix("Effect")
                ?.replace(Regex("(?<=[a-z])(?=[A-Z])"), " ")?.lowercase()?.replaceFirstChar { it.uppercase() }
                ?: "$name ${position + 1}"
        } else {
            "$name ${position + 1}"
        }
        holder.layoutIconDownload.visibility = if (isLocal) View.GONE else View.VISIBLE
        if (!isLocal && !itemDataEffect.cover.isNullOrEmpty()) {
            Glide.with(holder.imageView)
                .load("${effectData.startLink.orEmpty()}${itemDataEffect.folder.orEmpty()}/$position/${itemDataEffect.cover}")
                .into(holder.imageView)
        }
        // This is the same list object passed to onClickServer, so any position added to it
        // through that reference shows the overlay on its next bind.
        val isDownloading = itemDataEffect.listPositionDownload.contains(position)
        holder.viewProgress.visibility = if (isDownloading) View.VISIBLE else View.GONE
        if (isDownloading) PageEffectFragment.managerDownload[getLink(position)] = holder.progressDownloadFile
        // The tick needs both flags. With setShowTick(true) and itemSelect 4, only position 4
        // shows it.
        holder.imgTick.visibility = if (isShowTick && position == itemSelect) View.VISIBLE else View.GONE
        holder.rootView.setOnClickListener {
            if (isLocal) {
                onClickLocal(position)
            } else {
                // The bar is registered and zeroed before onClickServer runs, so the map already
                // holds this link's bar, at 0, when the callback starts.
                PageEffectFragment.managerDownload[getLink(position)] = holder.progressDownloadFile
                holder.progressDownloadFile.progress = 0
                holder.viewProgress.visibility = View.VISIBLE
                onClickServer(position, getLink(position), itemDataEffect.listPositionDownload)
            }
        }
    }

    /** Marks the cell at position chosen (-1 for none) and redraws the cells that changed. */
    fun setItemSelect(position: Int) {
        val old = itemSelect
        itemSelect = position
        // With itemSelect 2, setItemSelect(5) rebinds cells 2 and 5. setItemSelect(-1) rebinds
        // only the old cell.
        if (old in 0 until itemCount) notifyItemChanged(old)
        if (position in 0 until itemCount) notifyItemChanged(position)
    }

    /** Whether the chosen cell shows its tick. */
    fun setShowTick(isShow: Boolean) {
        // Only stores the flag. Cells show the change when they are next bound, for instance after
        // setItemSelect.
        isShowTick = isShow
    }
}
