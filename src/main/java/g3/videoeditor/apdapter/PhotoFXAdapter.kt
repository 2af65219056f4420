/*
 * Builds the rows of the photo-effect list, following the same pattern as the overlay list but
 * without position-based padding. Each row is sized to widthItem by heightView and loads
 * photo/N.gif, where N is the position plus one. A tap reports the position to onItemClick and
 * then stores it as selected. The highlight is taken from indexSelected1 unless indexUnSelect
 * names this row.
 */
package g3.videoeditor.apdapter

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.myObject.ObjectFX

import java.util.ArrayList

class PhotoFXAdapter(
    private val activity: Activity,
    private val listPhotoFX: ArrayList<ObjectFX>,
    private val widthItem: Int,
    private val heightView: Int
) : BaseAdapter() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_photofx, viewGroup, false
            )
        )
    }

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {

        val holder = viewHolder as ViewHolder
        // The size is written into the existing layout params, which exist because the row was
        // inflated against its parent.
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView
        holder.rootView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }
            setIndexSelected1(position)
        }
        // Position 0 loads photo/1.gif and position 9 loads photo/10.gif, so every index below the
        // list size needs an asset.
        val pathStickerFX = "file:///android_asset/photo/${position + 1}.gif"

        Glide.with(activity)
            .asGif()
            .load(Uri.parse(pathStickerFX))
            .fitCenter()
            .into(holder.imageView)

        holder.txtTitle.text = "Pt${position + 1}"

        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }
        // Checked after the normal highlight so that a one-time unselect wins. Resetting to -1
        // lets the row highlight again on its next bind.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun getItemCount(): Int {
        return listPhotoFX.size
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: CardView = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val imageView: ImageView = view.findViewById(R.id.imageView)
    }

}
