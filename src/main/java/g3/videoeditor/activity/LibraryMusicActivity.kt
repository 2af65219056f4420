/*
 * Lets the user pick a music track, either from an online catalogue or from the audio files on the
 * device, and hands the chosen link, saved path and name back to the caller through setResult. The
 * KEY_SHOW_LIB extra picks the mode. KEY_ONLINE loads the catalogue through APIFactory, builds one
 * ViewPager2 page per genre with a title strip, and adds a search list fed by RxSearchObservable;
 * any other value lists device audio from FileAudioHandle. Favorites and the selected mood filter
 * persist in Hawk under the companion keys. Previews play through the shared
 * ControllerMusicPlayerForLibrary, and whether the file named by keyId exists in
 * ConfigCameraG.pathFolderMusic decides between downloading it and finishing with a result.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.dinuscxj.progressbar.CircleProgressBar
import com.downloader.OnDownloadListener
import com.orhanobut.hawk.Hawk

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.music.FileAudioHandle
import g3.version2.music.adapter.DeviceMusicAdapter
import g3.version2.music.entities.DeviceMusicModel
import g3.version2.music.event.FavoriteListener
import g3.version2.music.utils.KeyboardUtils
import g3.version2.music.utils.RxSearchObservable
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.InApp
import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemAudio
import g3.videoeditor.database.LibraryMusicModel
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import g3.videoeditor.music.PageLibraryMusicFragment
import g3.videoeditor.music.PageMusicAdapter
import g3.videoeditor.music.TitleLibraryMusicAdapter
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.popup.PopupFilterMood
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.UtilActivity
import g3.videov2.module.medialoader.bean.AudioResult

import java.io.File

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.T

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the OnCustomClickListener for the back and mood-filter buttons wired in onCreate; the
 * other views get their own anonymous listeners.
 */
class LibraryMusicActivity : FragmentActivity(), OnCustomClickListener {

    init {
        // Runs at construction, before onCreate, and replaces the shared companion list with a
        // fresh list read from Hawk, so every new instance starts from the stored favorites.
        listFavorite = getListFavorite1()
    }

    /**
     * Created in searchView once the catalogue has been flattened; it drives the search results
     * that go into listSearchOnline.
     */
    private var rxSearchObservable: RxSearchObservable? = null
    var popupLoading: PopupLoading? = null

    var pagerAdapter: MusicViewPagerAdapter? = null
    /**
     * Index of the last selected page. onPageSelected and autoScrollPositionTitle write it; the
     * mood filter callback uses it to restore the page, and autoScrollPositionTitle uses it to
     * tell which way the user moved.
     */
    private var positionState = 0

    var libraryMusicModel: LibraryMusicModel? = null
    var apiFactory: APIFactory? = null
    var titleLibraryMusicAdapter: TitleLibraryMusicAdapter? = null


