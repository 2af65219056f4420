/*
 * Keeps the genre title list in step with the music ViewPager2. On each page selection it scrolls
 * and highlights the matching title and records the page in the shared
 * SoundEffectActivity.pageOld. It then asks that page's fragment to load its data and, if the
 * first ad view exists, passes both ad views to it.
 */
package g3.videoeditor.activity

import androidx.viewpager2.widget.ViewPager2

import g3.videoeditor.R
import g3.videoeditor.music.PageSoundEffectMusicFragment

/**
 * OnPageChangeCallback for the music pager: syncs the title list and loads the selected page.
 */
internal class MusicPageChangeListener(
    private val soundEffectActivity: SoundEffectActivity
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // Requires libraryMusicModel and its listGenreEn to be set, since the genre count bounds
        // the title scroll.
        soundEffectActivity.autoScrollPositionTitle(position, soundEffectActivity.libraryMusicModel!!.listGenreEn!!.size, soundEffectActivity.findViewById(R.id.recyclerViewTitleLibraryMusic))
        soundEffectActivity.titleLibraryMusicAdapter?.setIndexSelected1(position)
        SoundEffectActivity.pageOld = position

        try {
            (soundEffectActivity.pagerAdapter?.getItem(position) as PageSoundEffectMusicFragment).loadData()
            if (soundEffectActivity.viewAds1 != null) {
                (soundEffectActivity.pagerAdapter?.getItem(position) as PageSoundEffectMusicFragment).setViewAds(soundEffectActivity.viewAds1!!, soundEffectActivity.viewAds2!!)
            }
        } catch (e: IndexOutOfBoundsException) {
            // An index outside the pager adapter's items is only printed, and that page is left
            // unloaded.
            System.out.print(e)
        }
    }
}
