/*
 * Lists the exposure images of one ExposureModel as fixed-size tiles, each with an "EX" number.
 * Glide loads each tile's picture from a link built by APIFactory, or from a local library path
 * when one is set. Setting pathItemLibrary adds one extra tile at the front. getItemCount and the
 * link choice in bind both read it, so the count and the mapping of positions to download indexes
 * change together. A tap reports the position to the inherited listener, then records it as
 * selected.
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
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ExposureModel

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class ExposureAdapter(
    private val activity: Activity,
    private val exposureModel: ExposureModel,
    private val widthItem: Int,
    private val heightView: Int,
) : BaseAdapter() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_exposure, viewGroup, false)
        )
    }

    /**
     * An empty value means there is no library tile; any non-empty path takes position 0.
     */
    var pathItemLibrary="";

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                onItemClick?.OnItemClick(position)
                setIndexSelected1(position)
            }
        })
        // Numbering follows the adapter position, so the library tile, when present, is EX1.
        viewHolder.txtTitle.text = "EX" + (position + 1)

        // A library image takes the first slot, shifting the downloaded images by one
        var link = ""
        // With totalImage 3 and no library path, positions 0..2 ask for indexes 1..3. With a path,
        // position 0 shows the path and positions 1..3 ask for indexes 1..3.
        if (pathItemLibrary.isNotEmpty()) {
            if (position == 0) {
                link = pathItemLibrary
            } else {
                link = APIFactory.getLinkDownloadExposure(exposureModel, position)
            }
        } else {
            link = APIFactory.getLinkDownloadExposure(exposureModel, (position + 1))
        }
        Glide.with(activity).load(link).centerCrop()
            .placeholder(R.drawable.no_image).into(viewHolder.imageView);


        if (getIndexSelected1() == position) {
            viewHolder.viewSelect.visibility = View.VISIBLE
        } else {
            viewHolder.viewSelect.visibility = View.GONE
        }
        // As in ColorAdapter, a pending unselect overrides the selected check and is cleared after
        // use.
        if (indexUnSelect == position) {
            viewHolder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
        // The download and VIP badges are hidden on every bind.
        viewHolder.layoutIconDownload.visibility = View.GONE
        viewHolder.layoutIconVip.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return exposureModel.totalImage + if (pathItemLibrary.isNotEmpty()) 1 else 0
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val imageView: RoundedImageView = itemView.findViewById(videotogif.gifconverter.R.id.imageView)
        val rootView: FrameLayout = itemView.findViewById(videotogif.gifconverter.R.id.rootView)
        val iconDownload: ImageView = itemView.findViewById(R.id.iconDownload)
        val txtTitle: TextView = itemView.findViewById(g3.module.pickimage.R.id.txtTitle)
        val viewSelect: FrameLayout = itemView.findViewById(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = itemView.findViewById(videotogif.gifconverter.R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = itemView.findViewById(R.id.layoutIconVip)
        val progressBarDownload: ProgressBar = itemView.findViewById(R.id.progressBarDownload)
    }
}
