/*
 * Hosts the app's home screen as an abstract base activity whose bottom bar switches between four
 * root layouts: home menu, discover, settings ("me") and gallery. Each tab handler swaps the
 * selected and unselected icons and fonts, shows its root layout and shows or hides the shared ads
 * container. Clicks are forwarded to an OnHomeListener set by the subclass, which also supplies
 * callAdsInHome, removeProject and setStringUrlAndPath. Home menu data comes from a Hawk cache or
 * from a network fetch behind a connectivity check. Gallery data is scanned on an RxJava io thread
 * and pushed into four ViewPager fragments, with one-shot flags keeping each load from repeating
 * until it is reset.
 */
package g3.videov2.module.uihome.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.github.florent37.viewanimator.ViewAnimator
import com.orhanobut.hawk.Hawk

import g3.bip.liblanguage.BaseLanguageActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.libcheckinternet.network.AppExecutors
import g3.videov2.module.libcheckinternet.network.NetworkConnectivity
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.adapter.gallery.GalleryViewPagerAdapter
import g3.videov2.module.uihome.adapter.home.HomeProjectAdapter
import g3.videov2.module.uihome.adapter.home.UIHomeAppAdapter
import g3.videov2.module.uihome.adapter.home.discovergif.StickerSaveAdapter
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.appinterface.OnHomeListener
import g3.videov2.module.uihome.dialog.DeleteDialog
import g3.videov2.module.uihome.dialog.ListFolderSaveDialog
import g3.videov2.module.uihome.dialog.NumberOfImageSizeDiaLog
import g3.videov2.module.uihome.dialog.QualityEffectDiaLog
import g3.videov2.module.uihome.dialog.archiveprogressbar.PopupArchiveSticker
import g3.videov2.module.uihome.discover.ManageDiscover
import g3.videov2.module.uihome.entities.GifModel
import g3.videov2.module.uihome.entities.HomeProject
import g3.videov2.module.uihome.entities.ItemStickerHomeModel
import g3.videov2.module.uihome.entities.ItemStickerHomeSave
import g3.videov2.module.uihome.entities.MusicModel
import g3.videov2.module.uihome.entities.SettingModel
import g3.videov2.module.uihome.entities.TopAppDataModel
import g3.videov2.module.uihome.entities.UIHomeDataModel
import g3.videov2.module.uihome.entities.UIHomeResponseModel
import g3.videov2.module.uihome.entities.VideoModel
import g3.videov2.module.uihome.fragment.GalleryGifFragment
import g3.videov2.module.uihome.fragment.GalleryMp3Fragment
import g3.videov2.module.uihome.fragment.GalleryPhotoFragment
import g3.videov2.module.uihome.fragment.GalleryVideoFragment
import g3.videov2.module.uihome.retrofit.remote.UiHomeDataFactory
import g3.videov2.module.uihome.template.cache.HawkUtils
import g3.videov2.module.uihome.utils.Constants
import g3.videov2.module.uihome.utils.KeyboardView
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import g3.videov2.module.uihome.view.AllProjectView
import g3.videov2.module.uihome.view.EntryProgressBar

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

import kotlinx.android.synthetic.main.ui_home_activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subclasses provide the ads, project removal and path setup hooks declared abstract below. Every
 * listener call here is a safe call, so taps made before mOnHomeListener is assigned do nothing.
 */
abstract class UiHomeActivity : BaseLanguageActivity() {
    /**
     * Invoked by the mTabSelect setter with every tab key assigned to it. The default empty lambda
     * makes tab changes harmless until a subclass installs its own.
     */
    var onTabSelectedListener: ((value: String) -> Unit) = {
    }

    /**
     * Filled in onCreate from Hawk under "HAWK_SETTING", falling back to a fresh
     * SettingModel(this). Its quality text, image total and save path fill the three setting rows.
     */
    var mSettingModel: SettingModel? = null

    /**
     * Assigned by addGifGallery to the discover sticker folder before that folder is listed.
     */
    var fileLocal: File? = null

    var mOnHomeListener: OnHomeListener? = null

    /**
     * Handed to each gallery fragment's newInstance when initViewPager first builds the pager.
     * Fragments keep the object they received, so assigning a new value afterwards does not reach
     * fragments that already exist.
     */
    var mOnGalleryInterface: OnGalleryInterface? = null

    var isPickTemplate: Boolean = false

    /**
     * Recomputed by checkLanguageEn from the default locale each time initView runs.
     */
    var isLanguageEn = true

    /**
     * Built at field initialisation with this activity. Only the home-data loader uses it, to
     * decide between the network fetch and hiding the loading view.
     */
    private val mNetworkConnectivity = NetworkConnectivity(AppExecutors(), this)

    private var mListDataTopApp: ArrayList<TopAppDataModel> = ArrayList()

    private var mListDataUiHomeApp: ArrayList<UIHomeDataModel> = ArrayList()

    private var mListDataDiscoverGifApp: ArrayList<ItemStickerHomeModel> = ArrayList()

    var BASE_URL_TOP_APP = g3.videoeditor.AppConst.SERVER + "firebasestorage.googleapis.com/v0/b/sample-storage.appspot.com/o/"

    var URL_TOP_APP_ONLINE = "API%2FAllApp%2Flist_more_app_v2.json?alt=media&token=YOUR_TOP_APP_TOKEN"

    /**
     * Both are null until onCreate loads them. The tab methods give the selected tab's label the
     * semibold face and every other label the regular one.
     */
    var fontSemibold: Typeface? = null
    var fontRegular: Typeface? = null

    /**
     * Set only through setAdsVip and read when the home list adapter is built in
     * readDataUIHomeApp. It therefore has to be set before the home data is rendered to take
     * effect there.
     */
    private var isVip = false

    private var mClickTabMe = false

    /**
     * Makes the home-data load run once per activity instance. showUiHomeMenu runs on every switch
     * to the home tab, and no shown code resets this flag.
     */
    private var mCalledHomeMenu = false

    /**
     * Guard for getDataFromPath. setReloadGallery clears it and onResume calls setReloadGallery,
     * so the next gallery selection after a resume rescans storage.
     */
    private var mCalledGallery = false

    /**
     * Screen width in pixels, set in initView. It stays 0 until then, and the tool-size maths and
     * HomeProjectAdapter both depend on it.
     */
    private var mWidthScreen = 0

    private var mHeightScreen = 0

    private var entry_progress_bar: EntryProgressBar? = null

    /**
     * Backing list of the horizontal project adapter, holding at most ten projects plus an
     * optional empty sentinel entry. The same instance is cleared and refilled, so the adapter
     * keeps pointing at current data.
     */
    private var listHomeProject: ArrayList<HomeProject>? = null

    /**
     * Every project from the last setListKeyProject call. This list goes to AllProjectView, while
     * the capped list above feeds the home row.
     */
    private var listAllProject: ArrayList<HomeProject>? = null

    /**
     * Base URL and relative path for the home-menu JSON. Both are read when callApiDataUIHomeApp
     * runs, which happens after the asynchronous connectivity check, so a subclass may replace
     * them before that point.
     */
    var BASE_URL_UI_HOME_APP = g3.videoeditor.AppConst.SERVER + "firebasestorage.googleapis.com/v0/b/sample-storage.appspot.com/o/"

