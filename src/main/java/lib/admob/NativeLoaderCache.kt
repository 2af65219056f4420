/*
 * Keeps one AdMob native ad in a shared cache, reloads it on a timer, and draws it into every
 * container that screens have registered. A load walks a waterfall of ad unit ids through
 * loadWaterfallNativeForCache and loadOneNativeForCache, stores the result in nativeAdCache, then
 * calls displayAll and restarts the reload timer. Containers are registered per activity with
 * displayAds or addLayoutToList, under the activity's localClassName. All state lives in this
 * object and is shared by every screen, so activityCurrent must point at a live activity before
 * the timer fires, and isPauseActivity gates every render.
 */
package lib.admob

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import g3.moduleadsmanager.AdsManager
import g3.moduleadsmanager.R

import io.reactivex.disposables.Disposable

import kotlin.jvm.JvmStatic

import lib.mylibutils.MyLog
import lib.mylibutils.UtilLibKotlin

object NativeLoaderCache {

    var TAG = "NativeLoaderCache"
    var nativeAdCache: NativeAd? = null
    /**
     * Value passed to the reload timer; it is compared against 30000 and stepped by ONE_SECOND
     * when no ad has loaded yet. The setter only logs each change.
     */
    var timeWaitForReload: Int = 60000
        set(value) {
            field = value
            MyLog.d(TAG, "timeWaitForReload = $value")
        }
    /**
     * Handle of the running reload timer; each restart disposes the previous one first, so at most
     * one timer is held here.
     */
    var disposable: Disposable? = null
    const val ONE_SECOND = 1000
    /**
     * Passed to NativeAdOptions.setAdChoicesPlacement for every load the timer starts.
     */
    var adChoicePosition = 0
    var onAdListener: AdListener? = null
    /**
     * Activity used for loading, inflating and posting to the UI thread; nothing renders and timer
     * reloads report failure while it is null.
     */
    var activityCurrent: Activity? = null
    /**
     * While true, displayAds, displayAll and reDisplay draw nothing; destroy sets it to true.
     */
    var isPauseActivity = false
    var isLoadingAds = false
    /**
     * Chooses the timer path: true after a successful load, so the next tick reloads at once;
     * false makes the tick step the wait up towards 30000 first.
     */
    var isFirstCallBack = false
    /**
     * Registered ad containers, keyed by Activity.localClassName, so all instances of one activity
     * class share a single list.
     */
    var managerHasMapLayoutForShowAds: HashMap<String, ArrayList<ItemAds>> = HashMap()
    var saveStartTimeReload = 0L
    var isFirstLoadNative = false
    /**
     * Hook run at the end of displayAll once its early checks have passed, even if no container
     * matched.
     */
    var onCallDisplayAll: () -> Unit = {}

    @JvmStatic
    fun init() {
        // Swaps in a new empty registry, dropping every container registered so far.
        managerHasMapLayoutForShowAds = HashMap()
        managerHasMapLayoutForShowAds.clear()
    }

    @JvmStatic
    fun init(adChoicePositionParam: Int = 1, onAdListenerParam: AdListener?) {
        MyLog.d(TAG, "init")
        adChoicePosition = adChoicePositionParam
        onAdListener = onAdListenerParam
        isLoadingAds = false
        isFirstCallBack = false
        reloadTimeWaitForReloadChange()
    }

    /**
     * Disposing before starting keeps a single pending tick. On a tick: after a success it loads
     * at once; otherwise a wait below 30000 grows by ONE_SECOND and the timer restarts. For
     * example, 28000 becomes 29000, then 30000, and the next tick loads. A wait of 30000 or more,
     * such as the default 60000, loads on the first tick.
     */
    private fun reloadTimeWaitForReloadChange() {
        disposable?.dispose()
        disposable = AdsAdMobUtils.startTimer(
            timeWaitForReload
        ) {
            MyLog.d(TAG, "reloadTimeWaitForReloadChange startTimer")
            if (isFirstCallBack) {
                loadWaterfallNativeForCache(
                    activityCurrent,
                    AdsManager.getInstance().adsControl!!.admob_id_native,
                    adChoicePosition,
                    onAdListener
                )
                return@startTimer
            }

            if (timeWaitForReload < 30000) {
                MyLog.d(TAG, "isFirstCallBack")
                timeWaitForReload += ONE_SECOND
                reloadTimeWaitForReloadChange()
            } else {
                isLoadingAds = false
                loadWaterfallNativeForCache(
                    activityCurrent,
                    AdsManager.getInstance().adsControl!!.admob_id_native,
                    adChoicePosition,
                    onAdListener
                )
            }
        }
    }

