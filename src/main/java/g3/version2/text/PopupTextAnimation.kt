/*
 * Rebuilds the popup's titles and pages each time it is shown: show calls fillData before the base
 * show, so the pages exist when the popup appears. A title tap sets the pager's current page, and
 * the page callback then highlights and scrolls to that title. Swiping is turned off, so titles
 * are the only way to change page.
 */
package g3.version2.text

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import g3.version2.BaseUI
import g3.version2.text.fragment.TextComboAnimationFragment
import g3.version2.text.fragment.TextInAnimationFragment
import g3.version2.text.fragment.TextOutAnimationFragment
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.frames.TitleAdjustmentAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

import lib.mylibutils.OnCustomClickListener

/**
 * The text's animation popup: In, Out and Combo pages, one fragment each, chosen by the titles
 * above them, the same way PopupTextManageAdjust shows its pages.
 */
class PopupTextAnimation(
    private val mainEditorActivity: MainEditorActivity,
    layoutParent: FrameLayout?,
    idTitle: Int,
    idLayout: Int,
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {

    /**
     * Found in onCreate; until then they are null and every ?. call on them does nothing.
     */
    private var viewpageAnimation: ViewPager2? = null
    private var rcViewTitleAnimation: RecyclerView? = null
    private var titleAdjustmentAdapter: TitleAdjustmentAdapter? = null
    /**
     * Both lists are cleared and refilled on each fillData, so showing the popup again does not
     * stack duplicate titles or pages.
     */
    private val listTitle: ArrayList<String> = ArrayList()
    private val listFragment: ArrayList<Fragment> = ArrayList()
    /**
     * Kept as one instance so fillData can unregister it before registering it again.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            titleAdjustmentAdapter?.setIndexSelected1(position)
            rcViewTitleAnimation?.scrollToPosition(position)
        }
    }

    override fun onCreate() {
        // The animation pages apply on selection, so the base popup's apply buttons are hidden.
        btnApplyForAll?.visibility = View.GONE
        btnApply?.visibility = View.GONE
        rcViewTitleAnimation = layout?.findViewById(R.id.rcViewTitleAnimation)
        viewpageAnimation = layout?.findViewById(R.id.viewpageAnimation)
    }

    override fun show() {
        fillData()
        super.show()
    }

    override fun fillData() {
        listTitle.clear()
        listTitle.add(mainEditorActivity.getString(R.string.txt_animation_in))
        listTitle.add(mainEditorActivity.getString(R.string.txt_animation_out))
        listTitle.add(mainEditorActivity.getString(R.string.txt_animation_combo))
        // A new adapter on every fill; the title highlight starts from that adapter's own default
        // until a page is selected.
        titleAdjustmentAdapter = TitleAdjustmentAdapter(listTitle, AppUtil.getWidthScreen(mainEditorActivity))
        titleAdjustmentAdapter?.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                viewpageAnimation?.currentItem = position
            }
        }
        rcViewTitleAnimation?.adapter = titleAdjustmentAdapter
        rcViewTitleAnimation?.layoutManager =
            LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)

        listFragment.clear()
        // New fragment instances on every fill, so the pages start fresh each time the popup
        // opens.
        listFragment.add(TextInAnimationFragment(mainEditorActivity))
        listFragment.add(TextOutAnimationFragment(mainEditorActivity))
        listFragment.add(TextComboAnimationFragment(mainEditorActivity))
        // Disables swiping between pages.
        viewpageAnimation?.isUserInputEnabled = false
        viewpageAnimation?.adapter = PageAdapter(mainEditorActivity.supportFragmentManager, listFragment)
        // Unregistering first keeps the callback registered once, however many times the popup is
        // shown.
        viewpageAnimation?.unregisterOnPageChangeCallback(pageChangeCallback)
        viewpageAnimation?.registerOnPageChangeCallback(pageChangeCallback)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
    }

    inner class PageAdapter(fragmentManager: FragmentManager, private val fragments: List<Fragment>) :
        FragmentStateAdapter(fragmentManager, mainEditorActivity.lifecycle) {
        override fun getItemCount(): Int = fragments.size

        /**
         * Returns the prebuilt instance from the list rather than creating one.
         */
        override fun createFragment(position: Int): Fragment = fragments[position]

        /**
         * Ids come from each fragment instance's hashCode, so a new set of fragments gets new ids.
         * containsItem checks ids against the same list, as FragmentStateAdapter expects when
         * getItemId is overridden.
         */
        override fun getItemId(position: Int): Long = fragments[position].hashCode().toLong()

        override fun containsItem(itemId: Long): Boolean = fragments.any { it.hashCode().toLong() == itemId }
    }
}
