/*
 * Serves ViewPager pages from two parallel lists, one fragment and its tab title per index, and
 * only the shown page's fragment is resumed.
 */
package g3.videov2.module.uihome.adapter.gallery

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The gallery pages in the order they are added; the titles name the tabs.
 */
class GalleryViewPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val mFragments = ArrayList<Fragment>()
    private val mTitles = ArrayList<String>()

    /**
     * Adds to both lists together so that each position finds both a fragment and its title.
     */
    fun addFragment(fragment: Fragment, title: String) {
        mFragments.add(fragment)
        mTitles.add(title)
    }

    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getCount(): Int = mFragments.size

    override fun getPageTitle(position: Int): CharSequence = mTitles[position]
}
