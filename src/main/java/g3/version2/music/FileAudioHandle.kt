/*
 * Keeps one process-wide list of the device's audio files with ad placeholder entries mixed in,
 * and loads the device's videos with corrected durations. onCreate registers a MediaStore audio
 * observer and starts an audio load. After that, each change the observer reports reloads the list
 * on the activity's UI thread, until onDestroy unregisters the observer and clears the activity.
 * An audio load goes from the media loader to addAdsToListSong, which builds the list on an IO
 * thread, then on the main thread replaces listMusic, stores the result and notifies the callback.
 */
package g3.version2.music

import android.app.Application
import android.database.ContentObserver
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import android.util.Log

import androidx.fragment.app.FragmentActivity

import g3.module.cropmagic.utils.BaseRx
import g3.version2.music.entities.DeviceMusicModel
import g3.videoeditor.database.ItemAudio
import g3.videov2.module.medialoader.MediaLoader
import g3.videov2.module.medialoader.bean.AudioItem
import g3.videov2.module.medialoader.bean.AudioResult
import g3.videov2.module.medialoader.bean.VideoItem
import g3.videov2.module.medialoader.bean.VideoResult
import g3.videov2.module.medialoader.callback.OnAudioLoaderCallBack
import g3.videov2.module.medialoader.callback.OnVideoLoaderCallBack
import g3.videov2.module.selectvideo.utils.PickVideoUtils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

class FileAudioHandle private constructor() {

    /**
     * Non-null only between onCreate and onDestroy. The observer reloads only while it is set.
     */
    private var mActivity: FragmentActivity? = null
    private var observer: AudioContentObserver? = null
    private var mAudioResult: AudioResult? = null
    private var mVideoResult: VideoResult? = null
    /**
     * Replaced as a whole on the main thread after each audio load, and it includes ad placeholder
     * entries.
     */
    val listMusic = ArrayList<DeviceMusicModel>()
    fun getAudioResult(): AudioResult? = mAudioResult ?: mAudioResult
    fun getVideoResult(): VideoResult? = mVideoResult ?: mVideoResult

