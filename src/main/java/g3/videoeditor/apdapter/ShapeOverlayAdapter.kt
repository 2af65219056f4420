/*
 * Shows a list of image locations as fixed-size cells, each loaded through Glide and titled "Pa"
 * plus its one-based position. A touch on a cell first reports the bound position to onItemClick,
 * if one is set, and then hands it to setIndexSelected1. The highlight comes from indexSelected1
 * and indexUnSelect, which bind reads and resets. Download and VIP badges are hidden on every
 * bind.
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

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import g3.videoeditor.R

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class ShapeOverlayAdapter(private val activity: Activity, private val listShapeOverlayParam: ArrayList<String>, private val widthItem: Int, private val heightView: Int) : BaseAdapter() {
    var linkCurrent = ""
    /**
     * Nullable but set to the constructor list in init; getItemCount and bind use !!, so setting
     * it to null would make them throw.
     */
    var listShapeOverlay: ArrayList<String>?

    init{
        listShapeOverlay = listShapeOverlayParam
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_shape_overlay, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        // Width and height are written on every bind, so each cell takes widthItem by heightView
        // whatever the layout file says.
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView
        // The listener captures the position at bind time, so a cell reports that position until
        // it is bound again.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View, event: MotionEvent) {
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                }
                setIndexSelected1(position)
            }
        })
        // For example, position 0 gets "Pa1".
        holder.txtTitle.text = "Pa" + (position + 1)

        Glide.with(activity)
            .load(listShapeOverlay!![position])
            .centerInside()
            .placeholder(R.drawable.no_image)
            .into(holder.imageView)


        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }
        // This runs after the selection check, so it can hide a selected cell; resetting to -1
        // means it hides only on this one bind.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }

        holder.layoutIconDownload.visibility = View.GONE
        holder.layoutIconVip.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return listShapeOverlay!!.size
    }

    class ViewHolder (inflate: View) : BaseViewHolder(inflate) {
        val rootViewItemShapeOverlay: LinearLayout = itemView.findViewById(R.id.rootViewItemShapeOverlay)
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = itemView.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = itemView.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = itemView.findViewById(R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = itemView.findViewById(R.id.layoutIconVip)
        val progressBarDownload: ProgressBar = itemView.findViewById(R.id.progressBarDownload)
        val imageView: RoundedImageView = itemView.findViewById(R.id.imageView)
        val iconDownload: ImageView = itemView.findViewById(R.id.iconDownload)
    }
}
