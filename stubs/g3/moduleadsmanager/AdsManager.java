/*
 * Stand-in for the ads manager module's AdsManager (AdMob/Facebook mediation). No ad network is
 * reachable here: nothing ever loads, and every show call hands on to the caller's next step at
 * once. The ads-control JSON is read for real (Gson).
 */
package g3.moduleadsmanager;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.gson.Gson;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import lib.admob.IdAdsModel;
import lib.admob.OnContinueListener;

public class AdsManager {
    private static final String TAG = "AdsManager";
    public static AdsManager instance;

    public static AdsManager getInstance() {
        return instance;
    }

    public static AdsManager getInstance1() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /** Drops the state of the current instance (control, ids, premium). */
    public static void reset() {
        if (instance != null) {
            instance.adsControl = null;
            instance.adMobID = null;
            instance.facebookID = null;
            instance.isPremium = false;
        }
    }

    public boolean isPremium;
    public String countryCode = "";
    public int typeEcpmInterstitial = 0;
    public boolean isShowLoadingVideo = false;
    public ArrayList<IdAdsModel> listIdVideoAdMob = new ArrayList<>();
    public Function1<Function0<Unit>, Unit> callLoadInterstitialWithHouseAds;
    private AdsControl adsControl;
    private AdMobID adMobID;
    private FacebookID facebookID;
    private boolean isRelease = true;

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public AdsControl getAdsControl() {
        return adsControl;
    }

    /** Reads the ads-control JSON; a text that is not such JSON leaves the current control. */
    public void setAdsControl(String json) {
        AdsControl control;
        try {
            control = new Gson().fromJson(json, AdsControl.class);
        } catch (RuntimeException e) {
            Log.e(TAG, "setAdsControl: not ads-control JSON: " + e);
            return;
        }
        if (control == null) {
            return;
        }
        if (control.adMobID == null) {
            control.adMobID = adMobID;
        }
        adsControl = control;
    }

    public void init(Activity activity, AdMobID adMobID, FacebookID facebookID, boolean isRelease) {
        this.adMobID = adMobID;
        this.facebookID = facebookID;
        this.isRelease = isRelease;
        listIdVideoAdMob = new ArrayList<>(adMobID.getListIdVideo());
        if (adsControl != null && adsControl.adMobID == null) {
            adsControl.adMobID = adMobID;
        }
    }

    public int getTimeWaitForShowInterstitial30S() {
        return adsControl != null ? adsControl.time_wait_interstitial_30s : 30000;
    }

    public int getTimeWaitForShowInterstitial60S() {
        return adsControl != null ? adsControl.time_wait_interstitial_60s : 60000;
    }

    public int getTimeWaitForShowInterstitial90S() {
        return adsControl != null ? adsControl.time_wait_interstitial_90s : 90000;
    }

    /** Would start loading an interstitial; no ad network answers here, so none is ever loaded. */
    public void initInterstitial(Activity activity) {
        typeEcpmInterstitial = 0;
    }

    public boolean isInterstitialLoaded() {
        return false;
    }

    /** No interstitial is loaded: goes on to onNext at once. */
    public void showInterstitial(Activity activity, Function0<Unit> onNext) {
        onNext.invoke();
    }

    /** No interstitial is loaded, whatever the time since the last one: goes on to onNext at once. */
    public void showInterstitialWithTime(Activity activity, Function0<Unit> onNext, int timeCheckShow) {
        onNext.invoke();
    }

    /** No rewarded video can load: reports the failure through onWatchVideoFail at once. */
    public void loadAndShowVideo(Activity activity, FrameLayout layoutAdNative, ArrayList<IdAdsModel> listIdAdMob,
                                 String messageLoadFail, OnContinueListener onWatchVideoFail,
                                 OnContinueListener onWatchVideoCompleted) {
        onWatchVideoFail.onContinue();
    }
}