    fun onCreate(activity: FragmentActivity?, context: Application) {
        if (observer == null) {
            // Created once and reused on later onCreate calls. Handler() binds to the calling
            // thread's Looper, so onCreate must run on a thread that has one.
            observer = AudioContentObserver(Handler())
        }
        mActivity = activity
        context.contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer!!)
        // With a null callback, this load only refreshes listMusic and mAudioResult.
        loadAudioOnDevices(mActivity, null)
    }

    fun loadAudioOnDevices(activity: FragmentActivity?, callBack: IOnAudioLoaderCallback?) {
        MediaLoader.getLoader().loadAudios(activity, object : OnAudioLoaderCallBack {
            override fun onResult(result: AudioResult) {
                if(result!=null) addAdsToListSong(result, callBack)
            }
        })
    }

    fun loadVideoOnDevices(activity: FragmentActivity?, callBack: IOnVideoLoaderCallback?) {
        MediaLoader.getLoader().loadVideos(activity, object : OnVideoLoaderCallBack {
            override fun onResult(result: VideoResult?) {
                mVideoResult = result
                if (mVideoResult != null) {
                    videoProcessing(activity, mVideoResult!!, callBack)
                }
            }
        })
    }

    fun onDestroy(context: Application) {
        if (observer != null) {
            context.contentResolver.unregisterContentObserver(observer!!)
        }
        mActivity = null
    }

    private fun videoProcessing(activity: FragmentActivity?, result: VideoResult, callBack: IOnVideoLoaderCallback?) {
        for (item in result.items) {
            var duration: Long
            // From API 29 the duration supplied by the loader is used. Below that it is read from
            // the file, which requires a non-null activity.
            duration = if (Build.VERSION.SDK_INT >= 29) {
                item.duration
            } else {
                PickVideoUtils.getMediaDuration(activity!!, File(item.path))
            }
            // Only a positive duration replaces the item's, so a failed read keeps the loader's
            // value.
            if (duration > 0) {
                item.duration = duration
            }
        }
        callBack?.onResult(result.items)
    }

    private fun addAdsToListSong(result: AudioResult, callBack: IOnAudioLoaderCallback?) {
        val baseRx = BaseRx()
        // An ad entry goes before the third item, then after every 13 songs
        val c: (ObservableEmitter<ArrayList<DeviceMusicModel>>) -> Unit = {
            var isInsertedAd = false
            var numberSongPassed = 0
            val list = ArrayList<DeviceMusicModel>()
            val size = result.items.size
            for (i in 0 until size) {
                val music: AudioItem = result.items[i]
                val f = File(music.path)

                // Items whose path is not an existing regular file are skipped and do not advance
                // the counter. If the item at index 2 is skipped, no ad is ever inserted, because
                // isInsertedAd stays false.
                if (f.isFile && f.exists()) {
                    val duration = getDuration(music.path)
                    val model = DeviceMusicModel(music.path, music.displayName, duration)
                    if (i == 2) {
                        val song = DeviceMusicModel("", "", 0, ItemAudio.TypeAudio.TYPE_ADS)
                        song.typeAudio = ItemAudio.TypeAudio.TYPE_ADS
                        list.add(song)
                        isInsertedAd = true
                    }
                    if (isInsertedAd) {
                        numberSongPassed++
                    }
                    // The song at index 2 counts as 1, so songs counted 1 to 13 fill a block. On
                    // the next song the counter hits 14, the ad goes before it, and the counter
                    // restarts at 1 because that song opens the next block.
                    if (numberSongPassed == 14) {
                        val song = DeviceMusicModel("", "", 0, ItemAudio.TypeAudio.TYPE_ADS)
                        song.typeAudio = ItemAudio.TypeAudio.TYPE_ADS
                        list.add(song)
                        numberSongPassed = 1
                    }
                    // The emitted list is new for each load. listMusic is refilled from it on
                    // the main thread.
                    list.add(model)
                }
            }
            it.onNext(list)
        }
        val c1: (ArrayList<DeviceMusicModel>) -> Unit = {
            Log.i(TAG, "onResult: totalSize Audio " + it.size)
            mAudioResult = result
            listMusic.clear()
            listMusic.addAll(it)
            callBack?.onResult(it)
        }
        val c2: (Throwable) -> Unit = {
            callBack?.onResult(null)
        }
        baseRx.composite.add(
            Observable.create<ArrayList<DeviceMusicModel>> { emitter -> c(emitter) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ list ->
                    c1(list)
                    // The emitter never completes, so the subscription is disposed after the first
                    // list arrives.
                    baseRx.composite.dispose()
                }, { e -> c2(e) })
        )
    }

    private inner class AudioContentObserver(handler: Handler?) : ContentObserver(handler) {
        /**
         * Changes made by this process are delivered as well, so they trigger a reload too.
         */
        override fun deliverSelfNotifications(): Boolean {
            return true
        }
        override fun onChange(selfChange: Boolean) {
            Log.d(TAG, "FileAudioHandle.onChange($selfChange)")
            super.onChange(selfChange)
            if (mActivity != null && observer != null) {
                try {
                    mActivity?.runOnUiThread {
                        loadAudioOnDevices(mActivity, null)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Returns the length in milliseconds from the file's metadata. It returns 0 when the source
     * cannot be opened, the key is absent or the value does not parse, and the retriever is
     * released in every case.
     */
    private fun getDuration(path: String): Int {
        var duration = 0

        val mp = MediaMetadataRetriever()
        try {
            mp.setDataSource(path)
            val mDuration =
                mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            if (mDuration != null) {
                duration = Integer.parseInt(mDuration)
            }

        } catch (e: Exception) {

        } finally {
            try {
                mp.release()
            } catch (e: Exception) {
            }
        }

        return duration
    }

    companion object {
        private const val TAG = "FileAudioHandle"
        /**
         * The private constructor makes this the only instance, so listMusic and the observer are
         * shared by all users.
         */
        val instance = FileAudioHandle()
    }

    interface IOnAudioLoaderCallback {
        /**
         * Receives the list with ad entries, or null when building it failed.
         */
        fun onResult(result: ArrayList<DeviceMusicModel>?)
    }

    interface IOnVideoLoaderCallback {
        fun onResult(result: List<VideoItem?>?)
    }

}
