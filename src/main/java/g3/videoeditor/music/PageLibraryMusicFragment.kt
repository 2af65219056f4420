/*
 * Shows one page of library songs in a RecyclerView, plays a tapped song through
 * ControllerMusicPlayerForLibrary and, once its file is on disk, returns it as the calling
 * activity's result. loadData fills itemAudioData in one of two ways: from the activity's
 * favorites with ad rows dropped, or from the page's moods with ad rows inserted off the main
 * thread. The same list object is handed to PageMusicAdapter in onViewCreated. Files are stored in
 * ConfigCameraG.pathFolderMusic under each song's keyId, and a file existing there is what marks a
 * song as ready. The activity's shared player-bar views change only for the track whose link
 * equals the controller's url.
 */
package g3.videoeditor.music

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dinuscxj.progressbar.CircleProgressBar
import com.downloader.OnDownloadListener
import com.orhanobut.hawk.Hawk

import g3.module.cropmagic.utils.BaseRx
import g3.version2.music.event.FavoriteListener
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemAudio
import g3.videoeditor.database.ItemMood
import g3.videoeditor.database.LibraryMusicModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.LinearLayoutManagerWrapper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.EventBus

/**
 * One page of the music library. Page 0 shows the favorites when there are any; every other page
 * shows the songs of its moods with ad rows mixed in. A page the system restores on its own comes
 * with no moods and stays empty; the library builds its pages anew.
 */
class PageLibraryMusicFragment(private val libraryMusicModel: LibraryMusicModel? = null, private val listMoodS: List<ItemMood>? = null, private val positionPage: Int = -1) : Fragment(R.layout.fragment_library_music) {
    /**
     * Created in onViewCreated, so it is still null during construction; every use goes through ?.
     * for that reason.
     */
    var pageMusicAdapter: PageMusicAdapter? = null
    /**
     * Ad container views given by setViewAds; loadAds only passes them on when viewAds1 is set,
     * and then viewAds2 is asserted non-null.
     */
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    var TAG = "CMPFL"
    /**
     * Passed by reference to the adapter, so loadData refills it in place with clear and addAll
     * instead of assigning a new list.
     */
    var itemAudioData: ArrayList<ItemAudio>? = ArrayList<ItemAudio>()
    /**
     * The song tapped last; the btnRequiredHome click handler from listener() reads it when
     * clicked, not when installed.
     */
    var itemAudio: ItemAudio? = null
    /**
     * Adapter index of the row tapped last, -1 until a tap; downloadMusic treats a negative index
     * as nothing to fetch.
     */
    var position: Int = -1
    /**
     * Copy of the moods, set on the io thread when the mood list is built.
     */
    var listMoodData: List<ItemMood>? = null

    /**
     * Can run before or after onViewCreated. Before it, the adapter is null and loadAds does
     * nothing, so the loadAds call at the end of onViewCreated binds the views then.
     */
    fun setViewAds(viewAds1: LinearLayout, viewAds2: LinearLayout) {
        this.viewAds1 = viewAds1
        this.viewAds2 = viewAds2
        loadAds()
    }

    /**
     * Runs at construction, before any view exists, so the list is being filled for onViewCreated
     * to hand to the adapter; the async branch may only finish later and then calls loadAllData if
     * the adapter exists by then.
     */
    init {
        loadData()
        pageMusicAdapter?.notifyDataSetChanged()
        position = -1
    }

