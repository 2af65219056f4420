/*
 * Feeds the horizontal photo strip inside one home section. Each bound cell loads a rounded,
 * center-cropped thumbnail whose address joins the response's base link with the section's folder,
 * prefix and file type around the photo's cate. The image is sized to a fixed share of the screen
 * width. Effect, filter and frame photos get a localized caption, and taps go back through the
 * onClickApp callback with the cell's position.
 */
package g3.videov2.module.uihome.adapter.home.holder.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.ListPhoto
import g3.videov2.module.uihome.entities.UIHomeDataModel
import g3.videov2.module.uihome.entities.UIHomeResponseModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import java.util.Locale

class ListAdapter(
    private var data: UIHomeResponseModel,
    private var mListDataModel: UIHomeDataModel,
    private val positionItemList: Int,
    private val onClickApp: (Int) -> Unit
) : RecyclerView.Adapter<ListAdapter.ListViewHolder>() {

    /**
     * The section found by positionItemList supplies the URL parts, while mListDataModel's
     * list_photo supplies the cells; ListHolder passes the same section for both.
     */
    val item: UIHomeDataModel = data.listUIHome[positionItemList]
    private val dataItemList: ArrayList<ListPhoto> = mListDataModel.property.list_photo
    var widthItem = 0
    /**
     * Read once when the adapter is built, so a locale change only takes effect with a new
     * adapter.
     */
    private val currentAppLocale = Locale.getDefault().language
    var isLanguageEn = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder =
        ListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ui_home_layout_item_list, parent, false))

    override fun onBindViewHolder(
        holder: ListViewHolder,
        position: Int
    ) {
        // Read at bind time and captured by the click listener below, so a tap reports the
        // position the cell had when it was last bound.
        val mLastPosition = holder.adapterPosition

        isLanguageEn = currentAppLocale == "en"

        val data_2 = dataItemList[position]
        // For example, base "a/", folder "b/", prefix "p_", cate "7" and type ".gif" give
        // "a/b/p_7.gif".
        val urlList =
            "${data.start_link}${item.property.folder}${item.property.prefix}${data_2.cate}${item.property.type_photo}"

        // About 24.45% of the screen width, truncated: a 1080 px screen gives 264.06, so 264 px.
        // The cell's context has to be an Activity for the cast to succeed.
        widthItem = (UiHomeAppUtils().getScreenWidth(holder.itemView.context as Activity) * 0.2445).toInt()
        UiHomeAppUtils().resizeViewWidthByPixel(holder.uiHomeItemList, widthItem)

        val options = RequestOptions()
            .transforms(
                CenterCrop(),
                RoundedCorners(35)
            )

        // Results are cached on disk while the memory cache is bypassed, and RGB_565 uses half the
        // bytes per pixel of ARGB_8888 but drops alpha.
        Glide.with(holder.itemView.context)
            .load(urlList)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .format(DecodeFormat.PREFER_RGB_565)
            .apply(options)
            .into(holder.uiHomeItemList)

        Log.d("LOC_DP_TEST", "urlList $urlList")

        when(data_2.funtion) {
            "GIF_EFFECT" -> {
                holder.txtTitleItemList.visibility = View.VISIBLE

                if (isLanguageEn) {
                    holder.txtTitleItemList.text = data_2.title[1].text
                } else {
                    holder.txtTitleItemList.text = data_2.title[0].text
                }
            }
            "GIF_FILTER" -> {
                holder.txtTitleItemList.visibility = View.VISIBLE

                if (isLanguageEn) {
                    holder.txtTitleItemList.text = data_2.title[1].text
                } else {
                    holder.txtTitleItemList.text = data_2.title[0].text
                }
            }
            "GIF_FRAME" -> {
                holder.txtTitleItemList.visibility = View.VISIBLE

                if (isLanguageEn) {
                    holder.txtTitleItemList.text = data_2.title[1].text
                } else {
                    holder.txtTitleItemList.text = data_2.title[0].text
                }
            }
            else -> {
                // Any other function, GIF_STICKER included, restores the caption to its inflated
                // state, so a recycled cell does not show the previous photo's caption.
                holder.txtTitleItemList.visibility = holder.defaultTitleVisibility
                holder.txtTitleItemList.text = holder.defaultTitleText
            }
        }

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(holder.uiHomeItemList, object : OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                onClickApp.invoke(mLastPosition)
            }
        })
    }

    override fun getItemCount(): Int = mListDataModel.property.list_photo.size

    @Suppress("PropertyName")
    class ListViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val uiHomeItemList: ImageView = view.findViewById(R.id.uiHomeItemList)
        val txtTitleItemList: TextView = view.findViewById(R.id.txtTitleItemList)
        /**
         * The caption's visibility and text as inflated, kept so that binds for uncaptioned
         * functions can reset it.
         */
        val defaultTitleVisibility: Int = txtTitleItemList.visibility
        val defaultTitleText: CharSequence = txtTitleItemList.text
    }
}
