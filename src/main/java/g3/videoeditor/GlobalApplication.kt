/*
 * Boots the app's shared libraries when the process starts and follows every activity through
 * lifecycle callbacks, so the ad libraries always hold the current activity. The first created
 * activity starts one chain of work. It seeds a country code, registers the ad unit IDs, and loads
 * the ad-control JSON (cached copy first, then the server). After that, setupForAds runs either at
 * once or after a delay, and it installs the native, interstitial and video hooks into
 * InstanceConnectLibWithAds. When the last live activity is destroyed, and not because of a
 * configuration change, the shared ad state is cleared and the process exits.
 */
package g3.videoeditor

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.Log
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.multidex.MultiDex

import com.orhanobut.hawk.Hawk
import com.zeugmasolutions.localehelper.LocaleHelper

import g3.module.libfacebookads.MyFacebookAds
import g3.moduleadsmanager.AdMobID
import g3.moduleadsmanager.AdsControl
import g3.moduleadsmanager.AdsManager
import g3.moduleadsmanager.AppOpenManager
import g3.moduleadsmanager.FacebookID
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.CustomTimelineVideo
import g3.version2.photos.ManagerPhotos
import g3.videoeditor.activity.LibraryExposureActivity
import g3.videoeditor.activity.LibraryFrameActivity
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.sticker.LibraryStickerView
import g3.videov2.module.uihome.template.location.IpManage
import g3.videov2.module.uihome.utils.MyApp

import lib.admob.IdAdsModel
import lib.admob.NativeLoaderCache
import lib.admob.OnContinueListener
import lib.managerstorage.ManagerStorage
import lib.managerstorage.OnGetStringFromUrlListener
import lib.mylibutils.MyLog
import lib.mylibutils.UtilLibKotlin
import lib.mylibutils.UtilLibSharePrefKotlin

import mylibsutil.util.SCREEN
import mylibsutil.util.SharePrefUtils
import mylibsutil.util.T

class GlobalApplication : Application(), Application.ActivityLifecycleCallbacks {
    /**
     * The setter copies each value into NativeLoaderCache, so native ads are shown in whichever
     * activity was created, started or resumed most recently. Nothing in this class sets it back
     * to null.
     */
    var activityCurrent: Activity? = null
        set(activityCurrent) {
            field = activityCurrent
            NativeLoaderCache.activityCurrent = activityCurrent
        }
    val tag = javaClass.name

    /**
     * True from onActivityPaused until the next created, started or resumed callback. Each change
     * is copied into NativeLoaderCache.
     */
    var isPauseActivity = false
        set(pauseActivity) {
            field = pauseActivity
            NativeLoaderCache.isPauseActivity = pauseActivity
        }

    /**
     * Count of activities created minus activities destroyed. When it drops to zero,
     * onActivityDestroyed can end the process.
     */
    var countTotalActivityLive = 0
    /**
     * Milliseconds to wait before setupForAds runs anyway when no country code is known yet.
     */
    private val timeDelay: Long = 2000
    /**
     * Kept as fields so that onActivityDestroyed can cancel a delayed setup that is still pending.
     */
    private var handle: Handler? = null;
    private var runnable: Runnable? = null;

    /**
     * Every caller of applicationContext, including SharePrefUtils and UtilLibSharePrefKotlin
     * below, receives the context wrapped by LocaleHelper, so it carries the chosen locale.
     */
    override fun getApplicationContext(): Context {
        return LocaleHelper.onAttach(super.getApplicationContext())
    }

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        AppConst.init(this)
        MyApp().onCreate(this)
        MyApp.isRelease = isRelease
        Hawk.init(this).build()
        // Resets the static ad singletons and library caches once Hawk is ready. The same reset
        // runs again before the process exits.
        clearCache()

        T.init(this);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        ManagerStorage.init()
        SharePrefUtils.init(applicationContext)
        UtilLibSharePrefKotlin.init(applicationContext)
        // Registered in onCreate, so the first activity's onActivityCreated already reaches this
        // class.
        registerActivityLifecycleCallbacks(this)
        // These static layout values are set to zero each time the process starts.
        ManagerPhotos.translateXStart = 0f
        CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange = 0