    /**
     * Rebuilds or refreshes the rows. It is also the adapter's favorite-toggle callback, so it
     * runs again whenever a favorite changes.
     */
    fun loadData() {
        val listFavorite = LibraryMusicActivity.listFavorite

        // Only page 0 with at least one favorite takes the favorites branch; any other page, or
        // page 0 with no favorites, shows mood songs.
        if (listFavorite.isEmpty() || positionPage != 0) {
            // When the list is already built, nothing is rebuilt; only rows still marked favorite
            // whose audioUrl the activity no longer reports as favorite are redrawn.
            if (!itemAudioData.isNullOrEmpty()) {
                val rxb = BaseRx()
                rxb.composite.add(Observable.create<Int> { e ->
                    for (i in 0 until itemAudioData!!.size) {
                        val itemAudio = itemAudioData!![i]
                        if (itemAudio.isFavorite && !LibraryMusicActivity.isFavorite("${itemAudio.audioUrl}")) {
                            (context as Activity).runOnUiThread {
                                pageMusicAdapter?.notifyItemChanged(i)
                            }
                        }
                    }
                }
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        rxb.composite.dispose()
                    }) {}
                )
            } else {
                // The new list is built on the io thread. itemAudioData is changed and
                // loadAllData runs on the main thread, after onNext.
                val rxb = BaseRx()
                // Moods are flattened in order, so songs of the first mood come first; a mood
                // whose listAudio is null throws at the !! assertion.
                rxb.composite.add(Observable.create<ArrayList<ItemAudio>> { e ->
                    listMoodData = listMoodS
                    val listAll = ArrayList<ItemAudio>()
                    listMoodS?.forEach {
                        val listAudio = it.listAudio
                        listAll.addAll(listAudio!!)
                    }
                    val listNew = ArrayList<ItemAudio>()
                    listNew.clear()
                    val listSize = listAll.size
                    var isAdsList = 0
                    var countSinceAds = 0
                    // Ad placeholders go before the third song and then after every 13 songs
                    for (i in 0 until listSize) {
                        // Trace with 16 songs: songs 0 and 1, an ad, then countSinceAds counts 1
                        // at song 2 and reaches 14 at song 15, so another ad goes before song 15,
                        // giving 18 rows.
                        if (i == 2) {
                            val itemAudio = ItemAudio()
                            itemAudio.typeAudio = ItemAudio.TypeAudio.TYPE_ADS
                            listNew.add(itemAudio)
                            isAdsList = 1
                        }
                        if (isAdsList != 0) {
                            countSinceAds++
                        }
                        if (countSinceAds == 14) {
                            val itemAudio = ItemAudio()
                            itemAudio.typeAudio = ItemAudio.TypeAudio.TYPE_ADS
                            listNew.add(itemAudio)
                            // Reset to 1 rather than 0 because the increment for this song has
                            // already happened, which keeps the gap at 13 songs.
                            countSinceAds = 1
                        }
                        listNew.add(listAll[i])
                    }
                    e.onNext(listNew)
                }
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribeOn(Schedulers.io())
                    .subscribe({ listNew ->
                        itemAudioData?.clear()
                        itemAudioData?.addAll(listNew)
                        pageMusicAdapter?.loadAllData(itemAudioData)
                        rxb.composite.dispose()
                    }) {

                    }
                )
            }
        } else {
            // Favorites are copied synchronously on the calling thread, then any TYPE_ADS entries
            // are filtered out, so this page never shows ad rows.
            itemAudioData?.clear()
            itemAudioData!!.addAll(LibraryMusicActivity.getListFavorite1())
            val listNew = ArrayList<ItemAudio>()
            for (i in 0 until itemAudioData!!.size) {
                if (itemAudioData!![i].typeAudio != ItemAudio.TypeAudio.TYPE_ADS) {
                    listNew.add(itemAudioData!![i])
                }
            }
            itemAudioData?.clear()
            itemAudioData?.addAll(listNew)
            pageMusicAdapter?.loadAllData(itemAudioData)
        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lambda runs on a favorite toggle: it reloads this page's rows and posts a
        // FavoriteListener event so other subscribers can refresh.
        pageMusicAdapter = PageMusicAdapter(
            requireActivity(),
            libraryMusicModel,
            itemAudioData,
            { idx: Int, isFavorite: Boolean ->
                loadData()
                EventBus.getDefault().post(FavoriteListener())
            })
        pageMusicAdapter?.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // Order matters: itemAudio must be set before listener() installs the handler and
                // position updated before a later click reads it.
                itemAudio = itemAudioData!![position]
                listener()
                this@PageLibraryMusicFragment.position = position
                val linkDownloadMusicBeat: String =
                    APIFactory.getLinkDownloadLibraryMusic(
                        libraryMusicModel!!,
                        itemAudioData!!,
                        position
                    )
                ControllerMusicPlayerForLibrary.url = linkDownloadMusicBeat
                Log.d("LOC_VP_LINK", "link=" + linkDownloadMusicBeat)
                val path = ConfigCameraG.pathFolderMusic + "/" + itemAudioData!![position].keyId
                val file = File(path)
                var link = linkDownloadMusicBeat
                // A file already downloaded is played from disk; otherwise the link is streamed.
                // The player bar's icon tells which of the two actions its button will do.
                if (file.exists()) {
                    link = file.absolutePath
                    activity?.findViewById<ImageView>(R.id.imageRequiredHome)
                        ?.setImageResource(R.drawable.ic_required_add)
                } else {
                    activity?.findViewById<ImageView>(R.id.imageRequiredHome)
                        ?.setImageResource(R.drawable.ic_required_download)
                }
                ControllerMusicPlayerForLibrary.displayName = "${itemAudioData!![position].audioName}"
                ControllerMusicPlayerForLibrary.idResIcon = itemAudioData!![position].idResIcon
                ControllerMusicPlayerForLibrary.resetAlbumImage()

                (activity as LibraryMusicActivity).showViewPlayOnline()
                // A different source means a new track. pathFile is cleared and the previously
                // playing row (positionInAdapter) is redrawn before loading; the tapped row is
                // redrawn once setDataSource calls back.
                if (link != ControllerMusicPlayerForLibrary.pathFile) {
                    Log.d(TAG, "New play")
                    ControllerMusicPlayerForLibrary.pathFile = ""
                    pageMusicAdapter?.notifyItemChanged(ControllerMusicPlayerForLibrary.positionInAdapter)
                    ControllerMusicPlayerForLibrary.setDataSource(activity!!, link) {
                        Log.d(TAG, "Notifi")
                        pageMusicAdapter?.notifyItemChanged(position)
                    }
                } else {
                    // Same source as loaded: with no player or a stopped one it resumes, otherwise
                    // it pauses, toggling playback of the current track.
                    if (ControllerMusicPlayerForLibrary.mediaPlayer == null || !ControllerMusicPlayerForLibrary.mediaPlayer!!.isPlaying) {
                        Log.d(TAG, "Resume")
                        ControllerMusicPlayerForLibrary.onResume()
                        ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_play)

                    } else {
                        Log.d(TAG, "Pause")
                        ControllerMusicPlayerForLibrary.onPause()
                        ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_pause)
                    }
                }
            }
        }
        // Row action for a song: a missing file is downloaded and the views refreshed; an existing
        // file ends the activity with it as the result, saving the row index in positionOld first.
        pageMusicAdapter?.requiredListener = { position: Int, linkMp3: String? ->
            val path = ConfigCameraG.pathFolderMusic + "/" + itemAudioData!![position].keyId
            val file = File(path)
            val pbDownload =
                activity?.findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
            activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
            if (file.exists() && ControllerMusicPlayerForLibrary.url == linkMp3) {
                pbDownload?.visibility = View.GONE
                activity?.findViewById<ImageView>(R.id.imageRequiredHome)
                    ?.setImageResource(R.drawable.ic_required_add)
                pageMusicAdapter?.notifyItemChanged(position)
            } else {
                activity?.findViewById<ImageView>(R.id.imageRequiredHome)
                    ?.setImageResource(R.drawable.ic_required_download)
            }

            if (!file.exists()) {
                downloadMusic(position) {
                    pageMusicAdapter?.notifyItemChanged(position)
                    if (file.exists() && ControllerMusicPlayerForLibrary.url == it) {
                        pbDownload?.visibility = View.GONE
                        activity?.findViewById<ImageView>(R.id.imageRequiredHome)
                            ?.setImageResource(R.drawable.ic_required_add)
                        pageMusicAdapter?.notifyItemChanged(position)

                    } else {
                        activity?.findViewById<ImageView>(R.id.imageRequiredHome)
                            ?.setImageResource(R.drawable.ic_required_download)
                    }
                }
            } else {
                LibraryMusicActivity.positionOld = position
                finishAndResult(linkMp3, path, itemAudioData!![position].keyId!!)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageMusic).adapter =
            pageMusicAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageMusic).layoutManager=
            LinearLayoutManagerWrapper(activity, RecyclerView.VERTICAL, false)
        // Restores the scroll position when returning to the page last used, then resets
        // positionOld to -1 so it applies once.
        if (LibraryMusicActivity.pageOld == positionPage && LibraryMusicActivity.positionOld != -1) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewPageMusic)
                ?.scrollToPosition(
                   LibraryMusicActivity.positionOld
                )
            LibraryMusicActivity.positionOld =-1
        }
        loadAds()
    }

    /**
     * Binding the ad views redraws the whole list, because ad rows can be anywhere in it.
     */
    private fun loadAds() {
        if (viewAds1 != null) {
            pageMusicAdapter?.setViewAds(viewAds1!!, viewAds2!!)
            pageMusicAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Rebinds the shared btnRequiredHome click on each tap, replacing the earlier handler, so the
     * button always acts on the song tapped last.
     */
    private fun listener() {
        activity?.let {
            val btnRequired = it.findViewById<FrameLayout>(R.id.btnRequiredHome)
            btnRequired?.setOnClickListener {
                val pbDownload =
                    activity?.findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
                val path = ConfigCameraG.pathFolderMusic + "/" + itemAudio?.keyId
                val file = File(path)
                // With the file present, the local path is returned both as the link and as the
                // save path.
                if (file.exists()) {
                    activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.setImageResource(R.drawable.ic_required_add)
                    finishAndResult(path, path, itemAudioData!![position].keyId!!)

                } else {
                    // The spinner replaces the icon while downloading; the callback restores the
                    // icon and sets it to add or download depending on whether the file now exists
                    // and is still the controller's track.
                    pbDownload?.visibility = View.VISIBLE
                    activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.GONE

                    downloadMusic(position) {
                        activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility =
                            View.VISIBLE
                        if (file.exists() && ControllerMusicPlayerForLibrary.url == it) {
                            pbDownload?.visibility = View.GONE
                            activity?.findViewById<ImageView>(R.id.imageRequiredHome)
                                ?.setImageResource(R.drawable.ic_required_add)
                            pageMusicAdapter?.notifyItemChanged(position)
                        } else {
                            activity?.findViewById<ImageView>(R.id.imageRequiredHome)
                                ?.setImageResource(R.drawable.ic_required_download)
                        }
                    }

                }
            }
        }
    }

    /**
     * Saves the favorites to Hawk when Hawk has been initialized, clears the controller's url and
     * finishes the activity with RESULT_OK and three extras. requireActivity throws
     * IllegalStateException when the fragment is detached; that is caught, so then nothing is
     * returned.
     */
    private fun finishAndResult(link: String?, pathSave: String, nameMp3: String) {
        try {
            if (Hawk.isBuilt()) {
                Hawk.put(
                    "KEY_CACHE_FAVORITE_LIBRARY_MUSIC",
                    LibraryMusicActivity.listFavorite
                )
            }
            ControllerMusicPlayerForLibrary.url = ""

            val intentFavorite = Intent()
            intentFavorite.putExtra(KEY_DOWNLOAD_MP3, link)
            intentFavorite.putExtra(KEY_PATH_SAVE_MP3, pathSave)
            intentFavorite.putExtra(KEY_PATH_NAME_MP3, nameMp3)

            requireActivity().setResult(Activity.RESULT_OK, intentFavorite)
            requireActivity().finish()

        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Reports the download link when the file is already present or has just been fetched. The
     * progress views update only while the map holds a bar for that link.
     */
    private fun downloadMusic(position: Int, onDownloadSuccess: (String) -> Unit) {
        // With no rows or no valid index the callback gets the literal string "null", which
        // callers compare with the controller's url.
        if (itemAudioData!!.isEmpty() || position < 0) {
            onDownloadSuccess("null")
            return
        }

        val linkDownloadMusicBeat: String =
            APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, itemAudioData!!, position)
        val path = ConfigCameraG.pathFolderMusic + "/" + itemAudioData!![position].keyId
        val file = File(path)
        if (file.exists()) {
            onDownloadSuccess(linkDownloadMusicBeat)
        } else {
            // Marks the row as downloading and redraws it before the request starts, so the row
            // reflects the download at once.
            itemAudioData!![position].isStartDownload = true
            pageMusicAdapter?.notifyItemChanged(position)
            val pbDownload = activity?.findViewById<CircleProgressBar>(R.id.progressDownloadFileMusicHome)
            val link = APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, itemAudioData!!, position)
            AppUtil.downloadFile(
                linkDownloadMusicBeat,
                ConfigCameraG.pathFolderMusic,
                itemAudioData!![position].keyId!!,
                { i: Int ->
                    if (managerDownload.size > 0 && managerDownload.containsKey(linkDownloadMusicBeat)) {
                        val pbadapter = managerDownload[linkDownloadMusicBeat]

                        if (linkDownloadMusicBeat == link && ControllerMusicPlayerForLibrary.url == linkDownloadMusicBeat) {
                            activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.GONE
                            pbDownload?.visibility = View.VISIBLE
                            pbDownload?.progress = i
                        }

                        if (pbadapter != null) {
                            // A bar no longer attached to a window, such as a recycled row, is
                            // left unchanged.
                            if (pbadapter.isAttachedToWindow) {
                                pbadapter.progress = i
                            }
                        }
                    }
                },
                object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        // The success callback touches views, so it is posted to the UI thread; if
                        // the fragment has no activity by then, it is skipped.
                        activity?.runOnUiThread {
                            activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
                            onDownloadSuccess(linkDownloadMusicBeat)

                        }
                        // On error the flag is cleared and the row redrawn. onDownloadSuccess is
                        // not called; the player bar gets its icon back if this is its track.
                        itemAudioData!![position].isStartDownload = false
                    }

                    // On error the flag is cleared and the row redrawn. onDownloadSuccess is not
                    // called, and the player bar gets its icon back if this is its track.
                    override fun onError(error: com.downloader.Error) {
                        itemAudioData!![position].isStartDownload = false
                        activity?.runOnUiThread {
                            pageMusicAdapter?.notifyItemChanged(position)
                            if (ControllerMusicPlayerForLibrary.url == linkDownloadMusicBeat) {
                                pbDownload?.visibility = View.GONE
                                activity?.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            )
        }
    }

    companion object {
        const val KEY_DOWNLOAD_MP3 = "KEY_DOWNLOAD_MP3"
        const val KEY_PATH_SAVE_MP3 = "KEY_PATH_SAVE_MP3"
        const val KEY_PATH_NAME_MP3 = "KEY_PATH_NAME_MP3"
        /**
         * Shared by all pages because it sits in the companion object; keys are download links and
         * values the progress bars to update for them.
         */
        val managerDownload = HashMap<String, CircleProgressBar>()

    }
}
