/*
 * Shows each hex colour string in AppUtil.listColor as a fixed-size circle swatch in a list, and
 * marks the selected swatch with an overlay. A tap first reports the position to the inherited
 * onItemClick listener, then records it as the selected index through the base adapter. Each bind
 * reads that index back to show or hide the overlay.
 */
package g3.videoeditor.apdapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CircleView
import g3.videoeditor.util.AppUtil

import mylibsutil.util.ExtraUtils

class ColorAdapter(
    private val activity: MainEditorActivity,
    private val widthItem: Int,
    private val heightView: Int,
) : BaseAdapter() {

    /**
     * Starts with the first colour as the selected one.
     */
    init {
        indexSelected = 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_color, viewGroup, false)
        )
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        // Only the last swatch gets 6 dp of horizontal padding on both sides.
        if (position == AppUtil.listColor.size - 1) {
            viewHolder.rootItemColor.setPadding(
                ExtraUtils.convertDpToPixel(6f, activity).toInt(),
                0, ExtraUtils.convertDpToPixel(6f, activity).toInt(), 0
            )
        }
        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }
        // Entries are stored without the leading #, so "FF0000" becomes "#FF0000"; an entry that
        // is not valid hex makes parseColor throw.
        val colorint = Color.parseColor("#" + AppUtil.listColor[position])
        viewHolder.circleView.setCircleColor(colorint)

        if (getIndexSelected1() == position) {
            viewHolder.viewSelect.visibility = View.VISIBLE
        } else {
            viewHolder.viewSelect.visibility = View.GONE
        }
        // A pending unselect wins over the selected check. It is used up once that position binds,
        // by resetting indexUnSelect to -1.
        if (indexUnSelect == position) {
            viewHolder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun getItemCount(): Int {
        return AppUtil.listColor.size
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val circleView: CircleView = itemView.findViewById(R.id.circleView)
        val rootView: FrameLayout = itemView.findViewById(videotogif.gifconverter.R.id.rootView)
        val viewSelect: LinearLayout = itemView.findViewById(R.id.viewSelect)
        val rootItemColor: LinearLayout = itemView.findViewById(R.id.rootItemColor)
    }


}