    var URL_UI_HOME_APP = "API%2Fgiftovideo.giftomp4%2Fhome_gif.json?alt=media&token=YOUR_UI_HOME_TOKEN"

    /**
     * Cache under "CACHE_VIDEO_TUTORIAL". Any entry in it hides the tutorial banner in
     * checkTutorial.
     */
    private var hawkUtilsTutorial: HawkUtils<String?>? = null

    /**
     * Created lazily by the first non-empty setListKeyProject call. Later calls only notify it of
     * changes.
     */
    private var homeProjectAdapter: HomeProjectAdapter? = null

    /**
     * The three lateinit containers are bound by findViewById in onCreate right after
     * setContentView. Reading them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mUiHomeLayoutAds2: LinearLayout

    lateinit var mGalleryLayoutAds: LinearLayout

    lateinit var mUiHomeLayoutAdsMe: LinearLayout

    /**
     * The four fragments below are created together in initViewPager. Once all four exist, later
     * initViewPager calls only refresh their data.
     */
    private var mAdapterPager: GalleryViewPagerAdapter? = null

    private var mGalleryMp3Fragment: GalleryMp3Fragment? = null

    private var mGalleryVideoFragment: GalleryVideoFragment? = null

    private var mGalleryGifFragment: GalleryGifFragment? = null

    private var mGalleryPhotoFragment: GalleryPhotoFragment? = null

    /**
     * The four layouts below arrive through setAdsVip and are passed, with isVip, to
     * UIHomeAppAdapter.setLayoutAds.
     */
    private var mHomeAdsLarger1: LinearLayout? = null

    private var mHomeAdsLarger2: LinearLayout? = null

    private var mHomeAdsLarger3: LinearLayout? = null

    private var mHomeAdsLarger4: LinearLayout? = null

    /**
     * Holds the gallery scan subscription and is handed to UiHomeDataFactory for the home fetch.
     * It is disposed in onDestroy, and after that RxJava disposes any disposable added to it at
     * once, including one added by a scan posted just before destruction.
     */
    private val mCompositeDisposable = CompositeDisposable()

    /**
     * Starts empty, so isTabSelect is false for every tab until the first selection. This lets the
     * first selectTab call always run.
     */
    var mTabSelect = ""
        set(value) {
            field = value
            // The listener runs after the field is stored, so reading mTabSelect inside it already
            // gives the new tab.
            this.onTabSelectedListener(value)
        }

    /**
     * Indicator left margin, worked out as (position + positionOffset) times the tab width. For
     * example, position 1 at offset 0.5 with 270 px tabs gives 405.
     */
    private var mTranslationOffset: Float? = null

    /**
     * Width of one gallery tab: the tab layout width divided by the tab count, recomputed on every
     * scroll.
     */
    private var mIndicatorWidth: Int? = null

    var mPopupArchiveSticker: PopupArchiveSticker? = null

    /**
     * Created only when storage permission is granted. Until then every manageDiscover?.call is a
     * no-op, including the sticker read on the discover tab.
     */
    var manageDiscover: ManageDiscover? = null

    /**
     * viewAds1 and viewAds2 are always assigned together in loadAdsUi, so viewAds2 is non-null
     * whenever viewAds1 is. The viewAds2!! uses in setTextTabLayoutGallery rely on this.
     */
    private var viewAds1: LinearLayout? = null

    private var viewAds2: LinearLayout? = null

    private var viewAdsStoryTmp: LinearLayout? = null

    var mStickerSaveAdapter: StickerSaveAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested before setContentView inflates the layout. Every synthetic view reference
        // below needs that layout to be set first.
        UiHomeAppUtils().requestFullScreen(this@UiHomeActivity)
        setContentView(R.layout.ui_home_activity_main)

        // Both lists are created before initView and the listeners, because setListKeyProject
        // dereferences them with !!.
        listHomeProject = ArrayList()
        listAllProject = ArrayList()

        // Gives AllProjectView a reference back to this activity before it can be shown.
        allProjectView.mUiHomeActivity = this

        mUiHomeLayoutAds2 = findViewById(R.id.uiHomeLayoutAds2)
        mGalleryLayoutAds = findViewById(R.id.homeLayoutAds)
        mUiHomeLayoutAdsMe = findViewById(R.id.uiHomeLayoutAdsMe)

        // If nothing is stored under the key, the default SettingModel built here is used and is
        // not written back.
        mSettingModel = Hawk.get("HAWK_SETTING", SettingModel(this))
        uiSettingTvEffectSelect.text = mSettingModel?.mQualityText
        uiSettingTvNumberOfImage.text = mSettingModel?.mTotalImage.toString()
        // With a stored save path, the path text is shown and the arrow icon is hidden. With none,
        // the arrow stays visible and the text keeps its layout value.
        if (mSettingModel?.mPathSave != null) {
            uiSettingTvSaveFolder.text = mSettingModel?.mPathSave
            iconNextFolder.visibility = View.GONE
        } else {
            iconNextFolder.visibility = View.VISIBLE
        }

        fontSemibold = ResourcesCompat.getFont(this, R.font.segoe_ui_semibold)

        fontRegular = ResourcesCompat.getFont(this, R.font.segoe_ui_regular)

        Hawk.init(this).build()

        // Ads story tmp
        InstanceConnectLibWithAds.loadAdsNative(llViewAdsShowTmp, InstanceConnectLibWithAds.nativeSmall)

        // init tutorial
        hawkUtilsTutorial = HawkUtils<String?>("CACHE_VIDEO_TUTORIAL")
        // initView runs first because it measures the screen width that showUiHomeMenu uses to
        // size the tool views. It also loads the home data once.
        initView()
        onClick()
        onClickTabSetting()
        initListenerKey()

