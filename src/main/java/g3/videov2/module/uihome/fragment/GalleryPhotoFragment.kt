/*
 * Shows saved gif items in a grid and lets the user select them and delete their files.
 * newInstance or setDataAdapter fill the shared item list, and fillAdapter builds an adapter whose
 * click and long-press callbacks report positions that are used as indexes into that list.
 * checkContainsVideo toggles an item in the shared selection list and keeps the pick-all bar and
 * the activity's delete layout in step with how many items are selected. deleteFileChoose removes
 * the selected files, reports the counts in a toast and clears the selection. Ad entries stay in
 * the item list but are left out of every "is empty" and "all selected" count.
 */
package g3.videov2.module.uihome.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.adapter.gallery.GalleryPhotoAdapter
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.entities.GifModel
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import kotlinx.android.synthetic.main.gallery_fragment_photo.view.*
import java.io.File

/**
 * The list, selection, adapter and callbacks live in the companion, so every instance of this
 * fragment shares one copy of them. The home screen is the fragment's own activity, and the
 * adapter and callback are let go when the fragment is destroyed, so no finished screen is kept.
 */
class GalleryPhotoFragment : Fragment() {
    private val mUiHomeActivity get() = requireActivity() as UiHomeActivity

    companion object {
        /**
         * Holds every grid item, ad entries included; callbacks index into it with the adapter
         * position they receive.
         */
        var mListPhoto = arrayListOf<GifModel>()
        /**
         * Selected items waiting for deletion; selectAll fills it with non-ad items only.
         */
        var mListPhotoDelete = arrayListOf<GifModel>()
        var mGalleryPhotoAdapter: GalleryPhotoAdapter? = null
        var mOnGalleryInterface: OnGalleryInterface? = null

        /**
         * Clears and refills the shared list in place rather than replacing it, so the list object
         * handed to an adapter stays the same one.
         */
        fun newInstance(
            activity: UiHomeActivity,
            data: ArrayList<GifModel>,
            callback: OnGalleryInterface?
        ): GalleryPhotoFragment {
            val fragment = GalleryPhotoFragment();
            mOnGalleryInterface = callback
            mListPhoto.clear()
            mListPhoto.addAll(data)
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // newInstance and fillAdapter set them again for the next home screen
        mGalleryPhotoAdapter = null
        mOnGalleryInterface = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gallery_fragment_photo, container, false)
    }