    @JvmStatic
    fun loadWaterfallNativeForCache(
        activity: Activity?, listIdAds: ArrayList<IdAdsModel>, adChoicePosition: Int,
        onAdListenerParam: AdListener?
    ) {
        MyLog.d(TAG, "loadWaterfallNativeForCache")

        // An empty list or missing activity ends the chain with a failure callback, and no request
        // is made.
        if (listIdAds.size == 0 || activity == null) {
            MyLog.e(TAG, "loadWaterfallNativeForCache fail")
            onAdListenerParam?.onAdFailedToLoad(
                LoadAdError(
                    0,
                    "",
                    "",
                    null,
                    null
                )
            )
            return
        }

        // The settings of the head entry are read before it is removed, because the callbacks
        // below still need them.
        val timeDelayForLoad = listIdAds[0].timeDelayForLoad
        val idAds = listIdAds[0].idAds
        val typeECPM = listIdAds[0].typeECPM

        // The head is removed from the passed list itself. The remaining ids are copied so the
        // failure callback holds its own snapshot for the next step.
        listIdAds.removeAt(0)
        val listIdAdsNew = ArrayList<IdAdsModel>()
        listIdAdsNew.addAll(listIdAds)
        MyLog.d(TAG, "listIdAds = $listIdAds")
        MyLog.d(TAG, "listIdAdsNew = $listIdAdsNew")
        MyLog.d(TAG, "_______")

        loadOneNativeForCache(activity, idAds, adChoicePosition, object : AdListener() {
            // On success the listener is told, the cached ad is drawn into the registered
            // containers, and the next reload wait comes from the winning entry's
            // timeDelayForLoad.
            override fun onAdLoaded() {
                super.onAdLoaded()

                onAdListenerParam?.onAdLoaded()
                displayAll()

                isLoadingAds = false
                timeWaitForReload = timeDelayForLoad
                // Reads nativeAdCache, which the forNativeAd callback sets. A video ad whose
                // typeECPM is neither MAX_ECPM nor HIGH_ECPM has its wait replaced by 60000. A
                // video ad typed MAX_ECPM keeps its own timeDelayForLoad.
                if ((nativeAdCache != null && nativeAdCache!!.mediaContent != null && nativeAdCache!!.mediaContent!!.hasVideoContent()) &&
                    typeECPM != "MAX_ECPM" && typeECPM != "HIGH_ECPM"
                ) {
                    timeWaitForReload = 60000
                    MyLog.d(TAG, "Native có chứa Video thì tự động reload lại sau 30s hiển thị")
                }
                // Marks that a load has succeeded, so the restarted timer reloads directly on its
                // next tick.
                isFirstCallBack = true
                reloadTimeWaitForReloadChange()
                MyLog.d(
                    TAG,
                    "loadWaterfallNativeForCache onAdLoaded idAds = $idAds \ntypeECPM = $typeECPM"
                )
                isFirstLoadNative = true
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)

                MyLog.e(TAG, "loadWaterfallNativeForCache onAdFailedToLoad idAds = $idAds typeECPM = $typeECPM")
                // No ids left means the waterfall is exhausted. Otherwise the next id is tried
                // with the snapshot taken before this request.
                if (listIdAdsNew.size == 0) {
                    MyLog.e(TAG, "onAdFailedToLoad End")
                    isLoadingAds = false
                    onAdListenerParam?.onAdFailedToLoad(LoadAdError(0, "", "", null, null))
                } else {
                    loadWaterfallNativeForCache(
                        activity,
                        listIdAdsNew,
                        adChoicePosition,
                        onAdListenerParam
                    )
                }
            }
        })
    }

    /**
     * After a click the cache is renewed on the slow path. The wait is set to 60000 and
     * isFirstCallBack is cleared, so the next tick takes the branch for 30000 and above and loads
     * at once.
     */
    private fun reloadWhenClickOnAds() {
        isLoadingAds = false
        timeWaitForReload = 60000
        isFirstCallBack = false
        reloadTimeWaitForReloadChange()
    }

    /**
     * Issues one AdLoader request for a single unit id and forwards its result to onAdListener.
     * The loaded ad itself reaches the cache through forNativeAd.
     */
    @JvmStatic
    fun loadOneNativeForCache(
        activity: Activity,
        idAd: String,
        adChoicePosition: Int,
        onAdListener: AdListener
    ) {
        MyLog.d(TAG, "loadOneNativeForCache")
        // Without a connection the failure is reported synchronously, so the waterfall moves
        // straight on to its next id without a request.
        if (!UtilLibKotlin.isConnectedToNetwork(activity)) {
            MyLog.e(TAG, "loadOneNativeForCache not internet connection")
            onAdListener.onAdFailedToLoad(LoadAdError(0, "", "", null, null))
            return
        }

        // When MyAdMob.isRelease() is false, a fixed unit id string replaces idAd.
        val strIdAds = if (!MyAdMob.isRelease()) {
            "ca-app-pub-3940256099942544/2247696110"
        } else {
            idAd
        }
        // Start time for the per-id load duration written to the log.
        val startTime = System.currentTimeMillis()

        val builder = AdLoader.Builder(activity, strIdAds).withAdListener(object : AdListener() {
            override fun onAdLoaded() {
                MyLog.d(TAG, "loadOneNativeCache onAdLoaded strIdAds = $strIdAds " +
                        "\nTime loaded one ID = ${System.currentTimeMillis() - startTime} " +
                        "\nTotal time load native = ${System.currentTimeMillis() - saveStartTimeReload}")
                onAdListener.onAdLoaded()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                MyLog.e(TAG, "loadOneNativeCache onAdFailedToLoad strIdAds = $strIdAds " +
                        "\nTime load fail one ID = ${System.currentTimeMillis() - startTime}")
                onAdListener.onAdFailedToLoad(adError)
            }

            // A click on any view showing the cached ad restarts the reload cycle.
            override fun onAdClicked() {
                super.onAdClicked()
                MyLog.e(TAG, "loadOneNativeCache onAdClicked")
                reloadWhenClickOnAds()
            }
        }).forNativeAd { nativeAd ->
            // Keep the loaded ad for later display and release the one it replaces.
            val previousAd = nativeAdCache
            nativeAdCache = nativeAd
            // The identity check keeps the ad from being destroyed when the same object is
            // delivered again.
            if (previousAd != null && previousAd !== nativeAd) {
                previousAd.destroy()
            }
            MyLog.d(TAG, "loadOneNativeForCache nativeAdCache = $nativeAd")
        }
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setAdChoicesPlacement(adChoicePosition)
                    .build()
            )

        val adLoader = builder.build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Registers a container for the current activity and shows a placeholder in it right away. If
     * an ad is already cached and the activity is not paused, it also draws the ad at once;
     * otherwise the container waits for displayAll after the next load.
     */
    fun displayAds(
        idLayoutUnifiedCustom: Int?,
        rootView: ViewGroup?,
        adsSize: Int?,
        idLayoutCustomLoading: Int?,
        layoutSubscribe: ViewGroup? = null
    ) {
        MyLog.d(TAG, "displayAds")
        // Because && binds tighter than ||, premium users are always blocked. The isAds flag is
        // consulted only when adsControl exists, so a null adsControl lets ads through.
        if (AdsManager.getInstance().adsControl != null && !AdsManager.getInstance().adsControl!!.isAds || AdsManager.getInstance().isPremium) {
            MyLog.e(TAG, "displayAds isAds = false")
            return
        }

        if (activityCurrent == null || rootView == null) {
            MyLog.e(TAG, "displayAds nativeAdCache = $nativeAdCache \n activity = $activityCurrent \n rootView = $rootView \n idLayoutUnifiedCustom = $idLayoutUnifiedCustom")
            return
        }

        // A subscribe layout takes priority over a loading placeholder. The loading placeholder is
        // chosen by adsSize unless idLayoutCustomLoading names a custom one.
        activityCurrent?.runOnUiThread {
            if (layoutSubscribe != null) {
                rootView.removeAllViews()
                rootView.addView(layoutSubscribe)
            } else {
                var layoutLoadingAds: ViewGroup = getLayoutLoadingAdsBySize(activityCurrent!!, adsSize)

                if (idLayoutCustomLoading != null) {
                    layoutLoadingAds = LayoutInflater.from(activityCurrent!!).inflate(idLayoutCustomLoading, null) as ViewGroup
                    MyLog.d(TAG, "displayAds custom layout loading with idLayoutCustomLoading = $idLayoutCustomLoading")
                }
                rootView.removeAllViews()
                rootView.addView(layoutLoadingAds)
            }
        }

        var list = arrayListOf<ItemAds>()
        // The list taken from the map is the stored instance, so adding to it changes the registry
        // directly; a new list is created only for an activity seen for the first time.
        if (managerHasMapLayoutForShowAds.containsKey(activityCurrent?.localClassName)) {
            list = managerHasMapLayoutForShowAds[activityCurrent!!.localClassName]!!
        }

        val itemAds = ItemAds()
        itemAds.idLayoutUnifiedCustom = idLayoutUnifiedCustom
        itemAds.rootView = rootView
        itemAds.adsSize = adsSize

        if (!list.contains(itemAds)) {
            list.add(itemAds)
            MyLog.d(
                TAG,
                "Add layout to list idLayoutUnifiedCustom = $idLayoutUnifiedCustom rootView = $rootView activityCurrent!!.localClassName = ${activityCurrent?.localClassName}"
            )
        }
        managerHasMapLayoutForShowAds[activityCurrent!!.localClassName] = list

        // Checked before posting to skip work. The same checks run again inside the runnable,
        // because the cache or pause flag can change before the UI thread runs it.
        if (nativeAdCache != null && activityCurrent != null && !isPauseActivity) {
            activityCurrent?.runOnUiThread {
                if (nativeAdCache == null || activityCurrent == null || isPauseActivity) {
                    return@runOnUiThread
                }

                // A custom layout id replaces the size-based layout, and that layout must inflate
                // to a NativeAdView.
                var layoutAds: NativeAdView = getLayoutAdsBySize(activityCurrent!!, adsSize)

                if (idLayoutUnifiedCustom != null) {
                    layoutAds = LayoutInflater.from(activityCurrent!!).inflate(idLayoutUnifiedCustom, null) as NativeAdView
                }
                displayNativeAd(nativeAdCache!!, layoutAds)

                // The placeholder added earlier is removed so the container holds only the ad
                // view.
                rootView.removeAllViews()
                rootView.addView(layoutAds)
                animShowView(layoutAds)
            }
        }
    }

    /**
     * Same registration and placeholder as displayAds, but it never draws the ad; drawing is left
     * to displayAll. The registry is updated only while activityCurrent is set.
     */
    fun addLayoutToList(
        idLayoutUnifiedCustom: Int?,
        rootView: ViewGroup?,
        adsSize: Int?,
        idLayoutCustomLoading: Int?,
        layoutSubscribe: ViewGroup? = null
    ) {
        MyLog.d(TAG, "addLayoutToList")
        activityCurrent?.runOnUiThread {
            if (layoutSubscribe != null) {
                rootView?.removeAllViews()
                rootView?.addView(layoutSubscribe)
            } else {
                var layoutLoadingAds: ViewGroup = getLayoutLoadingAdsBySize(activityCurrent!!, adsSize)
                if (idLayoutCustomLoading != null) {
                    layoutLoadingAds =
                        LayoutInflater.from(activityCurrent!!).inflate(idLayoutCustomLoading, null) as ViewGroup
                    MyLog.d(
                        TAG,
                        "addLayoutToList displayAds custom layout loading with idLayoutCustomLoading = $idLayoutCustomLoading"
                    )
                }
                rootView?.removeAllViews()
                rootView?.addView(layoutLoadingAds)
            }
        }

        var list = arrayListOf<ItemAds>()
        if (managerHasMapLayoutForShowAds.containsKey(activityCurrent?.localClassName)) {
            list = managerHasMapLayoutForShowAds[activityCurrent!!.localClassName]!!
        }

        val itemAds = ItemAds()
        itemAds.idLayoutUnifiedCustom = idLayoutUnifiedCustom
        itemAds.rootView = rootView
        itemAds.adsSize = adsSize

        if (!list.contains(itemAds)) {
            list.add(itemAds)
            MyLog.d(
                TAG,
                "addLayoutToList Add layout to list idLayoutUnifiedCustom = $idLayoutUnifiedCustom rootView = $rootView activityCurrent!!.localClassName = ${activityCurrent?.localClassName}"
            )
        }
        if (activityCurrent != null) {
            managerHasMapLayoutForShowAds[activityCurrent!!.localClassName] = list
        }
    }

    /**
     * Redraws the cached ad into every container registered for the current activity. Each
     * container gets a newly inflated NativeAdView bound to the same shared NativeAd.
     */
    fun displayAll() {
        if (nativeAdCache == null || activityCurrent == null || isPauseActivity) {
            return
        }

        // Same gate as displayAds: a premium user, or an adsControl with isAds false, stops the
        // redraw.
        if (AdsManager.getInstance().adsControl != null && !AdsManager.getInstance().adsControl!!.isAds || AdsManager.getInstance().isPremium) {
            MyLog.e(TAG, "displayAds isAds = false")
            return
        }

        MyLog.d(TAG, "displayAll")
        managerHasMapLayoutForShowAds.forEach {
            MyLog.d(
                TAG,
                "displayAll item.key = ${it.key} activityCurrent!!.localClassName = ${activityCurrent!!.localClassName}"
            )
            // Only containers of the current activity's class are drawn; other activities' entries
            // stay registered for when they become current.
            if (it.key == activityCurrent?.localClassName) {
                val mapFilter = it.value
                MyLog.d(
                    TAG,
                    "displayAll activity = ${activityCurrent!!.localClassName} total view ads = ${mapFilter.size}"
                )
                mapFilter.forEach { item ->
                    val idLayoutUnifiedCustom = item.idLayoutUnifiedCustom
                    val rootView = item.rootView!!
                    val adsSize = item.adsSize

                    MyLog.d(TAG, "displayAll idLayoutUnifiedCustom = $idLayoutUnifiedCustom")
                    // Each container's render is posted separately and re-checks the cache,
                    // activity and pause flag when it runs.
                    activityCurrent?.runOnUiThread {
                        if (nativeAdCache == null || activityCurrent == null || isPauseActivity) {
                            return@runOnUiThread
                        }

                        var layoutAds = getLayoutAdsBySize(activityCurrent!!, adsSize)

                        if (idLayoutUnifiedCustom != null) {
                            layoutAds = LayoutInflater.from(activityCurrent!!)
                                .inflate(idLayoutUnifiedCustom, null) as NativeAdView
                        }
                        displayNativeAd(nativeAdCache!!, layoutAds)

                        rootView.removeAllViews()
                        rootView.addView(layoutAds)
                        animShowView(layoutAds)
                    }
                }
            }
        }

        onCallDisplayAll()
    }

    /**
     * Redraws the cached ad into the single registered container equal to rootViewParam. Inflation
     * and the UI thread come from activityCurrent, not from the activity argument.
     */
    fun reDisplay(activity: Activity, rootViewParam: ViewGroup) {
        // Returns early only for an ad with media content and no video. A video ad, an ad without
        // media content, or an empty cache continue; with an empty cache the posted runnable then
        // draws nothing.
        if (nativeAdCache?.mediaContent != null && !nativeAdCache?.mediaContent!!.hasVideoContent()) {
            return
        }

        managerHasMapLayoutForShowAds.forEach {
            if (it.key == activity.localClassName) {
                val mapFilter = it.value
                for (item in mapFilter) {
                    if (rootViewParam != item.rootView) {
                        continue
                    }

                    val idLayoutUnifiedCustom = item.idLayoutUnifiedCustom
                    val rootView = item.rootView!!
                    val adsSize = item.adsSize
                    MyLog.d(
                        TAG,
                        "reDisplay idLayoutUnifiedCustom = $idLayoutUnifiedCustom"
                    )
                    activityCurrent?.runOnUiThread {
                        if (nativeAdCache == null || activityCurrent == null || isPauseActivity) {
                            return@runOnUiThread
                        }

                        var layoutAds = getLayoutAdsBySize(activityCurrent!!, adsSize)

                        if (idLayoutUnifiedCustom != null) {
                            layoutAds = LayoutInflater.from(activityCurrent!!)
                                .inflate(idLayoutUnifiedCustom, null) as NativeAdView
                        }
                        displayNativeAd(nativeAdCache!!, layoutAds)

                        rootView.removeAllViews()
                        rootView.addView(layoutAds)
                        animShowView(layoutAds)
                    }
                    // Stops after the first matching container, so a container registered twice is
                    // redrawn once.
                    break
                }
            }
        }
    }

    /**
     * Binds the ad's assets into a layout by looking up fixed view ids. A missing id leaves that
     * asset unset, and each found view must be of the type it is cast to.
     */
    private fun displayNativeAd(nativeAd: NativeAd, adView: NativeAdView) {
        // Set the media view.
        adView.mediaView = adView.findViewById(R.id.ad_media)

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        // Assets absent from the layout stay null and are skipped by the null checks below.
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        if (adView.headlineView != null)
            (adView.headlineView as TextView).text = nativeAd.headline

        val mediaContent = nativeAd.mediaContent
        if (mediaContent != null) {
            adView.mediaView?.setMediaContent(mediaContent)
            MyLog.d("displayNativeAd", "nativeAd.mediaContent?.hasVideoContent = ${nativeAd.mediaContent?.hasVideoContent()}")
        }

        if (adView.bodyView != null) {
            if (nativeAd.body == null) {
                (adView.bodyView as TextView).text = ""
            } else {
                (adView.bodyView as TextView).text = nativeAd.body
            }
        }
        if (adView.callToActionView != null) {
            val callToActionView = adView.callToActionView as TextView
            // A non-empty background color also applies colorTextNative. Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if (MyAdMob.colorBackgroundNative.isNotEmpty()) {
                callToActionView.setBackgroundColor(
                    Color.parseColor(
                        MyAdMob.colorBackgroundNative
                    )
                )
                callToActionView.setTextColor(
                    Color.parseColor(
                        MyAdMob.colorTextNative
                    )
                )
            }

            if (nativeAd.callToAction != null) {
                callToActionView.text = nativeAd.callToAction
            }
        }
        if (adView.iconView != null) {
            val iconView = adView.iconView as ImageView
            // An ad without an icon hides the icon view instead of leaving a blank space.
            if (nativeAd.icon == null) {
                iconView.visibility = View.GONE
            } else {
                nativeAd.icon?.let { icon ->
                    iconView.setImageDrawable(icon.drawable)
                }
                iconView.visibility = View.VISIBLE
            }
        }
        if (adView.priceView != null) {
            val priceView = adView.priceView as TextView
            if (nativeAd.price != null) {
                priceView.text = nativeAd.price
            }
        }
        if (adView.storeView != null) {
            val storeView = adView.storeView as TextView
            if (nativeAd.store != null) {
                storeView.text = nativeAd.store
            }
        }
        if (adView.starRatingView != null) {
            val starRatingView = adView.starRatingView as RatingBar
            // The rating is a Double in the SDK and is converted to Float for the RatingBar.
            if (nativeAd.starRating != null) {
                nativeAd.starRating?.let { starRating ->
                    starRatingView.rating = starRating.toFloat()
                }
            }
        }

        // Assigned after every asset view is set, so the SDK registers the views it binds to this
        // ad.
        adView.nativeAd = nativeAd
    }

    /**
     * Starts from the large layout and lets each matching size constant replace it. The checks are
     * independent, so if two constants were equal the last match would win; an unknown or null
     * size keeps the large layout.
     */
    private fun getLayoutAdsBySize(activity: Activity, nativeSize: Int?): NativeAdView {
        var layoutAds =
            LayoutInflater.from(activity).inflate(R.layout.admob_native_ad_lager_layout, null) as NativeAdView

        if (nativeSize != null && nativeSize == MyAdMob.nativeSmall) {
            layoutAds =
                LayoutInflater.from(activity).inflate(R.layout.admob_native_ad_small_layout, null) as NativeAdView
        }

        if (nativeSize != null && nativeSize == MyAdMob.native50dp) {
            layoutAds =
                LayoutInflater.from(activity)
                    .inflate(R.layout.admob_native_ad_50dp_layout, null) as NativeAdView
        }

        if (nativeSize != null && nativeSize == MyAdMob.native180) {
            layoutAds =
                LayoutInflater.from(activity)
                    .inflate(R.layout.admob_native_ad_180_layout, null) as NativeAdView
        }

        if (nativeSize != null && nativeSize == MyAdMob.nativeLagerItem) {
            layoutAds =
                LayoutInflater.from(activity)
                    .inflate(R.layout.admob_native_ad_item_layout, null) as NativeAdView
        }

        if (nativeSize != null && nativeSize == MyAdMob.nativeLagerStrory) {
            layoutAds =
                LayoutInflater.from(activity)
                    .inflate(R.layout.admob_native_ad_story_layout, null) as NativeAdView
        }
        return layoutAds
    }

    /**
     * Picks the placeholder for a size, defaulting to the 50dp layout. nativeLager and
     * nativeLagerItem share the large placeholder, and nativeLagerStrory is not listed, so it gets
     * the 50dp default.
     */
    private fun getLayoutLoadingAdsBySize(activity: Activity, nativeSize: Int?): ViewGroup {
        var layoutLoadingAds = LayoutInflater.from(activity).inflate(R.layout.layout_loading_ads_small_50dp, null) as ViewGroup

        if (nativeSize != null && nativeSize == MyAdMob.nativeSmall) {
            layoutLoadingAds = LayoutInflater.from(activity).inflate(R.layout.layout_loading_ads_small_90dp, null) as ViewGroup
        }

        if (nativeSize != null && nativeSize == MyAdMob.native50dp) {
            layoutLoadingAds =
                LayoutInflater.from(activity).inflate(R.layout.layout_loading_ads_small_50dp, null) as ViewGroup
        }

        if (nativeSize != null && nativeSize == MyAdMob.native180) {
            layoutLoadingAds = LayoutInflater.from(activity).inflate(R.layout.layout_loading_ads_180dp, null) as ViewGroup
        }

        if (nativeSize != null && nativeSize == MyAdMob.nativeLagerItem) {
            layoutLoadingAds =
                LayoutInflater.from(activity).inflate(R.layout.layout_loading_ads_lager, null) as ViewGroup
        }

        if (nativeSize != null && nativeSize == MyAdMob.nativeLager) {
            layoutLoadingAds =
                LayoutInflater.from(activity).inflate(R.layout.layout_loading_ads_lager, null) as ViewGroup
        }

        return layoutLoadingAds
    }

    /**
     * Waits for the view's first layout pass, then reveals it with an animation. The listener
     * removes itself, so the animation runs once per view.
     */
    private fun animShowView(view: View) {
        view.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    view.visibility = View.VISIBLE
                    val shake = AnimationUtils.loadAnimation(view.context, R.anim.anim_show_view)
                    view.startAnimation(shake)
                }
            })
    }

    /**
     * Maps an eCPM type to a reload wait from adsControl. It returns 30000 when adsControl or its
     * adMobID is null, and any type not listed, MAX_ECPM included, falls back to timeWaitEcpmHigh.
     */
    private fun getTimeWaitForReloadByTypeEcpm(
        typeECPM: String
    ): Int {
        if (AdsManager.getInstance().adsControl == null || AdsManager.getInstance().adsControl!!.adMobID == null) {
            MyLog.e(TAG, "getTimeWaitForReloadByTypeEcpm AdsManager.getInstance().adsControl == null || AdsManager.getInstance().adsControl!!.admob_id == null")
            return 30000
        }

        return when (typeECPM) {
            "HIGH_ECPM" -> {
                AdsManager.getInstance().adsControl!!.timeWaitEcpmHigh
            }
            "MEDIUM_ECPM" -> {
                AdsManager.getInstance().adsControl!!.timeWaitEcpmMedium
            }
            "ALL_PRICES_ECPM" -> {
                AdsManager.getInstance().adsControl!!.timeWaitEcpmAllPrices
            }
            else -> {
                AdsManager.getInstance().adsControl!!.timeWaitEcpmHigh
            }
        }
    }

    /**
     * One registered container: where to draw, which custom layout to use (null means choose by
     * size), and the size key for the default layouts.
     */
    class ItemAds {
        var rootView: ViewGroup? = null
        var idLayoutUnifiedCustom: Int? = 0
        var adsSize: Int? = 0
    }

    /**
     * Drops every container registered under this activity's class name, including those of other
     * live instances of the same class.
     */
    fun activityDestroy(activity: Activity) {
        managerHasMapLayoutForShowAds.remove(activity.localClassName)
    }

    /**
     * Releases the cached ad and stops the reload timer. It sets the pause flag so rendering
     * stops, but the registry and the stored listener are kept, so init must run again before
     * loading resumes.
     */
    fun destroy() {
        MyLog.d(TAG, "destroy")
        if (nativeAdCache != null) {
            nativeAdCache?.destroy()
        }
        nativeAdCache = null

        disposable?.dispose()
        disposable = null
        activityCurrent = null
        isPauseActivity = true
        isLoadingAds = false
    }
}
