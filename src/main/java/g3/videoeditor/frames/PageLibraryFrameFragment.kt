/*
 * Shows one page of the frame library as a 5-column grid of square PageFrameAdapter cells. A touch
 * on a cell sends the start URL, the root folder, the category folder, the 1-based item number and
 * that item's count to FrameLibraryView.callBackFinish. The touched position is stored in
 * LibraryFrameActivity.positionOld. When a page whose index equals pageOld is built again, the
 * grid scrolls back to that position once and positionOld is cleared.
 */
package g3.videoeditor.frames

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.version2.frames.FrameLibraryView
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryFrameActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.database.FrameModel
import g3.videoeditor.database.ItemFrameModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

class PageLibraryFrameFragment(private val frameModel: FrameModel? = null, private val itemFrameModel: ItemFrameModel? = null, private val positionPage: Int = -1) :
    Fragment(R.layout.fragment_library_frame) {

    var pageFrameAdapter: PageFrameAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A page the system restores on its own comes with no frames and stays empty; the editor's
        // frame library builds its pages anew.
        if (frameModel == null || itemFrameModel == null) return

        // Item size as a fixed fraction of the screen width
        val width =
            AppUtil.getWidthScreen(requireActivity()) * 0.15277778f
        // The same width is passed for both sides, so cells are square. For example, a 1080 px
        // screen gives 1080 × 0.15277778 ≈ 165 px.
        pageFrameAdapter =
            PageFrameAdapter(requireActivity(), itemFrameModel, frameModel, width, width, positionPage)
        pageFrameAdapter!!.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // The item number is position + 1, which matches the 1-based cover index used by
                // the adapter. listTotalNumberOfItem must be non-null and must reach this
                // position.
                finishAndResult(
                    frameModel.startUrl!!,
                    frameModel.rootFolder!!,
                    "${itemFrameModel.folder}",
                    "${position + 1}",
                    itemFrameModel.listTotalNumberOfItem!![position]
                )
                // This is stored after the callback so that a rebuilt page can scroll back to this
                // cell.
                LibraryFrameActivity.positionOld = position
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageFrame).adapter = pageFrameAdapter
        val gridLayoutManager = GridLayoutManager(requireActivity(), 5)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageFrame).layoutManager = gridLayoutManager

        // The scroll is restored only on the page recorded in pageOld. positionOld is then reset
        // to -1, so the restore happens only once.
        if (LibraryFrameActivity.pageOld == positionPage && LibraryFrameActivity.positionOld != -1) {
            view?.findViewById<RecyclerView>(R.id.recyclerViewPageFrame)?.scrollToPosition(LibraryFrameActivity.positionOld)
            LibraryFrameActivity.positionOld = -1
        }
    }

    /**
     * Rebinds every cell so the highlight and badges reflect the current linkSelect and cache. It
     * does nothing on a page that returned early, because that page has no adapter.
     */
    fun notifyData() {
        pageFrameAdapter?.notifyDataSetChanged()
    }

    private fun finishAndResult(start_url: String, root_folder: String, cate: String, folder: String, itemImage: Int) {
        // Requires a MainEditorActivity host with a frameLibraryView; its callBackFinish takes the
        // five values in this order.
        val libraryView = (activity as MainEditorActivity).findViewById<FrameLibraryView>(R.id.frameLibraryView)
        libraryView.callBackFinish.invoke(start_url, root_folder, cate, folder, itemImage)
    }
}
