/*
 * Shows one page of a sticker pack as a four-column grid of thumbnails and turns a tap into a
 * download, then a result sent to the editor. The fragment builds a PageStickerAdapter and hooks
 * its click callback. On a tap it shows PopupLoading, works out a title and a draw mode, and
 * fetches the tapped sticker with Glide, as a GIF or, for "Image" mode, as a still drawable. Only
 * a successful fetch calls finishAndResult, which hands the link, title, mode and sticker type to
 * the LibraryStickerView's callBackFinish; a failure closes the popup and shows a toast. The
 * tapped position is kept in LibraryStickerView.positionOld so that this page scrolls back to it
 * once, when its view is next created.
 */
package g3.videoeditor.sticker

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemStickerModel
import g3.videoeditor.database.StickerModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.util.AppUtil
import mylibsutil.util.T

class PageLibraryStickerFragment(
    stickerModel: StickerModel? = null,
    itemStickerModel: ItemStickerModel? = null,
    positionPage: Int = 0
) : Fragment(R.layout.fragment_library_sticker) {
    // A page the system restores is made with no arguments: its index comes back in the arguments,
    // its pack from the editor's sticker library, which has read the catalogue from its cache again.
    init { arguments = bundleOf(KEY_POSITION_PAGE to positionPage) }
    private val positionPage get() = requireArguments().getInt(KEY_POSITION_PAGE)
    /**
     * Taken from the constructor when given, otherwise from the LibraryStickerView in the host
     * activity; the !! throws if that view holds no pack. Being lazy, it is first read in
     * onViewCreated, after the fragment is attached, so requireActivity has an activity to return.
     */
    private val stickerModel by lazy { stickerModel ?: requireActivity().findViewById<LibraryStickerView>(R.id.libraryStickerView).stickerModel!! }
    /**
     * Falls back to the pack's list entry at this page's index, so positionPage must lie inside
     * the list; a null list throws.
     */
    private val itemStickerModel by lazy { itemStickerModel ?: this.stickerModel.list!![this.positionPage] }
    /**
     * Null until onViewCreated builds it.
     */
    var pageStickerAdapter: PageStickerAdapter? = null




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each grid cell is a fixed fraction of the screen width
        val itemSize = AppUtil.getWidthScreen(requireActivity()) * 0.19444445f
        pageStickerAdapter = PageStickerAdapter(
            requireActivity(),
            itemStickerModel, stickerModel,
            itemSize,
            itemSize
        ).apply {
            onItemClick = object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    // The popup's own callback does nothing; only the success and failure paths
                    // below close the popup.
                    val loading = PopupLoading(requireActivity(),{

                    })
                    loading.show()
                    // A folder name longer than two characters is cut to its first two and gets
                    // the one-based sticker number, so folder "abc" at position 4 gives "ab5"; a
                    // name of two characters or fewer is used as it is, with no number.
                    var titleShow = itemStickerModel.folder!!
                    if (itemStickerModel.folder!!.length > 2){
                        titleShow = itemStickerModel.folder!!.substring(0, 2)
                        titleShow += (position + 1)
                    }

                    // Image mode and a null mode both draw with "SRC"; any other mode string is
                    // passed on unchanged.
                    var modeDraw = "SRC"
                    if (itemStickerModel.mode != null && itemStickerModel.mode != "Image")
                        modeDraw = itemStickerModel.mode!!

                    // Link numbers are one-based, so grid position 0 downloads sticker 1.
                    val link = APIFactory.getLinkDownloadLibrarySticker(
                        stickerModel,
                        itemStickerModel, position + 1
                    )
                    if (itemStickerModel.mode == "Image"){
                        val link = APIFactory.getLinkDownloadLibraryStickerImage(
                            stickerModel,
                            itemStickerModel, position + 1
                        )
                        loadPhoto(link,position,titleShow,modeDraw,loading)
                    }else{
                        // The memory cache is skipped but all disk caching is kept, so the file
                        // fetched here stays on disk. The decoded GIF itself is never used; only
                        // its arrival triggers the result.
                        Glide.with(requireActivity())
                            .asGif()
                            .load(link)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .into(object : CustomTarget<GifDrawable?>() {

                                override fun onResourceReady(
                                    resource: GifDrawable,
                                    transition: Transition<in GifDrawable?>?
                                ) {
                                    loading.dismiss()
                                    // Recorded before the result is sent, so the grid can scroll
                                    // back to this sticker when the page view is rebuilt.
                                    LibraryStickerView.positionOld = position
                                    finishAndResult(link, titleShow, modeDraw, itemStickerModel)
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {}
                                
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    super.onLoadFailed(errorDrawable)
                                    loading.dismiss()
                                    T.show(R.string.download_fail)
                                }
                            })
                    }

                }
            }
        }

        this.requireView().findViewById<RecyclerView>(R.id.recyclerViewPageSticker).adapter = pageStickerAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageSticker).layoutManager = GridLayoutManager(requireActivity(), 4)
        // The scroll happens only when LibraryStickerView.pageOld matches this page, and only
        // once: positionOld is reset to -1 straight after, so later rebuilds start at the top.
        if (LibraryStickerView.pageOld == positionPage && LibraryStickerView.positionOld != -1) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewPageSticker)?.scrollToPosition(LibraryStickerView.positionOld)
            LibraryStickerView.positionOld = -1
        }
    }


    /**
     * Still-image counterpart of the GIF branch. It uses the same caching and the same popup
     * handling, and on success it makes the same positionOld record and finishAndResult call,
     * passing the image link as the result.
     */
    private fun loadPhoto(link:String,position: Int, titleShow:String, modeDraw:String,loading:PopupLoading){
        Glide.with(requireActivity())
            .load(link)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .into(object : CustomTarget<Drawable?>() {

                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable?>?
                ) {
                    loading.dismiss()
                    LibraryStickerView.positionOld = position
                    finishAndResult(link, titleShow, modeDraw,itemStickerModel)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    loading.dismiss()
                    T.show(R.string.download_fail)
                }
            })
    }


    /**
     * Image mode yields ONE_PHOTO, every other mode LIST_PHOTO. Nothing is sent when the fragment
     * is not attached to a MainEditorActivity.
     */
    fun finishAndResult(link: String, title: String, modeDraw: String,itemStickerModel: ItemStickerModel) {
        // The sticker type comes from the item's mode and not from modeDraw, which the caller sets
        // to "SRC" for Image mode.
        var draw = TypeSticker.LIST_PHOTO
        if (itemStickerModel.mode == "Image") {
            draw = TypeSticker.ONE_PHOTO
        }

        (activity as? MainEditorActivity)?.findViewById<LibraryStickerView>(R.id.libraryStickerView)?.callBackFinish?.invoke(
            link,
            title,
            modeDraw,
            draw
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        /**
         * The arguments key under which init stores the page index and positionPage reads it back.
         */
        private const val KEY_POSITION_PAGE = "KEY_POSITION_PAGE"
    }
}
