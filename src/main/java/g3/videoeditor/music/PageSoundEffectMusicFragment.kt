/*
 * Shows one page of sound effects, fills it from the moods or from the favorites, plays the tapped
 * item through ControllerMusicPlayerForLibrary, and downloads the chosen file or returns it to the
 * calling activity. Data enters through loadData, which runs during construction and again
 * whenever the adapter reports a favorite change. The adapter exists only from onViewCreated on,
 * so early results stay in itemAudioData and later ones go through loadAllData. A tap sets the
 * player's url and this page's position and rebinds the activity's required button. That button,
 * or the adapter's required callback, either downloads into ConfigCameraG.pathFolderMusic under
 * the item's keyId or, once the file exists, finishes the activity with RESULT_OK and the file's
 * details. Icon, progress and scroll state live in activity views and in static fields of
 * SoundEffectActivity and the player, so all pages share them.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dinuscxj.progressbar.CircleProgressBar
import com.downloader.OnDownloadListener
import com.orhanobut.hawk.Hawk
import g3.module.cropmagic.utils.BaseRx
import g3.version2.music.event.FavoriteListener
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.SoundEffectActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemAudio
import g3.videoeditor.database.ItemMood
import g3.videoeditor.database.LibraryMusicModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.LinearLayoutManagerWrapper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import org.greenrobot.eventbus.EventBus

/**
 * A page the system restores on its own comes with no moods and stays empty; the sound effect
 * screen builds its pages anew.
 */