    public override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        fillAdapter()
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(requireView().galleryFrgPhotoLayoutPickAll,
            object : OnCustomClickListener {
                override fun onCustomClick(
                    view: View,
                    event: MotionEvent?
                ) {
                    // When every non-ad item is already selected, this tap clears the selection
                    // and hides the activity's delete layout; otherwise it selects all items and
                    // switches to the picked icon.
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

    /**
     * Compares counts only. For example, 5 items with 1 ad give 4, so 4 selected items count as
     * all selected; an empty list with no selection also gives 0 == 0.
     */
    private fun isSelectAll(): Boolean {
        val listPhotoFilter = mListPhoto.filter {
            it.typeItem != ListDatum.TypeTemplate.TYPE_ADS
        }
        return mListPhotoDelete.size == listPhotoFilter.size
    }

    fun setDataAdapter(data: ArrayList<GifModel>) {
        mListPhoto.clear()
        mListPhoto.addAll(data)
        fillAdapter()
    }

    private fun isListEmpty(): Boolean {
        return mListPhoto.filter { !isItemAds(it) }.isEmpty()
    }

    /**
     * Builds a new adapter on each call over the shared list; when only ads or nothing remain, it
     * shows the empty layout instead.
     */
    private fun fillAdapter() {
        if (isListEmpty()) {
            checkVisibleNoData()
        } else {
            requireView().galleryFrgPhotoLayoutEmpty.visibility = View.GONE
            mGalleryPhotoAdapter =
                GalleryPhotoAdapter(mListPhoto, onSelectVideo = { id ->
                    // While a selection is active, a click toggles the item instead of opening it
                    if (mListPhotoDelete.size > 0) {
                        checkContainsVideo(id)
                    } else {
                        // The callback receives the file path of the tapped item, not its
                        // position.
                        mOnGalleryInterface?.onClickItem(mListPhoto[id].pathGif)
                    }
                }, onLongTouchVideo = { id ->
                    checkContainsVideo(id)
                })
            requireView().galleryFrgPhotoRv.visibility = View.VISIBLE
            requireView().galleryFrgPhotoRv?.adapter = mGalleryPhotoAdapter
        }
    }

    /**
     * Returns the first visible position of the grid, which relies on the RecyclerView using a
     * GridLayoutManager.
     */
    fun RecyclerView?.getCurrentPosition(): Int {
        return (this?.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
    }

    private fun checkVisibleNoData() {
        if (isListEmpty()) {
            requireView().galleryFrgPhotoLayoutEmpty.visibility = View.VISIBLE
            requireView().galleryFrgPhotoRv.visibility = View.GONE
        }
    }

    /**
     * Membership is checked with contains and remove, so items are matched by equality. When the
     * first item is selected, the size becomes 1 and the whole grid is refreshed so every cell
     * enters selection mode; later picks refresh only the tapped cell. Deselecting the last item
     * refreshes everything, hides the pick-all bar and hides the activity's delete layout.
     */
    private fun checkContainsVideo(id: Int) {
        if (!mListPhotoDelete.contains(mListPhoto[id])) {
            mListPhotoDelete.add(mListPhoto[id])
            mListPhoto[id].isSelected = true
        } else {
            mListPhotoDelete.remove(mListPhoto[id])
            mListPhoto[id].isSelected = false
        }
        if (mListPhotoDelete.size > 0) {
            mGalleryPhotoAdapter?.isSelected = true
            if (mListPhotoDelete.size == 1) {
                mGalleryPhotoAdapter?.notifyDataSetChanged()
            }
            showLayoutPickAll()
            mUiHomeActivity.visibleLayoutDelete(mListPhotoDelete.size)
            // hideLayoutPickAll(false) only resets the icon and the label to "pick all"; the bar
            // stays visible while a partial selection exists.
            if (isSelectAll()) {
                pickAll()
            } else {
                hideLayoutPickAll(false)
            }
        } else {
            mGalleryPhotoAdapter?.isSelected = false
            mGalleryPhotoAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
            mUiHomeActivity.hideLayoutDelete()
        }
        mGalleryPhotoAdapter?.notifyItemChanged(id)
    }

    private fun pickAll() {
        requireView().galleryFrgPhotoImgPickAll.setImageResource(R.drawable.gallery_ic_pick)
    }

    /**
     * Does nothing when no item is selected, so calling it repeatedly is harmless.
     */
    fun hideChooseDelete() {
        if (mListPhotoDelete.size > 0) {
            mListPhoto.forEach {
                it.isSelected = false
            }
            mListPhotoDelete.clear()
            mGalleryPhotoAdapter?.isSelected = false
            mGalleryPhotoAdapter?.notifyDataSetChanged()
            hideLayoutPickAll(true)
        }
    }

    fun selectAll() {
        mListPhotoDelete.clear()
        // Ads are marked isSelected for display but are not added to the delete list, which keeps
        // isSelectAll's count comparison consistent.
        mListPhoto.forEach { it ->
            it.isSelected = true
            if (!isItemAds(it)) {
                mListPhotoDelete.add(it)
            }
        }
        mGalleryPhotoAdapter?.isSelected = true
        mGalleryPhotoAdapter?.notifyDataSetChanged()
        showLayoutPickAll()
        mUiHomeActivity.visibleLayoutDelete(mListPhotoDelete.size)
    }

    private fun isItemAds(it: GifModel): Boolean {
        return (ListDatum.TypeTemplate.TYPE_ADS == it.typeItem)
    }

    /**
     * While a selection is shown, the label offers "unpick all".
     */
    fun showLayoutPickAll() {
        requireView().galleryFrgPhotoTvPickAll.text =
            mUiHomeActivity.resources.getString(R.string.gallery_unpick_all)
        requireView().galleryFrgPhotoLayoutPickAll.visibility = View.VISIBLE
    }

    fun hideLayoutPickAll(hideLayout: Boolean) {
        requireView().galleryFrgPhotoImgPickAll.setImageResource(R.drawable.gallery_ic_un_pick)
        requireView().galleryFrgPhotoTvPickAll.text =
            mUiHomeActivity.resources.getString(R.string.gallery_pick_all)
        if (hideLayout) {
            requireView().galleryFrgPhotoLayoutPickAll.visibility = View.GONE
        }
    }

    /**
     * Loops over the selection by index and removes deleted items only from mListPhoto, so the
     * loop's indexes into mListPhotoDelete stay valid. Any exception for one file counts as a
     * failure, and the loop goes on. For example, with 3 selected and 1 failure, the toast is
     * formatted with 2, the photo noun, 1 and the photo noun.
     */
    fun deleteFileChoose() {
        if (mListPhotoDelete.size > 0) {
            var countSuccess = 0
            var countFailed = 0
            try {
                for (i in 0 until mListPhotoDelete.size) {
                    try {
                        val file = File(mListPhotoDelete[i].pathGif)
                        UiHomeAppUtils().deleteFile(file, onDeleteSuccess = {
                            countSuccess += 1
                            mListPhoto.remove(mListPhotoDelete[i])
                        }, onDeleteFalse = {
                            countFailed += 1
                        })
                    } catch (exception: Exception) {
                        countFailed += 1
                    }
                }
                // Activity.runOnUiThread runs the block at once when called on the main thread,
                // and otherwise posts it.
                mUiHomeActivity.runOnUiThread {
                    if (countFailed == 0) {
                        UiHomeAppUtils().showToast(
                            mUiHomeActivity,
                            mUiHomeActivity.resources.getString(R.string.ui_gallery_string_delete_succses)
                        )
                    } else {
                        val notify = String.format(
                            mUiHomeActivity.resources.getString(R.string.ui_gallery_string_delete_succses_and_failed),
                            countSuccess, mUiHomeActivity.resources.getString(R.string.gallery_photo), countFailed,
                            mUiHomeActivity.resources.getString(R.string.gallery_photo)
                        )
                        UiHomeAppUtils().showToast(mUiHomeActivity, notify)
                    }

                    // Clearing the selection and then re-checking the empty state lets the empty
                    // layout appear if no non-ad items remain.
                    hideChooseDelete()
                    checkVisibleNoData()
                    mUiHomeActivity.hideLayoutDelete()
                }
            } catch (exception: Exception) {
                UiHomeAppUtils().showToast(
                    mUiHomeActivity,
                    mUiHomeActivity.resources.getString(R.string.ui_gallery_error_delete_file_android_Q)
                )
            }
        }
    }
}
