/*
 * Shows five text-adjustment pages (color, stroke, shadow, style, paragraph) in a ViewPager2 under
 * a horizontal title strip. Each show() goes through fillData, which hides the loading view and
 * rebuilds the titles, the title adapter, new fragment instances and the pager adapter before the
 * base show runs. Strip and pager stay in step both ways: tapping a title sets the pager's current
 * item, and a selected page marks its title and scrolls the strip to it. The view fields are
 * looked up in onCreate, and every later use is null-safe, so setup has no visible effect if they
 * were not found.
 */
package g3.version2.text

import android.util.Log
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
import g3.version2.text.fragment.TextColorFragment
import g3.version2.text.fragment.TextParagraphFragment
import g3.version2.text.fragment.TextShadowFragment
import g3.version2.text.fragment.TextStrokeFragment
import g3.version2.text.fragment.TextStyleFragment
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.frames.TitleAdjustmentAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

import lib.mylibutils.OnCustomClickListener

class PopupTextManageAdjust(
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
     * Titles line up with listFragment index by index; both lists are cleared and refilled in the
     * same order on each fillData.
     */
    private val listTitle: ArrayList<String> = ArrayList()

    private val listFragment: ArrayList<Fragment> = ArrayList()
    private var titleAdjustmentAdapter: TitleAdjustmentAdapter? = null
    /**
     * Kept so the previous listener can be removed before a new one is added, otherwise each show
     * would stack another listener and a page change would run all of them.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    val tag: String = "PopupTextManageAdjust"


    override fun onCreate() {
        btnApplyForAll?.visibility = View.GONE
        btnApply?.visibility = View.GONE

        rcViewManageAdjustment = layout?.findViewById(R.id.rcViewManageAdjustment)
        viewpageAdjustment = layout?.findViewById(R.id.viewpageAdjustment)
        layoutProgressLoading = layout?.findViewById(videotogif.gifconverter.R.id.layoutProgressLoading)

    }

    private fun initData() {

        // Clearing first stops repeated show calls from appending a second set of five titles.
        listTitle.clear()
        listTitle.add(mainEditorActivity.getString(R.string.color_text))
        listTitle.add(mainEditorActivity.getString(R.string.stroke))
        listTitle.add(mainEditorActivity.getString(R.string.shadow))
        listTitle.add(mainEditorActivity.getString(R.string.style))
        listTitle.add(mainEditorActivity.getString(R.string.txt_paragraph))
        // The title adapter is set before the page callback is registered, so the callback marks
        // titles in the new adapter.
        initAdapter()
        initListFragment()
    }

    private fun initListFragment() {
        listFragment.clear()
        // Fresh fragment instances on every call; positions 0 to 4 match the titles added above.
        listFragment.add(TextColorFragment(mainEditorActivity))
        listFragment.add(TextStrokeFragment(mainEditorActivity))
        listFragment.add(TextShadowFragment(mainEditorActivity))
        listFragment.add(TextStyleFragment(mainEditorActivity))
        listFragment.add(TextParagraphFragment(mainEditorActivity))

        // With swiping off, pages change only when currentItem is set, here from a title tap.
        viewpageAdjustment?.setUserInputEnabled(false)
        pagerAdapter = FrameViewPagerAdapter(
            mainEditorActivity.supportFragmentManager,
            listFragment
        )
        viewpageAdjustment?.adapter = pagerAdapter
        // Removes the listener from the previous fillData before registering the new one.
        pageChangeCallback?.let { viewpageAdjustment?.unregisterOnPageChangeCallback(it) }
        val callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                titleAdjustmentAdapter?.setIndexSelected1(position)
                // For example, selecting page 3 marks title 3 and scrolls the strip until title 3
                // is visible.
                rcViewManageAdjustment?.scrollToPosition(position)

            }
        }
        pageChangeCallback = callback
        viewpageAdjustment?.registerOnPageChangeCallback(callback)
    }

    private fun initAdapter() {
        val widthScreen: Int = AppUtil.getWidthScreen(mainEditorActivity)
        titleAdjustmentAdapter = TitleAdjustmentAdapter(listTitle, widthScreen)
        titleAdjustmentAdapter?.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                Log.d("LOC_VP_POSITION", "position=$position")
                // Setting currentItem leads to onPageSelected, which then updates the title
                // highlight.
                viewpageAdjustment?.currentItem = position
            }
        }
        rcViewManageAdjustment?.adapter = titleAdjustmentAdapter
        rcViewManageAdjustment?.layoutManager =
            LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
    }


    override fun show() {
        // Content is rebuilt before the base show makes the panel visible.
        fillData()
        super.show()
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
    }


    override fun fillData() {
        layoutProgressLoading?.visibility = View.GONE
        initData()
    }

    /**
     * createFragment hands back the instance already held in the list instead of building one per
     * position.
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
            // The id is the fragment object's hash code, so containsItem must compare with the
            // same value.
            return fragments[position].hashCode().toLong()
        }

        override fun containsItem(itemId: Long): Boolean {
            // True when any held fragment produces this id, which lets FragmentStateAdapter tell
            // whether the fragment for a stored id is still in the list.
            return !fragments.none { return@none it.hashCode().toLong() == itemId }

        }

    }

}