class PageSoundEffectMusicFragment constructor(
    LibraryMusicModel: LibraryMusicModel? = null,
    private val listMoodS: List<ItemMood>? = null,
    private val positionPage: Int = -1,
) : Fragment(R.layout.fragment_library_music) {

    var TAG = "CMPFL"
    /**
     * Needed to build every download link through APIFactory; tap and download paths dereference
     * it with !!, so they need it to be set.
     */
    private val LibraryMusicModel: LibraryMusicModel?
    var PageSoundEffectMusicAdapter: PageSoundEffectMusicAdapter? = null
    /**
     * Ad containers that loadAds passes to the adapter; setViewAds sets both together, and loadAds
     * checks only the first.
     */
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    /**
     * Rows the adapter shows, real items with ad placeholders mixed in; it is initialized before
     * the init block, so loadData can fill it during construction.
     */
    var itemAudioData: ArrayList<ItemAudio>? = ArrayList()
    /**
     * Row of the last tapped item, -1 until a tap; the required button handler and downloadMusic
     * read it at click time.
     */
    var position: Int

    /**
     * Runs before any view or adapter exists, so the notify call has no effect here and the first
     * result only lands in itemAudioData.
     */
    init {
        this.LibraryMusicModel = LibraryMusicModel
        loadData()
        PageSoundEffectMusicAdapter?.notifyDataSetChanged()
        position = -1
    }

    var listMoodData: List<ItemMood>? = null
    /**
     * May run before or after onViewCreated; if the adapter isn't built yet, loadAds does nothing
     * here and the call in onViewCreated passes the views on later.
     */
    fun setViewAds(ads1: LinearLayout, ads2: LinearLayout) {
        this.viewAds1 = ads1
        this.viewAds2 = ads2
        loadAds()
    }

    /**
     * Picks one of three sources: the favorites on page 0, a recheck of favorite flags when rows
     * already exist, or a fresh build from the moods.
     */
    fun loadData() {
        // On the first page with saved favorites, show only the favorite items
        if (SoundEffectActivity.listFavorite.isNotEmpty() && positionPage == 0) {
            itemAudioData?.clear()
            itemAudioData!!.addAll(SoundEffectActivity.getListFavorite1())

            // Drops ad placeholders so the favorites page shows no ads, whatever the favorites
            // list holds.
            val temp = ArrayList<ItemAudio>()
            itemAudioData!!.forEach {
                if (it.typeAudio != ItemAudio.TypeAudio.TYPE_ADS) {
                    temp.add(it)
                }
            }

            itemAudioData?.clear()
            itemAudioData?.addAll(temp)
            PageSoundEffectMusicAdapter?.loadAllData(itemAudioData)
            return
        }
        // Rows already exist, as on a reload after a favorite change: walk them off the main
        // thread and redraw each row still flagged favorite whose audioUrl SoundEffectActivity no
        // longer lists, without rebuilding the list.
        if (!itemAudioData.isNullOrEmpty()) {
            val rx = BaseRx()
            rx.composite.add(
                Observable.create { emitter: ObservableEmitter<Int> ->
                    for (i in 0 until itemAudioData!!.size) {
                        val item = itemAudioData!![i]
                        if (item.isFavorite && !SoundEffectActivity.isFavorite(item.audioUrl.toString())) {
                            (context as Activity).runOnUiThread {
                                PageSoundEffectMusicAdapter?.notifyItemChanged(i)
                            }
                        }
                    }
                }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(
                        {
                            rx.composite.dispose()
                        },
                        {

                        })
            )
        } else {
            val rx = BaseRx()
            rx.composite.add(
                Observable.create { emitter: ObservableEmitter<ArrayList<ItemAudio>> ->
                    listMoodData = listMoodS
                    // Flattens the moods' audio lists in mood order; each mood's listAudio must be
                    // non-null because of !!.
                    val source = ArrayList<ItemAudio>()
                    listMoodS?.forEach { itemMood ->
                        source.addAll(itemMood.listAudio!!)
                    }
                    var list = ArrayList<ItemAudio>()
                    list.clear()
                    // Insert an ad before the third item, then one every 13 items
                    var adsLine1 = false
                    var count14 = 0
                    // Trace for 20 items: i=0 and 1 add s0 and s1; at i=2 an ad goes in and
                    // count14 becomes 1; count14 reaches 14 at i=15, so a second ad goes before
                    // s15 and count14 restarts at 1. The result is s0 s1 AD s2..s14 AD s15..s19,
                    // with 13 real items between ads; fewer than 3 items give no ad.
                    for (i in 0 until source.size) {
                        if (i == 2) {
                            var item = ItemAudio()
                            item.typeAudio = ItemAudio.TypeAudio.TYPE_ADS
                            list.add(item)
                            adsLine1 = true
                        }
                        if (adsLine1) {
                            count14++
                        }
                        if (count14 == 14) {
                            var item = ItemAudio()
                            item.typeAudio = ItemAudio.TypeAudio.TYPE_ADS
                            list.add(item)
                            count14 = 1
                        }
                        list.add(source[i])
                    }
                    // Built on the io thread and applied on the main thread below, where the
                    // adapter may exist by now; if it doesn't, the rows wait in itemAudioData.
                    emitter.onNext(list)
                }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(
                        { list ->
                            itemAudioData?.clear()
                            itemAudioData?.addAll(list)
                            PageSoundEffectMusicAdapter?.loadAllData(itemAudioData)
                            rx.composite.dispose()
                        },
                        {

                        })
            )
        }
    }

    /**
     * Item of the last tap; the required button handler builds the file path from its keyId.
     */
    var itemAudio: ItemAudio? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A favorite toggle in the adapter reloads this page and posts FavoriteListener to
        // EventBus subscribers.
        PageSoundEffectMusicAdapter = PageSoundEffectMusicAdapter(requireActivity(), LibraryMusicModel, itemAudioData){
                position: Int, isFavorite: Boolean -> loadData(); EventBus.getDefault().post(FavoriteListener())
        }
        PageSoundEffectMusicAdapter?.onItemClick = object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                // The required button is rebound before position is set, but its click runs later
                // and reads the field then.
                itemAudio = itemAudioData!![position]
                listener()
                this@PageSoundEffectMusicFragment.position = position
                var link: String
                // The player's url keeps the remote link even when playback uses the local file;
                // download progress and completion compare against it to tell whether the download
                // is still the current selection.
                link = APIFactory.getLinkDownloadLibraryMusic(LibraryMusicModel!!, itemAudioData!!, position)
                ControllerMusicPlayerForLibrary.url = link
                Log.d("LOC_VP_LINK", "link=$link")

                var pathSaveFile = ConfigCameraG.pathFolderMusic
                pathSaveFile = pathSaveFile + "/" + itemAudioData!![position].keyId
                val file = File(pathSaveFile)
                // A file named keyId in the music folder counts as downloaded: it plays from disk
                // and the add icon replaces the download icon.
                if (file.exists()) {
                    link = file.absolutePath
                    activity?.run {
                        (findViewById(R.id.imageRequiredHome) as ImageView?)?.setImageResource(R.drawable.ic_required_add)
                    }
                } else {
                    activity?.run {
                        (findViewById(R.id.imageRequiredHome) as ImageView?)?.setImageResource(R.drawable.ic_required_download)
                    }
                }
                ControllerMusicPlayerForLibrary.displayName = itemAudioData!![position].audioName.toString()
                ControllerMusicPlayerForLibrary.idResIcon = itemAudioData!![position].idResIcon
                ControllerMusicPlayerForLibrary.resetAlbumImage()
                (activity as SoundEffectActivity).showViewPlayOnline()
                // A link that differs from the player's pathFile starts new playback and redraws
                // the previous row at positionInAdapter; the same link toggles between pause and
                // resume.
                if (link != ControllerMusicPlayerForLibrary.pathFile) {
                    Log.d(TAG, "New play")
                    ControllerMusicPlayerForLibrary.pathFile = ""
                    PageSoundEffectMusicAdapter?.notifyItemChanged(ControllerMusicPlayerForLibrary.positionInAdapter)
                    ControllerMusicPlayerForLibrary.setDataSource(activity!!, link) {
                        Log.d(TAG, "Notifi")
                        PageSoundEffectMusicAdapter?.notifyItemChanged(position)
                    }
                } else {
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

        PageSoundEffectMusicAdapter?.let {
            // Required action for a row and its link: an existing file is returned to the caller
            // at once; otherwise the file is downloaded, and the row is marked ready only if the
            // finished download still matches the player's url.
            it.requiredListener = { position: Int, link: String ->
                var pathSaveFile = ConfigCameraG.pathFolderMusic
                pathSaveFile = pathSaveFile + "/" + itemAudioData!![position].keyId
                val file = File(pathSaveFile)
                val progressDownloadFileMusic: CircleProgressBar? = activity?.findViewById(R.id.progressDownloadFileMusicHome)
                val imageViewIconRequired: ImageView? = activity?.findViewById(R.id.imageRequiredHome)
                imageViewIconRequired?.visibility = View.VISIBLE
                if (file.exists() && ControllerMusicPlayerForLibrary.url.equals(link)) {
                    progressDownloadFileMusic?.visibility = View.GONE
                    activity?.run {
                        (findViewById(R.id.imageRequiredHome) as ImageView?)?.setImageResource(R.drawable.ic_required_add)
                    }
                    PageSoundEffectMusicAdapter?.notifyItemChanged(position)
                } else
                    activity?.run {
                        (findViewById(R.id.imageRequiredHome) as ImageView?)?.setImageResource(R.drawable.ic_required_download)
                    }
                if (!file.exists()) {
                    downloadMusic(position) { pathFile ->
                        PageSoundEffectMusicAdapter?.notifyItemChanged(position)
                        if (file.exists() && ControllerMusicPlayerForLibrary.url.equals(pathFile)) {
                            progressDownloadFileMusic?.visibility = View.GONE
                            activity?.run {
                                (findViewById(R.id.imageRequiredHome) as ImageView?)?.setImageResource(R.drawable.ic_required_add)
                            }
                            PageSoundEffectMusicAdapter?.notifyItemChanged(position)
                        } else
                            activity?.run {
                                (findViewById(R.id.imageRequiredHome) as ImageView?)?.setImageResource(R.drawable.ic_required_download)
                            }
                    }
                } else {
                    // Remembered so that the page for pageOld scrolls back to this row the next
                    // time its view is built.
                    SoundEffectActivity.positionOld = position
                    val keyId = itemAudioData!![position].keyId!!
                    finishAndResult(link, pathSaveFile, keyId)

                }
            }
        }
        // Adapter and layout manager are attached only here; until then, loadData results wait in
        // itemAudioData.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageMusic).adapter = PageSoundEffectMusicAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPageMusic).layoutManager =
            LinearLayoutManagerWrapper(activity, LinearLayoutManager.VERTICAL, false)

        // Restores the earlier scroll once: positionOld is reset to -1 so other pages and later
        // views don't scroll.
        if ((SoundEffectActivity.pageOld == positionPage) && SoundEffectActivity.positionOld != -1) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewPageMusic)?.scrollToPosition(SoundEffectActivity.positionOld)
            SoundEffectActivity.positionOld = -1
        }

        // Covers the case where setViewAds ran before the adapter existed.
        loadAds()
    }

    /**
     * Does nothing until setViewAds has run; then it hands the ad views to the adapter and redraws
     * all rows.
     */
    private fun loadAds() {
        if (viewAds1 != null) {
            PageSoundEffectMusicAdapter?.setViewAds(viewAds1!!, viewAds2!!)
            PageSoundEffectMusicAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Rebinds the activity's shared required button on each tap, so it always acts for the last
     * tapped item: it returns the file if it is downloaded, or else downloads it with the progress
     * bar shown and the icon hidden until completion.
     */
    private fun listener() {
        activity?.run {
            (findViewById(R.id.btnRequiredHome) as FrameLayout?)?.setOnClickListener {
                val progressDownloadFileMusic: CircleProgressBar? = activity?.findViewById(R.id.progressDownloadFileMusicHome)
                val imageViewIconRequired: ImageView?
                var pathSaveFile = ConfigCameraG.pathFolderMusic
                pathSaveFile = pathSaveFile + "/" + itemAudio?.keyId
                val file = File(pathSaveFile)
                if (file.exists()) {
                    imageViewIconRequired = activity?.findViewById(R.id.imageRequiredHome)
                    imageViewIconRequired?.setImageResource(R.drawable.ic_required_add)
                    // The path comes from itemAudio and the keyId from the row at position; both
                    // point to the last tapped item.
                    val keyId = itemAudioData!![position].keyId!!
                    finishAndResult(pathSaveFile, pathSaveFile, keyId)
                } else {
                    progressDownloadFileMusic?.visibility = View.VISIBLE
                    imageViewIconRequired = activity?.findViewById(R.id.imageRequiredHome)
                    imageViewIconRequired?.visibility = View.GONE
                    // The value passed back is the remote link, so the check below compares it
                    // with the player's url to see whether this item is still selected.
                    downloadMusic(position) { pathFile ->
                        val imageViewIconRequired: ImageView? = activity?.findViewById(R.id.imageRequiredHome)
                        imageViewIconRequired?.visibility = View.VISIBLE
                        if (file.exists() && ControllerMusicPlayerForLibrary.url.equals(pathFile)) {
                            progressDownloadFileMusic?.visibility = View.GONE
                            imageViewIconRequired?.setImageResource(R.drawable.ic_required_add)
                            PageSoundEffectMusicAdapter?.notifyItemChanged(position)
                        } else activity?.run {
                            (findViewById(R.id.imageRequiredHome) as ImageView?)?.setImageResource(R.drawable.ic_required_download)
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends the selection: saves the favorites to Hawk when Hawk is built, clears the player's url,
     * returns the link, the local path and the keyId as RESULT_OK extras, and finishes the
     * activity.
     */
    private fun finishAndResult(link: String, pathSaveFile: String, keyId: String) {
        if (Hawk.isBuilt()) {
            Hawk.put("KEY_CACHE_FAVORITE_SOUND_EFFECT", SoundEffectActivity.listFavorite)
        }
        ControllerMusicPlayerForLibrary.url = ""
        val returnIntent = Intent()
        returnIntent.putExtra(KEY_DOWNLOAD_MP3, link)
        returnIntent.putExtra(KEY_PATH_SAVE_MP3, pathSaveFile)
        returnIntent.putExtra(KEY_PATH_NAME_MP3, keyId)
        requireActivity().setResult(Activity.RESULT_OK, returnIntent)
        requireActivity().finish()

    }

    /**
     * Downloads the row's file into the music folder under its keyId and passes the remote link to
     * onDownloadSuccess, posted on the UI thread. An empty list or a negative position passes the
     * string "null", and an existing file passes the link at once without downloading.
     */
    private fun downloadMusic(position: Int, onDownloadSuccess: (pathFile: String) -> Unit) {
        if (itemAudioData!!.isEmpty() || position < 0) {
            onDownloadSuccess("null")
            return
        }

        val url = APIFactory.getLinkDownloadLibraryMusic(LibraryMusicModel!!, itemAudioData!!, position)
        val pathSaveFile = ConfigCameraG.pathFolderMusic + "/" + itemAudioData!![position].keyId
        val file = File(pathSaveFile)
        if (file.exists()) {
            onDownloadSuccess(url)
            return
        }
        // Marks the row as downloading and redraws it; error and completion clear the flag again.
        itemAudioData!![position].isStartDownload = true
        PageSoundEffectMusicAdapter?.notifyItemChanged(position)

        val progressDownloadFileMusic: CircleProgressBar? = activity?.findViewById(R.id.progressDownloadFileMusicHome)

        val url_temp = APIFactory.getLinkDownloadLibraryMusic(LibraryMusicModel!!, itemAudioData!!, position)
        AppUtil.downloadFile(url,
            ConfigCameraG.pathFolderMusic, itemAudioData!![position].keyId!!, { progress ->
                if (managerDownload.size > 0 && managerDownload.containsKey(url)) {
                    val progressBar = managerDownload[url]
                    if (url == url_temp
                        && ControllerMusicPlayerForLibrary.url.equals(url)
                    ) {
                        val imageViewIconRequired: ImageView? = activity?.findViewById(R.id.imageRequiredHome)
                        imageViewIconRequired?.visibility = View.GONE
                        progressDownloadFileMusic?.visibility = View.VISIBLE
                        progressDownloadFileMusic?.setProgress(progress)
                    }
                    if (progressBar != null && progressBar.isAttachedToWindow) {
                        progressBar.setProgress(progress)
                    }
                }
            }, object : OnDownloadListener {
                // On failure the row flag is cleared, and if this item is still selected, the
                // progress bar gives way to the required icon again.
                override fun onError(error: com.downloader.Error?) {
                    itemAudioData!![position].isStartDownload = false
                    activity?.runOnUiThread {
                        PageSoundEffectMusicAdapter?.notifyItemChanged(position)
                        if (ControllerMusicPlayerForLibrary.url.equals(url)) {
                            progressDownloadFileMusic?.visibility = View.GONE
                            val imageViewIconRequired: ImageView? = activity?.findViewById(R.id.imageRequiredHome)
                            imageViewIconRequired?.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onDownloadComplete() {
                    activity?.runOnUiThread {
                        val imageViewIconRequired: ImageView? = activity?.findViewById(R.id.imageRequiredHome)
                        imageViewIconRequired?.visibility = View.VISIBLE
                        onDownloadSuccess(url)
                    }
                    // Cleared after the success block has been handed to runOnUiThread.
                    itemAudioData!![position].isStartDownload = false
                }
            })
    }

    companion object {
        /**
         * Extra keys of the result Intent that finishAndResult builds.
         */
        const val KEY_DOWNLOAD_MP3 = "KEY_DOWNLOAD_MP3"
        const val KEY_PATH_SAVE_MP3 = "KEY_PATH_SAVE_MP3"
        const val KEY_PATH_NAME_MP3 = "KEY_PATH_NAME_MP3"
        /**
         * Static map from download url to a row's progress bar, shared by all pages; this class
         * only reads it.
         */
        val managerDownload = HashMap<String, CircleProgressBar>()

    }
}
