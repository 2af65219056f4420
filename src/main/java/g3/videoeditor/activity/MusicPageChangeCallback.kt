/*
 * Keeps the genre title strip and the library page in step when the music pager changes page. Each
 * selection scrolls and highlights the title and records the page in the shared pageOld. It then
 * has that page's fragment load its data and, if the first ad view exists, hands it both ad views.
 */
package g3.videoeditor.activity

import androidx.viewpager2.widget.ViewPager2
import g3.videoeditor.R
import g3.videoeditor.music.PageLibraryMusicFragment

class MusicPageChangeCallback(
    private val libraryMusicActivity: LibraryMusicActivity
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        libraryMusicActivity.autoScrollPositionTitle(
            position,
            libraryMusicActivity.libraryMusicModel!!.listGenreEn!!.size,
            libraryMusicActivity.findViewById(R.id.recyclerViewTitleLibraryMusic)
        )
        libraryMusicActivity.titleLibraryMusicAdapter?.setIndexSelected1(position)
        LibraryMusicActivity.pageOld = position
        // An out-of-range position from the pager adapter is printed and ignored, so that page
        // loads no data.
        try {
            val pageLibraryMusicFragment =
                libraryMusicActivity.pagerAdapter?.getItem(position) as PageLibraryMusicFragment
            pageLibraryMusicFragment.loadData()
            if (libraryMusicActivity.viewAds1 != null) {
                (libraryMusicActivity.pagerAdapter?.getItem(position) as PageLibraryMusicFragment).setViewAds(
                    libraryMusicActivity.viewAds1!!,
                    libraryMusicActivity.viewAds2!!
                )
            }
        } catch (e: IndexOutOfBoundsException) {
            System.out.print(e)
        }
    }
}