    companion object {
        /**
         * Static, so it outlives this activity. It holds the row picked before finishing, and -1
         * means nothing was picked; clearCache resets it.
         */
        var positionOld = -1
        /**
         * Static pager page recorded when a device row is tapped; clearCache resets it to 0.
         */
        var pageOld = 0
        /**
         * Shared in-memory copy of the favorites. Each favorite helper below reloads it from Hawk
         * before reading or writing, so it matches the store only right after one of those calls.
         */
        var listFavorite = ArrayList<ItemAudio>()

        /**
         * Filled from Hawk after the catalogue loads. The filter popup's confirm callback writes
         * its current contents back to Hawk.
         */
        var listFilterMoodSelect = ArrayList<String>()

        /**
         * Hawk keys. clearCache deletes only the mood key; the favorites key stays.
         */
        const val KEY_CACHE_LIST_FILTER_MOOD = "KEY_CACHE_LIST_FILTER_MOOD"
        const val KEY_CACHE_FAVORITE = "KEY_CACHE_FAVORITE_LIBRARY_MUSIC"

        const val TAG = "LibraryMusicActivity"
        const val KEY_SHOW_LIB = "KEY_SHOW_LIB"
        const val KEY_ONLINE = "KEY_ONLINE"
        const val KEY_OFFLINE = "KEY_OFFLINE"

        /**
         * The launch runs inside the lambda handed to MainEditorActivity.onStartLibrary, so
         * whether and when the activity opens depends on that callback.
         */
        fun startActivityLibraryMusic(
            activity: Activity, resultActivity: ActivityResultLauncher<Intent>, key: String
        ) {
            MainEditorActivity.onStartLibrary.invoke {
                val intent = Intent(activity, LibraryMusicActivity::class.java)
                intent.putExtra(KEY_SHOW_LIB, key)
                resultActivity.launch(intent)
            }
        }

        /**
         * Launches right away with the mode key, without going through MainEditorActivity.
         */
        fun startActivityLibraryMusicFromHome(
            activity: Activity, resultActivity: ActivityResultLauncher<Intent>, key: String
        ) {
            val intent = Intent(activity, LibraryMusicActivity::class.java)
            intent.putExtra(KEY_SHOW_LIB, key)
            resultActivity.launch(intent)
        }

        /**
         * Deleting the mood key makes the next initListFilterMoodSelect seed the selection again
         * from the catalogue's full mood list.
         */
        fun clearCache() {
            pageOld = 0
            positionOld = -1
            Hawk.delete(KEY_CACHE_LIST_FILTER_MOOD)
        }

        /**
         * Returns the stored list when the key exists, otherwise a new empty list that is not
         * saved.
         */
        fun getListFilterMoodSelect1(): ArrayList<String> {
            return if (Hawk.contains(KEY_CACHE_LIST_FILTER_MOOD)) {
                Hawk.get<ArrayList<String>>(KEY_CACHE_LIST_FILTER_MOOD)
            } else {
                ArrayList()
            }
        }

        /**
         * Seeds the store only when no selection is saved yet, so a selection the user made
         * survives later catalogue loads. On first launch the whole listMoodEn is stored.
         */
        fun initListFilterMoodSelect(listFilterMoodSelect: ArrayList<String>) {
            if (!Hawk.contains(KEY_CACHE_LIST_FILTER_MOOD)) {
                setListFilterMoodSelect1(listFilterMoodSelect)
            }
        }

        fun setListFilterMoodSelect1(listFilterMoodSelect: ArrayList<String>) {
            Hawk.put(KEY_CACHE_LIST_FILTER_MOOD, listFilterMoodSelect)
        }

        fun getListFavorite1(): ArrayList<ItemAudio> {
            return if (Hawk.contains(KEY_CACHE_FAVORITE)) {
                Hawk.get<ArrayList<ItemAudio>>(KEY_CACHE_FAVORITE)
            } else {
                ArrayList()
            }
        }

        /**
         * Removes at most the first entry whose audioUrl equals linkMp3, then writes the whole
         * list back to Hawk, even when nothing matched.
         */
        fun removeFavorite(linkMp3: String) {
            listFavorite.clear()
            listFavorite.addAll(getListFavorite1())
            for (item in listFavorite) {
                if (item.audioUrl == linkMp3) {
                    // The break right after remove stops the for-each before it advances over the
                    // changed list, which would otherwise throw ConcurrentModificationException.
                    listFavorite.remove(item)
                    break
                }
            }
            Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
        }

        /**
         * Ad rows are never stored. Other items are flagged as favorite and put at index 0, so the
         * stored list runs newest first; no check is made for an entry that already has the same
         * audioUrl.
         */
        fun addFavorite(itemFavoriteLibraryMusic: ItemAudio) {
            if (itemFavoriteLibraryMusic.typeAudio != ItemAudio.TypeAudio.TYPE_ADS) {
                itemFavoriteLibraryMusic.isFavorite = true;
                listFavorite.clear()
                listFavorite.addAll(getListFavorite1())
                listFavorite.add(0, itemFavoriteLibraryMusic)
                Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
            }
        }

        /**
         * Reloads from Hawk first, so the answer follows the stored list rather than any stale
         * copy, then scans linearly for a matching audioUrl.
         */
        fun isFavorite(linkMp3: String): Boolean {
            listFavorite.clear()
            listFavorite.addAll(getListFavorite1())
            for (item in listFavorite) {
                if (item.audioUrl == linkMp3) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Inner, so it can pass this activity's lifecycle to FragmentStateAdapter. The list it gets is
     * the same listItem object that addPage edits, so those edits show up after
     * notifyDataSetChanged.
     */
    inner class MusicViewPagerAdapter(
        fragmentManager: FragmentManager,
        fragments: List<Fragment>
    ) : FragmentStateAdapter(fragmentManager, lifecycle) {
        var fragments: List<Fragment>

        init {
            this.fragments = fragments
        }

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
         * Ids come from the fragment instance's hashCode, so when addPage swaps in new fragment
         * objects the pager treats them as new items instead of reusing saved ones.
         */
        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }

        /**
         * Must agree with getItemId; the pager uses it to decide which kept fragments to drop
         * after a data change.
         */
        override fun containsItem(itemId: Long): Boolean {
            return fragments.firstOrNull { fragment: Fragment -> fragment.hashCode().toLong() == itemId } != null
        }
    }

    /**
     * Pages shown by the pager. addPage rebuilds it, and both pager adapters share this same list.
     */
    var listItem: ArrayList<Fragment> = ArrayList()

    private var keyboardUtils: KeyboardUtils? = null
    var pageMusicAdapter: PageMusicAdapter? = null
    /**
     * Every track of every mood of every genre in one flat list; it is the source the search runs
     * over.
     */
    var itemAudioData: ArrayList<ItemAudio>? = null
    var deviceMusicAdapter: DeviceMusicAdapter? = null
    /**
     * Last search row tapped; the home button listener from listenerAudio reads it when clicked,
     * not when armed.
     */
    var itemAudio: ItemAudio? = null
    /**
     * Index of that row in listSearchOnline. addPage also passes it as the third argument of the
     * genre pages.
     */
    var position = -1
    /**
     * Current search results. The search callback clears and refills this same object, so
     * pageMusicAdapter, which got this reference, keeps showing it.
     */
    var listSearchOnline: ArrayList<ItemAudio>? = null
    /**
     * Reset to false on every search row tap; listenerAudio finishes with a result only while it
     * is false.
     */
    var isDownload:Boolean = false

    /**
     * The player layout is handed to ControllerMusicPlayerForLibrary before it is made visible.
     */
    fun showViewPlayOnline(){
        ControllerMusicPlayerForLibrary.layoutPlay = findViewById<RelativeLayout>(videotogif.gifconverter.R.id.playerOnlineView)
        findViewById<View>(R.id.playerOnlineView)?.visibility = View.VISIBLE
    }

    private fun hideViewPlayOnline(){
        findViewById<View>(R.id.playerOnlineView)?.visibility = View.GONE
    }

    /**
     * The mode extra is read once here: KEY_ONLINE shows the online layout, prepares ad views and
     * requests the catalogue; a missing or other value shows the device list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // RuntimeException is caught so a failed full-screen request does not stop the screen
            // from opening; it has to run before setContentView.
            UtilActivity.requestFullScreen(this)
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        setContentView(R.layout.library_music_activity)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById(R.id.btnBackLibraryMusic),this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById(R.id.btnFilterMood),this)
        // Created before either branch because both the catalogue path and the device path dismiss
        // it.
        popupLoading = PopupLoading(this) {}
        if (intent.getStringExtra(KEY_SHOW_LIB) == KEY_ONLINE) {
            loadAdsFragment()
            hideOffline()
            loadDataApi()
        } else {
            showViewOffline()
            getDataLibrary()
        }
        listener()
    }

    /**
     * Only for non-VIP users: builds two containers, each with a loading placeholder, asks the ads
     * module to fill them, and keeps them in viewAds1 and viewAds2.
     */
    private fun loadAdsFragment() {
        if (!InApp.isVip()) {
            val layout = View.inflate(
                this,
                R.layout.layout_l,
                null
            ) as LinearLayout
            layout.addView(
                View.inflate(
                    this,
                    R.layout.loading_ad_small_for_admob_facebook,
                    null
                )
            )
            InstanceConnectLibWithAds.loadAdsNative(layout, InstanceConnectLibWithAds.nativeSmall)
            val layout1 = View.inflate(
                this,
                R.layout.layout_l,
                null
            ) as LinearLayout
            layout1.addView(
                View.inflate(
                    this,
                    R.layout.loading_ad_small_for_admob_facebook,
                    null
                )
            )
            InstanceConnectLibWithAds.loadAdsNative(layout1, InstanceConnectLibWithAds.nativeSmall)
            viewAds1 = layout
            viewAds2 = layout1
        }
    }
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null

    /**
     * Wires the search clear button and the device-list back button; it runs after setContentView
     * so the views exist.
     */
    private fun listener() {
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById(R.id.imgCloseSearch),object :OnCustomClickListener{
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // Clearing the text and hiding the clear icon is the whole reset done here.
                findViewById<EditText>(R.id.edtSearchHd).setText("")
                findViewById<ImageView>(R.id.imgCloseSearch).visibility = View.GONE
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById(R.id.cgDeviceMusicLayoutBack),object :OnCustomClickListener{
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // Closes without calling setResult, so the caller gets no track.
                finish()
            }
        })
    }



    /**
     * Delivered on the main thread only while registered between onStart and onStop. addPage
     * expects the catalogue and the title adapter to be set already.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FavoriteListener?) {
        addPage()
    }

    /**
     * Catalogue path. The success lambda builds everything in order: mood filter, title strip,
     * pages, pager, page callback, search; failure shows a message and finishes with no result.
     */
    private fun loadDataApi() {
        apiFactory = APIFactory(this)
        apiFactory?.getLibraryMusic({ model ->
            libraryMusicModel = model
            // Seeds the saved selection with every mood of the catalogue only if none is saved
            // yet, then reads back whatever is stored.
            initListFilterMoodSelect(libraryMusicModel?.listMoodEn!!)
            listFilterMoodSelect = getListFilterMoodSelect1()
            titleLibraryMusicAdapter = TitleLibraryMusicAdapter(this, libraryMusicModel!!)
            titleLibraryMusicAdapter?.onItemClick = object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    // Tapping a title jumps the pager without animation; onPageSelected then
                    // scrolls the strip to match.
                    findViewById<ViewPager2>(R.id.viewPagerMusic).setCurrentItem(position, false)
                }
            }
            findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryMusic).adapter =
                titleLibraryMusicAdapter
            findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryMusic).layoutManager =
                LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            // Fills listItem before the pager adapter wraps it; pagerAdapter is still null here,
            // so addPage's notify calls do nothing on this first pass.
            addPage()
            pagerAdapter =
                MusicViewPagerAdapter(supportFragmentManager, listItem)

