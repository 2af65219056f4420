package music

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryExposureActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** F3: the exposure library shows the catalogue's categories and, per category, its images. */
@RunWith(RobolectricTestRunner::class)
class ExposureLibraryTest {
    @Test
    fun categoriesAndImagesFromTheCatalogue() {
        startCatalogueServer()
        val activity = Robolectric.buildActivity(LibraryExposureActivity::class.java).setup().visible().get()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPagerExposure)
        idleUntil { (pager.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, pager.adapter!!.itemCount)
        val titles = activity.findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryExposure)
        titles.measure(0, 0); titles.layout(0, 0, 1080, 120)
        val title = titles.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.txtTitle)
        assertEquals("Light", title.text.toString())
        idleUntil { activity.findViewById<RecyclerView>(R.id.recyclerViewPageExposure)?.adapter != null }
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recyclerViewPageExposure).adapter!!.itemCount)
    }
}
