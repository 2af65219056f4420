/*
 * Fills a grid with the thumbnails of one exposure item. Every cell is forced to the width and
 * height passed in. Its picture is loaded with Glide from a link that APIFactory builds for the
 * 1-based image number. Touching a cell reports its 0-based position through onItemClick. The
 * number of cells comes from totalImage, so positions 0 to totalImage-1 stand for images 1 to
 * totalImage.
 */
package g3.videoeditor.exposure

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.NonNull
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ExposureModel
import g3.videoeditor.database.ItemExposureModel
import g3.videoeditor.myinterface.OnItemClickSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PageExposureAdapter(
        private val activity: FragmentActivity,
        private val itemExposureModel: ItemExposureModel,
        private val exposureModel: ExposureModel,
        private val widthItem: Float,
        private val heightView: Float
) :
        RecyclerView.Adapter<BaseViewHolder>() {

    val tag = "PageExposureAdapter"


    /**
     * Set by the owning fragment after the adapter is built; while it is null, touches on a cell
     * do nothing.
     */
    var onItemClick: OnItemClickSticker? = null

    @NonNull
    override fun onCreateViewHolder(@NonNull viewGroup: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_page_exposure, viewGroup, false)
        return ViewHolder(view)

    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootViewItem: LinearLayout
        val cardView: CardView
        val imageView: ImageView

        init {
            rootViewItem = view.findViewById(R.id.rootViewItem)
            cardView = view.findViewById(R.id.cardView)
            imageView = view.findViewById(R.id.imageView)

        }
    }

    override fun onBindViewHolder(@NonNull baseViewHolder: BaseViewHolder, position: Int) {
        // The cast always holds, because onCreateViewHolder only creates this ViewHolder type.
        baseViewHolder as ViewHolder
        // Sizes are truncated to whole pixels, so a width of 498.6f becomes 498. These lines
        // overwrite the inflated layout's params on every bind, including for recycled holders.
        baseViewHolder.rootViewItem.layoutParams.width = widthItem.toInt()
        baseViewHolder.rootViewItem.layoutParams.height = heightView.toInt()


        // Image numbers start at 1, so position 0 asks for image 1.
        val linkThumnail: String = APIFactory.getLinkDownloadLibraryCoverExposure(exposureModel, itemExposureModel, position + 1)
        Glide.with(activity).load(linkThumnail).centerCrop().placeholder(R.drawable.no_image).into(baseViewHolder.imageView)

        // The listener is replaced on each bind, so it reports the position of the current binding
        // rather than a stale one from a recycled holder.
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(baseViewHolder.rootViewItem, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                onItemClick?.OnItemClick(position)

            }
        })

    }


    /**
     * Rows are counted from the item's totalImage, not from any list, so each index up to
     * totalImage-1 is assumed to have an image behind it.
     */
    override fun getItemCount(): Int {
        return itemExposureModel.totalImage
    }
}
