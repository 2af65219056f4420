/*
 * Hosts a frame library panel: a horizontal list of category titles above a ViewPager2 holding one
 * page fragment per category. The first show(true) loads the FrameModel from the APIFactory cache,
 * or from the network on a cache miss, then builds the title adapter, the page fragments and the
 * pager adapter. Title taps and page swipes keep each other in step, and both write the static
 * LibraryFrameActivity.pageOld, which is shared with other code. The back and apply buttons run
 * the onClose or onApply callback and then hide the panel. The context must be a FragmentActivity,
 * and for the pager and setBitmapPreview it must be a MainEditorActivity.
 */
package g3.version2.frames

import g3.videoeditor.customView.CustomViewMain
import android.graphics.Bitmap
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryFrameActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.FrameModel
import g3.videoeditor.frames.PageLibraryFrameFragment
import g3.videoeditor.frames.TitleLibraryFrameAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import java.util.Locale
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class FrameLibraryView : FrameLayout, OnCustomClickListener {
    lateinit var callBackFinish: (
        String,
        String,
        String,
        String,
        Int
    ) -> Unit


    var apiFactory: APIFactory? = null
    var frameModel: FrameModel? = null

    private var mCurrentCate = ""
    /**
     * Set true just before the network request and reset in both of its callbacks, so repeated
     * show calls during a fetch do not start a second request.
     */
    private var isFetchingFrame = false
    private val listFragment = ArrayList<Fragment>()
    var pagerAdapter: FrameViewPagerAdapter? = null


    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context)
            .inflate(
                R.layout.library_frame_activity,
                this,
                true
            )
        listener()
    }

    fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            findViewById<LinearLayout>(R.id.layoutProgressLoading).visibility = VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layoutProgressLoading).visibility = GONE
        }
    }

    private fun listener() {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<ImageView>(R.id.imgBackFrame),
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View?, motionEvent: MotionEvent?) {
                    onClose.invoke()
                    show(false)
                }
            })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<ImageView>(R.id.imgApplyFrame),
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View?, motionEvent: MotionEvent?) {
                    onApply.invoke()
                    show(false)
                }
            })
    }

    /**
     * Returns false both when the root view is missing and when it is hidden.
     */
    fun isShowFrameView():Boolean{
        return findViewById<LinearLayout>(R.id.rootViewFrame)!=null &&findViewById<LinearLayout>(R.id.rootViewFrame).visibility == VISIBLE
    }

    /**
     * The category is applied only inside initAdapter. Once the adapter exists, a later show(true,
     * cate) stores cate but does not move the pager.
     */
    fun show(isShow: Boolean, cate: String = "") {
        mCurrentCate = cate
        if (isShow) {
            findViewById<LinearLayout>(R.id.rootViewFrame).visibility = VISIBLE
            val titleLibraryFrameAdapter = titleLibraryFrameAdapter
            // A null title adapter means the data was never loaded, so the spinner stays up until
            // onCreate's callbacks hide it.
            if (titleLibraryFrameAdapter == null) {
                showLoading(true)
                if (!isFetchingFrame) {
                    onCreate()
                }
            } else {
                showLoading(false)
            }
            // Clear the previous selection on the current page
            val pagerAdapter = pagerAdapter
            if (pagerAdapter != null) {
                // The cast assumes every page built by initFragment is a PageLibraryFrameFragment.
                val pageLibraryFrameFragment =
                    pagerAdapter.getItem(LibraryFrameActivity.pageOld) as PageLibraryFrameFragment
                linkSelect = ""
                pageLibraryFrameFragment.pageFrameAdapter?.notifyDataSetChanged()
            }
            return
        } else {
            showLoading(false)
            findViewById<LinearLayout>(R.id.rootViewFrame).visibility = GONE
        }
    }

    private fun onCreate() {
        apiFactory = APIFactory(context)
        // The cached model is used first. Only a cache miss goes to the network, whose error
        // callback hides the loading layout so a later show can fetch again.
        frameModel = apiFactory!!.getFrameFromCache()
        if (frameModel == null) {
            isFetchingFrame = true
            // The success lambda clears the fetch flag before initAdapter, so the panel can fetch
            // again if adapter setup fails.
            apiFactory?.getFrame(
                { it ->
                    isFetchingFrame = false
                    frameModel = it
                    initAdapter()
                    showLoading(false)
                }
            ) {
                isFetchingFrame = false
                showLoading(false)
            }
        } else {
            initAdapter()
            showLoading(false)
        }
    }

    var titleLibraryFrameAdapter: TitleLibraryFrameAdapter? = null
    /**
     * frameModel and its listItemFrame must be non-null here, or the !! operators throw a
     * NullPointerException.
     */
    private fun initAdapter() {
        titleLibraryFrameAdapter = TitleLibraryFrameAdapter(
            context as FragmentActivity,
            frameModel!!.listItemFrame!!
        )
        // A title tap scrolls the pager smoothly. The page change then also fires onPageSelected,
        // which highlights the title and refreshes the page.
        titleLibraryFrameAdapter?.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                findViewById<ViewPager2>(R.id.viewPagerFrame).setCurrentItem(position, true)
                LibraryFrameActivity.pageOld = position
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryFrame).adapter =
            titleLibraryFrameAdapter
        findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryFrame).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        initFragment()
        pagerAdapter = FrameViewPagerAdapter(
            (context as FragmentActivity).supportFragmentManager,
            listFragment
        )
        findViewById<ViewPager2>(R.id.viewPagerFrame).adapter = pagerAdapter
        // On each selected page it scrolls the title list, highlights the title, records pageOld
        // and asks that page fragment to refresh its data.
        findViewById<ViewPager2>(R.id.viewPagerFrame).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                autoScrollPositionTitle(
                    position,
                    frameModel!!.listItemFrame!!.size,
                    findViewById(R.id.recyclerViewTitleLibraryFrame)
                )
                titleLibraryFrameAdapter?.setIndexSelected1(position)
                LibraryFrameActivity.pageOld = position

                val pagerAdapter = pagerAdapter!!
                val pageLibraryFrameFragment =
                    pagerAdapter.getItem(position) as PageLibraryFrameFragment
                pageLibraryFrameFragment.notifyData()
            }
        })
        // Reopens on the page last stored in the shared static pageOld.
        findViewById<ViewPager2>(R.id.viewPagerFrame).setCurrentItem(
            LibraryFrameActivity.pageOld, true
        )
        val pageOld = LibraryFrameActivity.pageOld

        autoScrollPositionTitle(
            pageOld,
            frameModel!!.listItemFrame!!.size,
            findViewById(R.id.recyclerViewTitleLibraryFrame)
        )
        // Runs after pageOld is restored, so a requested category overrides the remembered page.
        selectCate(mCurrentCate)
    }

    private fun selectCate(cate: String) {
        Log.d("TTTT", "selectCate: cate = $cate")
        // An empty cate means no category was requested.
        if (cate.isEmpty()||frameModel==null||frameModel?.listItemFrame==null||frameModel?.listItemFrame!!.isEmpty()) {
            return
        }
        var index = 0
        for (x in frameModel?.listItemFrame!!) {
            // Matching ignores case under the default locale, and the first match wins. For
            // example, cate "Love" matches folder "love" at index 3, the pager moves to page 3 and
            // mCurrentCate is cleared. With no match, mCurrentCate stays unchanged.
            if (x.folder?.lowercase(Locale.getDefault()) == cate.lowercase(Locale.getDefault())) {
                findViewById<ViewPager2>(R.id.viewPagerFrame).setCurrentItem(
                    index
                )
                mCurrentCate = ""
                return
            }
            index++
        }
    }

    private fun initFragment() {
        // Each fragment receives the whole model, its own category entry and its index.
        for (i in 0 until frameModel!!.listItemFrame!!.size) {
            listFragment.add(
                PageLibraryFrameFragment(
                    frameModel!!, frameModel!!.listItemFrame!![i], i
                )
            )
        }
    }

    override fun OnCustomClick(view: View?, motionEvent: MotionEvent?) {
        when (view!!.id) {
        }
    }

    var onApply: () -> Unit = {}
    var onClose: () -> Unit = {}

    /** Shows the picked frame over the preview until it is applied or the library closes. */
    fun setBitmapPreview(bitmap: Bitmap?) {
        // The cast throws a ClassCastException if this view is hosted outside MainEditorActivity.
        val mainEditorActivity = context as MainEditorActivity
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).setBitmapPreviewFrame(bitmap)
        mainEditorActivity.refreshDraw()
    }
    /**
     * An inner class so it can read the outer context for the activity lifecycle that
     * FragmentStateAdapter needs.
     */
    inner class FrameViewPagerAdapter(
        fragmentManager: FragmentManager, fragments: List<Fragment>
    ) : FragmentStateAdapter(fragmentManager, (context as MainEditorActivity).lifecycle) {
        override fun getItemCount(): Int {
            return fragments.size
        }

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        var fragments: List<Fragment>
        fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Item ids come from the fragment hash codes, and containsItem checks the same values. The
         * ids and the containsItem check must therefore agree for FragmentStateAdapter to match
         * saved states to pages.
         */
        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }

        override fun containsItem(itemId: Long): Boolean {
            return fragments.any { it.hashCode().toLong() == itemId }
        }

        init {
            this.fragments = fragments
        }
    }

    // Keeps the selected title visible, scrolling ahead when moving forward and back when moving backward
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        // Take listSize 10 with a previous position of 3. Moving to 4 goes forward, and since 4 <
        // 8 it scrolls to 6 so the next titles show. Moving to 9 scrolls to 9. Moving back from 5
        // to 4 scrolls to 3. Moving back to 1 or 0 scrolls to 0. An unchanged position takes the
        // backward branch.
        if (position > positionState) {
            if (position < listSize - 2) {
                view.scrollToPosition(position + 2)
            } else {
                view.scrollToPosition(position)
            }
        } else if (position > 1) {
            view.scrollToPosition(position - 1)
        } else {
            view.scrollToPosition(0)
        }
        positionState = position
    }

    var linkSelect = ""
    /**
     * The last position passed to autoScrollPositionTitle, which decides scroll direction. It
     * starts at 0.
     */
    private var positionState = 0

    /**
     * Returns false when the panel was open, meaning the back press was used to close it. Returns
     * true when the caller should carry on with its own back handling.
     */
    fun isBackContinue(): Boolean {
        if (findViewById<LinearLayout>(R.id.rootViewFrame)
                .visibility == VISIBLE
        ) {
            onClose.invoke()
            show(false)
            return false
        } else {
            return true
        }
    }
}
