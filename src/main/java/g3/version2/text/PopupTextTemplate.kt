/*
 * Downloads a text-style library and shows one TextTemplateFragment per category in a ViewPager2
 * under a horizontal title strip. show() runs the base show, then callData, which shows the
 * loading view and requests the data through APIFactory. On success the result is stored in
 * textStyle, and titles, fragments, the title adapter and the pager adapter are rebuilt before
 * loading is hidden. Titles use nameVi or nameEn depending on the locale check. Selecting a page
 * marks its title, records the position in LibraryFrameActivity.pageOld, calls the fragment's
 * setAdapter and scrolls the strip ahead in the direction of travel, with positionState carrying
 * the last page between calls.
 */
package g3.version2.text

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import g3.version2.BaseUI
import g3.version2.text.entities.TextStyle
import g3.version2.text.fragment.TextTemplateFragment
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryFrameActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.frames.TitleAdjustmentAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

import lib.mylibutils.OnCustomClickListener

import mylibsutil.util.ExtraUtils
import mylibsutil.util.T

class PopupTextTemplate(
    private val mainEditorActivity: MainEditorActivity,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int,

    ) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {

    private var viewpageAdjustment: ViewPager2? = null
    private var rcViewManageAdjustment: RecyclerView? = null
    var pagerAdapter: FrameViewPagerAdapter? = null
    private var layoutProgressLoading: LinearLayout? = null
    /**
     * Last selected page, compared with the new one in autoScrollPositionTitle to tell forward
     * from backward moves; starts at 0.
     */
    private var positionState = 0

    private val listTitle: ArrayList<String> = ArrayList()

    private val listFragment: ArrayList<Fragment> = ArrayList()
    private var titleAdjustmentAdapter: TitleAdjustmentAdapter? = null
    val tag: String = "PopupTextManageAdjust"
    /**
     * Null until the first successful response; the failure callback checks it, and initData reads
     * it with !!, so initData runs only after it is set.
     */
    private var textStyle: TextStyle? = null
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null


    override fun onCreate() {
        rcViewManageAdjustment = layout?.findViewById(R.id.rcViewManageAdjustment)
        viewpageAdjustment = layout?.findViewById(R.id.viewpageAdjustment)
        layoutProgressLoading = layout?.findViewById(videotogif.gifconverter.R.id.layoutProgressLoading)

    }
    private fun callData() {
        // Loading stays visible until the request returns. The failure callback hides it and,
        // when nothing was loaded before, says that the download failed.
        showLoading(true)
        APIFactory(mainEditorActivity).getLibraryTextStyle({
            // Stored before initData, which reads this field.
            textStyle = it
            initData()
        }, {
            showLoading(false)
            if (textStyle == null) T.show(R.string.download_fail)
        })
    }
    fun showLoading(isLoading: Boolean) {
        if (isLoading) layoutProgressLoading?.visibility = View.VISIBLE
        else layoutProgressLoading?.visibility = View.GONE
    }

    private fun initData() {

        // Both lists are cleared together so they keep the same length and index order; an empty
        // listData gives zero pages.
        listTitle.clear()
        listFragment.clear()
        val data = textStyle!!

        for (i in 0 until data.listData!!.size){
            if (ExtraUtils.isLocaleVn()) listTitle.add(data.listData!![i].nameVi.toString())
            else listTitle.add(data.listData!![i].nameEn.toString())
            // Each fragment receives the whole TextStyle together with its own category index i.
            listFragment.add(TextTemplateFragment(mainEditorActivity,data,i))
        }

        initAdapter()
        initListFragment()
        // Loading is hidden only after both adapters are in place.
        showLoading(false)
    }

    private fun initListFragment() {

        pagerAdapter = FrameViewPagerAdapter(
            mainEditorActivity.supportFragmentManager,
            listFragment
        )
        viewpageAdjustment?.adapter = pagerAdapter
        // Removes the listener from an earlier response so page changes are not handled twice.
        pageChangeCallback?.let { viewpageAdjustment?.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                titleAdjustmentAdapter?.setIndexSelected1(position)
                LibraryFrameActivity.pageOld = position
                (listFragment[position] as TextTemplateFragment).setAdapter()
                autoScrollPositionTitle(position,listFragment.size,rcViewManageAdjustment!!)

            }
        }
        viewpageAdjustment?.registerOnPageChangeCallback(pageChangeCallback!!)
    }
    /**
     * Example with listSize 10: moving 3 to 4 scrolls to 6 so two later titles show; moving 4 to 8
     * scrolls to 8 because 8 is not below 8; moving 5 to 4 scrolls to 3; moving to 1 scrolls to 0.
     * Reselecting the same position takes the backward branch.
     */
    fun autoScrollPositionTitle(
        position: Int,
        listSize: Int,
        view: RecyclerView
    ) {
        if (position > positionState) {
            if (position < listSize - 2) {
                view.scrollToPosition(position + 2)
            } else {
                view.scrollToPosition(position)
            }

        } else {
            if (position > 1) {
                view.scrollToPosition(position - 1)
            } else {
                view.scrollToPosition(0)
            }

        }
        // Saved after scrolling, so the next call compares against this page.
        positionState = position
    }

    private fun initAdapter() {
        val widthScreen: Int = AppUtil.getWidthScreen(mainEditorActivity)
        titleAdjustmentAdapter = TitleAdjustmentAdapter(listTitle, widthScreen)
        titleAdjustmentAdapter?.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                viewpageAdjustment?.currentItem = position
            }
        }
        rcViewManageAdjustment?.adapter = titleAdjustmentAdapter
        rcViewManageAdjustment?.layoutManager =
            LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
    }


    override fun show() {
        fillData()
        super.show()
        // The request starts on every show, so each opening fetches and rebuilds the pages again.
        callData()
        val view = layout
        // The base button and title fields are looked up again from layout here, then the apply
        // buttons are hidden and the template title is set.
        btnApplyForAll = view?.findViewById(R.id.btnApplyForAll)
        btnApply = view?.findViewById(R.id.btnApply)
        txtTitle = view?.findViewById(g3.module.pickimage.R.id.txtTitle)
        btnApplyForAll?.visibility = View.GONE
        btnApply?.visibility = View.GONE
        txtTitle?.text = mainEditorActivity.resources.getString(R.string.title_function_template)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
    }


    override fun fillData() {

    }

    /**
     * Works the same way as the adapter in PopupTextManageAdjust: held instances are returned, and
     * ids are fragment hash codes checked by containsItem.
     */
    inner class FrameViewPagerAdapter(fragmentManager: FragmentManager, var fragments: List<Fragment>) :
        FragmentStateAdapter(fragmentManager, mainEditorActivity.lifecycle) {
        override fun getItemCount(): Int {
            return fragments.size
        }

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }

        override fun containsItem(itemId: Long): Boolean {
            return !fragments.none { return@none it.hashCode().toLong() == itemId }

        }

    }

}
