/*
 * A fragment that lists music entries in a RecyclerView, lets the user mark entries for deletion,
 * pick or unpick all of them, and delete the marked files. The entry list, the marked list, the
 * adapter and the click callback live in the companion object, so newInstance and setDataAdapter
 * replace the shared list's contents and fillAdapter builds an adapter over that same list. Each
 * tap goes through checkContainsVideo, which keeps mListMusicDelete and each model's isSelected
 * flag in step, then updates the pick-all row and the host activity's delete bar. deleteFileChoose
 * walks the marked list, drops each deleted entry from the shared list and reports the counts in a
 * toast.
 */
package g3.videov2.module.uihome.fragment

import android.annotation.SuppressLint
import android.os.Bundle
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

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.adapter.gallery.GalleryMusicAdapter
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.entities.MusicModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import java.io.File

class GalleryMp3Fragment : Fragment() {

    /**
     * View handed in by the activity through setViewAds; addAds moves it into llAdsMusic.
     */
    var viewAds1: LinearLayout? = null
    private val mUiHomeActivity get() = requireActivity() as UiHomeActivity

    /**
     * The cast throws if the view is not a LinearLayout, and addAds calls requireView, so this
     * must come after onViewCreated.
     */
    fun setViewAds(view1: ViewGroup) {
        viewAds1 = view1 as LinearLayout
        addAds()
    }

    private fun addAds() {
        // The view is only moved in while llAdsMusic has no children, so repeated calls after it
        // is placed do nothing.
        if (requireView().findViewById<LinearLayout>(R.id.llAdsMusic)?.childCount!! <= 0) {
            viewAds1?.let {
                if (requireView().findViewById<LinearLayout>(R.id.llAdsMusic)!!.childCount > 0) {
                    requireView().findViewById<LinearLayout>(R.id.llAdsMusic)!!.removeAllViews()
                }
                // A view can have only one parent, so it is detached from any earlier container
                // first; addView would throw otherwise.
                if (it.parent != null) {
                    (it.parent as ViewGroup).removeView(it)
                }
                requireView().findViewById<LinearLayout>(R.id.llAdsMusic).addView(it)
            }
        }
    }

    /**
     * Companion state is shared by every instance of this fragment and outlives each one.
     */
    companion object {
        var mGalleryMusicAdapter: GalleryMusicAdapter? = null
        var mListMusic: ArrayList<MusicModel> = ArrayList()
        var mListMusicDelete: ArrayList<MusicModel> = ArrayList()
        var mOnGalleryInterface: OnGalleryInterface? = null

        fun newInstance(
                activity: UiHomeActivity, data: ArrayList<MusicModel>, callback: OnGalleryInterface?
        ): GalleryMp3Fragment {
            val frg = GalleryMp3Fragment()
            mOnGalleryInterface = callback
            // The list is cleared and refilled rather than replaced, so an adapter already holding
            // mListMusic sees the new items.
            mListMusic.clear()
            mListMusic.addAll(data)
            return frg
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // newInstance and fillAdapter set them again for the next home screen
        mGalleryMusicAdapter = null
        mOnGalleryInterface = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gallery_fragment_music, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fillAdapter()
        addAds()

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                requireView().findViewById<LinearLayout>(R.id.galleryFrgMusicLayoutPickAll),
                object : OnCustomClickListener {
                    override fun onCustomClick(v: View?, event: MotionEvent?) {
                        // The row toggles: with every entry marked it clears all marks and hides
                        // the activity's delete bar, otherwise it marks all and shows the checked
                        // icon.
                        if (isSelectAll()) {
                            hideChooseDelete()
                            mUiHomeActivity.hideLayoutDelete()
                        } else {
                            selectAll()
                            pickAll()
                        }
                    }
                }
        )
    }

    private fun isSelectAll(): Boolean {
        // Compares sizes only, e.g. 3 entries with 3 marked gives true; two empty lists also give
        // true.
        return mListMusicDelete.size == mListMusic.size
    }

    /**
     * Needs the view to exist, since fillAdapter uses requireView.
     */
    fun setDataAdapter(data: ArrayList<MusicModel>) {
        mListMusic.clear()
        mListMusic.addAll(data)
        fillAdapter()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun fillAdapter() {
        // On an empty list the adapter is not rebuilt, so mGalleryMusicAdapter keeps its earlier
        // value.
        if (mListMusic.isEmpty()) {
            checkVisibleNoData()
        } else {
            requireView().findViewById<LinearLayout>(R.id.galleryFrgMusicLayoutEmpty).visibility = View.GONE
            // While any entry is marked, a tap toggles that entry's mark; otherwise its path goes
            // to mOnGalleryInterface. The second callback always toggles the mark.
            mGalleryMusicAdapter = GalleryMusicAdapter(mListMusic, { pos ->
                if (mListMusicDelete.size > 0) {
                    checkContainsVideo(pos)
                } else {
                    mOnGalleryInterface?.onClickItem(mListMusic[pos].pathMusic)
                }
            }, { pos -> checkContainsVideo(pos) })
            requireView().findViewById<RecyclerView>(R.id.galleryFrgMusicRv).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.galleryFrgMusicRv)?.adapter = mGalleryMusicAdapter
        }
    }

    fun RecyclerView?.getCurrentPosition(): Int {
        // Throws if the RecyclerView or its layout manager is null or not a LinearLayoutManager;
        // returns RecyclerView.NO_POSITION when nothing is visible.
        val layoutManager = this?.layoutManager as LinearLayoutManager
        return layoutManager.findFirstVisibleItemPosition()
    }

