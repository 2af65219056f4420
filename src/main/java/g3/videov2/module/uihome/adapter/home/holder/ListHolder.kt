/*
 * Binds one home-screen section row that shows a horizontal strip of photos under a localized
 * heading. containerList reads the section at the given position from the response. When the
 * section's function is one of the four GIF kinds, it passes the row's single inner RecyclerView
 * to setItemRecycler. That method sets the heading, installs a new horizontal LinearLayoutManager
 * and a new ListAdapter, and sends taps on strip items to the home listener of the hosting
 * UiHomeActivity.
 */
package g3.videov2.module.uihome.adapter.home.holder

import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.adapter.home.holder.adapter.ListAdapter
import g3.videov2.module.uihome.entities.UIHomeDataModel
import g3.videov2.module.uihome.entities.UIHomeResponseModel
import java.util.Locale
import kotlinx.android.extensions.LayoutContainer

class ListHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
    LayoutContainer {

    var widthItem= 0
    /**
     * Recomputed on every bind from the default locale, and true only when the language code is
     * exactly "en".
     */
    var isLanguageEn = true
    private var recyclerViewState: Parcelable? = null

    override val containerView: View
        get() = itemView

    /**
     * If the function matches none of the four kinds, nothing in the row is rebound, so a recycled
     * row keeps the strip and heading from its previous bind.
     */
    fun containerList(data: UIHomeResponseModel, position: Int) {
        val item = data.listUIHome[position]
        when(item.property.funtion) {
            GIF_EFFECT -> {
                val rv_home_item_effects = containerView.findViewById<RecyclerView>(R.id.rvHomeItemList)
                setItemRecycler(rv_home_item_effects, data, item, position)
            }
            GIF_FILTER -> {
                val rv_home_item_filters = containerView.findViewById<RecyclerView>(R.id.rvHomeItemList)
                setItemRecycler(rv_home_item_filters, data, item, position)
            }
            GIF_STICKER -> {
                val rv_home_item_stickers = containerView.findViewById<RecyclerView>(R.id.rvHomeItemList)
                setItemRecycler(rv_home_item_stickers, data, item, position)
            }
            GIF_FRAME -> {
                val rv_home_item_frames = containerView.findViewById<RecyclerView>(R.id.rvHomeItemList)
                setItemRecycler(rv_home_item_frames, data, item, position)
            }
        }
        Log.d("LOC_VP_TEST", "ListHolder")
    }

    private fun setItemRecycler(
        recyclerView: RecyclerView,
        data: UIHomeResponseModel,
        mListDataModel: UIHomeDataModel,
        position: Int
    ) {
        // The click lambda gets the strip index and looks it up in this section's list_photo, so
        // the inner position has to stay within that list.
        var adapter: ListAdapter = ListAdapter(data, mListDataModel, position) { position ->
            val productClick = (itemView.context as UiHomeActivity).mOnHomeListener
            productClick?.onClickItemListApp(mListDataModel.property.list_photo[position])
        }

        isLanguageEn = Locale.getDefault().language == "en"

        // English reads title index 1 and every other language reads index 0, so each section's
        // title list needs at least two entries.
        if (isLanguageEn) {
            containerView.findViewById<TextView>(R.id.txtTitleList).text = mListDataModel.property.title[1].text
        } else {
            containerView.findViewById<TextView>(R.id.txtTitleList).text = mListDataModel.property.title[0].text
        }

        // Save recycler view state
        recyclerViewState = recyclerView.layoutManager?.onSaveInstanceState()

        // Restore recycler view state
        recyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)

        // A new manager and a new adapter are created on every bind, replacing whatever the
        // recycled row held before.
        recyclerView.layoutManager = LinearLayoutManager(itemView.context,
            RecyclerView.HORIZONTAL,
            false)
        recyclerView.adapter = adapter
    }

    companion object {
        /**
         * These values are matched against property.funtion; ListAdapter compares the same strings
         * as literals.
         */
        const val GIF_EFFECT = "GIF_EFFECT"
        const val GIF_FILTER = "GIF_FILTER"
        const val GIF_STICKER = "GIF_STICKER"
        const val GIF_FRAME = "GIF_FRAME"

    }

}
