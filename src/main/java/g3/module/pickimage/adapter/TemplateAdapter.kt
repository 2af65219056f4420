/*
 * Shows template slots as a RecyclerView of square thumbnails, one per ItemTemplateModel in the
 * shared ListTemplateModel. The adapter and its holders share two indices: positionSelected marks
 * the highlighted slot and positionUnSelect marks a row whose border the next bind must hide. A
 * picked file goes through addPath into the selected slot and every slot sharing its
 * md5PathFileOld, then selection moves to the next empty unlocked slot. The host learns of changes
 * through updateButtonStart, onItemSelect and onScrollTo. The init block runs before any caller
 * can assign these callbacks, so the scroll it triggers reaches only the default no-op.
 */
package g3.module.pickimage.adapter

import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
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
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.module.pickimage.R
import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.ListTemplateModel
import g3.module.pickimage.utils.ImageUtil

import kotlinx.android.extensions.LayoutContainer

class TemplateAdapter(private var listData: ListTemplateModel) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the highlighted slot, or -1 when none; getItemCurrent, getRatioItemCurrent and
     * updateRectForItemSelected index the list with it unchecked, so callers need it in range.
     */
    var positionSelected = 0
    /**
     * Set only by notificationItemUnSelected and reset to -1 by the bind that hides that row's
     * border.
     */
    var positionUnSelect = -1

    var updateButtonStart: (Boolean) -> Unit = {}
    var onItemSelect: (ItemTemplateModel, Int) -> Unit = { _, _ -> }
    var onScrollTo: (Int) -> Unit = { _ -> }

    init {
        autoSelectNextItem()
    }


    fun notificationItemSelected() {
        notifyItemChanged(positionSelected)
    }

    /**
     * Saves the old index before clearing it, so the rebind of that row finds it in
     * positionUnSelect and hides its border.
     */
    fun notificationItemUnSelected() {
        positionUnSelect = positionSelected
        positionSelected = -1
        notifyItemChanged(positionUnSelect)
    }

    /**
     * Picks the first slot with no file that is not locked; for [filled, empty locked, empty] it
     * selects 2. If none qualifies, positionSelected stays unchanged.
     */
    private fun autoSelectNextItem() {
        for (i in 0 until listData.list.size) {
            if (listData.list[i].pathFile.isEmpty() && !listData.list[i].isLocked) {
                positionSelected = i
                notificationItemSelected()
                onScrollTo.invoke(positionSelected)
                return
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ImageHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_item_template_model, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = listData.list[position]
        when (holder) {
            is ImageHolder -> {
                holder.containerImage(model, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return listData.list.size
    }

    /**
     * Locked slots keep their file, rect and crop flag; only unlocked ones are emptied.
     */
    fun clearToReset() {
        listData.list.forEach {
            if (!it.isLocked) {
                it.pathFile = ""
                it.rect = Rect(0, 0, 0, 0)
                it.crop = false
            }
        }

        notifyDataSetChanged()
        autoSelectNextItem()
        updateButtonStart.invoke(isAllowNextActivity())
    }

    /**
     * Locked slots count too, so one empty locked slot keeps this false; an empty list gives true.
     */
    fun isAllowNextActivity(): Boolean {
        for (item in listData.list) {
            if (item.pathFile.isEmpty()) {
                return false
            }
        }
        return true
    }

    /**
     * Writes the path into every slot whose md5PathFileOld equals the selected one's and resets
     * their rect but not their crop flag; nothing happens when no slot is selected.
     */
    fun addPath(pathFileParam: String) {
        var matching = 0
        if (positionSelected >= 0 && positionSelected < listData.list.size) {
            listData.list.forEach { model ->
                if (model.md5PathFileOld == listData.list[positionSelected].md5PathFileOld) {
                    model.pathFile = pathFileParam
                    model.rect = Rect(0, 0, 0, 0)
                    matching++
                }
            }
            // Redraws the filled row, then clears the selection and redraws it again so its border
            // hides, before choosing the next empty slot.
            notificationItemSelected()
            notificationItemUnSelected()
            // More than one match means other rows changed as well, so all rows are rebound.
            if (matching > 1) notifyDataSetChanged()
            autoSelectNextItem()
            updateButtonStart.invoke(isAllowNextActivity())
        }
    }


    fun getData(): ListTemplateModel {
        return listData
    }

    /**
     * Null or zero-width or zero-height rects are ignored; a valid one is marked as a crop on
     * every slot sharing the selected slot's md5PathFileOld, with no redraw.
     */
    fun updateRectForItemSelected(rect: Rect?) {
        if (rect == null || rect.width() == 0 || rect.height() == 0) return
        listData.list.forEach { model ->
            if (model.md5PathFileOld == listData.list[positionSelected].md5PathFileOld) {
                model.crop = true
                model.rect = rect
            }
        }
    }

    fun getRatioItemCurrent(): Point {
        return Point(
            listData.list[positionSelected].widthBitmap,
            listData.list[positionSelected].heightBitmap
        )
    }

    fun getItemCurrent(): ItemTemplateModel {
        return listData.list[positionSelected]
    }

    inner class ImageHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        var viewLocked: LinearLayout = containerView.findViewById(R.id.viewLocked)!!
        var layoutCorner: CardView = containerView.findViewById(R.id.layoutCorner)!!
        var imageView: ImageView = containerView.findViewById(R.id.imageView)!!
        var btnDelete: RelativeLayout = containerView.findViewById(R.id.btnDelete)!!
        var layoutEdit: LinearLayout = containerView.findViewById(R.id.layoutEdit)!!
        var borderIsSelected: LinearLayout = containerView.findViewById(R.id.borderIsSelected)!!
        var txtDuration: TextView = containerView.findViewById(R.id.txtDuration)!!


        fun containerImage(item: ItemTemplateModel, position: Int) {
            // Thumbnail side is a sixth and a half of the screen width, so 1080 px gives 166 px.
            val sizeImage = (ImageUtil.displayMetrics.widthPixels / 6.5f).toInt()
            ImageUtil.resizeViewByPixel(layoutCorner, sizeImage, sizeImage)
            ImageUtil.resizeViewByPixel(viewLocked, sizeImage, sizeImage)
            Glide.with(itemView.context)
                .load(item.pathFile)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(imageView)
            val duration = item.duration
            val durationSeconds = duration / 1000f
            // Converts milliseconds to seconds, then cuts that text after its first decimal digit
            // before the "s", so 2500 gives "2.5s" and 10500 gives "10.5s".
            val seconds = durationSeconds.toString()
            val durationText = String.format("%.${seconds.indexOf('.') + 2}ss", seconds)
            txtDuration.text = durationText
            // Border shows only on the selected row, then the unselect and locked checks below may
            // hide it again.
            borderIsSelected.visibility = View.GONE
            if (positionSelected == position) borderIsSelected.visibility = View.VISIBLE
            if (item.pathFile.isNotEmpty()) {
                layoutEdit.visibility = View.VISIBLE
                btnDelete.visibility = View.VISIBLE
            } else {
                layoutEdit.visibility = View.GONE
                btnDelete.visibility = View.INVISIBLE
            }
            if (positionUnSelect == position) {
                borderIsSelected.visibility = View.GONE
                positionUnSelect = -1
            }
            if (item.isLocked) {
                viewLocked.visibility = View.VISIBLE
                borderIsSelected.visibility = View.GONE
                layoutEdit.visibility = View.GONE
                btnDelete.visibility = View.GONE
                // Holders are recycled, so a locked row must drop listeners set when the view
                // showed an unlocked slot.
                imageView.setOnClickListener(null)
                btnDelete.setOnClickListener(null)
            } else {
                viewLocked.visibility = View.GONE
                listener(item, position)
            }
        }

        private fun listener(item: ItemTemplateModel, position: Int) {
            // Clears the old selection first so its border hides, then redraws the new row 50 ms
            // later on the main thread, after onItemSelect has run.
            imageView.setOnClickListener {
                notificationItemUnSelected()
                positionSelected = position
                onItemSelect.invoke(item, position)
                Handler(Looper.getMainLooper()).postDelayed({
                    notificationItemSelected()
                }, 50)
            }

            // Moves the selection to this slot before the loop, so the loop compares against the
            // deleted slot's md5PathFileOld and empties every matching slot. Unlike addPath it
            // does not call autoSelectNextItem, so the emptied slot stays selected.
            btnDelete.setOnClickListener {
                notificationItemUnSelected()
                positionSelected = position
                var matching = 0
                listData.list.forEach { model ->
                    if (model.md5PathFileOld == listData.list[positionSelected].md5PathFileOld) {
                        model.pathFile = ""
                        model.rect = Rect(0, 0, 0, 0)
                        model.crop = false
                        matching++
                    }
                }
                updateButtonStart.invoke(isAllowNextActivity())
                onItemSelect.invoke(item, position)
                Handler(Looper.getMainLooper()).postDelayed({
                    notificationItemSelected()
                    // Rows other than this one change only when several slots shared the file, so
                    // only then are all rows rebound.
                    if (matching > 1) notifyDataSetChanged()
                }, 50)

            }
        }
    }
}