    private fun checkVisibleNoData() {
        if (mListMusic.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.galleryFrgMusicLayoutEmpty).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.galleryFrgMusicRv).visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun checkContainsVideo(pos: Int) {
        //xet trang thai hinh vb check choos
        if (!mListMusicDelete.contains(mListMusic[pos])) {
            mListMusicDelete.add(mListMusic[pos])
            mListMusic[pos].isSelected = true
        } else {
            mListMusicDelete.remove(mListMusic[pos])
            mListMusic[pos].isSelected = false
        }
        //hiển thị layout pick all
        if (mListMusicDelete.size > 0) {
            mGalleryMusicAdapter?.isSelected = true
            if (mListMusicDelete.size == 1) {
                mGalleryMusicAdapter?.notifyDataSetChanged()
            }
            showLayoutPickAll()
            mUiHomeActivity.visibleLayoutDelete(mListMusicDelete.size)
            // Once marks equal the list size, the checked icon is shown; otherwise the unchecked
            // icon returns but the row stays visible.
            if (isSelectAll()) {
                pickAll()
            } else {
                hideLayoutPickAll(false)
            }
        } else {
            // Removing the last mark leaves selection mode and hides both the pick-all row and the
            // delete bar.
            mGalleryMusicAdapter?.isSelected = false
            mGalleryMusicAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
            mUiHomeActivity.hideLayoutDelete()
        }
        mGalleryMusicAdapter?.notifyItemChanged(pos)
    }

    private fun pickAll() {
        requireView().findViewById<ImageView>(R.id.galleryFrgMusicImgPickAll).setImageResource(
                R.drawable.gallery_ic_pick
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    fun hideChooseDelete() {
        // Does nothing when no entry is marked, so the pick-all row is not hidden in that case.
        if (mListMusicDelete.size > 0) {
            for (video in mListMusic) {
                video.isSelected = false
            }
            mListMusicDelete.clear()
            mGalleryMusicAdapter?.isSelected = false
            mGalleryMusicAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectAll() {
        // The marked list is rebuilt from scratch so repeated calls add no duplicates; isItemAds
        // returns false for every item, so every entry ends up marked.
        mListMusicDelete.clear()
        for (photo in mListMusic) {
            photo.isSelected = true
            if (!isItemAds(photo)) mListMusicDelete.add(photo)
        }
        mGalleryMusicAdapter?.isSelected = true
        mGalleryMusicAdapter?.notifyDataSetChanged()
        // This sets only the label and visibility; the checked icon comes from pickAll, which the
        // caller invokes separately.
        showLayoutPickAll()
        mUiHomeActivity.visibleLayoutDelete(mListMusicDelete.size)
    }

    private fun isItemAds(item: MusicModel): Boolean {
        return false
    }

    private fun showLayoutPickAll() {
        requireView().findViewById<TextView>(R.id.galleryFrgMusicTvPickAll).text =
                mUiHomeActivity.resources.getString(R.string.gallery_unpick_all)
        requireView().findViewById<LinearLayout>(R.id.galleryFrgMusicLayoutPickAll).visibility = View.VISIBLE
    }

    /**
     * Always resets icon and label to the unpicked state; the row itself is hidden only when
     * isHideAll is true.
     */
    private fun hideLayoutPickAll(isHideAll: Boolean) {
        requireView().findViewById<ImageView>(R.id.galleryFrgMusicImgPickAll).setImageResource(
                R.drawable.gallery_ic_un_pick
        )
        requireView().findViewById<TextView>(R.id.galleryFrgMusicTvPickAll).text =
                mUiHomeActivity.resources.getString(R.string.gallery_pick_all)
        if (isHideAll) {
            requireView().findViewById<LinearLayout>(R.id.galleryFrgMusicLayoutPickAll).visibility = View.GONE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun deleteFileChoose() {
        if (mListMusicDelete.size > 0) {
            var deleteFailed = 0
            var deleteSuccess = 0
            try {
                for (i in 0 until mListMusicDelete.size) {
                    try {
                        val file = File(mListMusicDelete[i].pathMusic)
                        UiHomeAppUtils().deleteFile(file, {

                            deleteSuccess += 1

                            mListMusic.remove(mListMusicDelete[i])

                        }, {
                            deleteFailed += 1
                        })
                    } catch (e: Exception) {
                        // A throw for one file counts as a failure and the loop moves on to the
                        // next entry.
                        deleteFailed += 1
                    }
                }
                // Example: 5 marked, 3 deleted and 2 failed gives a format call with 3, the music
                // label, 2 and the music label.
                mUiHomeActivity.runOnUiThread {
                    if (deleteFailed == 0) {
                        UiHomeAppUtils().showToast(
                                mUiHomeActivity,
                                mUiHomeActivity.resources.getString(
                                        R.string.ui_gallery_string_delete_succses
                                )
                        )
                    } else {
                        UiHomeAppUtils().showToast(
                                mUiHomeActivity,
                                java.lang.String.format(
                                        mUiHomeActivity.resources
                                                .getString(
                                                        R.string.ui_gallery_string_delete_succses_and_failed
                                                ), deleteSuccess,
                                        mUiHomeActivity.resources.getString(R.string.gallery_music), deleteFailed,
                                        mUiHomeActivity.resources.getString(R.string.gallery_music)
                                )
                        )
                    }
                    // hideChooseDelete clears the marks and refreshes the adapter over the
                    // shortened list, then checkVisibleNoData shows the empty layout if every
                    // entry was removed.
                    hideChooseDelete()
                    checkVisibleNoData()
                    mUiHomeActivity.hideLayoutDelete()
                }
            } catch (e: Exception) {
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
