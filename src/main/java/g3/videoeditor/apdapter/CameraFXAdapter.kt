/*
 * Shows a grid of camera effect tiles, one per entry in the list, each playing a numbered GIF from
 * the app's assets. Only the list size is used, and the entries themselves are never read.
 * Selection comes from BaseAdapter: a tap reports the position and selects it without the adjust
 * callback. Binding then draws the highlight from indexSelected and clears indexUnSelect once the
 * old row has redrawn.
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

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.myObject.ValueMovePath

import java.util.ArrayList

class CameraFXAdapter(
    private val activity: Activity,
    private val listObjectFX: ArrayList<ValueMovePath>,
    private val widthItem: Int,
    private val heightView: Int,
) : BaseAdapter() {

    class ViewHolder(view: View) : BaseViewHolder(view) {

        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val imageView: ImageView = view.findViewById(R.id.imageView)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_camerafx, viewGroup, false))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {

        val holder = baseViewHolder as ViewHolder

        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        holder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            // With isShowAdjust false, tapping the selected tile again only reports the click.
            setIndexSelected1(position, false)
        }



        // Assets and titles count from 1, so position 0 loads camera_1.gif and is titled Cm1.
        val pos = position + 1
        val linkAsset = "file:///android_asset/camera/camera_$pos.gif"

        Glide.with(activity)
            .asGif()
            .load(Uri.parse(linkAsset))
            .fitCenter()
            .into(holder.imageView)

        holder.txtTitle.text = "Cm$pos"

        if (getIndexSelected1() == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }

        // The check above has already hidden this row, since it no longer matches indexSelected;
        // here indexUnSelect is also reset to -1 once the old row has redrawn.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }

    }

    override fun getItemCount(): Int {
        return listObjectFX.size
    }
}
