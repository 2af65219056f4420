/*
 * Shows font packs as thumbnail tiles, each about half the usable screen width. Tapping an item
 * that is neither started nor downloaded hands it to the onClickFontOnline callback. Thumbnail
 * URLs are built from the start_link of the response given to setData, so setData must be called
 * before any row binds. Each row's progress bar is registered in the shared
 * CustomTextLayoutFont.managerDownload map under its thumbnail URL, so download code can reach it.
 * Every bind first removes that bar from the map and then re-registers it if needed, which keeps
 * the map in line with view recycling.
 */
package g3.version2.text.font

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dinuscxj.progressbar.CircleProgressBar
import com.makeramen.roundedimageview.RoundedImageView
import g3.videoeditor.R
import g3.videoeditor.util.StickerAppUtils
import g3.videov2.module.clickutils.LibClickAnimUtils
import kotlinx.android.extensions.LayoutContainer

class FontOnlineAdapter(

    private val mListFont: ArrayList<FontItemModel>,
    internal val onClickFontOnline: (
        sticker: FontItemModel, position: Int,
        progressDownload: CircleProgressBar, folderSave: String
    ) -> Unit

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only set through setData; binding dereferences it with !! and throws while it is null.
     */
    private var fontResponseModel: FontResponseModel? = null

    var mWidthItem = 0
    var mHeightItem = 0
    private var positionSelect = -1

    fun setData(fontResponseModel: FontResponseModel) {
        this.fontResponseModel = fontResponseModel
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Example: with a 1080 px wide display and dpToPx returning 84 px, widthSrc is 996, so
        // tiles are 498 px wide and 398 px high (0.8 times the width, truncated).
        var widthSrc = StickerAppUtils().getDisplayMetrics().widthPixels.toFloat()
        widthSrc -= StickerAppUtils().dpToPx(28.0f, parent.context)

        mWidthItem = (widthSrc / 2.0f).toInt()
        mHeightItem = (mWidthItem * 0.8f).toInt()

        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.mg_text_on_font_item, parent, false)
        return FontViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderS: FontViewHolder = holder as FontViewHolder
        holderS.containerFont(position = position)
    }

    override fun getItemCount(): Int {
        return mListFont.size
    }

    inner class FontViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        LayoutContainer {
        override val containerView: View
            get() = itemView

        fun containerFont(position: Int) {
            val model = mListFont[position]

            val progressDownload = itemView.findViewById<CircleProgressBar>(R.id.progressDownloadFont)
            StickerAppUtils().resizeViewByPixel(
                itemView.findViewById<RelativeLayout>(R.id.toFontItemLayoutRoot),
                mWidthItem, mHeightItem
            )
            // Thumbnails live under a language folder: "en/" by default, replaced by "vi/" when
            // StickerAppUtils reports a Vietnamese locale.
            var pathUrl = fontResponseModel!!.start_link + "en/" + model.nameThumgFont + ".jpg"
            if(StickerAppUtils().isLocaleVn()){
                pathUrl = fontResponseModel!!.start_link + "vi/" + model.nameThumgFont + ".jpg"
            }

            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                itemView.findViewById<RelativeLayout>(R.id.toFontItemLayoutRoot)
            ) { _, _ ->
                positionSelect = position
                // The guard stops repeat taps from starting a second download. Marking the item as
                // started makes later binds show the progress bar again.
                if (!model.isStartDownload && !model.isDownloaded) {
                    onClickFontOnline.invoke(model, position,progressDownload, pathUrl)
                    model.isStartDownload = true
                    progressDownload.visibility = View.VISIBLE
                    itemView.findViewById<RelativeLayout>(R.id.viewIconDownloadFont).visibility = View.GONE
                    // The callback's last argument is the thumbnail URL, and the same URL is the
                    // map key, so download code can find this bar from it.
                    CustomTextLayoutFont.managerDownload[pathUrl] = progressDownload
                }

            }

            // A recycled holder may have been registered for another font. Removing this bar first
            // stops that font's progress from drawing on the row now showing this item.
            CustomTextLayoutFont.managerDownload.values.removeAll { it === progressDownload }
            progressDownload.visibility = View.GONE
            itemView.findViewById<RelativeLayout>(R.id.viewIconDownloadFont).visibility = View.VISIBLE
            // The default icon state is set first and then overridden. isDownloaded is checked
            // last, so a downloaded item shows the icon even if isStartDownload is still true.
            if (model.isStartDownload) {
                progressDownload.visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.viewIconDownloadFont).visibility = View.GONE
                CustomTextLayoutFont.managerDownload[pathUrl] = progressDownload
            }
            if (model.isDownloaded) {
                progressDownload.visibility = View.GONE
                itemView.findViewById<RelativeLayout>(R.id.viewIconDownloadFont).visibility = View.VISIBLE
            }

            Glide.with(itemView.context)
                .load(pathUrl)
                .into(itemView.findViewById<RoundedImageView>(R.id.toFontItemImgCover))
        }

    }

    /**
     * Rebinds both the newly chosen row and the previously chosen one, so both rows refresh.
     */
    fun notify(position: Int) {
        val temp = positionSelect
        positionSelect = position
        notifyItemChanged(position)
        notifyItemChanged(temp)
    }

}
