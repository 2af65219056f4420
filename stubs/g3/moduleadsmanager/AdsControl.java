/*
 * Stand-in for the ads manager module's AdsControl: the ads-control JSON (from the app's server or
 * Firebase remote config) as Gson reads it. JSON keys are the instance field names below.
 */
package g3.moduleadsmanager;

import java.util.ArrayList;

import lib.admob.IdAdsModel;

public class AdsControl {
    /** Default waits (ms) before a native reload, per eCPM tier, used before any JSON is read. */
    public static int timeWaitEcpmHigh = 30000;
    public static int timeWaitEcpmMedium = 45000;
    public static int timeWaitEcpmAllPrices = 60000;

    public boolean isAds = true;
    public String tabHomeVideo = "";
    public Boolean priorityFirebaseRemoteConfig = false;
    public ArrayList<IdAdsModel> admob_id_native = new ArrayList<>();
    public AdMobID adMobID;
    public int time_wait_ecpm_high;
    public int time_wait_ecpm_medium;
    public int time_wait_ecpm_all_prices;
    public int time_wait_interstitial_30s = 30000;
    public int time_wait_interstitial_60s = 60000;
    public int time_wait_interstitial_90s = 90000;

    public AdMobID getAdMobID() {
        return adMobID;
    }

    public int getTimeWaitEcpmHigh() {
        return time_wait_ecpm_high > 0 ? time_wait_ecpm_high : timeWaitEcpmHigh;
    }

    public int getTimeWaitEcpmMedium() {
        return time_wait_ecpm_medium > 0 ? time_wait_ecpm_medium : timeWaitEcpmMedium;
    }

    public int getTimeWaitEcpmAllPrices() {
        return time_wait_ecpm_all_prices > 0 ? time_wait_ecpm_all_prices : timeWaitEcpmAllPrices;
    }
}
