package g3.videoeditor.activity

import androidx.viewpager2.widget.ViewPager2

import g3.videoeditor.R
import g3.videoeditor.myinterface.OnItemClickSticker

/**
 * OnItemClickSticker handler for title selection: moves the music pager to the chosen page.
 */
internal class PageSelectListener(
    private val soundEffectActivity: SoundEffectActivity
) : OnItemClickSticker {
    override fun OnItemClick(position: Int) {
        // The page change is animated. pageOld records the position at once, without waiting
        // for a page callback.
        soundEffectActivity.findViewById<ViewPager2>(R.id.viewPagerMusic).setCurrentItem(position, true)
        SoundEffectActivity.pageOld = position
    }
}
