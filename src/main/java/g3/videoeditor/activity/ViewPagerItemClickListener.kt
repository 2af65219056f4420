/*
 * Moves the music pager to a tapped title's position with smooth scrolling and records it as
 * pageOld. The pager lookup is not null-checked, so the view must be in the activity's layout.
 */
package g3.videoeditor.activity

import androidx.viewpager2.widget.ViewPager2
import g3.videoeditor.R
import g3.videoeditor.myinterface.OnItemClickSticker

class ViewPagerItemClickListener(
    private val libraryMusicActivity: LibraryMusicActivity
) : OnItemClickSticker {
    override fun OnItemClick(position: Int) {
        libraryMusicActivity.findViewById<ViewPager2>(R.id.viewPagerMusic)
            .setCurrentItem(position, true)
        LibraryMusicActivity.pageOld = position
    }
}