            findViewById<ViewPager2>(R.id.viewPagerMusic).adapter = pagerAdapter

            findViewById<ViewPager2>(R.id.viewPagerMusic).registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {}
                    // Scrolls the title strip to the page, records it, then clicks the matching
                    // title view after 300 ms so the title adapter runs its own click handling for
                    // it.
                    override fun onPageSelected(position: Int) {
                        position.let {
                            findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryMusic)!!.scrollToPosition(
                                it
                            )
                        }
                        position.also { positionState = it }

                        // findViewHolderForAdapterPosition returns null until the holder is laid
                        // out, hence the delay after scrolling; if it is still null, no click
                        // happens.
                        findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryMusic).postDelayed({
                            val viewHolder = findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryMusic).findViewHolderForAdapterPosition(position)
                            viewHolder?.itemView?.callOnClick()
                        },300)
                    }



                    override fun onPageScrollStateChanged(state: Int) {}
                })
            createAdapter();
            hideLoadingData()
        }) {
            hideLoadingData()
            T.show(R.string.download_fail)
            finish()
        }
    }

    // Adds or removes the leading favorite page depending on the cached favorites
    fun addPage() {
        Log.d("FavoriteListener_1", "addPage")
        // Four cases: favorites stored and no favorite title yet adds the favorite page; favorites
        // empty with a favorite title removes it; favorites empty otherwise rebuilds the genre
        // pages; favorites stored with the title already present changes nothing.
        if (getListFavorite1().isNotEmpty()) {
            if (titleLibraryMusicAdapter?.listData!![0] != getString(R.string.music_Favorite)) {
                // Page 0 becomes the favorite page, built with a null mood list and index 0, and
                // page i shows genre i-1, so every genre page moves one to the right.
                var size = libraryMusicModel!!.listGenreEn!!.size
                if (listFavorite.isNotEmpty()) {
                    size += 1
                }
                listItem.clear()
                for (i in 0 until size) {
                    val fragment: Fragment = if (i == 0) {
                        PageLibraryMusicFragment(libraryMusicModel, null, 0)
                    } else {
                        PageLibraryMusicFragment(
                            libraryMusicModel, libraryMusicModel!!.data!!.listGenre!![i - 1].listMood,
                            position
                        )
                    }
                    listItem.add(fragment)
                }

                // The title list gets the favorite title at index 0 so titles and pages stay
                // aligned.
                titleLibraryMusicAdapter?.listData?.add(0,getString(R.string.music_Favorite))
                titleLibraryMusicAdapter?.notifyDataSetChanged()
                pagerAdapter?.notifyDataSetChanged()
                // Keeps the same genre on screen after the shift: with 5 genres and genre 2
                // showing, there are now 6 pages and index 3 is selected.
                findViewById<ViewPager2>(R.id.viewPagerMusic).setCurrentItem(findViewById<ViewPager2>(R.id.viewPagerMusic).currentItem + 1,false)
                return
            }
        }

        if (getListFavorite1().isEmpty()) {
            if (titleLibraryMusicAdapter?.listData!![0] == resources.getString(R.string.music_Favorite)) {
                titleLibraryMusicAdapter?.listData?.removeAt(0)
                // Drops the favorite page; the pager is notified before its index is moved back by
                // one, for example from 3 to 2.
                listItem.removeAt(0)
                pagerAdapter?.notifyDataSetChanged()
                findViewById<ViewPager2>(R.id.viewPagerMusic).setCurrentItem(findViewById<ViewPager2>(R.id.viewPagerMusic).currentItem - 1,false)
                titleLibraryMusicAdapter?.notifyDataSetChanged()
                // Reloads the page that is now current, read from listItem through getItem.
                val pageMusicFragment =
                    pagerAdapter?.getItem(findViewById<ViewPager2>(R.id.viewPagerMusic).currentItem)
                (pageMusicFragment as PageLibraryMusicFragment).loadData()
                return
            }
        }

        // Rebuilds one page per genre with no favorite page; the titles are left as they are.
        if (getListFavorite1().isEmpty()) {
            listItem.clear()
            for (i in 0 until libraryMusicModel!!.listGenreEn!!.size) {
                val fragment = PageLibraryMusicFragment(
                    libraryMusicModel, libraryMusicModel!!.data!!
                        .listGenre!![i].listMood, position
                )
                listItem.add(fragment)
            }
            pagerAdapter?.notifyDataSetChanged()
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop; EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Device path. A cached result from FileAudioHandle is used when present; otherwise the
     * no-music text shows while the device is scanned and the callback builds the list.
     */
    private fun getDataLibrary() {
        showLoadingData()
        val audioResult: AudioResult? = FileAudioHandle.instance.getAudioResult()
        if (audioResult == null) {
            findViewById<TextView>(R.id.cgDeviceMusicTvNoMusic).visibility = View.VISIBLE
            FileAudioHandle.instance.loadAudioOnDevices(
                this,
                object : FileAudioHandle.IOnAudioLoaderCallback {
                    override fun onResult(result: ArrayList<DeviceMusicModel>?) {
                        addItemToListSong(result)
                    }
                })
        } else checkDataAudioResult(audioResult)
    }

    /**
     * Only the emptiness check reads result; the rows come from
     * FileAudioHandle.instance.listMusic.
     */
    private fun checkDataAudioResult(result: AudioResult) {
        if (result.getItems().isEmpty()) {
            findViewById<TextView>(R.id.cgDeviceMusicTvNoMusic).visibility = View.VISIBLE
            hideLoadingData()
        } else {
            findViewById<TextView>(R.id.cgDeviceMusicTvNoMusic).visibility = View.GONE
            addItemToListSong(FileAudioHandle.instance.listMusic)
        }
    }

    /**
     * Same ad setup as loadAdsFragment, but the containers go to deviceMusicAdapter. It has to run
     * after that adapter is created, otherwise the setViewAds call is skipped.
     */
    private fun loadAds() {
        if (!InApp.isVip()) {
            val viewAds1: LinearLayout = View.inflate(
                this,
                R.layout.layout_l,
                null
            ) as LinearLayout
            viewAds1.addView(
                View.inflate(
                    this,
                    R.layout.loading_ad_small_for_admob_facebook,
                    null
                )
            )
            InstanceConnectLibWithAds.loadAdsNative(
                viewAds1,
                InstanceConnectLibWithAds.nativeSmall
            )
            val viewAds2: LinearLayout = View.inflate(
                this,
                R.layout.layout_l,
                null
            ) as LinearLayout
            viewAds2.addView(
                View.inflate(
                    this,
                    R.layout.loading_ad_small_for_admob_facebook,
                    null
                )
            )
            InstanceConnectLibWithAds.loadAdsNative(
                viewAds2,
                InstanceConnectLibWithAds.nativeSmall
            )
            deviceMusicAdapter?.setViewAds(viewAds1, viewAds2)
        }
    }

    /**
     * A null or empty list shows the no-music text; either way the loading popup is dismissed at
     * the end.
     */
    private fun addItemToListSong(listMusic: ArrayList<DeviceMusicModel>?) {
        if (listMusic != null && listMusic.size > 0) {
            findViewById<TextView>(R.id.cgDeviceMusicTvNoMusic).visibility = View.GONE
            // 15 percent of the screen width, passed twice to the adapter: a 1080 px wide screen
            // gives 162.0.
            val width = AppUtil.getWidthScreen(this) / 100f * 15
            deviceMusicAdapter = DeviceMusicAdapter(this, listMusic, width, width)
            loadAds()
            // Tapping a row records the row and the current pager page in the statics, then arms
            // the home button for that file through clickDevice.
            deviceMusicAdapter?.onItemClick = OnItemClickSticker { position ->
                positionOld = position
                pageOld = findViewById<ViewPager2>(R.id.viewPagerMusic).currentItem
                clickDevice(listMusic[position].pathMusic, listMusic[position].nameMusic)
            }
            if (deviceMusicAdapter != null) {
                // The row's own required action finishes right away with the link, path and name
                // it reports.
                deviceMusicAdapter!!.requiredListener = { position, linkMp3, pathSaveFile, nameMp3 ->
                    positionOld = position
                    finishAndResult(linkMp3, pathSaveFile, nameMp3)
                }
            }
            findViewById<RecyclerView>(R.id.cgDeviceMusicRvMusic).adapter = deviceMusicAdapter
            // A one-column grid, which lays out like a vertical list.
            findViewById<RecyclerView>(R.id.cgDeviceMusicRvMusic).layoutManager = GridLayoutManager(this, 1)
        } else findViewById<TextView>(R.id.cgDeviceMusicTvNoMusic).visibility = View.VISIBLE
        hideLoadingData()
    }

    /**
     * Saves favorites only when Hawk is built, then returns the three values under fixed extra
     * keys with RESULT_OK and closes.
     */
    private fun finishAndResult(link: String?, pathSave: String?, nameMp3: String?) {
        if (Hawk.isBuilt())
            Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
        val intent = Intent()
        intent.putExtra("KEY_DOWNLOAD_MP3", link)
        intent.putExtra("KEY_PATH_SAVE_MP3", pathSave)
        intent.putExtra("KEY_PATH_NAME_MP3", nameMp3)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun hideLoadingData() {
        popupLoading?.dismiss()
    }

    private fun showLoadingData() {
        popupLoading?.show()
    }

    /**
     * Returns the duration in milliseconds from the file's metadata, or 0 when the source cannot
     * be read or the key is missing, since every exception is swallowed.
     */
    private fun getDuration(path: String): Int {
        var duration = 0
        try {
            val mmr = MediaMetadataRetriever()
            mmr.setDataSource(path)
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toInt()
        } catch (ignored: Exception) {
        }
        return duration
    }

    /**
     * Online and offline containers are shown one at a time; hideOffline does the reverse.
     */
    private fun showViewOffline() {
        findViewById<RelativeLayout>(R.id.cgMusicLayoutOnline).visibility = View.GONE
        findViewById<View>(R.id.cgMusicLayoutOffline).visibility = View.VISIBLE
    }

    private fun hideOffline() {
        findViewById<RelativeLayout>(R.id.cgMusicLayoutOnline).visibility = View.VISIBLE
        findViewById<View>(R.id.cgMusicLayoutOffline).visibility = View.GONE
    }

    /**
     * Moving forward scrolls two titles ahead so upcoming titles show; moving back scrolls one
     * behind. With 10 titles and positionState 3, position 4 scrolls to 6, position 9 scrolls to
     * 9, and going back to 1 scrolls to 0.
     */
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        if (position > positionState) {
            if (position < listSize - 2) {
                view.scrollToPosition(position + 2)
            } else {
                view.scrollToPosition(position)
            }
        } else {
            if (position > 1) {
                view.scrollToPosition(position - 1)
            } else {
                view.scrollToPosition(0)
            }
        }
        positionState = position
    }


    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // Button ids come from the videotogif.gifconverter R class.
        when (v!!.id) {
            videotogif.gifconverter.R.id.btnBackLibraryMusic -> {
                // Goes through onBackPressed so favorites are saved and the player is released.
                onBackPressed()
            }

            videotogif.gifconverter.R.id.btnFilterMood -> {
                // The popup lists every catalogue mood. On confirm the selection is saved and a
                // new pager adapter is set over the same listItem so the pages are bound again,
                // then the last selected page is restored.
                PopupFilterMood(
                    this,
                    libraryMusicModel!!.listMoodEn!!
                ) {
                    setListFilterMoodSelect1(listFilterMoodSelect)
                    pagerAdapter =  MusicViewPagerAdapter(supportFragmentManager, listItem)
                    findViewById<ViewPager2>(R.id.viewPagerMusic).adapter = pagerAdapter
                    findViewById<ViewPager2>(R.id.viewPagerMusic).setCurrentItem(positionState , false)
                }.show()
            }

        }
    }
    

    override fun onPause() {
        super.onPause()
        // Pauses the preview whenever the screen leaves the foreground.
        ControllerMusicPlayerForLibrary.onPause()
    }


    override fun onResume() {
        super.onResume()
        // Does nothing unless keyboardUtils has been assigned.
        if (keyboardUtils != null) {
            keyboardUtils!!.hideKeyboard(this)
        }
    }

    /**
     * The default back handling then finishes without setResult, so the caller sees a cancelled
     * result.
     */
    override fun onBackPressed() {
        if (Hawk.isBuilt())
            Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
        ControllerMusicPlayerForLibrary.releaseMusic()
        Log.d(TAG, "onDestroy")
        super.onBackPressed()
    }


    override fun onDestroy() {
        // Releases the player here as well, since the activity can be destroyed without going
        // through onBackPressed.
        ControllerMusicPlayerForLibrary.releaseMusic()
        super.onDestroy()
    }

    private fun createAdapter() {
        // Flattens genre, then mood, then tracks: 2 genres with 3 and 2 moods of 10 tracks each
        // give 50 search entries.
        itemAudioData = ArrayList<ItemAudio>()
        listSearchOnline = ArrayList<ItemAudio>()
        for (i in 0 until libraryMusicModel?.data!!.listGenre!!.size) {
            for (j in 0 until libraryMusicModel?.data!!.listGenre!![i].listMood!!
                .size) {
                itemAudioData?.addAll(
                    libraryMusicModel?.data!!.listGenre!![i].listMood!![j].listAudio!!
                )

            }
        }
        // Runs before pageMusicAdapter exists; until it is created, the search callback's notify
        // calls are skipped, but listSearchOnline is already filled.
        searchView()

        AppUtil.getWidthScreen(this)
        // The adapter gets the same listSearchOnline object the search callback refills.
        pageMusicAdapter = PageMusicAdapter(
            this,
            libraryMusicModel,
            listSearchOnline
        ) { _, _ -> }
        // Tapping a search row loads it into the shared player. A row that is already loaded
        // toggles pause and resume; any other row replaces the source.
        pageMusicAdapter?.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // A downloaded copy replaces this link further down, so the player is fed the
                // local file when there is one.
                var linkDownloadMP3 = APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, listSearchOnline!!, position)
                isDownload = false
                // Re-arms the home button so it acts on the row tapped last.
                listenerAudio()
                itemAudio = listSearchOnline!![position]
                this@LibraryMusicActivity.position = position
                ControllerMusicPlayerForLibrary.displayName = listSearchOnline!![position].audioName.toString()
                ControllerMusicPlayerForLibrary.idResIcon = listSearchOnline!![position].idResIcon
                ControllerMusicPlayerForLibrary.url = linkDownloadMP3
                showViewPlayOnline()
                // Files are stored in the music folder under the track's keyId; the same rule is
                // used for the existence checks below.
                val pathSave2 = ConfigCameraG.pathFolderMusic + "/" + listSearchOnline!![position].keyId
                val audioFile2 = File(pathSave2)
                if (audioFile2.exists()) {
                    linkDownloadMP3 = audioFile2.absolutePath
                    findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                } else {
                    findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
                }
                // pathFile is the source now loaded. Clearing it and refreshing the old
                // positionInAdapter row redraws that row before the new source starts; the tapped
                // row is refreshed in the setDataSource callback.
                if (linkDownloadMP3 != ControllerMusicPlayerForLibrary.pathFile) {
                    Log.d(TAG, "New play")
                    ControllerMusicPlayerForLibrary.pathFile = ""
                    pageMusicAdapter?.notifyItemChanged(ControllerMusicPlayerForLibrary.positionInAdapter)
                    ControllerMusicPlayerForLibrary.setDataSource(this@LibraryMusicActivity, linkDownloadMP3) {
                        pageMusicAdapter?.notifyItemChanged(position)
                    }
                } else {
                    // Same source: pause when playing, otherwise resume, and update the shared
                    // play/pause icon.
                    if (ControllerMusicPlayerForLibrary.mediaPlayer != null && ControllerMusicPlayerForLibrary.mediaPlayer!!.isPlaying) {
                        Log.d(TAG, "Pause")
                        ControllerMusicPlayerForLibrary.onPause()
                        ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_pause)
                    } else {
                        Log.d(TAG, "Resume")
                        ControllerMusicPlayerForLibrary.onResume()
                        ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_play)
                    }
                }
            }
        }

        val linearLayoutManager =
            LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        // The row's required button. The home icon shows the add state only when this row is the
        // track in the player and its file exists; an existing file finishes with a result, keyId
        // serving as the name.
        pageMusicAdapter?.requiredListener = { position, linkMp3 ->
            val pathSave = ConfigCameraG.pathFolderMusic + "/" + listSearchOnline!![position].keyId
            val audioFile = File(pathSave)
            val progress = findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)

            findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE

            if (audioFile.exists() && ControllerMusicPlayerForLibrary.url == linkMp3) {
                findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                pageMusicAdapter?.notifyItemChanged(position)
            } else {
                findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
            }


            if (audioFile.exists()) {
                positionOld = position
                finishAndResult(linkMp3, pathSave, listSearchOnline!![position].keyId!!)
            } else {
                // Otherwise the file is downloaded and the row is refreshed when the download
                // finishes.
                downloadMusic(position) {
                    // The home views show the player's track, which may have changed meanwhile.
                    if (ControllerMusicPlayerForLibrary.url == it) progress?.visibility = View.GONE
                    if (audioFile.exists() && ControllerMusicPlayerForLibrary.url == it) {
                        findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                    }
                    pageMusicAdapter?.notifyItemChanged(position)
                }
            }
        }

        findViewById<RecyclerView>(R.id.rcViewSearch).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rcViewSearch).adapter = pageMusicAdapter
        pageMusicAdapter?.notifyDataSetChanged()
    }

    private fun listenerAudio() {
        // setOnClickListener replaces any listener set by clickDevice, so the mode armed last
        // decides what the home button does.
        findViewById<FrameLayout?>(R.id.btnRequiredHome)?.setOnClickListener {
            val progress = findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)

            // itemAudio is read at click time, so the button follows the last tapped row.
            val pathSave = ConfigCameraG.pathFolderMusic + "/" + itemAudio?.keyId
            val audioFile = File(pathSave)
            if (audioFile.exists()) {
                positionOld = position
                findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                // When the file exists the local path is returned as both link and path.
                if (!isDownload) {
                    Log.d("LOC_VP_MUSIC", "finishAndResult")
                    finishAndResult(pathSave, pathSave, itemAudio!!.keyId!!)
                }
            } else {
                // The index is looked up again because listSearchOnline may have been refilled by
                // a newer search; -1 means the item is gone and nothing is downloaded.
                val index = listSearchOnline!!.indexOf(itemAudio)
                if (index >= 0) downloadMusic(index) {
                    // The home views show the player's track, which may have changed meanwhile.
                    if (ControllerMusicPlayerForLibrary.url == it) progress?.visibility = View.GONE
                    if (audioFile.exists() && ControllerMusicPlayerForLibrary.url == it) {
                        findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                    }
                    pageMusicAdapter?.notifyItemChanged(index)
                }
            }
        }

    }

    private fun downloadMusic(position: Int, onDownloadSuccess: (String) -> Unit) {
        // An existing file skips the download and calls onDownloadSuccess with the remote link
        // right away; the callbacks compare that link with the player's url.
        val linkDownloadMP3 = APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, listSearchOnline!!, position)
        val pathSave = ConfigCameraG.pathFolderMusic + "/" + listSearchOnline!![position].keyId
        if (File(pathSave).exists()) {
            onDownloadSuccess.invoke(linkDownloadMP3)
            return
        }
        Log.d(TAG, "Music linkDownloadMusic = $linkDownloadMP3")
        Log.d(TAG, "Music pathSaveFile = $pathSave")
        // Flags the row as downloading and refreshes it before the request starts.
        listSearchOnline!![position].isStartDownload = true
        pageMusicAdapter?.notifyItemChanged(position)
        val progress = findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
        // Keeps the item itself so the flag is cleared on the same object even if a new search
        // refills the list meanwhile and position points elsewhere.
        val item = listSearchOnline!![position]

        // The fourth argument shows the home progress when the download starts.
        AppUtil.downloadFile(linkDownloadMP3,
            ConfigCameraG.pathFolderMusic, listSearchOnline!![position].keyId!!,
            { progress?.visibility = View.VISIBLE },
            object : OnDownloadListener {
                override fun onDownloadComplete() {
                    item.isStartDownload = false
                    // runOnUiThread puts the view changes and the success callback on the main
                    // thread.
                    runOnUiThread {
                        findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
                        onDownloadSuccess.invoke(linkDownloadMP3)
                    }
                }

                // On error onDownloadSuccess is never called; the row's download flag is
                // cleared, the progress is hidden and the failure is shown.
                override fun onError(error: com.downloader.Error?) {
                    Log.e(TAG, "Music onError error = $error")
                    item.isStartDownload = false
                    runOnUiThread {
                        progress?.visibility = View.GONE
                        pageMusicAdapter?.notifyDataSetChanged()
                        T.show(R.string.download_fail)
                    }
                }
            })
    }


    /**
     * Binds the search box to the flattened track list; itemAudioData must already be filled,
     * which createAdapter does first.
     */
    private fun searchView() {
        rxSearchObservable = RxSearchObservable(this, object : RxSearchObservable.OnChangeTextSearch {
            override fun onSuccess(listSearch: ArrayList<ItemAudio>) {
                // The clear icon is shown only when there is text.
                if (findViewById<EditText>(R.id.edtSearchHd).text.toString().isNotEmpty()) {
                    findViewById<ImageView>(R.id.imgCloseSearch).visibility = View.VISIBLE
                }
                // Results are copied into the existing list object, which keeps the adapter's
                // reference valid.
                listSearchOnline?.clear()
                listSearchOnline?.addAll(listSearch)
                // Non-empty results show the list; empty results show the no-music view and hide
                // the list.
                if (listSearch.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.rlNotMusic).visibility = View.GONE
                    findViewById<RecyclerView?>(R.id.rcViewSearch)?.visibility = View.VISIBLE
                    pageMusicAdapter?.notifyDataSetChanged()
                } else {
                    listSearchOnline?.clear()
                    pageMusicAdapter?.notifyDataSetChanged()
                    findViewById<LinearLayout>(R.id.rlNotMusic).visibility = View.VISIBLE
                    findViewById<RecyclerView?>(R.id.rcViewSearch)?.visibility = View.GONE
                }
            }

            // Closing hides the results panel and closes the keyboard if keyboardUtils is set;
            // opening shows it.
            override fun onCloseImage(isClose: Boolean) {
                if (isClose) {
                    if (keyboardUtils != null) {
                        keyboardUtils!!.forceCloseKeyboard(findViewById<EditText>(R.id.edtSearchHd))
                    }
                    findViewById<RelativeLayout>(R.id.rlListViewSearch).visibility = View.GONE

                } else {
                    findViewById<RelativeLayout>(R.id.rlListViewSearch).visibility = View.VISIBLE
                }
            }
        })
        // itemAudioData!! throws if createAdapter has not run yet.
        rxSearchObservable!!.searchText(findViewById<EditText>(R.id.edtSearchHd), itemAudioData!!)
    }

    /**
     * Arms the home button for a device file; the click finishes only if the file still exists,
     * with the path as both link and saved path.
     */
    fun clickDevice(pathSaveFile: String, nameMp3: String) {
        // Captures positionOld now and restores it at click time, in case it changed between
        // arming and clicking.
        val pickedPosition = positionOld
        findViewById<FrameLayout?>(R.id.btnRequiredHome)?.setOnClickListener {
            if (File(pathSaveFile).exists()) {
                positionOld = pickedPosition
                finishAndResult(pathSaveFile, pathSaveFile, nameMp3)
            }
        }
    }

    /**
     * Plain holder for a link, saved path and name; all three are mutable and are copied from the
     * constructor.
     */
    class ItemFavoriteLibraryMusic(
        linkDownloadMp3Param: String,
        pathSaveFileParam: String,
        var nameMp3: String
    ) {
        var linkDownloadMp3: String = linkDownloadMp3Param
        var pathSaveFile: String = pathSaveFileParam
    }
}
