/*
 * Feeds a fixed, already-built list of fragments to a ViewPager2 through FragmentStateAdapter,
 * returning the existing fragment at each position rather than creating a new one.
 */
package g3.videov2.module.uihome.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class DiscoverViewPagerAdapter(
    var fragmentManager: FragmentManager,
    var fragments: List<Fragment>,
    lifecycle: Lifecycle
) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun getItemCount(): Int = fragments.size
    override fun createFragment(position: Int) = fragments[position]

    fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * Item ids come from each fragment's hash code, and containsItem below applies the same
     * mapping so FragmentStateAdapter can match saved pages to current ones.
     */
    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        return fragments.find { it.hashCode().toLong() == itemId } != null
    }
}
