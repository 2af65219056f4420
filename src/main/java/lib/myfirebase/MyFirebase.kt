/*
 * Wraps Firebase Remote Config and Analytics in static helpers. initFirebaseRemote applies a fetch
 * interval and in-app defaults, then fetches and activates, reporting the string under one key
 * through OnFetch or calling OnFail. The analytics helpers read the shared isRelease flag, move
 * onto the UI thread, drop empty names, and turn spaces and dots into underscores before logging.
 */
package lib.myfirebase

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import lib.mylibutils.MyLog

class MyFirebase {
    companion object{
        private const val TAG = "MyFirebase"
         /**
          * Mutable switch shared by every analytics helper here; when false they return without
          * logging. Remote Config fetching ignores it.
          */
         var isRelease = true

        /**
         * @param activity
         * @param remoteConfigDefaults
         * @param keyRemote
         * a key check in app and use again
         * @param isTest
         * true: fetchInterval = 1 minute
         * false: fetchInterval = 1 day
         */
        @JvmStatic
        fun initFirebaseRemote(
            activity: Activity,
            remoteConfigDefaults: Int,
            keyRemote: String,
            isTest : Boolean,
            onFetch: OnFetch
        ) {
            var firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // 86400 seconds is one day; test mode drops it to 60 so a fetch within that window
            // reuses cached values.
            var fetchInterval = 86400L

            if(isTest){
                fetchInterval = 60L
            }

            val configSettings: FirebaseRemoteConfigSettings =
                FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(fetchInterval)
                    .build()
            // Neither task returned by these setters is awaited, so the fetch below starts right
            // after they are queued.
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            // Takes the resource id of a defaults XML, whose values getString returns until
            // fetched values are activated.
            firebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults)
            fetchFirebaseRemote(activity, keyRemote, onFetch)
        }


        @JvmStatic
        private fun fetchFirebaseRemote(activity: Activity, keyRemote: String, onFetch: OnFetch) {
            var firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

            // The listener is tied to the activity, so the Task API drops it when that activity
            // stops.
            firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        val updated = task.result
                        // A fetch that activated new values passes the new value to OnSuccess.
                        // When activation changed nothing, such as cached values within the fetch
                        // interval, OnSuccess receives the value already active.
                        if (updated!!) {
                            val data: String = firebaseRemoteConfig.getString(keyRemote)
                            onFetch.OnSuccess(data)
                            MyLog.e(TAG, "fetchFirebaseRemote data = $data")
                        } else {
                            MyLog.e(TAG, "fetchFirebaseRemote updated = false or updated = null")
                            onFetch.OnSuccess(firebaseRemoteConfig.getString(keyRemote))
                        }
                    } else {
                        MyLog.e(TAG, "fetchFirebaseRemote task.isSuccessful = false")
                        // No value is passed on failure, so the caller picks its own fallback.
                        onFetch.OnFail()
                    }
                }
        }

        @JvmStatic
        @JvmOverloads
        fun sendEvent(
            activity: Activity,
            eventName: String,
            isReleaseParam: Boolean = true
        ) {

            // The per-call flag is checked first; either flag being false skips the event.
            if (isReleaseParam == false) {
                return
            }

            if (MyFirebase.isRelease == false){
                return
            }

            // Runs at once if already on the UI thread, otherwise posts to it, so this method
            // returns before the event is logged.
            activity.runOnUiThread {


                val mFirebaseAnalytics: FirebaseAnalytics =
                    FirebaseAnalytics.getInstance(activity)
                val bundle = Bundle()
                if (eventName.isEmpty()) {
                    MyLog.e(TAG, "MyFirebase sendEvent error: eventName empty")
                    return@runOnUiThread
                }

                // Example: "Level 1.done" becomes "Level_1_done".
                var name = eventName.replace(" ", "_")
                name = name.replace(".","_")

                // The single parameter uses the sanitized name as both key and value.
                bundle.putString(name, name)
                mFirebaseAnalytics.logEvent(name, bundle)
                MyLog.d(TAG, "eventName = $name")
            }

        }

        /**
         * Logs the caller's bundle unchanged. Without JvmOverloads, Java callers must pass
         * isReleaseParam, and Kotlin callers can skip it only by naming the arguments after it.
         */
        @JvmStatic
        fun sendEvent(
            activity: Activity,
            isReleaseParam: Boolean = true,
            eventName: String,
            bundle: Bundle
        ) {

            if (isReleaseParam == false) {
                return
            }

            if (MyFirebase.isRelease == false){
                return
            }

            activity.runOnUiThread {
                val mFirebaseAnalytics: FirebaseAnalytics =
                    FirebaseAnalytics.getInstance(activity)
                if (eventName.isEmpty()) {
                    MyLog.e(TAG, "MyFirebase sendEvent error: eventName empty")
                    return@runOnUiThread
                }

                var name = eventName.replace(" ", "_")
                name = name.replace(".","_")

                mFirebaseAnalytics.logEvent(name, bundle)
                MyLog.d(TAG, "eventName = $name")
            }
        }

        /**
         * Only the global flag applies here; value is passed on without sanitizing, only the
         * property name is.
         */
        @JvmStatic
        fun setUserProperty(
            activity: Activity,
            propertyUser: String,
            value: String
        ) {

            if (MyFirebase.isRelease == false){
                return
            }

            activity.runOnUiThread {
                val mFirebaseAnalytics: FirebaseAnalytics =
                    FirebaseAnalytics.getInstance(activity)
                if (propertyUser.isEmpty()) {
                    MyLog.e(TAG, "MyFirebase setUserProperty error: propertyUser empty")
                    return@runOnUiThread
                }

                var name = propertyUser.replace(" ", "_")
                name = name.replace(".","_")

                mFirebaseAnalytics.setUserProperty(name, value)
                MyLog.d(TAG, "setUserProperty = $name")
            }
        }
    }


}
