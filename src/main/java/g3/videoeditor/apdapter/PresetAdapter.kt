/*
 * Builds the rows of the preset list. The row count and the image links come from a PresetModel
 * instead of a list of items. If pathItemLibrary is set, an extra first row shows that path, and
 * every preset moves down one position. Each row loads its image with Glide using a placeholder. A
 * tap reports the position and then stores it as selected. The highlight follows the inherited
 * indexSelected1 and indexUnSelect.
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
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.PresetModel

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PresetAdapter(
    private val activity: Activity,
    private val presetModel: PresetModel,
    private val widthItem: Int,
    private val heightView: Int
) : BaseAdapter() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_preset, viewGroup, false)
        )
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView
        // Taps are handled by the scale-touch helper rather than a click listener. Its callback
        // reports the bound position and then stores it as selected.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            holder.rootView,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    if (onItemClick != null) {
                        onItemClick!!.OnItemClick(position)
                    }
                    setIndexSelected1(position)
                }
            })
        holder.txtTitle.text = "PR${position + 1}"
        // Without a library item, presets are numbered from 1. Position 0 loads preset 1, and the
        // last position, totalImage − 1, loads preset totalImage.
        var link = APIFactory.getLinkDownloadPreset(presetModel, position + 1)

        // With a library item in the first slot, the presets shift by one
        if (pathItemLibrary.isNotEmpty()) {
            if (position == 0) {
                // The library path is used directly as the Glide source for the first row.
                link = pathItemLibrary
            } else {
                // Here position 3 loads preset 3. The count grows by one, so with a library
                // item the last preset still has a slot.
                link = APIFactory.getLinkDownloadPreset(presetModel, position)
            }
        }
        // Clears the recycled image so the placeholder shows instead of another row's picture
        // while the new link loads.
        holder.imageView.setImageBitmap(null)
        Glide.with(activity)
            .load(link)
            .centerCrop()
            .placeholder(R.drawable.no_image)
            .into(holder.imageView)

        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }

        // Runs after the normal highlight so a pending unselect hides it for this row once. It
        // then resets to -1.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
        // Both badges are hidden on every bind, whatever the preset.
        holder.layoutIconDownload.visibility = View.GONE
        holder.layoutIconVip.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        // The count comes from the model, not from a list, and grows by one when a library item
        // is added.
        return if (pathItemLibrary.isNotEmpty()) presetModel.totalImage + 1 else presetModel.totalImage
    }

    /**
     * An empty string means there is no library row. A non-empty value adds a row and shifts the
     * position-to-preset mapping, but rows already shown only change when they are rebound.
     */
    var pathItemLibrary: String = ""

    /**
     * Looks up the item_preset views once per holder, so binds do not search the view tree again.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: CardView = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = view.findViewById(R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = view.findViewById(R.id.layoutIconVip)
        val progressBarDownload: ProgressBar = view.findViewById(R.id.progressBarDownload)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val iconDownload: ImageView = view.findViewById(R.id.iconDownload)

    }

}
