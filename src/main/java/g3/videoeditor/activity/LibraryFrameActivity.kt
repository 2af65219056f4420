/*
 * Shows a library of frame categories as a horizontal title strip above a ViewPager2 with one page
 * fragment per category. The frame data comes from the APIFactory cache, or from a fetch when the
 * cache is empty. Only after that does initAdapter wire the two views together. A title tap moves
 * the pager, and a page change scrolls and highlights the title. Both record the page in the
 * companion's pageOld, so a later instance reopens on the same page.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.FrameModel
import g3.videoeditor.frames.PageLibraryFrameFragment
import g3.videoeditor.frames.TitleLibraryFrameAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.UtilActivity

class LibraryFrameActivity: FragmentActivity() {
    companion object {
        const val TAG = "LibraryFrameActivity"
        /**
         * These live in the companion, so they survive across instances of this activity until
         * clearCache resets them.
         */
        var pageOld = 0 //Int
        var positionOld = -1 //Int

        /**
         * The launch is deferred to the block handed to MainEditorActivity.onStartLibrary rather
         * than run directly.
         */
        fun startActivityLibraryFrame(activity: Activity, resultActivity: ActivityResultLauncher<Intent>) {
            MainEditorActivity.onStartLibrary.invoke {
                val intent = Intent(activity, LibraryFrameActivity::class.java)
                resultActivity.launch(intent)
            }
        }

        fun clearCache() {
            pageOld = 0
            positionOld = -1
        }
    }

    var apiFactory: APIFactory? = null
    var frameModel: FrameModel? = null
    var titleLibraryFrameAdapter: TitleLibraryFrameAdapter? = null
    /**
     * Last position passed to autoScrollPositionTitle, used to tell whether the user moved forward
     * or backward.
     */
    private var positionState = 0 //Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this)
        setContentView(R.layout.library_frame_activity)

        apiFactory = APIFactory(this)
        frameModel = apiFactory!!.getFrameFromCache()
        Log.d(TAG, "exposureModel = ${frameModel}")

        // When the cache is empty, initAdapter runs only from the success callback, so the views
        // stay unbuilt if the fetch fails.
        if(frameModel == null) {
            apiFactory?.getFrame(
                onLoadDataSuccess = {
                    frameModel = it
                    initAdapter()
                }, onLoadDataFail = {

                })
        }else {
            initAdapter()
        }
    }

    /**
     * Requires frameModel and its listItemFrame to be non-null, since both are dereferenced with
     * !! here and in the pager adapter.
     */
    fun initAdapter() {
        titleLibraryFrameAdapter = TitleLibraryFrameAdapter(this, frameModel!!.listItemFrame!!)
        titleLibraryFrameAdapter!!.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                findViewById<ViewPager2>(R.id.viewPagerFrame).setCurrentItem(position, true)
                pageOld = position
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryFrame).adapter = titleLibraryFrameAdapter
        findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryFrame).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        val pageAdapter = FrameViewPagerAdapter(this)
        findViewById<ViewPager2>(R.id.viewPagerFrame).adapter = pageAdapter
        findViewById<ViewPager2>(R.id.viewPagerFrame).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                autoScrollPositionTitle(position, frameModel!!.listItemFrame!!.size, findViewById(R.id.recyclerViewTitleLibraryFrame))
                titleLibraryFrameAdapter?.setIndexSelected1(position)
                pageOld = position
            }
        })
        // Restores the page remembered from an earlier visit, so pageOld must still be a valid
        // index into the list.
        findViewById<ViewPager2>(R.id.viewPagerFrame).setCurrentItem(pageOld, true)
        autoScrollPositionTitle(pageOld, frameModel!!.listItemFrame!!.size, findViewById(R.id.recyclerViewTitleLibraryFrame))
    }



    /**
     * Moving forward to 3 in a list of 10 scrolls to 5 so two later titles show, while 8 (not
     * below 8) scrolls only to 8. Moving back to 4 scrolls to 3, and positions 0 or 1 scroll to 0.
     */
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        if(position > positionState) {
            if(position < listSize - 2) {
                view.scrollToPosition(position + 2)
            }else {
                view.scrollToPosition(position)
            }
        }else {
            if (position >1) {
                view.scrollToPosition(position-1)
            }else {
                view.scrollToPosition(0)
            }
        }
        positionState = position
    }

    /**
     * Page count and pages follow listItemFrame, and each fragment gets the whole model, its own
     * item and its index.
     */
    private inner class FrameViewPagerAdapter(fm: FragmentActivity): FragmentStateAdapter(fm) {
        override fun getItemCount(): Int {
            return frameModel!!.listItemFrame!!.size
        }

        override fun createFragment(position: Int): Fragment {
            return PageLibraryFrameFragment(frameModel!!, frameModel!!.listItemFrame!![position], position)
        }
    }
}
