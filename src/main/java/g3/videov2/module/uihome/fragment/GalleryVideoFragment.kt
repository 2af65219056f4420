/*
 * Shows the user's saved videos in a two-column staggered grid and lets them open one, select
 * several or select all, then delete the chosen files. The video list, the selection list, the
 * adapter, the click callback and the two ad containers live in the companion object, so
 * newInstance fills them before the view exists and every instance reads the same data.
 * onViewCreated builds the adapter through fillAdapter. Item taps either pass the video path to
 * the callback or toggle selection through checkContainsVideo, which keeps the pick-all bar and
 * the activity's delete bar in step with the selection count. Ad placeholders are items whose
 * typeItem is TYPE_ADS, and the counts and emptiness checks leave them out.
 */
package g3.videov2.module.uihome.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.adapter.gallery.GalleryVideoAdapter
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.entities.VideoModel
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import java.io.File

class GalleryVideoFragment : Fragment() {
    /**
     * Resolved on every access through requireActivity, so it throws when the fragment is detached
     * and fails the cast if the host is not a UiHomeActivity.
     */
    private val mUiHomeActivity get() = requireActivity() as UiHomeActivity

    companion object {
        var mGalleryVideoAdapter: GalleryVideoAdapter? = null
        var mOnGalleryInterface: OnGalleryInterface? = null
        var viewAds1: LinearLayout? = null
        var viewAds2: LinearLayout? = null

        var mListVideo: ArrayList<VideoModel> = arrayListOf()
        var mListVideoDelete: ArrayList<VideoModel> = arrayListOf()

        /**
         * Returns a bare fragment and stores everything else in shared state; the elements of data
         * are copied into mListVideo, so later changes to the caller's list do not reach the grid.
         */
        fun newInstance(
            activity: UiHomeActivity,
            data: ArrayList<VideoModel>,
            callback: OnGalleryInterface?,
            ads1: LinearLayout?,
            ads2: LinearLayout?,
        ): GalleryVideoFragment {
            val fragment = GalleryVideoFragment()
            mOnGalleryInterface = callback
            mListVideo.clear()
            mListVideo.addAll(data)
            viewAds1 = ads1
            viewAds2 = ads2
            return fragment
        }
    }