        NativeLoaderCache.init()
        // Until the hooks from setupForAds exist, a native ad request from the library is queued
        // in NativeLoaderCache with its type, layout, position and delay. numberWidthPx and
        // isLoadNativeWithCondition are dropped.
        InstanceConnectLibWithAds.onLoadNativeIsNull = { typeNative, layoutNative, position, numberWidthPx, isLoadNativeWithCondition, timeDelayShowHelloNative ->
            NativeLoaderCache.addLayoutToList(typeNative, layoutNative, position, timeDelayShowHelloNative)
        }
    }

    private var visibilityChangeListener: ValueChangeListener? = null

    fun setOnVisibilityChangeListener(listener: ValueChangeListener?) {
        visibilityChangeListener = listener
    }

    /**
     * Forwards the flag to the listener set through setOnVisibilityChangeListener. It does nothing
     * if no listener is set.
     */
    private fun notifyAppInBackground(background: Boolean) {
        if (visibilityChangeListener != null) {
            visibilityChangeListener!!.onChanged(background)
        }
    }

    // A cached config is applied right away; the fresh one from the server then only
    // triggers onSuccess if nothing was cached.
    private fun loadJsonAdsControl(onSuccess: () -> Unit) {
        // Example with a cached value: the flag becomes false, the cached JSON is applied and
        // onSuccess runs at once; the server reply later overwrites both the Hawk copy and the
        // AdsManager control. With an empty cache, the flag stays true and onSuccess waits for the
        // server reply or its failure.
        var isCallOnSuccess = true
        val timeStart = System.currentTimeMillis()
        // Reading and writing use the same key, so each successful response becomes the cached
        // config for the next launch.
        val jsonSaved = Hawk.get("KEY_SAVE_DATA_CONTROL_ADS_VIA_API_V23", "")
        if (!jsonSaved.isNullOrEmpty()) {
            isCallOnSuccess = false
            AdsManager.getInstance1().setAdsControl(jsonSaved)
            onSuccess()
        }

        ManagerStorage.getStringFromUrl(this, AppConst.linkApiControlAds,
                object : OnGetStringFromUrlListener {
                    override fun OnSuccessListener(json: String) {
                        Hawk.put("KEY_SAVE_DATA_CONTROL_ADS_VIA_API_V23", json)
                        AdsManager.getInstance1().setAdsControl(json)
                        if (isCallOnSuccess) {
                            onSuccess()
                        }
                        MyLog.d("loadJsonAdsControl", "Time load = " + (System.currentTimeMillis() - timeStart))
                    }

                    override fun OnFailListener() {
                        onSuccess()
                    }
                })
    }

    /**
     * Guards the one-time request chain in onActivityCreated. It is set back to false only when
     * the last activity is destroyed.
     */
    var isStartRequestAdsControl = false
    /**
     * Once true, both wait3SecondToContinueSetupForAds and its delayed runnable return without
     * calling setupForAds again.
     */
    var isSetupForAds = false
    private fun setupForAds() {
        Log.d(tag, "LOCDV GLOBAL setupForAds")
        if (!isSetupForAds) {
            isSetupForAds = true
            // AppOpenManager and initInterstitial are created only on the first setup, using the
            // activity current at that moment.
            AppOpenManager(this, isShowInterstitialAndVideo)
            AdsManager.getInstance1().initInterstitial(activityCurrent)
        }
        val time30S = AdsManager.getInstance1().timeWaitForShowInterstitial30S
        val time60S = AdsManager.getInstance1().timeWaitForShowInterstitial60S
        val time90S = AdsManager.getInstance1().timeWaitForShowInterstitial90S
        // Stored in the companion so that the video hook passes the localized failure message to
        // loadAndShowVideo.
        messageLoadVideo = resources.getString(R.string.message_video_load_fail)

        //Native
        if (activityCurrent != null
                && AdsManager.getInstance1().getAdsControl() != null
                && AdsManager.getInstance1().getAdsControl()!!.getAdMobID() != null
                && AdsManager.getInstance1().getAdsControl()!!.getAdMobID()!!.listIdNative != null) {
            // Runs only when the loaded control already carries a native ID list and an activity
            // exists.
            NativeLoaderCache.init(1, null)
        }
        // Premium status is refreshed from InApp.isVip on every call, so a purchase stops native
        // ads without a restart. Nothing is shown when there is no activity or no control, or when
        // the user is premium.
        val mLoadNativeId = { typeNative: Int?, layoutNative: LinearLayout, position: Int?, numberWidthPx: Int, isLoadNativeWithCondition: Boolean, timeDelayShowHelloNative: Int? ->
            AdsManager.getInstance1().setPremium(InApp.isVip)
            if (activityCurrent != null
                    && AdsManager.getInstance1().getAdsControl() != null
                    && !AdsManager.getInstance1().isPremium) {
                NativeLoaderCache.displayAds(typeNative, layoutNative, position, timeDelayShowHelloNative)
            }
        }

        //Interstitial
        val mShowInterstitial = { onNext: () -> Unit, timeCheckShow: Int ->
            AdsManager.getInstance1().setPremium(InApp.isVip)
            if (activityCurrent != null) {
                if (timeCheckShow != 0) {
                    Log.d(tag, "showInterstitial show check timeCheckShow")
                    AdsManager.getInstance1().showInterstitialWithTime(activityCurrent!!, {
                        onNext()
                    }, timeCheckShow)
                } else {
                    Log.d(tag, "showInterstitial show Not timeCheckShow")
                    AdsManager.getInstance1().showInterstitial(activityCurrent) {
                        onNext()
                    }
                }
            }
        }

        //Video
        val mShowVideo = { onWatchVideoFail: () -> Unit, onWatchVideoCompleted: () -> Unit, layoutAdNative: FrameLayout ->
            AdsManager.getInstance1().setPremium(InApp.isVip)
            if (activityCurrent != null) {
                val listIdAdMob = AdsManager.getInstance1().listIdVideoAdMob
                AdsManager.getInstance1().loadAndShowVideo(activityCurrent, layoutAdNative, listIdAdMob, messageLoadVideo, object : OnContinueListener {
                    override fun onContinue() {
                        onWatchVideoFail()
                    }
                }, object : OnContinueListener {
                    override fun onContinue() {
                        onWatchVideoCompleted()
                    }
                })
            }
        }
        // Reports false whenever there is no current activity. Otherwise it reads AdsManager's
        // loading flag.
        val mIsShowLoadingVideo = { ->
            if (activityCurrent != null) {
                AdsManager.getInstance1().isShowLoadingVideo
            } else {
                false
            }
        }

        // Replaces the placeholder native hook installed in onCreate, and also hands over the 30,
        // 60 and 90 second interstitial wait times read above.
        InstanceConnectLibWithAds.init(mLoadNativeId, mShowInterstitial, mShowVideo, mIsShowLoadingVideo,
                time30S, time60S, time90S)

        // No house ad is loaded here; the hook continues immediately by invoking onNext.
        AdsManager.getInstance1().callLoadInterstitialWithHouseAds = { onNext ->
            onNext.invoke()
        }
    }

    /**
     * Waits for a country code before running setupForAds. If onActivityCreated has already
     * produced a non-empty code (from the device or the IP lookup), setup runs now. Otherwise it
     * runs after timeDelay, whether or not a code has arrived by then.
     */
    private fun wait3SecondToContinueSetupForAds() {
        if (isSetupForAds) {
            return
        }
        if (AdsManager.getInstance1().countryCode.isNotEmpty()) {
            setupForAds()
        } else {
            handle = Handler(Looper.getMainLooper())
            // The runnable checks the flag again because setupForAds may have run from another
            // call while this one was pending.
            runnable = Runnable {
                if (isSetupForAds) {
                    return@Runnable
                }
                Log.d(tag, "GLOBAL wait3SecondToContinueSetupForAds end delay")
                setupForAds()
            }
            handle?.postDelayed(runnable!!, timeDelay)
        }
    }

    override fun onActivityCreated(p0: Activity, p1: Bundle?) {
        Log.d(tag, "GLOBAL onActivityCreated")
        activityCurrent = p0
        SCREEN.init(p0)
        countTotalActivityLive++
        isPauseActivity = false
        if (!isStartRequestAdsControl) {
            isStartRequestAdsControl = true
            // The code from the device is set first, so a value exists before the IP lookup
            // answers. A successful lookup overwrites it, and the empty failure callback leaves
            // the device value in place.
            AdsManager.getInstance1().countryCode = UtilLibKotlin.getCountryCode(p0)
            val time = System.currentTimeMillis()
            IpManage().getLocationIp({
                AdsManager.getInstance1().countryCode = it
                Log.d("IpManage", "Time get countryCode  = " + (System.currentTimeMillis() - time));
                Log.d(tag, "GLOBAL countryCode = " + it)
            }, {})
            // activityCurrent was assigned p0 just above, so the non-null assertion holds. The ad
            // IDs are registered before the control JSON starts loading.
            initKeyAds(activityCurrent!!)

            loadJsonAdsControl {
                MyLog.d(tag, "GLOBAL setupForAds onSuccess")
                wait3SecondToContinueSetupForAds()
            }
        }
    }

    override fun onActivityStarted(p0: Activity) {
        Log.d(tag, "GLOBAL onActivityStarted")
        activityCurrent = p0
        isPauseActivity = false
    }

    override fun onActivityResumed(p0: Activity) {
        Log.d(tag, "GLOBAL onActivityResumed")
        activityCurrent = p0
        isPauseActivity = false

        // Each resume asks NativeLoaderCache to fill its queued layouts, now that an activity is
        // visible.
        NativeLoaderCache.displayAll()
    }

    override fun onActivityPaused(p0: Activity) {
        Log.d(tag, "GLOBAL onActivityPaused")
        // Only pausing sets the flag; onActivityStopped leaves it unchanged.
        isPauseActivity = true
    }

    override fun onActivityStopped(p0: Activity) {
        Log.d(tag, "GLOBAL onActivityStopped")
    }

    override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {
        Log.d(tag, "GLOBAL onActivitySaveInstanceState")
    }

    /**
     * Example: with two live activities, destroying one leaves the count at 1 and nothing else
     * happens. Destroying the last one brings it to 0. Unless that activity is being recreated for
     * a configuration change such as rotation, the pending setup is cancelled, the caches are
     * cleared and the process exits.
     */
    override fun onActivityDestroyed(p0: Activity) {
        NativeLoaderCache.activityDestroy(p0)
        countTotalActivityLive--
        Log.d(tag, "GLOBAL onActivityDestroyed countTotalActivityLive = $countTotalActivityLive")
        if (countTotalActivityLive <= 0 && !p0.isChangingConfigurations) {
            isStartRequestAdsControl = false
            if (handle != null && runnable != null) {
                handle!!.removeCallbacks(runnable!!)
            }
            clearCache()
            NativeLoaderCache.destroy()
            System.exit(0)
        }
    }

    /**
     * Sets AdsManager.instance and the Facebook native manager to null, so the next getInstance1
     * call builds fresh objects. It also empties the static caches of the library screens.
     */
    private fun clearCache() {
        AdsManager.reset()
        AdsManager.instance = null
        LibraryExposureActivity.clearCache()
        LibraryStickerView.clearCache()
        LibraryMusicActivity.clearCache()
        LibraryFrameActivity.clearCache()
        MyFacebookAds.resetInstance()
        MyFacebookAds.nativeAdsManager = null
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onTerminate() {
        Log.d("LOC_VP_DATA", "onTerminate")
        super.onTerminate()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Receives the flag from notifyAppInBackground. The parameter is declared nullable, so
     * implementations must handle null.
     */
    interface ValueChangeListener {
        fun onChanged(value: Boolean?)
    }

    companion object {
        /**
         * Codes for native ad layouts, used as the typeNative argument of the native hooks.
         */
        const val nativeSmall = 0;
        const val native180 = 1;
        const val nativeLager = 2;
        const val native50 = 3;
        const val nativeFull = 4;
        const val nativeLagerItem = 6;
        const val nativeLagerStory = 7;

        @SuppressLint("StaticFieldLeak")
        val instance: GlobalApplication? = null

        /**
         * Compile-time flag passed to MyApp and AdsManager.init. isShowInterstitialAndVideo copies
         * it for AppOpenManager.
         */
        const val isRelease = true

        const val isShowInterstitialAndVideo = isRelease

        /**
         * Rebuilds the AdMob ID set from string resources, clearing it first with reset. Each of
         * native, video, interstitial and app-open ads gets three entries in the order HIGH,
         * MEDIUM, ALL_PRICES; banner and reward interstitial get one ALL_PRICES entry each. The
         * set is then passed to AdsManager.init together with the Facebook IDs.
         */
        fun initKeyAds(activity: Activity) {
            val adMobID = AdMobID()
            adMobID.reset()
            adMobID.setAppID(activity.resources.getString(R.string.admob_app_id))

            //Native
            IdAdsModel().apply {
                // Only native entries carry a load delay. Each tier takes its delay from the
                // matching AdsControl wait time.
                idAds = activity.resources.getString(R.string.admob_id_native_ecpm_high)
                typeECPM = "HIGH_ECPM"
                timeDelayForLoad = AdsControl.timeWaitEcpmHigh
                adMobID.listIdNative.add(this)
            }

            IdAdsModel().apply {
                idAds = activity.resources.getString(R.string.admob_id_native_ecpm_medium)
                typeECPM = "MEDIUM_ECPM"
                timeDelayForLoad = AdsControl.timeWaitEcpmMedium
                adMobID.listIdNative.add(this)
            }

            IdAdsModel().apply {
                idAds = activity.resources.getString(R.string.admob_id_native_ecpm_all_prices)
                typeECPM = "ALL_PRICES_ECPM"
                timeDelayForLoad = AdsControl.timeWaitEcpmAllPrices
                adMobID.listIdNative.add(this)
            }

            //Video
            IdAdsModel().apply {
                idAds = activity.resources.getString(R.string.admob_id_video_ecpm_high)
                typeECPM = "HIGH_ECPM"
                adMobID.listIdVideo.add(this)
            }
            IdAdsModel().apply {
                idAds = activity.resources.getString(R.string.admob_id_video_ecpm_medium)
                typeECPM = "MEDIUM_ECPM"
                adMobID.listIdVideo.add(this)
            }
            IdAdsModel().apply {
                idAds = activity.resources.getString(R.string.admob_id_video_ecpm_all_prices)
                typeECPM = "ALL_PRICES_ECPM"
                adMobID.listIdVideo.add(this)
            }

            //Banner
            IdAdsModel().apply {
                idAds = activity.resources.getString(R.string.admob_id_banner)
                typeECPM = "ALL_PRICES_ECPM"
                adMobID.listIdBanner.add(this)
            }

            //Interstitial
            IdAdsModel().apply {
                idAds = activity.resources.getString(R.string.admob_id_interstitial_ecpm_high)
                typeECPM = "HIGH_ECPM"
                adMobID.listIdInterstitial.add(this)
            }
            IdAdsModel().apply {
                idAds = activity.resources.getString(R.string.admob_id_interstitial_ecpm_medium)
                typeECPM = "MEDIUM_ECPM"
                adMobID.listIdInterstitial.add(this)
            }
            IdAdsModel().apply {
                idAds = activity.resources.getString(R.string.admob_id_interstitial_ecpm_all_prices)
                typeECPM = "ALL_PRICES_ECPM"
                adMobID.listIdInterstitial.add(this)
            }

            //AppOpen
            IdAdsModel().apply {
                idAds = activity.resources.getString(R.string.admob_id_open_ads_ecpm_high)
                typeECPM = "HIGH_ECPM"
                adMobID.listIdOpenAds.add(this)
            }
            IdAdsModel().apply {
                idAds = activity.resources.getString(R.string.admob_id_open_ads_ecpm_medium)
                typeECPM = "MEDIUM_ECPM"
                adMobID.listIdOpenAds.add(this)
            }
            IdAdsModel().apply {
                idAds = activity.resources.getString(R.string.admob_id_open_ads_ecpm_all_prices)
                typeECPM = "ALL_PRICES_ECPM"
                adMobID.listIdOpenAds.add(this)
            }

            //reward interstitial
            IdAdsModel().apply {
                idAds = activity.resources.getString(R.string.admob_id_reward_interstitial)
                typeECPM = "ALL_PRICES_ECPM"
                adMobID.listIdRewardInterstitial.add(this)
            }

            // Facebook needs one interstitial ID and one native ID, both read from string
            // resources.
            val facebookID = FacebookID()
            facebookID.listIdInterstitial.add(activity.resources.getString(R.string.facebook_interstitial))
            facebookID.listIdNative.add(activity.resources.getString(R.string.facebook_native))

            AdsManager.getInstance1().init(activity, adMobID, facebookID, isRelease)
        }

        @JvmField
        var isNextActivity = false
        @JvmField
        var startActivity = false
        @JvmField
        var startCamera = false
        var isMenu = false
        @JvmField
        var isCapView = false
        var timeCloseVip = 0

        /**
         * Interstitial and video defaults kept in the companion. They last until the process exits
         * and are not reset by clearCache.
         */
        var is_interstitial_startActivity = true
        var percent_interstitial_startActivity = 50
        var timeWaitForShowInterstitialStartActivity = 15000
        var timeClearAdsVideo = -1
        var messageLoadVideo = ""
    }
}