        manageDiscover?.readApiSticker()
    }

    /**
     * Returns the same value as isShowTutorial below; both ask manageTutorial whether its view is
     * showing.
     */
    fun isShowTutorialView(): Boolean {
        return manageTutorial.isShowView()
    }

    fun hideIntro() {
        manageTutorial.hideSlide()
        runOnUiThread {
        }
    }

    fun isShowTutorial(): Boolean {
        return manageTutorial.isShowView()
    }

    fun showSplash() {
        manageTutorial.showSplash()
    }

    fun showIntro(isInter: Boolean, isOpenAds: Boolean) {
        manageTutorial.showIntro(isInter, isOpenAds)
    }

    fun cancelTimeOpenIntro() {
        // Cancels the tutorial's open-ads countdown if one exists. With no countdown this does
        // nothing.
        manageTutorial.countTimeOpenAds?.cancel()
    }

    /**
     * Only stores the values. They reach the UI when readDataUIHomeApp next builds
     * UIHomeAppAdapter, and an adapter already on screen is not updated.
     */
    fun setAdsVip(
        adsLarger1: LinearLayout?,
        adsLarger2: LinearLayout?,
        adsLarger3: LinearLayout?,
        adsLarger4: LinearLayout?,
        isVip: Boolean
    ) {
        mHomeAdsLarger1 = adsLarger1
        mHomeAdsLarger2 = adsLarger2
        mHomeAdsLarger3 = adsLarger3
        mHomeAdsLarger4 = adsLarger4
        this.isVip = isVip
    }

    /**
     * Both layouts are stored for fragments created later in initViewPager. They are also pushed
     * now to the video and gif fragments if those fragments already exist.
     */
    fun loadAdsUi(layoutAdsSmall: LinearLayout, layoutAdsSmall2: LinearLayout) {
        this.viewAds1 = layoutAdsSmall
        this.viewAds2 = layoutAdsSmall2
        mGalleryVideoFragment?.setViewAds(viewAds1!!, viewAds2!!)
        mGalleryGifFragment?.setViewAds(viewAds1!!, viewAds2!!)
    }

    private fun initListenerKey() {
        // Registers keyboard show and hide handling for this activity. The KeyboardView instance
        // itself is not kept.
        KeyboardView(this@UiHomeActivity, SoftKeyboardToggleForwarder())
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag does not rescan by itself. The scan runs on the next showUiGallery,
        // which only happens when the gallery tab is selected from another tab.
        setReloadGallery()
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy, so no scan or fetch result that has not yet been
        // delivered reaches this activity's views afterwards.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Any cached entry hides the tutorial banner, and an empty cache shows it. The touch handler
     * on the banner adds an entry and then calls this method.
     */
    fun checkTutorial() {
        val listAllDataCache = hawkUtilsTutorial?.listAllDataCache
        if (!listAllDataCache!!.isEmpty()) {
            llTutorialStory.visibility = View.GONE
        } else {
            llTutorialStory.visibility = View.VISIBLE
        }
    }

    private fun initView() {
        this.mWidthScreen = UiHomeAppUtils().getScreenWidth(this@UiHomeActivity)
        this.mHeightScreen = UiHomeAppUtils().getScreenHeight(this@UiHomeActivity)

        checkLanguageEn()
        showUiHomeMenu()
    }

    /**
     * Rebuilds both lists from listProject. For example, 15 projects put all 15 in listAllProject,
     * while listHomeProject gets items 0–9 plus one empty HomeProject, 11 entries in all. That
     * sentinel has an empty key and path, and the adapter's click handler opens AllProjectView for
     * it. With 10 or fewer projects the list is copied as is and no sentinel is added.
     */
    fun setListKeyProject(listProject: ArrayList<HomeProject>) {
        listHomeProject?.clear()
        listAllProject?.clear()
        if (listProject.isEmpty()) {
            uiHomeLayoutCreateNow.visibility = View.VISIBLE
            // With an empty input, AllProjectView receives the just-cleared list, and the existing
            // adapter, if any, is told to redraw its now-empty list.
            allProjectView.setListProject(listAllProject!!)
            btnViewAllProject.visibility = View.GONE
            rcViewProjectHome.visibility = View.GONE
            homeProjectAdapter?.notifyDataSetChanged()
            return
        }
        listAllProject?.addAll(listProject)
        if (listProject.size > 10) {
            // Walks the whole input but keeps only indices 0–9.
            for (i in 0 until listProject.size) {
                if (i < 10) {
                    listHomeProject?.add(listProject[i])
                }
            }
            listHomeProject?.add(HomeProject("", "", "", "", ""))
        } else {
            listHomeProject?.addAll(listProject)
        }

        uiHomeLayoutCreateNow.visibility = View.GONE
        rcViewProjectHome.visibility = View.VISIBLE
        btnViewAllProject.visibility = View.VISIBLE
        allProjectView.setListProject(listAllProject!!)
        // On the first non-empty call the adapter does not exist yet, so it is created and
        // attached instead of notified.
        if (homeProjectAdapter != null) {
            homeProjectAdapter?.notifyDataSetChanged()
        } else {
            Log.e("LIST", "listHomeProject " + listHomeProject)
            Log.e("LIST", "listAllProject " + listAllProject)
            this.initAdapterProject()
        }
    }

    private fun initAdapterProject() {
        // A project whose key and path are both empty is the "see all" sentinel added by
        // setListKeyProject and opens AllProjectView. Any other project goes to the listener.
        homeProjectAdapter = HomeProjectAdapter(listHomeProject!!, mWidthScreen, { homeProject ->
            if (homeProject.key.isEmpty() && homeProject.path.isEmpty()) {
                findViewById<AllProjectView>(R.id.allProjectView).show(true)
            } else {
                mOnHomeListener?.onClickItemProject(homeProject)
            }
        })
        Log.e("LIST", "listHomeProject " + listHomeProject)
        Log.e("LIST", "listAllProject " + listAllProject)
        rcViewProjectHome?.adapter = homeProjectAdapter
        // Horizontal and not reversed, so the capped projects scroll sideways with the sentinel
        // last.
        rcViewProjectHome?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    private fun onClick() {
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(mgTvDeleteAllSticker, object : OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                manageDiscover?.onCLickDeleteAllSticker()
            }
        })

        // Runs on every touch event of a gesture, such as down, move and up, not only on a tap.
        // Each run adds a cache item and re-checks visibility, and returning true consumes the
        // events.
        llTutorialStory.setOnTouchListener { _, _ ->
            hawkUtilsTutorial?.addCacheItem("CACHE_VIDEO_TUTORIAL")
            checkTutorial()
            true
        }

        rlViewShowVideo.setOnClickListener {
            print(false)
        }

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeImgMenu,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnSetting()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeImgVip,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnVip()
                }
            }
        )

        // Both delete buttons, gallery and project, run the same routine. Each fragment deletes
        // its chosen files, then the project deletion prompt appears if any projects are chosen.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeBottomBtnDelete,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    removeAllFileChooseInFragment()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeBottomBtnDeleteAllProject,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    removeAllFileChooseInFragment()
                }
            }
        )

        // Notifies the listener first, then shows AllProjectView itself, so the view opens
        // whatever the listener does.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnViewAllProject,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickViewAllProject()
                    findViewById<AllProjectView>(R.id.allProjectView).show(true)
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutCreateNow,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickCreateNow()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutHomeBottomBar,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    selectTabHome()
                }
            }
        )

        // The sticker read is requested on every tap, even when discover is already the current
        // tab and selectTabDiscover does nothing.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutDiscoverGifBottomBar,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    manageDiscover?.readApiSticker()
                    selectTabDiscover()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutGalleryBottomBar,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    selectTabGallery()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutMeBottomBar,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    selectTabSetting()
                }
            }
        )
    }

    /**
     * Only "TAB_ME" and the fallback do anything. "TAB_DISCOVER_GIF" leaves the current tab as it
     * is, and any other string, "TAB_GALLERY" included, selects home.
     */
    fun setTab(tab: String) {
        when (tab) {
            "TAB_DISCOVER_GIF" -> {
            }

            "TAB_ME" -> {
                selectTabSetting()
            }

            else -> {
                selectTabHome()
            }
        }
    }

    /**
     * The guard skips re-selecting the current tab. Switching back to home from another tab
     * re-runs showUiHomeMenu, which resizes the tools and re-registers their click handlers each
     * time.
     */
    fun selectTabHome() {
        if (!isTabSelect("TAB_HOME")) {
            mTabSelect = "TAB_HOME"
            visibleLayoutTabAllHome()
            showUiHomeMenu()
            showToolbar(true)
        }
    }

    /**
     * Each tab has an unselected icon and a selected layout. This variant shows only home's
     * selected layout, and the three tab variants below follow the same pattern for their own tab.
     */
    private fun visibleLayoutTabAllHome() {
        uiHomeImgHomeUnselected.visibility = View.GONE
        uiHomeLayoutHomeBottomBarSelected.visibility = View.VISIBLE

        uiHomeImgDiscoverGifUnselected.visibility = View.VISIBLE
        uiHomeLayoutDiscoverGifSelected.visibility = View.GONE

        uiHomeImgGalleryUnselected.visibility = View.VISIBLE
        uiHomeLayoutGallerySelected.visibility = View.GONE

        uiHomeImgSettingUnselected.visibility = View.VISIBLE
        uiHomeLayoutSettingSelected.visibility = View.GONE

        txtHome.typeface = fontSemibold
        txtDiscoverGif.typeface = fontRegular
        txtGallery.typeface = fontRegular
        txtSetting.typeface = fontRegular
    }

    /**
     * Same guard as home. The discover root is shown through showUiDiscoverGif, which also asks
     * the subclass for ads.
     */
    fun selectTabDiscover() {
        if (!isTabSelect("TAB_DISCOVER_GIF")) {
            mTabSelect = "TAB_DISCOVER_GIF"
            visibleLayoutTabTabDiscover()
            showUiDiscoverGif()
            showToolbar(true)
        }
    }

    private fun visibleLayoutTabTabDiscover() {
        uiHomeImgHomeUnselected.visibility = View.VISIBLE
        uiHomeLayoutHomeBottomBarSelected.visibility = View.GONE

        uiHomeImgDiscoverGifUnselected.visibility = View.GONE
        uiHomeLayoutDiscoverGifSelected.visibility = View.VISIBLE

        uiHomeImgGalleryUnselected.visibility = View.VISIBLE
        uiHomeLayoutGallerySelected.visibility = View.GONE

        uiHomeImgSettingUnselected.visibility = View.VISIBLE
        uiHomeLayoutSettingSelected.visibility = View.GONE

        txtHome.typeface = fontRegular
        txtDiscoverGif.typeface = fontSemibold
        txtGallery.typeface = fontRegular
        txtSetting.typeface = fontRegular
    }

    /**
     * Selecting the gallery shows its root and may start a storage scan, depending on
     * mCalledGallery.
     */
    fun selectTabGallery() {
        if (!isTabSelect("TAB_GALLERY")) {
            mTabSelect = "TAB_GALLERY"
            visibleLayoutTabGallery()
            showUiGallery()
            showToolbar(true)
        }
    }

    private fun visibleLayoutTabGallery() {
        uiHomeImgHomeUnselected.visibility = View.VISIBLE
        uiHomeLayoutHomeBottomBarSelected.visibility = View.GONE

        uiHomeImgDiscoverGifUnselected.visibility = View.VISIBLE
        uiHomeLayoutDiscoverGifSelected.visibility = View.GONE

        uiHomeImgGalleryUnselected.visibility = View.GONE
        uiHomeLayoutGallerySelected.visibility = View.VISIBLE

        uiHomeImgSettingUnselected.visibility = View.VISIBLE
        uiHomeLayoutSettingSelected.visibility = View.GONE

        txtHome.typeface = fontRegular
        txtDiscoverGif.typeface = fontRegular
        txtGallery.typeface = fontSemibold
        txtSetting.typeface = fontRegular
    }

    /**
     * Private, but reachable from outside through setTab("TAB_ME").
     */
    private fun selectTabSetting() {
        if (!isTabSelect("TAB_ME")) {
            mTabSelect = "TAB_ME"
            visibleLayoutTabSetting()
            showUiSetting()
            showToolbar(true)
        }
    }

    private fun visibleLayoutTabSetting() {
        uiHomeImgHomeUnselected.visibility = View.VISIBLE
        uiHomeLayoutHomeBottomBarSelected.visibility = View.GONE

        uiHomeLayoutDiscoverGifSelected.visibility = View.GONE
        uiHomeImgDiscoverGifUnselected.visibility = View.VISIBLE

        uiHomeImgGalleryUnselected.visibility = View.VISIBLE
        uiHomeLayoutGallerySelected.visibility = View.GONE

        uiHomeLayoutSettingSelected.visibility = View.VISIBLE
        uiHomeImgSettingUnselected.visibility = View.GONE

        txtHome.typeface = fontRegular
        txtDiscoverGif.typeface = fontRegular
        txtGallery.typeface = fontRegular
        txtSetting.typeface = fontSemibold
    }

    /**
     * Every shown caller passes true, so the tab bar is only ever made visible here.
     */
    private fun showToolbar(isShow: Boolean) {
        if (isShow) {
            uiHomeLayoutTabBar.visibility = View.VISIBLE
        } else {
            uiHomeLayoutTabBar.visibility = View.GONE
        }
    }

    private fun showBotTombar(isShow: Boolean) {
        if (isShow) {
            viewBottomTab.visibility = View.VISIBLE
        } else {
            viewBottomTab.visibility = View.GONE
        }
    }

    // Check all language === en
    private fun checkLanguageEn() {
        // Compares only the language code, so both "en-US" and "en-GB" count as English, while any
        // other language sets false.
        this.isLanguageEn = Locale.getDefault().language == "en"
    }

    private fun isTabSelect(tab: String): Boolean {
        return tab == mTabSelect
    }

    private fun visibleLayoutFunctionBottom(view: View) {
        uiHomeLayoutHomeBottomBarSelected.visibility = View.GONE
        uiHomeLayoutDiscoverGifSelected.visibility = View.GONE
        uiHomeLayoutSettingSelected.visibility = View.GONE
        uiHomeLayoutGallerySelected.visibility = View.GONE

        view.visibility = View.VISIBLE
        ViewAnimator.animate(view)
            .alpha(0f, 1f)
            .duration(500)
            .start()
    }

    // UI Home
    private fun showUiHomeMenu() {
        //show bottom tap
        showBotTombar(true)
        // The home tab hides the shared ads container, unlike the discover and settings tabs,
        // which show it. The home root is then made the only visible root, and the home data load
        // starts once.
        homeLayoutAds.visibility = View.GONE

        changeLayoutInHome(uiHomeMenuRootLayout)

        if (!mCalledHomeMenu) {
            mCalledHomeMenu = true
            getDataUIHomeAppFromServerOrHawk()
        }

        //set sizetool
        val gifItemWidth = (mWidthScreen * 0.1933339).toInt()
        // Tool widths follow the screen width. With mWidthScreen 1080, the GIF tools above get 208
        // px and the video tools here get 162 px, since toInt truncates 208.8 and 162.0.
        val itemWidth = (mWidthScreen * 0.150009).toInt()
        UiHomeAppUtils().resizeViewWidthByPixel(llGifToVideo, gifItemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(llGifToPhoto, gifItemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(llCameraToGif, gifItemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(llGifRecorder, gifItemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(llGifCompress, gifItemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(llGifCrop, gifItemWidth)

        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutVideoTrimmer, itemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutVideoJoiner, itemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutVideoMp3, itemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutCropVideo, itemWidth)

        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutFastSlow, itemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutFormatVideo, itemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutReverseVideo, itemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutFilterVideo, itemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutRotateVideo, itemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutAddAudio, itemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutAdjustVideo, itemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutRemoveAudio, itemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutResizeVideo, itemWidth)
        UiHomeAppUtils().resizeViewWidthByPixel(uiHomeLayoutSnapVideo, itemWidth)

        // Runs on every visit to the home tab, not only the first.
        listenerHomeMenu()
    }

    // Ui home
    private fun listenerHomeMenu() {
        // Each tool view maps to one OnHomeListener callback. Three different views (the VIP
        // image, the buy-VIP layout and the settings premium row) all end in onClickBtnVip.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutVideoTrimmer,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnTrimmer()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutVideoJoiner,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnJoiner()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutVideoMp3,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnVideoMp3()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutCropVideo,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnCropVideo()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutFilterVideo,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnFilterVideo()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutRotateVideo,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnRotateVideo()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutAddAudio,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnAddAudio()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutAdjustVideo,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnAdjustVideo()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutFormatVideo,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnFormatVideo()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutReverseVideo,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnReverseVideo()
                }
            }
        )
        // This view calls onClickBtnVideoToGif, while btnVideoToGif below calls the different
        // onVideoToGif.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutVideoToGif,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnVideoToGif()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutFastSlow,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnFastAndSlow()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutSnapVideo,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnSnapVideo()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutResizeVideo,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnResizeVideo()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutRemoveAudio,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnRemoveAudioVideo()
                }
            }
        )

        // homemenu
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnPhotoToGif,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onPhotoToGif()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnVideoToGif,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onVideoToGif()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnEditToGif,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onEditGif()
                }
            }
        )

        //toolbox
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(llGifToPhoto,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onGifToPhoto()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(llGifToVideo,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onGifToVideo()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(llCameraToGif,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onCameraGif()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(llGifRecorder,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onRecorderGif()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(llGifCompress,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onCompressGif()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(llGifCrop,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onCropGif()
                }
            }
        )

        // MORE VIP
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeLayoutBuyVip,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnVip()
                }
            }
        )

        // The rate background image forwards to onClickBtnRateUs.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiHomeImBgRateApp,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnRateUs()
                }
            }
        )
    }

    /**
     * Most settings rows use the scale-touch helper. The quality and image-count rows use plain
     * click listeners and open DialogFragments through supportFragmentManager.
     */
    private fun onClickTabSetting() {
        // layout Setting
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingLayoutSendFeedback,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickFeedBack()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingLayoutGetPremium,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickBtnVip()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingLayoutShareApp,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickShareApp()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingLayoutSaveLocation,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // A new dialog is built on every tap, and its choice is delivered through a
                    // SaveFolderPathListener bound to this activity.
                    val listFolderSaveDialog = ListFolderSaveDialog(this@UiHomeActivity)
                    listFolderSaveDialog.setCallbackListFolderSaveListener(SaveFolderPathListener(this@UiHomeActivity))
                    listFolderSaveDialog.show()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingLayoutCheckForUpdate,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickCheckUpdate()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingLayoutFollowFaceBoook,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickFollowFaceBook()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingLayoutRestore,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickRestore()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(uiSettingPrivatePolicy,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnHomeListener?.onClickPolicy()
                }
            }
        )
        // A new dialog instance is shown for every click, tagged "qualityeffect" in the fragment
        // manager.
        uiSettingLayoutQualityEffect.setOnClickListener {
            val qualityEffectDiaLog = QualityEffectDiaLog()
            qualityEffectDiaLog.setCallbackQualityEffect(QualityChangeListener(this@UiHomeActivity))
            qualityEffectDiaLog.show(supportFragmentManager, "qualityeffect")
        }

        uiSetingLayoutNumberOfImage.setOnClickListener {
            val numberOfImageSizeDiaLog = NumberOfImageSizeDiaLog()
            // Same pattern as the quality row, with the tag "numberofimage".
            numberOfImageSizeDiaLog.setCallbackNumBerOfImage(NumberOfImageChangeListener(this@UiHomeActivity))
            numberOfImageSizeDiaLog.show(supportFragmentManager, "numberofimage")
        }
    }

    /**
     * The loading view is shown before the source is chosen. The network path runs when no cached
     * data exists or the reload flag is 0, and an absent flag defaults to 0, so the cache is read
     * only when both data and a non-zero flag are stored. For example, cached data with flag 1
     * renders from Hawk with no network call.
     */
    private fun getDataUIHomeAppFromServerOrHawk() {
        showLoading(true)
        val dataHawk: UIHomeResponseModel? = Hawk.get("HAWK_UI_HOME_APP_DATA", null)
        val isReload: Int? = Hawk.get("HAWK_UI_HOME_APP_RELOAD", 0)
        if (dataHawk == null || (isReload != null && isReload == 0)) {
            // The connectivity result is handled on the UI thread. When there is no connection,
            // nothing is read and the loading layout shown above is hidden.
            mNetworkConnectivity.checkInternetConnection { isConnected ->
                runOnUiThread {
                    if (isConnected) {
                        callApiDataUIHomeApp()
                    } else {
                        showLoading(false)
                    }
                }
            }
        } else {
            // dataHawk is non-null on this branch, so readDataUIHomeApp renders it and hides the
            // loading view.
            readDataUIHomeApp(dataHawk)
        }
    }

    // UI Home
    private fun callApiDataUIHomeApp() {
        // On success the result is cached under "HAWK_UI_HOME_APP_DATA" before rendering, so it is
        // available for later loads. On error only the loading view is hidden.
        UiHomeDataFactory().getDataUiHomeApp(
            mCompositeDisposable,
            BASE_URL_UI_HOME_APP,
            URL_UI_HOME_APP,
            { result ->
                Hawk.put("HAWK_UI_HOME_APP_DATA", result)
                readDataUIHomeApp(result)
            },
            { showLoading(false) }
        )
    }

    // UI Home
    private fun readDataUIHomeApp(result: UIHomeResponseModel?) {
        // The layout manager is set before the null check. With a null result nothing else
        // changes, and the loading view keeps its current visibility.
        uiHomeRecyclerViewApp.layoutManager = LinearLayoutManager(
            this@UiHomeActivity,
            RecyclerView.VERTICAL,
            false
        )
        if (result != null) {
            mOnHomeListener?.onShowUIHome(result)

            // The adapter is attached inside the factory's callback and receives the ads layouts
            // and isVip as they stand at that moment.
            UiHomeDataFactory().readDataUiHomeApp(result, {
                uiHomeRecyclerViewApp.adapter = UIHomeAppAdapter(result).apply {
                    setLayoutAds(mHomeAdsLarger1, mHomeAdsLarger2, mHomeAdsLarger3, mHomeAdsLarger4, isVip)
                }
            })

            showLoading(false)
        }
    }

    private fun showUiDiscoverGif() {
        // Discover and settings both call the subclass's callAdsInHome on every selection and then
        // show the shared ads container.
        changeLayoutInHome(uiHomeDiscoverRootLayout)

        // Ui Discover Show fullAds
        callAdsInHome()

        homeLayoutAds.visibility = View.VISIBLE
        //show bottom tap
        showBotTombar(true)
    }

    private fun showUiSetting() {
        changeLayoutInHome(uiHomeMeRootLayout)

        // Ui sticker Show fullAds
        callAdsInHome()

        homeLayoutAds.visibility = View.VISIBLE
        //show bottom tap
        showBotTombar(true)
    }

    private fun showUiGallery() {
        // Unlike the other tabs, this does not go through changeLayoutInHome. The gallery root is
        // made visible without hiding the others, and hideUiGallery hides it again and shows the
        // bottom tab.
        uiHomeGalleryRootLayout.visibility = View.VISIBLE
        //show bottom tap
        showBotTombar(true)

        getDataFromPath(this@UiHomeActivity)
    }

    /**
     * These lists are handed to the gallery fragments in initViewPager. mListGif is also appended
     * to by addGifGallery.
     */
    var mListVideo = ArrayList<VideoModel>()
    var mListMusic = ArrayList<MusicModel>()
    internal var mListGif = ArrayList<GifModel>()
    var mListPhoto = ArrayList<GifModel>()

    val mListSaveImage: ArrayList<ItemStickerHomeSave> = arrayListOf()

    /**
     * All three paths start as the same DCIM subfolder on external storage. They are vars and are
     * logged whenever a scan starts.
     */
    var mPathGalleryVideo = (Environment.getExternalStorageDirectory().toString() + File.separator
            + Environment.DIRECTORY_DCIM + File.separator + "Test")

    var mPathGalleryPhoto = (Environment.getExternalStorageDirectory().toString() + File.separator
            + Environment.DIRECTORY_DCIM + File.separator + "Test")

    var mPathGalleryMusic = (Environment.getExternalStorageDirectory().toString() + File.separator
            + Environment.DIRECTORY_DCIM + File.separator + "Test")


    fun hideUiGallery() {
        uiHomeGalleryRootLayout.visibility = View.GONE
        viewBottomTab.visibility = View.VISIBLE
    }

    /**
     * True only while the gallery root is visible. Selecting another tab hides it through
     * changeLayoutInHome.
     */
    fun checkShowGallery(): Boolean {
        return uiHomeGalleryRootLayout.visibility == View.VISIBLE
    }

    fun setReloadGallery() {
        mCalledGallery = false
    }

    fun setReloadListItemMe() {
        mClickTabMe = false
    }

    /**
     * The flag is set first, so more taps during the 200 ms delay or the scan do not start a
     * second scan. The gallery content is hidden behind the loading view. After the delay the
     * emitter runs on an io thread and its result arrives on the main thread.
     */
    private fun getDataFromPath(act: Activity) {
        if (!mCalledGallery) {
            mCalledGallery = true
            showLoading(true)
            uiHomeGalleryLayoutChild.visibility = View.GONE
            uiHomeLayoutLoading.visibility = View.VISIBLE
            Log.e("PATH", "mPathGalleryVideo " + mPathGalleryVideo)
            Log.e("PATH", "mPathGalleryPhoto " + mPathGalleryPhoto)
            Log.e("PATH", "mPathGalleryMusic " + mPathGalleryMusic)

            // The subscription is added only when the delayed block runs. If the activity was
            // destroyed in between, the disposed composite cancels it on arrival.
            Handler(Looper.getMainLooper()).postDelayed({
                mCompositeDisposable.add(
                    Observable.create(ObservableOnSubscribe(GalleryScanEmitter(this, act)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        // The scan catches its own errors and always emits one value, so a failed
                        // scan ends here too and the gallery is not left behind the loading view.
                        .subscribe(Consumer<String> {
                            showLoading(false)
                            uiHomeGalleryLayoutChild.visibility = View.VISIBLE
                        }, Consumer(IgnoreScanError))
                )
            }, 200)
        }
    }

    /**
     * Fragments are created in the order gif, video, music, photo, so pages 0–3 match the title
     * cases in setTextTabLayoutGallery. Whichever branch runs, loading ends with the pager content
     * shown.
     */
    internal fun initViewPager() {
        // Fragments already exist: only refresh their data
        if (mGalleryVideoFragment != null && mGalleryMp3Fragment != null
            && mGalleryGifFragment != null && mGalleryPhotoFragment != null
        ) {
            mGalleryGifFragment?.setDataAdapter(mListGif)
            mGalleryVideoFragment?.setDataAdapter(mListVideo)
            mGalleryMp3Fragment?.setDataAdapter(mListMusic)
            mGalleryPhotoFragment?.setDataAdapter(mListPhoto)
        } else {
            mAdapterPager = GalleryViewPagerAdapter(supportFragmentManager)
            mAdapterPager!!.notifyDataSetChanged()

            mGalleryGifFragment = GalleryGifFragment.newInstance(this, mListGif, mOnGalleryInterface, viewAds1, viewAds2)
            mAdapterPager!!.addFragment(mGalleryGifFragment!!, getString(R.string.gallery_gif))

            mGalleryVideoFragment = GalleryVideoFragment.newInstance(this, mListVideo, mOnGalleryInterface, viewAds1, viewAds2)
            mAdapterPager!!.addFragment(mGalleryVideoFragment!!, getString(R.string.gallery_video))

            mGalleryMp3Fragment = GalleryMp3Fragment.newInstance(this, mListMusic, mOnGalleryInterface)
            mAdapterPager!!.addFragment(mGalleryMp3Fragment!!, getString(R.string.gallery_music))

            mGalleryPhotoFragment = GalleryPhotoFragment.newInstance(this, mListPhoto, mOnGalleryInterface)
            mAdapterPager!!.addFragment(mGalleryPhotoFragment!!, getString(R.string.gallery_photo))

            // The adapter is attached only after all four fragments are added, so the tab layout
            // sets up four tabs.
            galleryViewPager!!.adapter = mAdapterPager
            galleryTabLayoutTop!!.setupWithViewPager(galleryViewPager)
            // Indicator width is one tab wide
            galleryTabLayoutTop!!.post {
                // Posted so the width is read after layout. For example, a 1080 px tab layout with
                // 4 tabs gives a 270 px indicator.
                mIndicatorWidth = galleryTabLayoutTop!!.width / galleryTabLayoutTop!!.tabCount
                val indicatorParams = galleryIndicatorTop!!.layoutParams as FrameLayout.LayoutParams
                indicatorParams.width = mIndicatorWidth!!
                galleryIndicatorTop!!.layoutParams = indicatorParams
            }
            galleryViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    mIndicatorWidth = galleryTabLayoutTop!!.width / galleryTabLayoutTop!!.tabCount
                    val indicatorParams = galleryIndicatorTop!!.layoutParams as FrameLayout.LayoutParams
                    // Position 2 with offset 0.25 and 270 px tabs gives a margin of 607.5, cut to
                    // 607 by toInt.
                    mTranslationOffset = (positionOffset + position) * mIndicatorWidth!!
                    indicatorParams.leftMargin = mTranslationOffset!!.toInt()
                    galleryIndicatorTop!!.layoutParams = indicatorParams
                }

                // Changing page updates the title and clears the delete choice in every fragment,
                // hiding both delete bars.
                override fun onPageSelected(position: Int) {
                    setTextTabLayoutGallery(position)
                    resetViewDelete()
                }

                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        setTextTabLayoutGalleryAds(galleryViewPager.currentItem)
                    }
                }
            })
        }
        // With four pages, a limit of 4 keeps every fragment's view alive while swiping.
        galleryViewPager.offscreenPageLimit = 4
        // ViewPager does not report the starting page through onPageSelected, so the title for the
        // current page is set here directly.
        setTextTabLayoutGallery(galleryViewPager.currentItem)
        uiHomeGalleryLayoutChild.visibility = View.VISIBLE
        uiHomeLayoutLoading.visibility = View.GONE
    }

    /**
     * Every entry in the sticker folder is added as a GifModel with its path, with no filtering by
     * type. Entries are appended to mListGif, which this method does not clear. Nothing is added
     * if the folder does not exist.
     */
    internal fun addGifGallery() {
        fileLocal = File(Constants.pathFolderStickerDiscover)
        if (fileLocal!!.exists()) {
            for (it in fileLocal?.listFiles()!!) {
                mListGif.add(GifModel("", it.path, 0))
                Log.d("PATH", "it.path = " + it.path)
            }
            Log.d("PATH", "mListGif.size = " + mListGif.size)
        }
    }

    private fun showViewAlpha(view: View) {
        homeLayoutAds.visibility = View.VISIBLE
        ViewAnimator.animate(view)
            .alpha(0f, 1f)
            .duration(100)
            .start()
    }

    /**
     * Position 0 is gif, 1 video, 2 music, and any other value photo. On gif and video the stored
     * ads layouts are pushed to that fragment again, and only when loadAdsUi has supplied them.
     */
    fun setTextTabLayoutGallery(pos: Int) {
        when (pos) {
            0 -> {
                galleryTvTop.text = getString(R.string.gallery_gif)
                if (galleryTvTop.text == getString(R.string.gallery_gif)) galleryTvTop.setTextColor(
                    Color.parseColor(
                        "#FFFFFF"
                    )
                )
                else galleryTvTop.setTextColor(Color.parseColor("#9992B8"))

                viewAds1?.let {
                    mGalleryGifFragment?.setViewAds(viewAds1!!, viewAds2!!)
                }
            }

            1 -> {
                galleryTvTop.text = getString(R.string.gallery_video)
                if (galleryTvTop.text == getString(R.string.gallery_video)) galleryTvTop.setTextColor(
                    Color.parseColor(
                        "#FFFFFF"
                    )
                )
                else galleryTvTop.setTextColor(Color.parseColor("#9992B8"))

                viewAds1?.let {
                    mGalleryVideoFragment?.setViewAds(viewAds1!!, viewAds2!!)
                }
            }

            2 -> {
                galleryTvTop.text = getString(R.string.gallery_music)
                if (galleryTvTop.text == getString(R.string.gallery_music)) galleryTvTop.setTextColor(
                    Color.parseColor(
                        "#FFFFFF"
                    )
                )
                else galleryTvTop.setTextColor(Color.parseColor("#9992B8"))
            }

            else -> {
                galleryTvTop.text = getString(R.string.gallery_photo)
                if (galleryTvTop.text == getString(R.string.gallery_photo)) galleryTvTop.setTextColor(
                    Color.parseColor(
                        "#FFFFFF"
                    )
                )
                else galleryTvTop.setTextColor(Color.parseColor("#9992B8"))
            }
        }
    }

    private fun clearAllChooseDeleteInAllFrg() {
        mGalleryVideoFragment?.hideChooseDelete()
        mGalleryMp3Fragment?.hideChooseDelete()
        mGalleryGifFragment?.hideChooseDelete()
        mGalleryPhotoFragment?.hideChooseDelete()
    }

    /**
     * The four fragments delete their own chosen files first. Then removeItemProject may prompt
     * for the projects chosen in AllProjectView.
     */
    private fun removeAllFileChooseInFragment() {
        mGalleryVideoFragment?.deleteFileChoose()
        mGalleryMp3Fragment?.deleteFileChoose()
        mGalleryGifFragment?.deleteFileChoose()
        mGalleryPhotoFragment?.deleteFileChoose()

        removeItemProject()
    }

    /**
     * Nothing happens when no project is chosen. After confirmation, a confirm within 1000 ms of
     * the last accepted one is ignored. Because time starts at construction, that also applies to
     * the first second of the activity's life.
     */
    private fun removeItemProject() {
        val allProjectView = findViewById<AllProjectView>(R.id.allProjectView)
        if (allProjectView.mListVideoDelete.isEmpty()) return
        DeleteDialog(this) {
            if (System.currentTimeMillis() - time > 1000) {
                time = System.currentTimeMillis()
                showLoading(true)
                // GlobalScope.launch with no dispatcher uses Dispatchers.Default, so removeProject
                // runs off the main thread. Only the final loading-hide step switches back to
                // Main.
                GlobalScope.launch {
                    // Iterates a copy, so changes to mListVideoDelete during removal do not
                    // disturb the loop.
                    for (project in allProjectView.mListVideoDelete.toList()) {
                        removeProject(project.key, true)
                    }
                    withContext(Dispatchers.Main) {
                        showLoading(false)
                    }
                }
            }
        }.show()
    }

    fun showLoading(isShow: Boolean) {
        if (isShow) {
            uiHomeLayoutLoading.visibility = View.VISIBLE
        } else {
            uiHomeLayoutLoading.visibility = View.GONE
        }
    }

    /**
     * Hides all four roots, gallery included, and then shows only the given one.
     */
    private fun changeLayoutInHome(view: View) {
        uiHomeMenuRootLayout.visibility = View.GONE
        uiHomeDiscoverRootLayout.visibility = View.GONE
        uiHomeMeRootLayout.visibility = View.GONE
        uiHomeGalleryRootLayout.visibility = View.GONE

        view.visibility = View.VISIBLE
    }

    /**
     * Runs only when the delete bar is hidden. The function bar fades out and moves 60 px down,
     * then goes GONE, while the delete bar becomes visible as it fades in from 60 px below. The
     * selected count text is updated on every call, even when the bar is already up.
     */
    fun visibleLayoutDelete(sizeChoose: Int) {
        if (uiHomeBottomLayoutDelete.visibility == View.GONE) {
            lineDelete.visibility = View.GONE
            ViewAnimator.animate(uiHomeBottomLayoutFunction)
                .alpha(1f, 0f)
                .translationY(0f, 60f)
                .duration(100)
                .onStop {
                    uiHomeBottomLayoutFunction.visibility = View.GONE
                }
                .start()
            ViewAnimator.animate(uiHomeBottomLayoutDelete)
                .alpha(0f, 1f)
                .translationY(60f, 0f)
                .duration(100)
                .onStart {
                    uiHomeBottomLayoutDelete.visibility = View.VISIBLE
                }
                .start()
        }
        uiHomeBottomTvSizeSelected.text = sizeChoose.toString()
    }

    /**
     * Same swap as visibleLayoutDelete, but for the project delete bar and its own count text.
     */
    fun visibleLayoutDeleteAllProject(sizeChoose: Int) {
        if (uiHomeBottomLayoutDeleteAllProject.visibility == View.GONE) {
            lineDeleteAllProject.visibility = View.GONE
            ViewAnimator.animate(uiHomeBottomLayoutFunction)
                .alpha(1f, 0f)
                .translationY(0f, 60f)
                .duration(100)
                .onStop {
                    uiHomeBottomLayoutFunction.visibility = View.GONE
                }
                .start()
            ViewAnimator.animate(uiHomeBottomLayoutDeleteAllProject)
                .alpha(0f, 1f)
                .translationY(60f, 0f)
                .duration(100)
                .onStart {
                    uiHomeBottomLayoutDeleteAllProject.visibility = View.VISIBLE
                }
                .start()
        }
        uiHomeBottomTvSizeSelectedAllProject.text = sizeChoose.toString()
    }

    /**
     * Reverses visibleLayoutDelete when the bar is showing. The count text is cleared either way.
     */
    fun hideLayoutDelete() {
        if (uiHomeBottomLayoutDelete.visibility == View.VISIBLE) {
            lineDelete.visibility = View.VISIBLE
            ViewAnimator.animate(uiHomeBottomLayoutFunction)
                .alpha(0f, 1f)
                .translationY(60f, 0f)
                .duration(100)
                .onStart {
                    uiHomeBottomLayoutFunction.visibility = View.VISIBLE
                }
                .start()
            ViewAnimator.animate(uiHomeBottomLayoutDelete)
                .alpha(1f, 0f)
                .translationY(0f, 60f)
                .duration(100)
                .onStop {
                    uiHomeBottomLayoutDelete.visibility = View.GONE
                }
                .start()
        }
        uiHomeBottomTvSizeSelected.text = ""
    }

    /**
     * Reverse of visibleLayoutDeleteAllProject, with its count text cleared either way.
     */
    fun hideLayoutDeleteProject() {
        if (uiHomeBottomLayoutDeleteAllProject.visibility == View.VISIBLE) {
            lineDeleteAllProject.visibility = View.VISIBLE
            ViewAnimator.animate(uiHomeBottomLayoutFunction)
                .alpha(0f, 1f)
                .translationY(60f, 0f)
                .duration(100)
                .onStart {
                    uiHomeBottomLayoutFunction.visibility = View.VISIBLE
                }
                .start()
            ViewAnimator.animate(uiHomeBottomLayoutDeleteAllProject)
                .alpha(1f, 0f)
                .translationY(0f, 60f)
                .duration(100)
                .onStop {
                    uiHomeBottomLayoutDeleteAllProject.visibility = View.GONE
                }
                .start()
        }
        uiHomeBottomTvSizeSelectedAllProject.text = ""
    }

    /**
     * Clears the choices in all fragments, then hides both delete bars. Page changes and back
     * handling use this.
     */
    fun resetViewDelete() {
        clearAllChooseDeleteInAllFrg()
        hideLayoutDelete()
        hideLayoutDeleteProject()
    }

    /**
     * Only the gallery delete bar is checked. A visible project delete bar does not make this
     * return true.
     */
    fun checkShowLayoutDeleteWhenBack(): Boolean {
        if (uiHomeBottomLayoutDelete.visibility == View.VISIBLE) {
            resetViewDelete()
            return true
        }
        return false
    }

    fun backSelect() {
        findViewById<AllProjectView>(R.id.allProjectView).backHome()
    }

    fun backHome(success: () -> Unit) {
        findViewById<AllProjectView>(R.id.allProjectView).onBackView { success() }
    }

    /**
     * Called every time the discover or settings tab is shown, before the shared ads container is
     * made visible.
     */
    abstract fun callAdsInHome()

    fun hideSplash() {
    }

    /**
     * Called once for each project chosen in AllProjectView, with isDeleteFile true, on a
     * Dispatchers.Default coroutine.
     */
    abstract fun removeProject(key: String, isDeleteFile: Boolean)

    /**
     * Timestamp of the last accepted delete confirmation, starting at construction time.
     */
    var time: Long = System.currentTimeMillis()

    // SV permission
    fun requestMultiplePermissionWithListener() {
        // Uses request code 2001, the same code onRequestPermissionsResult checks. On grant,
        // setStringUrlAndPath runs before ManageDiscover is created. The rationale dialog
        // re-requests the permission, and the permanent-denial dialog offers the app settings.
        requestPermissionsActivity(
            this@UiHomeActivity,
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(this@UiHomeActivity, { requestPermission.invoke() }, {})
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(this@UiHomeActivity, { openAppSetting.invoke() }, {})
                }

                override fun onPermissionGranted() {
                    setStringUrlAndPath()
                    manageDiscover = ManageDiscover(this@UiHomeActivity)
                }
            }
        )
    }

    /**
     * Results are passed to the helper with code 2001. Only the granted case acts, and it repeats
     * the grant steps of the request above.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handleOnRequestPermissionResult(
            this@UiHomeActivity,
            2001,
            requestCode,
            permissions,
            grantResults,
            object : PermissionResultListener {
                override fun onPermissionRationaleShouldBeShown() {

                }

                override fun onPermissionPermanentlyDenied() {
                }

                override fun onPermissionGranted() {
                    setStringUrlAndPath()
                    manageDiscover = ManageDiscover(this@UiHomeActivity)
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result with request code 3001, whatever its resultCode, starts the storage
        // permission request again.
        if (requestCode == 3001) {
            requestMultiplePermissionWithListener()
        }
    }

    /**
     * Called on permission grant before ManageDiscover is built.
     */
    abstract fun setStringUrlAndPath()

    private fun onCLickDownloadSticker() {
    }

    private fun showUiTemplate() {
    }

    fun setTextTabLayoutGalleryAds(pos: Int) {
    }

    companion object {
        /**
         * Request code exposed for sticker image picking.
         */
        const val PICK_IMAGE_STICKER = 11201

        private const val ID_HOME = 1

        private const val ID_DISCOVER_GIF = 2

        private const val ID_GALLERY = 2

        private const val ID_SETTING = 3

        /**
         * These shared values live in the companion, so they outlast any single activity instance.
         */
        var pageOld = 0
        var positionOld: Int = -1
        var isAutoScrollToPositionOld: Boolean = false

        /**
         * Puts pageOld and positionOld back to their initial 0 and -1, and leaves
         * isAutoScrollToPositionOld as it is.
         */
        fun clearCache() {
            pageOld = 0
            positionOld = -1
        }
    }
}
