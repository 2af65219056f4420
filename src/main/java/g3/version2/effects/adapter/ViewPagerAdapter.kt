/*
 * Supplies a list of existing fragment instances to a ViewPager2 and identifies each page by its
 * fragment's hash code.
 */
package g3.version2.effects.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(
    fragmentManager: FragmentManager,
    var fragments: MutableList<Fragment>,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * IDs come from hashCode, so containsItem can find a fragment again by scanning the current
     * list for a match.
     */
    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        return fragments.any { value ->
            value.hashCode().toLong() == itemId
        }
    }
}
