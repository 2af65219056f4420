/*
 * Shows a horizontal picker of overlay blends, with a fixed "ORIGIN" entry at position 0 followed
 * by one entry per file of each preset library item. The constructor builds the whole list once,
 * giving each entry a download link, a blend mode with an alpha of 0..255, and its category index.
 * Binding sizes each card from widthHeightItemOverlay, loads thumbnails with Glide, and styles the
 * entry matching the inherited indexSelected1 or indexUnSelect. Taps go to the inherited
 * onItemClick and then setIndexSelected1, and binding reports category changes through
 * onIndexCateChange.
 */
package g3.version2.editor

import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Log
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

import g3.version2.WidthHeight
import g3.version2.saveproject.itemData.ItemOverlayData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.BaseAdapter
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemPresetLibraryModel
import g3.videoeditor.database.PresetLibraryModel
import g3.videoeditor.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.ExtraUtils

class EditorOverlayAdapter(
    private val activity: MainEditorActivity,
    private val presetLibraryModel: PresetLibraryModel?,
    var widthHeightItemOverlay: WidthHeight
) : BaseAdapter() {
    private var VIEW_TYPE_ORIGIN = 0
    private val VIEW_TYPE_OVERLAY = 1
    var viewType = VIEW_TYPE_ORIGIN
    /**
     * Position in this list equals adapter position, and entry 0 is always the origin item.
     */
    var listData = ArrayList<ItemOverlayData>()

    var indexCate = 0
    /**
     * Optional; it is only called after an isInitialized check.
     */
    lateinit var onIndexCateChange: (Int) -> Unit

    init {
        listData.clear()
        listData.add(ItemOverlayData(PorterDuff.Mode.SRC, 0, "ORIGIN", 0, "", 0))

        // Counts library items, so it also advances for an item whose totalFile is 0; that
        // category then has no entries.
        var index = 0
        // For example, items with 3 and 2 files give positions 1..3 with category 0 and 4..5 with
        // category 1, for six entries in all.
        presetLibraryModel?.listItemPresetLibraryModel?.forEach { itemPresetLibraryModel ->
            for (i in 0 until itemPresetLibraryModel.totalFile) {
                val itemOverlayData = getModeDrawAndAlpha(itemPresetLibraryModel, i)
                // File numbers passed for the link are 1-based, while the mode string is read
                // 0-based with i.
                val link = APIFactory.getLinkDownloadLibraryPreset(
                    presetLibraryModel,
                    itemPresetLibraryModel,
                    i + 1
                )
                itemOverlayData.link = link
                itemOverlayData.indexCate = index
                // Read before the add, so this equals the entry's final index.
                itemOverlayData.positionInAdapter = listData.size
                itemPresetLibraryModel.nameFolder?.let { itemOverlayData.folder = it }
                listData.add(itemOverlayData)
            }
            index++
        }
        Log.d("GIOI", "listData[0] = ${listData.size}")
        Log.d("GIOI", "listData[position].link = ${listData[0].link}")

    }

    /**
     * Reads the mode string as comma-separated entries, one per file index, each split on "-":
     * part 1 names the mode for AppUtil.getModeRaw and part 2 is an alpha percent. For example,
     * entry "a-MULTIPLY-80" gives alpha 80, which becomes 204. An index past the list, or a part
     * that is absent, keeps OVERLAY or defaultAlpha.
     */
    private fun getModeDrawAndAlpha(
        itemPresetLibraryModel: ItemPresetLibraryModel,
        position: Int
    ): ItemOverlayData {
        var mode = PorterDuff.Mode.OVERLAY
        var alpha = itemPresetLibraryModel.defaultAlpha
        // defaultAlpha and the mode string's alpha are both percent; either is scaled to 0..255 below.
        if (itemPresetLibraryModel.mode != null) {
            val listModeStr = itemPresetLibraryModel.mode!!.split(",")
            val listModeDraw = ArrayList<String>()
            listModeDraw.addAll(listModeStr)
            if (position < listModeDraw.size) {
                val drawAndAlpha = listModeDraw[position]
                val listDraw = drawAndAlpha.split("-")
                if (listDraw.size >= 2) {
                    val draw = listDraw[1]
                    mode = AppUtil.getModeRaw(draw)
                }

                if (listDraw.size >= 3) {
                    // toInt throws NumberFormatException on a non-numeric part.
                    alpha = listDraw[2].toInt()
                }
            }
        }
        // Alpha is given in percent; scale it to 0..255
        var newAlpha = (alpha * 2.55f).toInt()
        // Clamping covers percents outside 0..100; for example, 120 gives 306, which is cut to
        // 255.
        if (newAlpha > 255) {
            newAlpha = 255
        } else if (newAlpha < 0) {
            newAlpha = 0
        }
        alpha = newAlpha
        return ItemOverlayData(mode, alpha, "", -1, "", 0)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        val v =
            if (viewType == VIEW_TYPE_ORIGIN) LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_editor_overlay_origin, viewGroup, false)
            else LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_editor_overlay, viewGroup, false)
        return ViewHolder(v)
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 uses the origin layout.
        return if (position == 0) VIEW_TYPE_ORIGIN else VIEW_TYPE_OVERLAY
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        // These change the existing layout params in place on every bind, so all cards follow the
        // current widthHeightItemOverlay.
        holder.rootView.layoutParams.width = widthHeightItemOverlay.width
        holder.rootView.layoutParams.height = widthHeightItemOverlay.height

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    if (onItemClick != null) {
                        // position is captured at bind time, so the click reports the position the
                        // holder last had.
                        onItemClick!!.OnItemClick(position)
                    }
                    setIndexSelected1(position)
                }
            })

        if (position != 0) {
            holder.txtTitle.text = "OV$position"

            // Clears any bitmap left from a recycled holder before Glide shows its placeholder.
            holder.imageView.setImageBitmap(null)

            Log.d("GIOI", "listData[position].link = ${listData[position].link}")
            Glide.with(activity).load(listData[position].link).placeholder(R.drawable.no_image)
                .into(holder.imageView)
        } else {
            // Origin icon is a square half the card width; for example, width 200 gives 100 by
            // 100.
            val value = (widthHeightItemOverlay.width * 0.5f).toInt()
            holder.imageView.layoutParams.width = value
            holder.imageView.layoutParams.height = value

        }

        if (indexSelected1 == position) {
            holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_selected)
            holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))

            // Only the origin entry also changes its icon and frame background when selected.
            if (indexSelected1 == 0) {
                holder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(
                        activity,
                        R.drawable.ic_none_origin_selected
                    )
                )
                holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_selected)
                holder.frameItemOrigin.setBackgroundResource(R.drawable.bg_item_overlay_origin)
                holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))
            }

        } else {
            holder.txtTitle.setBackgroundResource(R.drawable.border_text_item)
            holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))
        }

        // indexUnSelect takes effect on one bind only, then is reset to -1 so later rebinds do not
        // restyle that entry again.
        if (indexUnSelect == position) {
            if (indexUnSelect == 0) {
                holder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(
                        activity,
                        R.drawable.ic_none_bubble
                    )
                )
                holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_origin)
                holder.frameItemOrigin.setBackgroundResource(R.drawable.bg_view_none_transition)
                holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))
            }
            indexUnSelect = -1
        }

        // Download and VIP badges are always hidden here.
        holder.layoutIconDownload.visibility = View.GONE
        holder.layoutIconVip.visibility = View.GONE

        // Reports the category of the most recently bound entry, and only when it differs from the
        // last one seen, so scrolling between categories fires the callback once per change.
        val indexCateTmp = listData[position].indexCate
        if (indexCate != indexCateTmp) {
            indexCate = indexCateTmp
            if (this::onIndexCateChange.isInitialized) {
                onIndexCateChange.invoke(indexCate)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemCount(): Int {
        // Includes the origin entry, so the count is 1 plus the sum of totalFile.
        return listData.size
    }

    /**
     * One holder class serves both layouts, so each layout must contain every id below; the
     * non-null casts throw if a view is missing.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle = view.findViewById(R.id.txtTitle) as TextView
        val rootView = view.findViewById(R.id.rootView) as CardView
        val viewSelect = view.findViewById(R.id.viewSelect) as View
        val layoutIconDownload = view.findViewById(R.id.layoutIconDownload) as LinearLayout
        val layoutIconVip = view.findViewById(R.id.layoutIconVip) as LinearLayout
        val progressBarDownload = view.findViewById(R.id.progressBarDownload) as ProgressBar
        val imageView = view.findViewById(R.id.imageView) as ImageView
        val iconDownload = view.findViewById(R.id.iconDownload) as ImageView
        val frameItemOrigin = view.findViewById(R.id.frameItemOrigin) as FrameLayout
    }
}
