/*
 * One page of the exposure library, shown as a two-column grid of one item's images. Tapping an
 * image downloads the full picture with Glide behind a loading popup. Once the download succeeds,
 * the link goes back to the hosting activity's caller as the result intent's data with RESULT_OK,
 * and the activity finishes. Models passed to the constructor are used as they are; when they are
 * absent they are read from LibraryExposureActivity, with the item picked by page index. The
 * static pageOld and positionOld fields shared with that activity let a page scroll back to the
 * cell picked on it earlier.
 */
package g3.videoeditor.exposure

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.videoeditor.R
import g3.videoeditor.activity.LibraryExposureActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ExposureModel
import g3.videoeditor.database.ItemExposureModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.util.AppUtil

import mylibsutil.util.ExtraUtils
import mylibsutil.util.T

class PageLibraryExposureFragment(exposureModel: ExposureModel? = null, itemExposureModel: ItemExposureModel? = null, positionPage: Int = 0) : Fragment(R.layout.fragment_library_exposure) {
    // A page the system restores is made with no arguments: its index comes back in the arguments,
    // its images from the library screen, which has read the catalogue from its cache again.
    init { arguments = bundleOf(KEY_POSITION_PAGE to positionPage) }
    /**
     * Read on every access rather than stored, so the value always follows the current arguments
     * bundle.
     */
    private val positionPage get() = requireArguments().getInt(KEY_POSITION_PAGE)
    /**
     * Lazy because requireActivity only works once the fragment is attached. The !! throws if the
     * library screen has no catalogue loaded.
     */
    private val exposureModel by lazy { exposureModel ?: (requireActivity() as LibraryExposureActivity).exposureModel!! }
    /**
     * Uses this.* to reach the properties, not the nullable constructor parameters of the same
     * names. It throws if the list is null or the page index falls outside it.
     */
    private val itemExposureModel by lazy { itemExposureModel ?: this.exposureModel.list!![this.positionPage] }

    /**
     * Null until onViewCreated builds it.
     */
    var pageExposureAdapter: PageExposureAdapter? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Half the screen width minus 14dp. On a 1080px screen at density 3 this is 540 - 42 =
        // 498px. The same value is used as the height, so the cells are square.
        val width = (AppUtil.getWidthScreen(requireActivity()) / 2 - ExtraUtils.convertDpToPixel(14f, requireActivity()))
        pageExposureAdapter = PageExposureAdapter(requireActivity(), itemExposureModel, exposureModel, width, width)

        pageExposureAdapter!!.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // The popup is given an empty callback, so nothing extra happens when it closes.
                val popupLoading = PopupLoading(requireActivity()) {
                }

                popupLoading.show()

                // Numbered from 1, like the thumbnail links, so the tapped cell and the downloaded
                // image match.
                val link: String = APIFactory.getLinkDownloadLibraryExposure(exposureModel, itemExposureModel, position + 1)

                // Download the full image first; only return its link once it is available
                Glide.with(requireActivity()).asBitmap().load(link).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(object : CustomTarget<Bitmap>() {
                    // On failure the popup closes and a message is shown; the screen stays open so
                    // another image can be tried.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        popupLoading.dismiss()
                        T.show(R.string.download_fail)

                    }

                    // The target keeps no reference to the bitmap, so there is nothing to release
                    // when Glide clears it.
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    // The bitmap itself is not used. Only the link is returned, after the load has
                    // finished.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        popupLoading.dismiss()

                        // Stored before finishing, so the page that matches pageOld can scroll
                        // back to this cell the next time it is shown.
                        LibraryExposureActivity.positionOld = position
                        finishAndResult(link)
                    }

                })

            }


        }


        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageExposure).adapter = pageExposureAdapter
        // Two columns, matching the half-screen cell width computed above.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageExposure).layoutManager = GridLayoutManager(requireActivity(), 2)

        // Restore the previously picked item on the page it was picked from
        if (LibraryExposureActivity.pageOld == positionPage && LibraryExposureActivity.positionOld != -1) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewPageExposure)?.scrollToPosition(LibraryExposureActivity.positionOld)
            // Reset to -1 so the scroll happens only once and other pages skip it.
            LibraryExposureActivity.positionOld = -1

        }
    }

    /**
     * The caller reads the chosen image from the result intent's data URI.
     */
    private fun finishAndResult(link: String) {
        val intent = Intent()
        intent.data = Uri.parse(link)
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()

    }

    companion object {
        private const val KEY_POSITION_PAGE = "KEY_POSITION_PAGE"
    }
}
