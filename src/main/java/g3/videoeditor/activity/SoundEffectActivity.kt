/*
 * Lets the user pick a sound-effect audio file and returns it to the caller as an activity result.
 * The KEY_SHOW_LIB intent extra chooses the mode. In online mode, a library from APIFactory
 * becomes genre pages in a ViewPager2 with a synced title strip, plus a searchable flat list of
 * every audio item; tapping an item plays it through the shared ControllerMusicPlayerForLibrary,
 * and the required button downloads or returns it. In any other mode, audio found on the device is
 * listed through FileAudioHandle. Favorites live in the companion listFavorite, are persisted with
 * Hawk before the activity finishes, and EventBus FavoriteListener events rebuild the pages while
 * the activity is started.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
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
import g3.videoeditor.database.ItemMood
import g3.videoeditor.database.LibraryMusicModel
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import g3.videoeditor.music.PageMusicAdapter
import g3.videoeditor.music.PageSoundEffectMusicFragment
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

class SoundEffectActivity : FragmentActivity(), OnCustomClickListener {
    /**
     * Runs when the instance is constructed, before onCreate, so the shared favorites list is
     * replaced with the stored copy every time this activity is created.
     */
    init {
        listFavorite = getListFavorite1()
    }

    private var keyboardUtils: KeyboardUtils? = null
    /**
     * Reset to false on each search-item tap; listenerAudio returns the local file only while it
     * is false.
     */
    var isDownload = false
    var deviceMusicAdapter: DeviceMusicAdapter? = null
    var libraryMusicModel: LibraryMusicModel? = null
    var listItem: ArrayList<Fragment> = ArrayList()
    /**
     * Index of the last tapped row in listSearchOnline; it is also passed to the genre page
     * fragments and copied into positionOld when a file is returned.
     */
    var position: Int = -1
    var pageMusicAdapter: PageMusicAdapter? = null
    /**
     * Backing list of pageMusicAdapter; search results replace its contents in place, so the
     * adapter keeps the same reference and only needs a notify.
     */
    var listSearchOnline: ArrayList<ItemAudio>? = null
    /**
     * Every audio item of every mood in every genre, flattened by createAdapter; it is the source
     * that the search filters.
     */
    var itemAudioData: ArrayList<ItemAudio>? = null
    var itemAudio: ItemAudio? = null
    var titleLibraryMusicAdapter: TitleLibraryMusicAdapter? = null
    var apiFactory: APIFactory? = null
    var popupLoading: PopupLoading? = null
    var pagerAdapter: MusicViewPagerAdapter? = null
    private var rxSearchObservable: RxSearchObservable? = null

    /**
     * Hands the player layout to the controller before showing it, so the controller has a view to
     * update.
     */
    fun showViewPlayOnline() {
        ControllerMusicPlayerForLibrary.layoutPlay = findViewById<RelativeLayout>(videotogif.gifconverter.R.id.playerOnlineView)
        findViewById<View>(R.id.playerOnlineView)?.visibility = View.VISIBLE
    }

    private fun hideViewPlayOnline() {
        findViewById<View>(R.id.playerOnlineView)?.visibility = View.GONE
    }

    /**
     * The loading popup is shown before the mode branch; each branch dismisses it when its data
     * arrives, or on failure.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.requestFullScreen(this)
        setContentView(R.layout.library_music_activity)

        // The mood filter button is hidden in this screen, although OnCustomClick still handles
        // it.
        findViewById<RelativeLayout>(R.id.btnFilterMood).visibility = View.GONE
        findViewById<EditText>(R.id.edtSearchHd).hint = resources.getString(R.string.search_sound_effect)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<RelativeLayout>(R.id.btnBackLibraryMusic), this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<RelativeLayout>(R.id.btnFilterMood), this)

        // The dismiss callback is empty, so closing the popup triggers nothing here.
        popupLoading = PopupLoading(this) {
        }
        popupLoading?.show()

        // Only an exact KEY_ONLINE value selects the online library; a missing extra or any other
        // value, including KEY_OFFLINE, falls through to the device list.
        if(intent.getStringExtra(KEY_SHOW_LIB) == KEY_ONLINE){
            loadAdsFragment()
            hideOffline()
            loadDataApi()
        }else{
            showViewOffline()
            getDataLibrary()
        }
        listener()
    }

    /**
     * Runs only for non-VIP users. It builds two small native ad containers, starts loading each,
     * and keeps them in viewAds1 and viewAds2.
     */
    private fun loadAdsFragment() {
        if (!InApp.isVip()) {
            val viewAds = View.inflate(this, R.layout.layout_l, null) as LinearLayout
            viewAds.addView(
                View.inflate(this, R.layout.loading_ad_small_for_admob_facebook, null)
            )
            InstanceConnectLibWithAds.loadAdsNative(viewAds, InstanceConnectLibWithAds.nativeSmall)

            val viewAds1 = View.inflate(this, R.layout.layout_l, null) as LinearLayout
            viewAds1.addView(
                View.inflate(this, R.layout.loading_ad_small_for_admob_facebook, null)
            )
            InstanceConnectLibWithAds.loadAdsNative(viewAds1, InstanceConnectLibWithAds.nativeSmall)
            this.viewAds1 = viewAds
            this.viewAds2 = viewAds1
        }
    }

    /**
     * Set only by loadAdsFragment; they stay null for VIP users and in offline mode.
     */
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    /**
     * Wires the clear-search icon, which empties the query and hides itself, and the offline back
     * button, which finishes without a result.
     */
    private fun listener() {
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<ImageView>(R.id.imgCloseSearch),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    findViewById<EditText>(R.id.edtSearchHd).setText("")
                    findViewById<ImageView>(R.id.imgCloseSearch).visibility = View.GONE
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<RelativeLayout>(R.id.cgDeviceMusicLayoutBack),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    finish()
                }
            })
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop, because registration
     * follows those callbacks. Each favorites change re-runs addPage to add or drop the favorites
     * page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FavoriteListener?) {
        addPage()
    }

    /**
     * On success, the callback stores the model, seeds the cached mood filter and copies it into
     * listFilterMoodSelect. It builds the title strip and the pages, then attaches the pager and
     * builds the search list. On failure, the screen closes with a toast.
     */
    private fun loadDataApi() {
        apiFactory = APIFactory(this).also {
            it.getLibraryEffectMusic({ libraryMusicModel ->
                this.libraryMusicModel = libraryMusicModel
                // initListFilterMoodSelect writes listMoodEn only when no filter is cached yet, so
                // a selection saved earlier survives new loads.
                initListFilterMoodSelect(this.libraryMusicModel!!.listMoodEn!!)
                listFilterMoodSelect = listFilterMoodSelect1
                titleLibraryMusicAdapter =
                    TitleLibraryMusicAdapter(this@SoundEffectActivity, this.libraryMusicModel!!)
                titleLibraryMusicAdapter?.onItemClick = object : OnItemClickSticker {
                    override fun OnItemClick(position: Int) {
                        findViewById<ViewPager2>(R.id.viewPagerMusic).setCurrentItem(position, false)
                    }
                }
                findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryMusic).adapter =
                    titleLibraryMusicAdapter
                findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryMusic).layoutManager =
                    LinearLayoutManager(
                        this,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                // addPage runs before pagerAdapter exists, so its pagerAdapter notify calls do
                // nothing here; the adapter created next reads the already filled listItem.
                addPage()
                // The adapter holds listItem by reference, so later addPage edits to listItem show
                // up after a notify.
                pagerAdapter =
                    MusicViewPagerAdapter(supportFragmentManager, listItem)
                findViewById<ViewPager2>(R.id.viewPagerMusic).adapter = pagerAdapter
                // Keeps the title strip near the selected page; autoScrollPositionTitle also
                // records the page in positionState.
                findViewById<ViewPager2>(R.id.viewPagerMusic).registerOnPageChangeCallback(
                    object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageSelected(position: Int) {
                            super.onPageSelected(position)
                            autoScrollPositionTitle(
                                position,
                                listItem.size,
                                findViewById(R.id.recyclerViewTitleLibraryMusic)
                            )
                        }
                    }
                )
                // Runs last because it needs libraryMusicModel to build the flat search list.
                createAdapter()
                popupLoading?.dismiss()
            }, {
                // Any load failure is fatal for this screen: the popup closes, a failure toast
                // shows and the activity finishes with no result.
                popupLoading?.dismiss()
                T.show(R.string.download_fail)
                finish()
            })
        }
    }

    /**
     * Brings the favorites page in line with listFavorite. It requires titleLibraryMusicAdapter
     * and libraryMusicModel, which are set only in the online load callback. A first title equal
     * to the favorites label marks that the favorites page is present. If favorites exist and that
     * page is already present, nothing changes.
     */
    fun addPage() {
        Log.d("FavoriteListener_1", "addPage")
        var fragment: PageSoundEffectMusicFragment? = null

        // Case one: favorites exist but no favorites page is shown yet, so every page is rebuilt
        // with the favorites page in front.
        if (listFavorite.isNotEmpty() && titleLibraryMusicAdapter?.listData!![0] != resources.getString(
                R.string.music_Favorite
            )
        ) {
            // Worked example: 3 genres and 2 favorites give 4 pages: favorites, then genre 0,
            // genre 1 and genre 2.
            var numPage: Int = libraryMusicModel!!.listGenreEn!!.size
            if (listFavorite.isNotEmpty()) {
                numPage += 1
            }

            listItem.clear()
            for (i in 0 until numPage) {
                val page: PageSoundEffectMusicFragment
                if (i == 0) {
                    // Page 0 gets no mood list, which makes it the favorites page.
                    page = PageSoundEffectMusicFragment(
                        libraryMusicModel,
                        null,
                        0
                    )
                    listItem.add(page)
                } else {
                    // Pages after the first are shifted by one, so page i shows genre i - 1.
                    page = PageSoundEffectMusicFragment(
                        libraryMusicModel,
                        libraryMusicModel!!.data!!.listGenre!![i - 1].listMood,
                        position
                    )
                    listItem.add(page)
                }
            }

            // The title list gains the favorites label at index 0 to match the new page 0.
            titleLibraryMusicAdapter?.listData?.add(0, getString(R.string.music_Favorite))
            titleLibraryMusicAdapter?.notifyDataSetChanged()
            pagerAdapter?.notifyDataSetChanged()
            // Moves forward one page so that the genre the user was viewing stays on screen after
            // the insert in front.
            findViewById<ViewPager2>(R.id.viewPagerMusic).setCurrentItem(
                findViewById<ViewPager2>(R.id.viewPagerMusic).currentItem + 1,
                false
            )

        }

        else if (listFavorite.isEmpty() && titleLibraryMusicAdapter?.listData!![0] == resources.getString(
                R.string.music_Favorite
            )
        ) {
            // Case two: favorites became empty while the favorites page is still first. The title
            // and page at index 0 are removed, and the pager steps back one so the same genre
            // stays visible.
            titleLibraryMusicAdapter?.listData?.removeAt(0)
            listItem.removeAt(0)
            pagerAdapter?.notifyDataSetChanged()
            findViewById<ViewPager2>(R.id.viewPagerMusic).setCurrentItem(
                findViewById<ViewPager2>(R.id.viewPagerMusic).currentItem - 1,
                false
            )
            titleLibraryMusicAdapter?.notifyDataSetChanged()
            // The fragment now under the pager is reloaded, so its content matches the shifted
            // position.
            fragment = (pagerAdapter?.getItem(
                findViewById<ViewPager2>(R.id.viewPagerMusic).currentItem
            ) as PageSoundEffectMusicFragment)
            fragment.loadData()
        }

        else if (listFavorite.isEmpty()) {
            // Case three: there are no favorites and no favorites page, so one page is built per
            // genre, with genre i on page i.
            listItem.clear()
            for (i in libraryMusicModel!!.listGenreEn!!.indices) {
                fragment = PageSoundEffectMusicFragment(
                    libraryMusicModel,
                    libraryMusicModel!!.data!!.listGenre!![i].listMood,
                    position
                )
                listItem.add(fragment)
            }
            pagerAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Registration is paired with onStop, so favorite events are received only while the activity
     * is visible.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Offline path. It uses the audio result cached in the FileAudioHandle singleton when there is
     * one; otherwise it starts a device scan whose callback fills the list.
     */
    private fun getDataLibrary() {
        showLoading()
        // A null result means the device has not been scanned yet.
        val audioResult: AudioResult? = FileAudioHandle.instance.getAudioResult()
        if (audioResult == null) {
            findViewById<TextView>(R.id.cgDeviceMusicTvNoMusic).visibility = View.VISIBLE
            // The no-music text is shown while scanning; addItemToListSong hides it when songs
            // arrive.
            FileAudioHandle.instance.loadAudioOnDevices(this,
                object : FileAudioHandle.IOnAudioLoaderCallback {
                    override fun onResult(result: java.util.ArrayList<DeviceMusicModel>?) {
                        addItemToListSong(result)
                    }
                })
        } else {
            checkDataAudioResult(audioResult)
        }
    }


    /**
     * An empty cached result shows the no-music text and closes the loader. Otherwise the list is
     * taken from FileAudioHandle.instance.listMusic rather than from audioResult.items.
     */
    private fun checkDataAudioResult(audioResult: AudioResult) {
        if (audioResult.items.isEmpty()) {
            findViewById<TextView>(R.id.cgDeviceMusicTvNoMusic).visibility = View.VISIBLE
            hideLoadingData()
        } else {
            findViewById<TextView>(R.id.cgDeviceMusicTvNoMusic).visibility = View.GONE
            addItemToListSong(FileAudioHandle.instance.listMusic)
        }
    }

    private fun showLoading() {
        popupLoading?.show()
    }

    /**
     * Must run after deviceMusicAdapter is created, because the two ad views are handed to it; for
     * VIP users nothing is added.
     */
    private fun loadAds() {
        if (!InApp.isVip()) {
            val viewAds = View.inflate(this, R.layout.layout_l, null) as LinearLayout
            viewAds.addView(
                View.inflate(this, R.layout.loading_ad_small_for_admob_facebook, null)
            )
            InstanceConnectLibWithAds.loadAdsNative(viewAds, InstanceConnectLibWithAds.nativeSmall)

            val viewAds1 = View.inflate(this, R.layout.layout_l, null) as LinearLayout
            viewAds1.addView(
                View.inflate(this, R.layout.loading_ad_small_for_admob_facebook, null)
            )
            InstanceConnectLibWithAds.loadAdsNative(viewAds1, InstanceConnectLibWithAds.nativeSmall)
            deviceMusicAdapter?.setViewAds(viewAds, viewAds1)
        }
    }

    /**
     * Builds the device list. A null or empty list shows the no-music text instead. The loader is
     * dismissed in both cases.
     */
    private fun addItemToListSong(lstSong: java.util.ArrayList<DeviceMusicModel>?) {
        if (lstSong != null && lstSong.size > 0) {
            findViewById<TextView>(R.id.cgDeviceMusicTvNoMusic).visibility = View.GONE
            // Thumbnails are 15% of the screen width in both directions; for example, 1080 px wide
            // gives 1080 / 100 * 15 = 162 px.
            val widthImage = AppUtil.getWidthScreen(this) / 100.0f * 15.0f
            deviceMusicAdapter = DeviceMusicAdapter(
                this@SoundEffectActivity,
                lstSong,
                widthImage,
                widthImage
            )

            loadAds()
            // A tap does not return the song at once; it arms btnRequiredHome through clickDevice
            // to return that song's path and name.
            deviceMusicAdapter?.onItemClick = object : OnItemClickSticker {
                override fun OnItemClick(position: Int) {
                    val deviceMusic = lstSong[position]
                    clickDevice(deviceMusic.pathMusic, deviceMusic.nameMusic)
                }
            }

            // The adapter's own required action returns the file directly and records the row in
            // LibraryMusicActivity.positionOld.
            deviceMusicAdapter?.requiredListener = { i, linkDownloadLibraryMusic, pathSaveFile, nameMp3 ->
                LibraryMusicActivity.positionOld = i
                finishAndResult(
                    linkDownloadLibraryMusic, pathSaveFile, nameMp3
                )
            }

            // A one-column grid lays the rows out like a vertical list.
            findViewById<RecyclerView>(R.id.cgDeviceMusicRvMusic).adapter = deviceMusicAdapter
            findViewById<RecyclerView>(R.id.cgDeviceMusicRvMusic).layoutManager =
                GridLayoutManager(
                    this,
                    1
                )
        } else {
            findViewById<TextView>(R.id.cgDeviceMusicTvNoMusic).visibility = View.VISIBLE
        }
        hideLoadingData()
    }

    /**
     * Common exit for every path that returns a file: it saves favorites, puts the link, local
     * path and name under fixed extra keys, sets RESULT_OK and finishes.
     */
    private fun finishAndResult(
        linkDownloadLibraryMusic: String?,
        pathSaveFile: String,
        nameMp3: String
    ) {
        // Favorites are written only when Hawk has been built; otherwise the in-memory list is not
        // saved.
        if (Hawk.isBuilt()) Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
        val intent = Intent()
        intent.putExtra("KEY_DOWNLOAD_MP3", linkDownloadLibraryMusic)
        intent.putExtra("KEY_PATH_SAVE_MP3", pathSaveFile)
        intent.putExtra("KEY_PATH_NAME_MP3", nameMp3)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun hideLoadingData() {
        popupLoading?.dismiss()
    }

    /**
     * Last pager page passed to autoScrollPositionTitle; it sets the scroll direction and is used
     * to restore the page after the mood filter is applied.
     */
    private var positionState: Int = 0
    private fun showViewOffline() {
        findViewById<RelativeLayout>(R.id.cgMusicLayoutOnline).visibility = View.GONE
        findViewById<View>(R.id.cgMusicLayoutOffline).visibility = View.VISIBLE
    }

    private fun hideOffline() {
        findViewById<RelativeLayout>(R.id.cgMusicLayoutOnline).visibility = View.VISIBLE
        findViewById<View>(R.id.cgMusicLayoutOffline).visibility = View.GONE
    }

    /**
     * Scrolls the title strip so that titles in the direction of travel stay visible, then records
     * the page.
     */
    fun autoScrollPositionTitle(position: Int, listSize: Int, view: RecyclerView) {
        // Moving forward scrolls two titles ahead unless within the last two. For example, from 3
        // to 4 of 10 it scrolls to 6, while page 9 of 10 scrolls to 9 itself.
        if (position > positionState) {
            if (position < listSize - 2) {
                view.scrollToPosition(position + 2)
            } else {
                view.scrollToPosition(position)
            }
        } else {
            // Moving back scrolls one title behind, never below 0. For example, page 5 scrolls to
            // 4, and page 1 scrolls to 0.
            if (position > 1) {
                view.scrollToPosition(position - 1)
            } else {
                view.scrollToPosition(0)
            }
        }
        positionState = position
    }

    /**
     * Handles the scale-touch buttons registered in onCreate. Back goes through onBackPressed, so
     * favorites are saved and the player is released.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        val id = v!!.id
        if (id == videotogif.gifconverter.R.id.btnBackLibraryMusic) {
            onBackPressed()
        } else if (id == videotogif.gifconverter.R.id.btnFilterMood) {
            // After the popup calls back, the current selection is saved to the cache. A new pager
            // adapter over the same listItem is attached, and the page from positionState is
            // restored.
            PopupFilterMood(this@SoundEffectActivity, libraryMusicModel!!.listMoodEn!!) {
                listFilterMoodSelect1 = listFilterMoodSelect
                pagerAdapter =
                    MusicViewPagerAdapter(supportFragmentManager, listItem)
                findViewById<ViewPager2>(R.id.viewPagerMusic).adapter = pagerAdapter
                findViewById<ViewPager2>(R.id.viewPagerMusic).setCurrentItem(
                    positionState,
                    false
                )
            }.show()
        }
    }

    /**
     * Pauses the shared player whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        ControllerMusicPlayerForLibrary.onPause()
    }
    override fun onResume() {
        super.onResume()
        keyboardUtils?.hideKeyboard(this)
    }


    /**
     * Saves favorites and releases the player before the default back handling finishes the
     * activity without a result.
     */
    override fun onBackPressed() {
        if (Hawk.isBuilt()) Hawk.put(KEY_CACHE_FAVORITE, listFavorite)

        ControllerMusicPlayerForLibrary.releaseMusic()
        Log.d(TAG, "onDestroy")
        super.onBackPressed()
    }

    /**
     * Releases the player again, covering exits that skip onBackPressed, such as finishAndResult.
     */
    override fun onDestroy() {
        ControllerMusicPlayerForLibrary.releaseMusic()
        super.onDestroy()
    }

    /**
     * Serves the pre-built fragments in the given list instead of creating new ones, and uses the
     * activity lifecycle.
     */
    inner class MusicViewPagerAdapter(
        fragmentManager: FragmentManager,
        fragments: List<Fragment>
    ) :
        FragmentStateAdapter(
            fragmentManager, lifecycle
        ) {
        /**
         * Holds the caller's list itself, which is listItem in this activity, so edits made by
         * addPage are seen on the next notify.
         */
        var fragments: List<Fragment>

        init {
            this.fragments = fragments
        }

        override fun getItemCount(): Int {
            return fragments.size
        }

        /**
         * Returns the stored instance, so the same fragment object is added to the pager.
         */
        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Gives direct access to a page by index without going through the fragment manager;
         * addPage uses it to reload the current page.
         */
        fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong() // Use each fragment's hashCode as ID
        }

        /**
         * Must agree with getItemId. Once addPage replaces the fragments, old IDs no longer match,
         * and their saved state is dropped instead of being reused.
         */
        override fun containsItem(itemId: Long): Boolean {
            return fragments.any { it.hashCode().toLong() == itemId }
        }
    }

    /**
     * Builds the online search list. listSearchOnline starts empty, so the list shows nothing
     * until the search delivers results.
     */
    private fun createAdapter() {
        itemAudioData = java.util.ArrayList()
        listSearchOnline = java.util.ArrayList()
        // Flattens genre, then mood, then audio into itemAudioData, keeping the library order.
        for (i in libraryMusicModel!!.data!!.listGenre!!.indices) {
            val listMood: List<ItemMood> = libraryMusicModel!!.data!!.listGenre!![i].listMood!!
            for (j in listMood.indices) {
                itemAudioData!!.addAll(listMood[j].listAudio!!)
            }
        }
        searchView()
        AppUtil.getWidthScreen(this)
        // The adapter shares listSearchOnline, and its third callback does nothing.
        pageMusicAdapter = PageMusicAdapter(
            this@SoundEffectActivity,
            libraryMusicModel,
            listSearchOnline,
            { _, _ -> }
        )
        // A row tap updates the player state, arms the required button, picks the local file when
        // one exists, and then either starts the track or toggles pause and resume.
        pageMusicAdapter!!.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // The remote link; it is replaced by the local path below if the file was already
                // downloaded.
                var linkDownloadMp3: String = APIFactory.getLinkDownloadLibraryMusic(
                    libraryMusicModel!!, listSearchOnline!!, position
                )

                // listenerAudio re-binds btnRequiredHome to this item, since itemAudio and
                // position are updated right after it.
                isDownload = false
                listenerAudio()
                itemAudio = listSearchOnline!![position]
                this@SoundEffectActivity.position = position
                ControllerMusicPlayerForLibrary.displayName = listSearchOnline!![position].audioName + ""
                ControllerMusicPlayerForLibrary.idResIcon = listSearchOnline!![position].idResIcon
                ControllerMusicPlayerForLibrary.resetAlbumImage()
                ControllerMusicPlayerForLibrary.url = (linkDownloadMp3)
                showViewPlayOnline()

                // Downloads are stored as pathFolderMusic/keyId, the same path that downloadMusic
                // and listenerAudio check.
                var pathFile: String = ConfigCameraG.pathFolderMusic + "/" + listSearchOnline!![position].keyId

                val file: File = File(pathFile)
                // An existing file turns the required icon into the add action, and playback uses
                // the local path.
                if (file.exists()) {
                    linkDownloadMp3 = file.absolutePath
                    findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                } else {
                    findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
                }
                // Play back
                if (linkDownloadMp3 != ControllerMusicPlayerForLibrary.pathFile) {
                    Log.d(TAG, "New play")
                    // A different source means a new track: the current path is cleared, and the
                    // row that was playing is refreshed so it loses its playing state.
                    ControllerMusicPlayerForLibrary.pathFile = ("")
                    pageMusicAdapter?.notifyItemChanged(ControllerMusicPlayerForLibrary.positionInAdapter)
                } else {
                    // The same source toggles playback and returns early, so the track is not
                    // reloaded.
                    if (ControllerMusicPlayerForLibrary.mediaPlayer != null && ControllerMusicPlayerForLibrary.mediaPlayer!!.isPlaying) {
                        Log.d(TAG, "Pause")
                        ControllerMusicPlayerForLibrary.onPause()
                        ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(
                            R.drawable.ic_pause
                        )
                        return
                    } else {
                        Log.d(TAG, "Resume")
                        ControllerMusicPlayerForLibrary.onResume()
                        ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(
                            R.drawable.ic_play
                        )
                        return
                    }
                }
                // Loads and plays the new source; the tapped row is refreshed once the player
                // reports back.
                ControllerMusicPlayerForLibrary.setDataSource(
                    this@SoundEffectActivity,
                    linkDownloadMp3
                ) {
                    pageMusicAdapter?.notifyItemChanged(position)
                }
            }
        }
        val mLayoutManager = LinearLayoutManager(this@SoundEffectActivity)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // The row's required action: it returns the file if it is already downloaded, and starts a
        // download otherwise. The icon shows add only when the file exists and the row is the
        // track loaded in the player.
        pageMusicAdapter?.requiredListener = { position, linkDownloadLibraryMusic ->
            val pathSaveFile: String = ConfigCameraG.pathFolderMusic + "/" + listSearchOnline!![position].keyId
            val file = File(pathSaveFile)
            val progress = findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
            findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
            if (file.exists() && ControllerMusicPlayerForLibrary.url == linkDownloadLibraryMusic) {
                findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                pageMusicAdapter?.notifyItemChanged(position)
            } else {
                findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_download)
            }
            if (!file.exists()) {
                // After a successful download the progress circle is hidden, the icon switches to
                // add if the file now exists, and the row is redrawn.
                downloadMusic(
                    position,
                    onDownloadSuccess = { _ ->
                        progress?.visibility = View.GONE
                        if (file.exists()) {
                            findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                        }
                        pageMusicAdapter?.notifyItemChanged(position)
                    }
                )
            } else {
                // The existing file is returned with the remote link as the first extra and the
                // local path and keyId as path and name.
                LibraryMusicActivity.positionOld = position
                finishAndResult(
                    linkDownloadLibraryMusic, pathSaveFile, listSearchOnline!![position].keyId!!
                )
            }
        }
        findViewById<RecyclerView>(R.id.rcViewSearch).let {
            it.layoutManager = mLayoutManager
            it.adapter = pageMusicAdapter
        }
        pageMusicAdapter?.notifyDataSetChanged()
    }

    /**
     * Replaces the click listener of btnRequiredHome, so the button always acts on the last tapped
     * itemAudio.
     */
    private fun listenerAudio() {
        // If the file exists, it is returned with its local path as both link and path, unless
        // isDownload is set. Otherwise a download starts.
        findViewById<FrameLayout>(R.id.btnRequiredHome)?.setOnClickListener {
            val progress = findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
            val pathSaveFile: String = ConfigCameraG.pathFolderMusic + "/" + this.itemAudio?.keyId
            val file = File(pathSaveFile)
            if (file.exists()) {
                positionOld = position
                findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                if (!isDownload) {
                    Log.d("LOC_VP_MUSIC", "finishAndResult")
                    finishAndResult(
                        pathSaveFile, pathSaveFile, itemAudio!!.keyId!!
                    )
                }
            } else {
                // The item is looked up in the current search results. If a newer search removed
                // it, the index is -1 and nothing happens.
                val index = listSearchOnline!!.indexOf(itemAudio)
                if (index >= 0) downloadMusic(
                    index,
                    onDownloadSuccess = { _ ->
                        progress?.visibility = View.GONE
                        if (file.exists()) {
                            findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                        }
                        pageMusicAdapter?.notifyItemChanged(index)
                    }
                )
            }
        }
    }

    /**
     * Downloads one search result into pathFolderMusic under its keyId. onDownloadSuccess receives
     * the remote link, and callers ignore it.
     */
    private fun downloadMusic(position: Int, onDownloadSuccess: (String) -> Unit) {
        val linkDownloadMusic =
            APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, listSearchOnline!!, position)
        val pathSaveFile: String = ConfigCameraG.pathFolderMusic + "/" + listSearchOnline!![position].keyId
        val file = File(pathSaveFile)
        // If the file already exists, do not download
        if (file.exists()) {
            // Callback
            onDownloadSuccess(linkDownloadMusic)
            return
        }

        Log.d(TAG, "Music linkDownloadMusic = $linkDownloadMusic")
        Log.d(TAG, "Music pathSaveFile = $pathSaveFile")
        // The flag is set and the row refreshed before the download starts, so the adapter can
        // show the row as downloading.
        listSearchOnline!![position].isStartDownload = true
        pageMusicAdapter?.notifyItemChanged(position)
        val progress = findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
        val item = listSearchOnline!![position]

        // The progress callback shows the circle only when this download belongs to the track
        // loaded in the player.
        AppUtil.downloadFile(
            linkDownloadMusic, ConfigCameraG.pathFolderMusic, listSearchOnline!![position].keyId!!,
            { _ ->
                if (ControllerMusicPlayerForLibrary.url == linkDownloadMusic) {
                    progress?.visibility = View.VISIBLE
                }
            },
            object : OnDownloadListener {
                // The success callback runs on the UI thread because it touches views.
                override fun onDownloadComplete() {
                    runOnUiThread {
                        findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
                        onDownloadSuccess(linkDownloadMusic)
                    }
                    // The item object is captured, so the flag is cleared even if a search has
                    // since replaced the list contents.
                    item.isStartDownload = false
                }

                // The flag is cleared, the progress circle hidden, the whole list redrawn and a
                // failure toast shown; no file is returned.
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
     * Connects the search box to itemAudioData. Each filtered result replaces listSearchOnline in
     * place, and an empty result swaps the list for the not-found layout.
     */
    private fun searchView() {
        rxSearchObservable =
            RxSearchObservable(this@SoundEffectActivity, object : RxSearchObservable.OnChangeTextSearch {
                override fun onSuccess(musicFilter: ArrayList<ItemAudio>) {
                    if (findViewById<EditText>(R.id.edtSearchHd).text.toString().isNotEmpty()) {
                        findViewById<ImageView>(R.id.imgCloseSearch).visibility = View.VISIBLE
                    }

                    // The list is cleared and refilled rather than reassigned, because
                    // pageMusicAdapter holds this same list object.
                    listSearchOnline?.clear()
                    listSearchOnline?.addAll(musicFilter)
                    if (musicFilter.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.rlNotMusic).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rcViewSearch)?.visibility = View.VISIBLE
                        pageMusicAdapter?.notifyDataSetChanged()
                    } else {
                        listSearchOnline?.clear()
                        pageMusicAdapter?.notifyDataSetChanged()
                        findViewById<LinearLayout>(R.id.rlNotMusic).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rcViewSearch)?.visibility = View.GONE
                    }
                }

                // The close-image signal hides the results container and closes the keyboard, or
                // shows the container again.
                override fun onCloseImage(isClose: Boolean) {
                    if (isClose) {
                        keyboardUtils?.forceCloseKeyboard(findViewById<EditText>(R.id.edtSearchHd))
                        findViewById<RelativeLayout>(R.id.rlListViewSearch).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.rlListViewSearch).visibility = View.VISIBLE
                    }
                }
            })
        // Starts watching the search field; it needs itemAudioData, so it runs only after
        // createAdapter has flattened it.
        rxSearchObservable!!.searchText(
            findViewById<EditText>(R.id.edtSearchHd),
            itemAudioData!!
        )
    }

    /**
     * Arms btnRequiredHome for a device song. A press returns the path only if the file still
     * exists, passing the path as both link and path; otherwise nothing happens.
     */
    fun clickDevice(pathSaveFile: String, nameMp3: String) {
        findViewById<FrameLayout>(R.id.btnRequiredHome)?.setOnClickListener {
            val file = File(pathSaveFile)
            if (file.exists()) {
                positionOld = position
                finishAndResult(pathSaveFile, pathSaveFile, nameMp3)
            }
        }
    }

    /**
     * Plain holder for a favorite's download link, local path and file name.
     */
    class ItemFavoriteLibraryMusic(
        linkDownloadMp3: String,
        pathSaveFile: String,
        nameMp3: String
    ) {
        var linkDownloadMp3: String
        var pathSaveFile: String
        var nameMp3: String

        init {
            this.linkDownloadMp3 = linkDownloadMp3
            this.pathSaveFile = pathSaveFile
            this.nameMp3 = nameMp3
        }
    }

    fun listenerPage() {
    }
    /**
     * Shared state that outlives a single activity instance; favorites and the mood filter are
     * also persisted with Hawk.
     */
    companion object {
        const val TAG = "LibraryMusicActivity"
        /**
         * Has no backing field. Every read loads from Hawk, with a new empty list when nothing is
         * stored, and every write saves to Hawk.
         */
        var listFilterMoodSelect1: ArrayList<String>
            get() = if (Hawk.contains(
                    KEY_CACHE_LIST_FILTER_MOOD)) Hawk.get(
                    KEY_CACHE_LIST_FILTER_MOOD) else ArrayList()
            set(listFilterMoodSelect) {
                Hawk.put(KEY_CACHE_LIST_FILTER_MOOD, listFilterMoodSelect)
            }
        /**
         * Seeds the cache only when no filter has been saved, so an existing user selection is
         * never overwritten.
         */
        fun initListFilterMoodSelect(listFilterMoodSelect: ArrayList<String>) {
            if (!Hawk.contains(KEY_CACHE_LIST_FILTER_MOOD)) {
                listFilterMoodSelect1 = listFilterMoodSelect
            }
        }

        /**
         * In-memory selection. loadDataApi fills it from the cache, and the filter popup callback
         * saves it back.
         */
        var listFilterMoodSelect = ArrayList<String>()
        /**
         * In-memory favorites. The favorite helpers reload it from Hawk before reading or changing
         * it, so storage stays the source of truth.
         */
        var listFavorite = ArrayList<ItemAudio>()

        /**
         * Reset to -1 and 0 by clearCache.
         */
        var positionOld: Int = -1
        var pageOld: Int = 0

        /**
         * Resets the positions and drops the cached mood filter; favorites are kept.
         */
        fun clearCache() {
            pageOld = 0
            positionOld = -1
            Hawk.delete(KEY_CACHE_LIST_FILTER_MOOD)
        }

        /**
         * Refreshes listFavorite from storage as a side effect, then matches by audioUrl.
         */
        fun isFavorite(linkDownloadMp3: String): Boolean {
            listFavorite.clear()
            listFavorite.addAll(getListFavorite1())
            for (i in listFavorite.indices) {
                if (listFavorite[i].audioUrl == linkDownloadMp3) {
                    return true
                }
            }
            return false
        }

        /**
         * Ad-type items are never added. New favorites go to the front, and the list is saved at
         * once. Duplicates are not checked, so adding the same item twice stores it twice.
         */
        fun addFavorite(itemFavoriteLibraryMusic: ItemAudio) {
            if (itemFavoriteLibraryMusic.typeAudio != ItemAudio.TypeAudio.TYPE_ADS){
                itemFavoriteLibraryMusic.isFavorite = true
                listFavorite.clear()
                listFavorite.addAll(getListFavorite1())
                listFavorite.add(0, itemFavoriteLibraryMusic)
                Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
            }

        }

        /**
         * Removes only the first entry whose audioUrl matches. The list is saved even when nothing
         * matched.
         */
        fun removeFavorite(linkDownloadMp3: String) {
            listFavorite.clear()
            listFavorite.addAll(getListFavorite1())
            for (i in listFavorite.indices) {
                if (listFavorite[i].audioUrl == linkDownloadMp3) {
                    listFavorite.remove(listFavorite[i])
                    break
                }
            }
            Hawk.put(KEY_CACHE_FAVORITE, listFavorite)
        }

        /**
         * Returns the stored favorites, or a new empty list when none are stored.
         */
        fun getListFavorite1(): ArrayList<ItemAudio> {
            return if (Hawk.contains(KEY_CACHE_FAVORITE)) Hawk.get(KEY_CACHE_FAVORITE) else ArrayList<ItemAudio>()
        }

        /**
         * Hawk keys for the favorites of this screen and for the cached mood filter.
         */
        const val KEY_CACHE_FAVORITE = "KEY_CACHE_FAVORITE_SOUND_EFFECT"
        const val KEY_CACHE_LIST_FILTER_MOOD = "KEY_CACHE_LIST_FILTER_MOODS"

        /**
         * Launches this screen for a result with the given mode key.
         */
        fun startActivityLibraryMusic(
            activity: Activity,
            resultActivity: ActivityResultLauncher<Intent>,
            key: String
        ) {
            // The launch is wrapped in a block passed to MainEditorActivity.onStartLibrary, so the
            // activity starts only when that callback invokes the block.
            MainEditorActivity.onStartLibrary.invoke {
                val intent = Intent(
                    activity,
                    SoundEffectActivity::class.java
                )
                intent.putExtra(KEY_SHOW_LIB, key)
                resultActivity.launch(intent)
            }
        }

        const val KEY_SHOW_LIB = "KEY_SHOW_LIB"
        const val KEY_ONLINE = "KEY_ONLINE"
        const val KEY_OFFLINE = "KEY_OFFLINE"
        /**
         * Same launch as startActivityLibraryMusic, but started directly without going through
         * MainEditorActivity.onStartLibrary.
         */
        fun startActivityLibraryMusicFromHome(
            activity: Activity,
            resultActivity: ActivityResultLauncher<Intent>,
            key: String
        ) {
                val intent = Intent(
                    activity,
                    SoundEffectActivity::class.java
                )
                intent.putExtra(KEY_SHOW_LIB, key)
                resultActivity.launch(intent)
        }
    }
}
