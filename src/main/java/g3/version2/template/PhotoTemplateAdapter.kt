/*
 * Shows the template photo list from the activity's video data as square thumbnails and tracks at
 * most one selected row. A tap on an unlocked thumbnail moves the selection and fires
 * onItemSelect; a second tap on the selected one fires onShowPopup instead. Selection changes
 * redraw only the affected rows through notifyItemChanged, using positionUnSelect to pass the old
 * row into its next bind. The remaining methods read or edit the selected item's path, crop rect
 * and bitmap size.
 */
package g3.version2.template

import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.ListTemplateModel
import g3.module.pickimage.utils.ImageUtil
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import kotlinx.android.extensions.LayoutContainer

class PhotoTemplateAdapter(private val mainEditorActivity : MainEditorActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listData: ListTemplateModel?= null

    init {
        // Read once at construction; throws if the activity has no videoData yet.
        listData = mainEditorActivity.videoData!!.listTemplateModel
    }

    fun getData(): ListTemplateModel {
        return listData!!
    }

    /**
     * -1 means nothing is selected. positionUnSelect holds a row waiting for one redraw without
     * its border, and binding that row resets it to -1.
     */
    var positionSelected    = -1
    var positionUnSelect  = -1

    /**
     * Both callbacks default to no-ops, so the adapter works before the host assigns them.
     */
    var onItemSelect : (view : View, item : ItemTemplateModel, position : Int) -> Unit = {_,_,_ -> }

    var onShowPopup  : (view : View, item : ItemTemplateModel, position : Int) -> Unit = {_,_,_ -> }

    override fun onCreateViewHolder(parent: ViewGroup, viewType : Int): RecyclerView.ViewHolder {
        return ImageHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_item_photo_tab_video_template, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = listData!!.list[position]
        if (holder is ImageHolder) holder.containerImage(model, position)
    }

    override fun getItemCount(): Int {
        return listData!!.list.size
    }

    inner class ImageHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        var viewLocked      : LinearLayout     = itemView.findViewById(R.id.viewLocked)
        var layoutCorner    : CardView         = itemView.findViewById(R.id.layoutCorner)
        var imageView       : ImageView        = itemView.findViewById(videotogif.gifconverter.R.id.imageView)
        var txtDuration     : TextView         = itemView.findViewById(R.id.txtDuration)
        var layoutEdit      : LinearLayout     = itemView.findViewById(R.id.layoutEdit)
        var borderIsSelected: LinearLayout     = itemView.findViewById(R.id.borderIsSelected)

        fun containerImage(item : ItemTemplateModel, position: Int) {
            /**
             * set size layout
             */
            val sizeWidth = (ImageUtil.displayMetrics.widthPixels / 6.5f).toInt()
            // Square cells sized from screen width, so 1080 px gives 1080 / 6.5 = 166 px per side.
            val sizeHeight = sizeWidth

            ImageUtil.resizeViewByPixel(layoutCorner, sizeWidth, sizeHeight)

            Glide.with(itemView.context).load(item.pathFile)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(imageView)

            // Duration is in milliseconds. The seconds text is cut after its first decimal digit,
            // so 1500 gives "1.5s" and 12500 gives "12.5s".
            val sizeTxt = (item.duration /1000f).toString()
            // The %s precision keeps the digits up to and including the first decimal, and the
            // trailing s is literal text, so 1250 ms becomes "1.25", index 1, precision 3, "1.2s".
            txtDuration.text = String.format("%.${sizeTxt.indexOf('.') + 2}ss", sizeTxt)
            txtDuration.visibility = View.VISIBLE

            // Holders are recycled, so the selected-state views are reset before the selection
            // check.
            borderIsSelected.visibility = View.GONE
            layoutEdit.visibility = View.GONE
            if (positionSelected == position){
                borderIsSelected.visibility = View.VISIBLE
                layoutEdit.visibility = View.VISIBLE
                txtDuration.visibility = View.GONE
            }

            if (positionUnSelect == position) {
                borderIsSelected.visibility = View.GONE
                positionUnSelect = -1
            }

            // Locked items clear the click listener so a recycled view cannot keep a listener from
            // an earlier item.
            if (item.isLocked){
                viewLocked.visibility = View.VISIBLE
                txtDuration.visibility = View.GONE
                imageView.setOnClickListener(null)
            }else{
                viewLocked.visibility = View.GONE
                listener(item, position)
            }

        }

        private fun listener(item: ItemTemplateModel, position: Int) {
            // Runs the old row's unselect first, then stores the new position and notifies the
            // host; the new row's redraw is posted 10 ms later on the main looper.
            imageView.setOnClickListener {
                if (positionSelected == position){
                    onShowPopup(containerView, item, position)
                    return@setOnClickListener
                }

                notificationItemUnSelected()
                positionSelected = position
                onItemSelect(containerView, item, position)

                Handler(Looper.getMainLooper()).postDelayed({
                    notificationItemSelected()
                }, 10L)
            }
        }

    }

    /**
     *  Notication item selected
     */
    fun notificationItemSelected() {
        notifyItemChanged(positionSelected)
    }

    /**
     * Notication item unselected
     */
    fun notificationItemUnSelected() {
        // The old position is saved before being cleared, so its rebind sees it as
        // positionUnSelect and not as selected. With nothing selected, no row is notified.
        positionUnSelect = positionSelected
        positionSelected = -1
        if (positionUnSelect > -1) notifyItemChanged(positionUnSelect)
    }

    fun updateRectForItemSelected(rect : Rect?) {
        // Null or zero-area rects are ignored and leave the item unchanged.
        if (rect == null || rect.width() == 0 || rect.height() == 0) return

        // Expects positionSelected to be a valid index; the rect is stored and the item is marked
        // cropped.
        listData!!.list[positionSelected].rect  = rect
        listData!!.list[positionSelected].crop  = true
    }

    /**
     * change new photo
     */
    fun changePhoto(pathFileParam : String) {
        // Does nothing when no row is selected or the index is outside the list.
        if (positionSelected < 0 || positionSelected >= listData!!.list.size) return

        listData!!.list[positionSelected].pathFile  = pathFileParam
        // An empty rect with crop false marks the new photo as uncropped.
        listData!!.list[positionSelected].rect      = Rect(0, 0, 0, 0)
        listData!!.list[positionSelected].crop      = false

        notificationItemSelected()
    }

    /**
     * get ratio for item
     */
    fun getRatioItemCurrent() : Point {
        // Returns the selected item's bitmap size as x = width, y = height; needs a valid
        // positionSelected.
        val width = listData!!.list[positionSelected].widthBitmap
        val height = listData!!.list[positionSelected].heightBitmap

        return Point(width, height)
    }

    fun getItemCurrent() : ItemTemplateModel {
        return listData!!.list[positionSelected]
    }
}