    /**
     * Scratch buffer used only by loadAds to build the list with ad placeholders before it is
     * copied back into mListVideo.
     */
    val listItem: ArrayList<VideoModel> = arrayListOf()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Only the adapter, callback and ad views are dropped here; mListVideo and mListVideoDelete
     * keep their contents across instances.
     */
    override fun onDestroy() {
        super.onDestroy()
        // newInstance, fillAdapter and setViewAds set them again for the next home screen
        mGalleryVideoAdapter = null
        mOnGalleryInterface = null
        viewAds1 = null
        viewAds2 = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gallery_fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fillAdapter()
        with(LibClickAnimUtils) {
            requireView().findViewById<LinearLayout>(R.id.galleryFrgVideoLayoutPickAll)
                .setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
                    override fun onCustomClick(v: View, event: MotionEvent) {
                        // Acts as a toggle: a full selection is cleared and the delete bar hidden,
                        // otherwise every video is selected and the bar's icon switches to the
                        // picked state.
                        if (isSelectAll()) {
                            hideChooseDelete()
                            mUiHomeActivity.hideLayoutDelete()
                        } else {
                            selectAll()
                            pickAll()
                        }
                    }
                })
        }
    }

    private fun pickAll() {
        requireView().findViewById<ImageView>(R.id.galleryFrgVideoImgPickAll)
            .setImageResource(R.drawable.gallery_ic_pick)
    }


    /**
     * Ads are excluded because selectAll never adds them to mListVideoDelete; with no videos and
     * nothing selected this is 0 == 0 and returns true.
     */
    private fun isSelectAll(): Boolean {
        return mListVideoDelete.size == mListVideo.filter { it.typeItem != ListDatum.TypeTemplate.TYPE_ADS }.size
    }

    /**
     * Replaces the shared list and builds a new adapter instance rather than notifying the old
     * one.
     */
    fun setDataAdapter(data: ArrayList<VideoModel>) {
        mListVideo.clear()
        mListVideo.addAll(data)
        fillAdapter()
    }

    /**
     * Inserts an ad placeholder before the item at index 1 and then before every sixth item after
     * it. With 8 videos, index 1 sets countItem to 1, it reaches 7 at index 7 and resets to 1,
     * giving v0, ad, v1 to v6, ad, v7. Only mListVideo is rewritten; the adapter is not touched
     * here.
     */
    fun loadAds() {
        listItem.clear()
        var isAdItem = false
        var countItem = 0
        mListVideo.forEachIndexed { index, item ->
            if (index == 1) {
                val itemAds = VideoModel("", "", 0, false)
                itemAds.typeItem = ListDatum.TypeTemplate.TYPE_ADS
                listItem.add(itemAds)
                isAdItem = true
            }

            if (isAdItem) {
                countItem++
            }


            if (countItem == 7) {
                val  itemAds = VideoModel("", "", 0, false)
                itemAds.typeItem = ListDatum.TypeTemplate.TYPE_ADS
                listItem.add(itemAds)
                countItem = 1
            }


            listItem.add(item)
        }

        mListVideo.clear()
        mListVideo.addAll(listItem)

    }

    /**
     * The casts throw if either container is not a LinearLayout.
     */
    fun setViewAds(view1: ViewGroup, view2: ViewGroup) {
        viewAds1 = view1 as LinearLayout
        viewAds2 = view2 as LinearLayout

        Log.d("LOC_VP_ADS", "setViewAds")
        loadAdsTmp()
    }

    /**
     * If the adapter does not exist yet, nothing is forwarded; fillAdapter calls this again once
     * the adapter is built.
     */
    private fun loadAdsTmp() {
        if (viewAds1 != null && mGalleryVideoAdapter != null) {
            mGalleryVideoAdapter?.setViewAds(viewAds1!!, viewAds2!!)
        }
    }

    private fun fillAdapter() {
        // On an empty list no adapter is created, so mGalleryVideoAdapter keeps whatever value it
        // already had.
        if (isListEmpty()) {
            checkVisibleNoData()
            return
        }
        requireView().findViewById<LinearLayout>(R.id.galleryFrgVideoLayoutEmpty).visibility =
            View.GONE
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.galleryFrgVideoRv).setHasFixedSize(true);
        requireView().findViewById<RecyclerView>(R.id.galleryFrgVideoRv).layoutManager =
            staggeredGridLayoutManager
        // The adapter receives the shared mListVideo object itself, so removals and selection
        // flags on it show up after the adapter is notified.
        val mAdapter = GalleryVideoAdapter(
            mListVideo,
            {
                // While any video is selected, a tap toggles selection instead of opening the
                // video.
                if (mListVideoDelete.size > 0) {
                    checkContainsVideo(it)
                } else {
                    mOnGalleryInterface?.onClickItem(mListVideo[it].pathVideo)
                }
            }, {
                checkContainsVideo(it)
            }
        )
        mGalleryVideoAdapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.galleryFrgVideoRv).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.galleryFrgVideoRv)?.adapter = mAdapter
        loadAdsTmp()
    }

    private fun isListEmpty(): Boolean {
        // A list holding only ad placeholders counts as empty.
        return mListVideo.filter { it.typeItem != ListDatum.TypeTemplate.TYPE_ADS }.isEmpty()
    }

    fun getCurrentPosition(recyclerView: RecyclerView?): Int {
        val linearLayoutManager: LinearLayoutManager = recyclerView?.layoutManager as LinearLayoutManager
        // Position of the first item that is at least partially visible.
        return linearLayoutManager.findFirstVisibleItemPosition()
    }

    /*
        Shows the empty box and hides the video list when there are no videos.
    */
    private fun checkVisibleNoData() {
        if (isListEmpty()) {
            // List video is empty, so visible the empty box
            requireView().findViewById<LinearLayout>(R.id.galleryFrgVideoLayoutEmpty).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.galleryFrgVideoRv).visibility = View.GONE
        }
    }

    private fun checkContainsVideo(pos: Int) {
        // Membership decides the toggle, so a second tap on the same video unselects it and its
        // isSelected flag follows.
        if (!mListVideoDelete.contains(mListVideo[pos])) {
            mListVideoDelete.add(mListVideo[pos])
            mListVideo[pos].isSelected = true
        } else {
            mListVideoDelete.remove(mListVideo[pos])
            mListVideo[pos].isSelected = false
        }

        if (mListVideoDelete.size > 0) {
            mGalleryVideoAdapter?.isSelected = true
            // Only the first selection redraws every item, switching the whole grid into selection
            // mode; later toggles just refresh the tapped row.
            if (mListVideoDelete.size == 1) {
                mGalleryVideoAdapter?.notifyDataSetChanged()
            }
            // Order matters: this sets the label to unpick-all, and the next branch resets it to
            // pick-all unless every video is now selected.
            showLayoutPickAll()
            mUiHomeActivity.visibleLayoutDelete(mListVideoDelete.size)
            if (isSelectAll()) {
                pickAll()
            } else {
                hideLayoutPickAll(false)
            }
        } else {
            // The last video was unselected, so selection mode ends for the grid, the pick-all bar
            // and the activity's delete bar.
            mGalleryVideoAdapter?.isSelected = false
            mGalleryVideoAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
            mUiHomeActivity.hideLayoutDelete()
        }
        // Runs in both branches so the tapped item always redraws its own check state.
        mGalleryVideoAdapter?.notifyItemChanged(pos)
    }

    // Ẩn chế độ chọn video để xóa
    fun hideChooseDelete() {
        // Does nothing when nothing is selected. Otherwise it also clears isSelected on ad
        // placeholders, which selectAll marks, and it leaves the activity's delete bar to the
        // caller.
        if (mListVideoDelete.size > 0) {
            for (item in mListVideo) {
                item.isSelected = false
            }
            mListVideoDelete.clear()
            mGalleryVideoAdapter?.isSelected = false
            mGalleryVideoAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
        }
    }

    fun selectAll() {
        // Cleared first so repeated calls do not add the same video twice.
        mListVideoDelete.clear()
        for (item in mListVideo) {
            // Ads get the selected flag for drawing, but only videos go into the delete list.
            item.isSelected = true
            if (!isItemAds(item)) {
                mListVideoDelete.add(item)
            }
        }
        mGalleryVideoAdapter?.isSelected = true
        mGalleryVideoAdapter?.notifyDataSetChanged()
        showLayoutPickAll()
        mUiHomeActivity.visibleLayoutDelete(mListVideoDelete.size)
    }

    private fun isItemAds(videoModel: VideoModel): Boolean {
        return ListDatum.TypeTemplate.TYPE_ADS == videoModel.typeItem
    }

    private fun showLayoutPickAll() {
        requireView().findViewById<TextView>(R.id.galleryFrgVideoTvPickAll).text =
            mUiHomeActivity.resources.getString(R.string.gallery_unpick_all)
        requireView().findViewById<LinearLayout>(R.id.galleryFrgVideoLayoutPickAll).visibility =
            View.VISIBLE
    }

    /**
     * With false, the bar stays visible and only the icon and label return to the pick-all state.
     */
    private fun hideLayoutPickAll(hideLayoutPickAll: Boolean) {
        requireView().findViewById<ImageView>(R.id.galleryFrgVideoImgPickAll)
            .setImageResource(R.drawable.gallery_ic_un_pick)
        requireView().findViewById<TextView>(R.id.galleryFrgVideoTvPickAll).text =
            mUiHomeActivity.resources.getString(R.string.gallery_pick_all)
        if (hideLayoutPickAll)
            requireView().findViewById<LinearLayout>(R.id.galleryFrgVideoLayoutPickAll).visibility =
                View.GONE
    }

    fun deleteFileChoose() {
        if (mListVideoDelete.size > 0) {
            try {
                var countSizeDelete = 0
                var countSizeNotDelete = 0
                // Each file is handled on its own, so one failure is counted and the loop goes on.
                // With 3 selected and 1 failing, countSizeDelete is 2 and countSizeNotDelete is 1,
                // which picks the mixed message.
                for (i in 0 until mListVideoDelete.size) {
                    try {
                        val file: File = File(mListVideoDelete[i].pathVideo)

                        UiHomeAppUtils().deleteFile(file, {
                            countSizeDelete += 1
                            // Only successfully deleted entries leave mListVideo; the grid is
                            // refreshed by the notifyDataSetChanged in hideChooseDelete below.
                            mListVideo.remove(mListVideoDelete[i])
                        }, {
                            countSizeNotDelete += 1
                        })

                    } catch (e: Exception) {
                        countSizeNotDelete += 1
                    }
                }

                mUiHomeActivity.runOnUiThread {
                    if (countSizeNotDelete == 0) {
                        UiHomeAppUtils().showToast(
                            mUiHomeActivity,
                            mUiHomeActivity.resources.getString(
                                R.string.ui_gallery_string_delete_succses
                            )
                        )
                    } else {
                        // Fills the format string with the success count, the video label, the
                        // failure count and the video label again.
                        val msgDeleteNotSuccessAll = String.format(
                            mUiHomeActivity.resources.getString(
                                R.string.ui_gallery_string_delete_succses_and_failed
                            ), countSizeDelete,
                            mUiHomeActivity.resources.getString(
                                R.string.gallery_video
                            ), countSizeNotDelete,
                            mUiHomeActivity.resources.getString(
                                R.string.gallery_video
                            )
                        )
                        UiHomeAppUtils().showToast(mUiHomeActivity, msgDeleteNotSuccessAll)
                    }

                    // Clears the selection, shows the empty box if no videos remain, then hides
                    // the activity's delete bar.
                    hideChooseDelete()
                    checkVisibleNoData()
                    mUiHomeActivity.hideLayoutDelete()
                }

            } catch (e: Exception) {
                // Any exception outside the per-file handling falls back to the error message for
                // deleting files on Android Q.
                UiHomeAppUtils().showToast(
                    mUiHomeActivity,
                    mUiHomeActivity.resources.getString(
                        R.string.ui_gallery_error_delete_file_android_Q
                    )
                )
            }
        }
    }
}
