/*
 * Fetches an exposure library from APIFactory and shows it as a horizontal strip of titles above a
 * ViewPager2 that has one PageLibraryExposureFragment per list entry. A loading popup covers the
 * request. On success the adapters and listeners are wired up. On failure a toast is shown and the
 * activity closes. Tapping a title moves the pager, and each page change scrolls the title strip
 * and reports the index to the title adapter. The last page is kept in the companion's pageOld, so
 * reopening the screen returns to it until clearCache resets it.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ExposureModel
import g3.videoeditor.exposure.PageLibraryExposureFragment
import g3.videoeditor.exposure.TitleLibraryExposureAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.util.UtilActivity
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin.Companion.setOnCustomTouchViewScaleNotOther
import mylibsutil.util.T

class LibraryExposureActivity : FragmentActivity(), OnCustomClickListener {
    /**
     * Last position passed to autoScrollPositionTitle, used to tell a forward move from a backward
     * one. It starts at 0, so the first restore of any page above 0 counts as forward.
     */
    private var positionState = 0
    var titleLibraryExposureAdapter: TitleLibraryExposureAdapter? = null

    var apiFactory: APIFactory? = null
    var exposureModel: ExposureModel? = null

    companion object {
        private const val KEY_CACHE = "LibraryExposureActivity"

        const val TAG = "LibraryExposureActivity"

        var positionOld = -1
        /**
         * Lives in the companion object, so it outlives this activity instance and is read when
         * the next one is created.
         */
        var pageOld = 0

        fun startActivityLibraryExposure(
            activity: Activity,
            resultActivity: ActivityResultLauncher<Intent>,

        ) {
            // The intent is launched only when onStartLibrary runs the lambda it is given, not
            // directly by this method.
            MainEditorActivity.onStartLibrary.invoke {
                val intent = Intent(activity, LibraryExposureActivity::class.java)
                resultActivity.launch(intent)
            }
        }

        /**
         * After this, the next opening starts again at page 0.
         */
        fun clearCache() {
            positionOld = -1
            pageOld = 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UtilActivity.requestFullScreen(this)
        setContentView(R.layout.library_exposure_activity)

        // back button
        findViewById<RelativeLayout>(R.id.btnBackLibraryExposure).setOnCustomTouchViewScaleNotOther(
            this
        )

        val popupLoading = PopupLoading(this) {

        }
        popupLoading.show()
        apiFactory = APIFactory(this)
        // The first lambda handles success and the second handles failure. The pager and title
        // strip get their adapters only inside the success lambda, so they stay empty until data
        // arrives.
        apiFactory?.getListLibraryExposure({ data ->
            exposureModel = data

            Log.d(TAG, "exposureModel = $exposureModel")

            // The !! calls throw if the response has no model or no list.
            titleLibraryExposureAdapter = TitleLibraryExposureAdapter(
                this, exposureModel!!.list!!
            )
            titleLibraryExposureAdapter?.onItemClick = object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    findViewById<ViewPager2>(R.id.viewPagerExposure).setCurrentItem(position, true)
                    // Saves the page so that reopening the screen lands on it.
                    pageOld = position
                }

            }

            findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryExposure).adapter =
                titleLibraryExposureAdapter
            findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryExposure).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

            /// view pager
            findViewById<ViewPager2>(R.id.viewPagerExposure).adapter =
                ExposureViewPagerAdapter(this)

            // Keeps the title strip in step with swipes as well as with title taps.
            findViewById<ViewPager2>(R.id.viewPagerExposure).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    autoScrollPositionTitle(
                        position, exposureModel!!.list!!.size,
                        findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryExposure)
                    )

                    titleLibraryExposureAdapter?.setIndexSelected1(position)
                    pageOld = position
                }
            })

            // Restores the page saved in the companion object.
            findViewById<ViewPager2>(R.id.viewPagerExposure).setCurrentItem(pageOld, true)
            // Called directly so the strip scrolls to the restored page. For example, with pageOld
            // 5, a list of 10 and positionState 0, the move counts as forward and the strip
            // scrolls to item 7.
            autoScrollPositionTitle(
                pageOld, exposureModel!!.list!!.size,
                findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryExposure)
            )


            popupLoading.dismiss()
        }, {
            popupLoading.dismiss()

            T.show(R.string.download_fail)

            finish()
        })


        // Runs independently of the data request, so the ad loads even when the request fails.
        InstanceConnectLibWithAds.loadAdsNative(
            findViewById<LinearLayout>(R.id.layoutAdsLibraryExposure),
            InstanceConnectLibWithAds.nativeSmall
        )
    }

    /**
     * Reads the activity's exposureModel, so it must only be attached after the model is set, as
     * onCreate does.
     */
    private inner class ExposureViewPagerAdapter(fm: FragmentActivity) :
        FragmentStateAdapter(fm) {
        override fun getItemCount(): Int {
            return exposureModel!!.list!!.size
        }

        override fun createFragment(position: Int): Fragment {
            // Each page receives the whole model, its own entry and its index.
            return PageLibraryExposureFragment(
                exposureModel!!,
                exposureModel!!.list!![position],
                position
            )
        }
    }

    // Keeps the selected title visible, scrolling a little ahead when moving forward
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        // Going forward scrolls two items past the target so the next titles show. For example,
        // position 3 in a list of 10 scrolls to 5, while position 8 scrolls to 8 because 8 is not
        // below 10 - 2. An equal position counts as backward.
        if (position > positionState) {
            if (position < listSize - 2) {
                view.scrollToPosition(position + 2)
            } else {
                view.scrollToPosition(position)
            }
        } else {
            // Going back scrolls one item before the target, so position 4 scrolls to 3, while
            // positions 0 and 1 scroll to 0.
            if (position > 1) {
                view.scrollToPosition(position - 1)
            } else {
                view.scrollToPosition(0)
            }

        }

        positionState = position
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // The back button is the only id handled, and a null view throws here.
        when (v!!.id) {
            R.id.btnBackLibraryExposure -> {
                finish()
            }
        }
    }
}
