/*
 * Shows one page of stickers as a three-column grid of square cells sized from the screen width.
 * newInstance puts the sticker list and page index on a new fragment. onViewCreated sets widthItem
 * before it calls initAdapter, so the adapter receives the computed size. Taps go to the hosting
 * UiHomeActivity's manageDiscover.onItemSticker callback. A scroll position kept in shared
 * UiHomeActivity fields is restored once, only for the page whose index matches.
 */
package g3.videov2.module.uihome.adapter.home.discovergif

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.entities.StickerHomeModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils

class PageListStickerFragment : Fragment(R.layout.fragment_list_sticker) {
    private var pageStickerAdapter: PageListStickerAdapter? = null
    private var listSticker: ArrayList<StickerHomeModel> = arrayListOf()
    private var positionPage: Int = 0
    /**
     * Cell edge length; it is 0 until onViewCreated computes it, so initAdapter must not run
     * before that.
     */
    var widthItem: Float = 0F
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val widthDevice = UiHomeAppUtils().getScreenWidth(requireActivity())
        // Each cell is a fixed fraction of the screen width, e.g. a width of 1080 gives 348, and
        // the same value is passed for both size arguments of the adapter.
        widthItem = widthDevice * 0.32222223f
        initAdapter()
    }

    companion object {
        fun newInstance(
            listSticker: ArrayList<StickerHomeModel>,
            positionPage: Int
        ): PageListStickerFragment {
            val fragment = PageListStickerFragment()
            fragment.listSticker = listSticker
            fragment.positionPage = positionPage
            return fragment
        }
    }

    fun initAdapter() {
        // The click lambda casts the host activity to UiHomeActivity, so this fragment must live
        // inside that activity; if manageDiscover or onItemSticker is null the tap is dropped.
        pageStickerAdapter = PageListStickerAdapter(
            requireActivity(),
            listSticker,
            widthItem,
            widthItem,
            positionPage
        ) { position, link, isAds ->
            (requireActivity() as UiHomeActivity).manageDiscover?.onItemSticker?.invoke(
                position,
                link,
                isAds
            )

        }
        Log.d("LOC_VP_SIZE", listSticker.size.toString() + "}")
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageListSticker).adapter = pageStickerAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageListSticker).layoutManager = GridLayoutManager(
            requireActivity(),
            3
        )
        // Restore the scroll position remembered for this page
        if (UiHomeActivity.pageOld == positionPage && UiHomeActivity.positionOld != -1) {
            // Only the page whose index equals pageOld scrolls, and only when positionOld holds a
            // saved index rather than -1.
            requireView().findViewById<RecyclerView>(R.id.recyclerViewPageListSticker)
                ?.scrollToPosition(UiHomeActivity.positionOld)
            // Resetting to -1 consumes the saved position, so a later initAdapter call on this
            // page does not jump again.
            UiHomeActivity.positionOld = -1
        }
    }

    /**
     * Rebinds every cell; it does nothing if initAdapter has not yet created the adapter.
     */
    fun notifyAdapter() {
        pageStickerAdapter?.notifyDataSetChanged()
    }
}
