/*
 * Shows a sticker library as an overlay, loading it through APIFactory behind a loading popup and
 * then linking a horizontal title strip to a ViewPager2 of category pages. The title list has one
 * extra entry at index 0 that opens the photo picker, so a title's index is always its page's
 * index plus one. show() changes visibility and jumps to a named category through selectCate. A
 * category asked for before loading ends is kept in mCurrentCate and tried again when the load
 * succeeds. A photo chosen in the picker goes to callBackFinish as a single-photo sticker, and the
 * overlay then hides.
 */
package g3.videoeditor.sticker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemStickerModel
import g3.videoeditor.database.StickerModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.popup.PopupLoading

import java.util.Locale

import lib.mylibutils.OnCustomClickListener
import mylibsutil.util.T

class LibraryStickerView : FrameLayout, OnCustomClickListener {
    /**
     * Last title index the strip was scrolled to; autoScrollPositionTitle compares against it to
     * tell forward from backward paging.
     */
    private var positionState = 0

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.library_sticker_activity, this, true)
        isAutoScrollToPositionOld = true
        onCreate()
        listener()
        // The host must be a MainEditorActivity, or this cast throws; the AndroidX rule that
        // launchers are registered before the activity is STARTED means this view has to be built
        // while the activity is being created.
        resultLauncher =
            (context as MainEditorActivity).registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    val extras = data?.extras
                    val arrPath = extras?.getStringArrayList("KEY_GET_IMAGE")
                    // A cancelled or empty pick returns without hiding the overlay; otherwise only
                    // the first path is used, as both path and id with an empty pack name, and
                    // callBackFinish must already be assigned or this throws.
                    if (arrPath == null || arrPath.size == 0) return@registerForActivityResult
                    callBackFinish!!.invoke(arrPath[0], arrPath[0], "", TypeSticker.ONE_PHOTO)
                    show(false)
                }
            }
    }

    fun show(`is`: Boolean, cate: String = "") {
        // Posting defers the work until the view has run a layout pass. Hiding also overwrites
        // mCurrentCate with the default empty name, which drops any pending category request.
        findViewById<View>(R.id.rootStickerView)?.post {
            mCurrentCate = cate
            if (`is`) {
                findViewById<View>(R.id.rootStickerView).visibility = VISIBLE
                selectCate(cate)
            } else {
                findViewById<View>(R.id.rootStickerView).visibility = GONE
            }
        }
    }

    private fun listener() {
        // Tapping the background or the back icon both hide the overlay and notify onBack.
        findViewById<View>(R.id.rootStickerView).setOnClickListener {
            show(false)
            onBack()
        }
        findViewById<View>(R.id.imgBackSticker).setOnClickListener {
            show(false)
            onBack()
        }
    }

    var apiFactory: APIFactory? = null
    var titleLibraryExposureAdapter: TitleLibraryStickerAdapter? = null
    var stickerModel: StickerModel? = null
    lateinit var callBackFinish: (path: String, id: String, packName: String, TypeSticker) -> Unit
    var onBack: () -> Unit = {}
    private fun onCreate() {
        val dialogLoading = PopupLoading(context as Activity) {}
        dialogLoading.show()
        apiFactory = APIFactory(context)
        // On success the title strip and pager are built; on failure only a toast is shown and
        // neither adapter is ever set.
        apiFactory?.getListLibrarySticker({ model ->
            stickerModel = model
            val list: MutableList<ItemStickerModel> = ArrayList()
            list.addAll(stickerModel!!.list!!)
            // The first title entry opens the photo picker; pages are shifted by one
            list.add(0, ItemStickerModel())
            var activity: FragmentActivity
            titleLibraryExposureAdapter = TitleLibraryStickerAdapter(context as FragmentActivity, list, stickerModel!!)
            titleLibraryExposureAdapter?.onItemClick = OnItemClickSticker { position ->
                if (position == 0) {
                    this.pickImages()
                    return@OnItemClickSticker
                }
                findViewById<ViewPager2>(R.id.viewPagerSticker).setCurrentItem(
                    position - 1,
                    true
                )
            }
            findViewById<RecyclerView>(R.id.recyclerViewTitleLibrarySticker).adapter =
                titleLibraryExposureAdapter
            findViewById<RecyclerView>(R.id.recyclerViewTitleLibrarySticker).layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            activity = context as FragmentActivity
            val adapter = StickerViewPagerAdapter(activity)
            findViewById<ViewPager2>(R.id.viewPagerSticker).adapter = adapter
            findViewById<ViewPager2>(R.id.viewPagerSticker).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    Log.d("LOC_VP_SCROLL", "position=$position")
                    // Page 0 resets the strip to its start and sets positionState directly,
                    // skipping autoScrollPositionTitle; the other pages scroll by direction and
                    // store the page in the shared pageOld.
                    if (position == 0) {
                        findViewById<RecyclerView>(R.id.recyclerViewTitleLibrarySticker).scrollToPosition(
                            position
                        )
                        titleLibraryExposureAdapter
                            ?.setIndexSelected1(position + 1)
                        positionState = position + 1
                    } else {
                        autoScrollPositionTitle(
                            position + 1, list.size, findViewById(
                                R.id.recyclerViewTitleLibrarySticker
                            )
                        )
                        titleLibraryExposureAdapter
                            ?.setIndexSelected1(position + 1)
                        pageOld = position
                    }
                }
            })
            dialogLoading.dismiss()
            // Retries a category requested through show() before the library finished loading.
            selectCate(mCurrentCate)
        }) {
            dialogLoading.dismiss()
            T.show(R.string.download_fail)
        }
    }

    private var mCurrentCate: String? = ""
    /**
     * Names are matched ignoring case, and index counts entries of stickerModel.list, which are
     * page indexes rather than title indexes. A match clears the pending name; no match leaves it
     * set.
     */
    private fun selectCate(cate: String?) {
        Log.d("TTTT", "selectCate: cate = $cate")
        if (cate != null && cate.isNotEmpty()) {
            if (stickerModel != null && stickerModel!!.list != null && stickerModel!!.list!!.size > 0) {
                var index = 0
                for (model in stickerModel!!.list!!) {
                    if (model.name?.lowercase(Locale.getDefault()) == cate.lowercase(Locale.getDefault())) {
                        Log.d("LOC_VP_SCROLL", "index=$index")
                        findViewById<ViewPager2>(R.id.viewPagerSticker).setCurrentItem(
                            index,
                            true
                        )
                        mCurrentCate = ""
                        return
                    }
                    index++
                }
            }
        }
    }

    var resultLauncher: ActivityResultLauncher<Intent>? = null
    fun pickImages() {
        val intent = Intent(context as Activity, MainPickImageActivity::class.java)
        intent.putExtra("KEY_PICK_IMAGE", "PICK_A_PHOTO")
        // Does nothing if resultLauncher is null; the selected photo arrives in the callback
        // registered in the constructor.
        resultLauncher?.launch(intent)
    }

    fun autoScrollPositionTitle(
        position: Int,
        listSize: Int,
        rcv: RecyclerView
    ) {
        // listSize is the title count, including the picker entry. With 10 titles, moving forward
        // to title 5 scrolls to 7 so the next titles are visible, and from title 8 on it scrolls
        // to the title itself. Moving back to title 4 scrolls to 3, and titles 1 and 0 scroll to
        // 0.
        if (position > positionState) {
            if (position < listSize - 2) {
                rcv.scrollToPosition(position + 2)
            } else {
                rcv.scrollToPosition(position)
            }
        } else {
            if (position > 1) {
                rcv.scrollToPosition(position - 1)
            } else {
                rcv.scrollToPosition(0)
            }
        }
        positionState = position
    }

    /**
     * The page count is the size of stickerModel.list, one less than the title count, because the
     * picker entry has no page.
     */
    private inner class StickerViewPagerAdapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {
        override fun getItemCount(): Int {
            return stickerModel!!.list!!.size
        }

        override fun createFragment(position: Int): Fragment {
            val listModel = stickerModel!!.list!![position]
            return PageLibraryStickerFragment(stickerModel!!, listModel, position)
        }
    }

    override fun OnCustomClick(v: View, event: MotionEvent) {}
    /**
     * Returns false when the back press was consumed by hiding a visible overlay, and true when
     * the caller should handle it.
     */
    fun isBackContinue(): Boolean {
        if (findViewById<View>(R.id.rootStickerView).visibility == VISIBLE) {
            show(false)
            onBack()
            return false
        }
        return true
    }

    /**
     * These fields are shared by every instance. clearCache resets the page and position markers
     * but leaves isAutoScrollToPositionOld alone, and each constructor call sets that flag to
     * true.
     */
    companion object {
        const val PICK_IMAGE_STICKER = 11201
        const val TAG = "LibraryStickerView"
        var positionOld = -1
        var pageOld = 0
        var isAutoScrollToPositionOld = false
        fun clearCache() {
            pageOld = 0
            positionOld = -1
        }
    }
}
