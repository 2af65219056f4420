/*
 * Shows library music tracks mixed with ad rows in a RecyclerView, choosing per item whether to
 * bind an ad slot or a track row. A track row's thumbnail cycles through default drawables, and
 * its download state comes from whether a file named by the item's keyId exists in the music
 * folder. The row is highlighted when the shared player's url equals the row's download link.
 * Clicks on the row, star and download button go to onItemClick, favoriteListener and
 * requiredListener. The static managerDownload map in PageLibraryMusicFragment ties download links
 * to the progress bar of the row currently showing them, and setViewAds must run before ad rows
 * bind or no ad view is attached.
 */
package g3.videoeditor.music

import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.dinuscxj.progressbar.CircleProgressBar

import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemAudio
import g3.videoeditor.database.LibraryMusicModel
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

import java.io.File

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.ExtraUtils
import mylibsutil.util.T
import mylibsutil.util.UtilLib

/**
 * listData is read by position on every bind and click, and loadFavorite is told the row's
 * position and its new favourite state whenever the star is toggled.
 */
class PageMusicAdapter(
    private val activity: FragmentActivity,
    private val libraryMusicModel: LibraryMusicModel?,
    private val listData: ArrayList<ItemAudio>?,
    private val loadFavorite: ((position: Int, isFavourite: Boolean) -> Unit)
) : RecyclerView.Adapter<BaseViewHolder>() {

    val tag: String = "PageMusicAdapter"

    var onItemClick: OnItemClickSticker? = null
    /**
     * Filled by loadAllData, and read as position modulo size, so each row's thumbnail depends
     * only on its position.
     */
    private val listThumbMusicDefault = ArrayList<Int>()
    /**
     * Holds the last position passed to updatePlayItem, or -1 before the first call.
     */
    private var mPositionSelect = -1

    lateinit var requiredListener: (position: Int, linkMp3: String?) -> Unit
    /**
     * Default toggle: a favourite url is removed, the item's flag is cleared and false is
     * reported; otherwise the item is added and true is reported. Either way only that row is
     * redrawn.
     */
    var favoriteListener: (linkMp3: String, pathSaveFile: String, filName: String, position: Int, itemAudio: ItemAudio) -> Unit = { lin, pathSaveFile, key, pos, item ->
        if (LibraryMusicActivity.isFavorite(item.audioUrl.toString())) {
            LibraryMusicActivity.removeFavorite(item.audioUrl.toString())
            item.isFavorite = false
            loadFavorite(pos, false)
        } else {
            LibraryMusicActivity.addFavorite(item)
            loadFavorite(pos, true)
        }
        notifyItemChanged(pos)
    }

    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null

    init {
        loadAllData(listData)
        mPositionSelect = -1
    }

    /**
     * Each call appends the same four ids again, so the list grows, but the modulo lookup still
     * cycles them in the same order: position 5 gives index 1 with four entries and index 5 with
     * eight, both thumb_music_2.
     */
    fun loadAllData(list: ArrayList<ItemAudio>?) {
        listThumbMusicDefault.add(R.drawable.thumb_music_1)
        listThumbMusicDefault.add(R.drawable.thumb_music_2)
        listThumbMusicDefault.add(R.drawable.thumb_music_3)
        listThumbMusicDefault.add(R.drawable.thumb_music_4)
        notifyDataSetChanged()
        Log.d(tag, "init")
    }

    /**
     * Both arguments are cast, so passing any ViewGroup that is not a LinearLayout throws
     * ClassCastException.
     */
    fun setViewAds(viewAds1: ViewGroup, viewAds2: ViewGroup) {
        this.viewAds1 = viewAds1 as LinearLayout
        this.viewAds2 = viewAds2 as LinearLayout
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_page_music, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        // A null list or null item is not an ad, so it falls through to the non-null assertion
        // below and throws.
        val audio: ItemAudio? = listData?.get(position)
        if (audio?.typeAudio == ItemAudio.TypeAudio.TYPE_ADS) {
            loadAds(holder, position)
        } else {
            loadItem(holder, position, audio!!)
        }
    }

    /***
     * load item music
     */
    private fun loadItem(viewHolder: ViewHolder, position: Int, item: ItemAudio) {
        viewHolder.viewItemData.visibility = View.VISIBLE
        viewHolder.llAdsMusic.visibility = View.GONE
        // Position 6 with four thumbnails picks index 2, thumb_music_3, and the id is stored on
        // the item so other code can reuse it.
        val idResIcon: Int = listThumbMusicDefault[position % listThumbMusicDefault.size]
        item.idResIcon = idResIcon
        viewHolder.imageView.setImageResource(idResIcon)
        // Duration is formatted as a number of seconds and must be non-null.
        viewHolder.txtDuration.text = AppUtil.formatSeconds(item.duration!!.toLong())
        viewHolder.imageRequired.visibility = View.VISIBLE
        viewHolder.progressDownloadFileMusic.visibility = View.GONE
        // This link is the key for both the playing-track comparison and the download-progress
        // map.
        val linkMp3: String =
            APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, listData!!, position)
        // A recycled holder may still be mapped to the link of the row it showed before.
        PageLibraryMusicFragment.managerDownload.values.removeAll { it === viewHolder.progressDownloadFileMusic }
        // An empty player url means nothing is selected, so no row is highlighted.
        if (ControllerMusicPlayerForLibrary.url.isNotEmpty()) {
            if (item.isDownloaded == true) {
                val pathFileLocal = ConfigCameraG.pathFolderMusic + "/" + item.keyId
                if (File(pathFileLocal).exists()) {
                    item.pathFileLocal = File(pathFileLocal).absolutePath
                }
            }

            if (ControllerMusicPlayerForLibrary.url == linkMp3) {
                viewHolder.viewSelect.setBackgroundResource(R.drawable.bg_item_play_focus)
            } else {
                viewHolder.viewSelect.setBackgroundResource(0)
            }
        } else {
            viewHolder.viewSelect.setBackgroundResource(0)
        }

        // The file on disk decides the state, overriding any isDownloaded value the item already
        // carried.
        val pathSaveFile = ConfigCameraG.pathFolderMusic + "/" + item.keyId
        if (File(pathSaveFile).exists()) {
            viewHolder.imageRequired.setImageResource(R.drawable.ic_required_add)
            item.isDownloaded = true
        } else {
            // While a download is running, the button is swapped for a progress bar starting at 0.
            if (item.isStartDownload == true) {
                viewHolder.imageRequired.visibility = View.GONE
                viewHolder.progressDownloadFileMusic.progress = 0
                viewHolder.progressDownloadFileMusic.visibility = View.VISIBLE
                // Registering the bar under the link lets download progress reach whichever row is
                // showing that track now.
                PageLibraryMusicFragment.managerDownload[linkMp3] = viewHolder.progressDownloadFileMusic
            } else {
                viewHolder.imageRequired.setImageResource(R.drawable.ic_required_download)
                // An idle, undownloaded row drops any bar left under its link.
                PageLibraryMusicFragment.managerDownload.remove(linkMp3)
            }
            item.isDownloaded = false
        }

        if (LibraryMusicActivity.isFavorite(listData?.get(position)?.audioUrl.toString())) {
            viewHolder.imageStar.setImageDrawable(ExtraUtils.getDrawable(activity, R.drawable.ic_star_light))
        } else {
            viewHolder.imageStar.setImageDrawable(ExtraUtils.getDrawable(activity, R.drawable.ic_star_dark))
        }
        viewHolder.txtTitle.text = item.audioName.toString()
        // Without network the click only shows a message. Otherwise the shared player icon is set,
        // and when onItemClick is assigned it runs and every row is redrawn so the highlight
        // moves.
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(viewHolder.rootViewItem, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (!UtilLib.getInstance().haveNetworkConnection(activity)) {
                    T.show(R.string.message_network_not_available)
                    return
                }
                ControllerMusicPlayerForLibrary.idResIcon = idResIcon
                Log.d(tag, "linkMp3 = $linkMp3")

                if (this@PageMusicAdapter.onItemClick != null) {
                    this@PageMusicAdapter.onItemClick!!.OnItemClick(position)
                    notifyDataSetChanged()
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.btnFavorite, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                try {
                    // Any exception, such as a null keyId, is swallowed and the tap does nothing.
                    favoriteListener(linkMp3, pathSaveFile, listData!![(position)].keyId!!, position, listData.get(position))
                } catch (ignored: Exception) {
                }
            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.btnRequired, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // requiredListener is lateinit, so this check makes a tap before assignment a
                // no-op instead of a crash.
                if (this@PageMusicAdapter::requiredListener.isInitialized) {
                    this@PageMusicAdapter.requiredListener(position, linkMp3)
                }
            }
        })
    }

    /**
     * load ads
     */
    private fun loadAds(viewHolder: ViewHolder, position: Int) {
        // Ad rows hide the track content and reuse the same two ad views, with even positions
        // taking viewAds1 and odd positions viewAds2.
        viewHolder.viewItemData.visibility = View.GONE
        var viewAds = if (viewAds1 != null) (viewAds1) else viewAds2
        if (position % 2 == 0) {
            viewAds = this@PageMusicAdapter.viewAds1
            viewHolder.llAdsMusic.let {
                if (it?.childCount!! > 0) {
                    it.removeAllViews()
                }
            }
            // A view can have only one parent, so the ad view is detached from the holder that
            // showed it before. Adding it while still attached would throw IllegalStateException.
            if (viewAds?.parent != null) {
                (viewAds.parent as ViewGroup).removeView(viewAds)
            }
        } else {
            viewAds = this@PageMusicAdapter.viewAds2
            viewHolder.llAdsMusic.let {
                if (it?.childCount!! > 0) {
                    it.removeAllViews()
                }
            }
            if (viewAds?.parent != null) {
                (viewAds.parent as ViewGroup).removeView(viewAds)
            }
        }
        if (viewAds != null) {
            viewHolder.llAdsMusic.addView(viewAds)
            viewHolder.llAdsMusic.visibility = View.VISIBLE
        }
    }

    /**
     * Looks up every child view once per holder, with ids taken from several R classes.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootViewItem: LinearLayout = view.findViewById(R.id.rootViewItem)
        val imageView: ImageView = view.findViewById(videotogif.gifconverter.R.id.imageView)
        val btnFavorite: LinearLayout = view.findViewById(R.id.btnFavorite)
        val btnRequired: FrameLayout = view.findViewById(R.id.btnRequired)
        val txtTitle: TextView = view.findViewById(g3.module.pickimage.R.id.txtTitle)
        val txtDuration: TextView = view.findViewById(R.id.txtDuration)
        val imageStar: ImageView = view.findViewById(R.id.imageStar)
        val imageRequired: ImageView = view.findViewById(R.id.imageRequired)
        val llAdsMusic: LinearLayout = view.findViewById(R.id.llAdsMusic)
        val viewSelect: View = view.findViewById(R.id.viewSelect)
        val viewItemData: RelativeLayout = view.findViewById(videotogif.gifconverter.R.id.viewItemData)
        val progressDownloadFileMusic: CircleProgressBar = view.findViewById(R.id.progressDownloadFileMusic)
    }

    /**
     * Redraws both the previous and the new selected row so the highlight moves between them.
     */
    fun updatePlayItem(position: Int) {
        val index = mPositionSelect
        mPositionSelect = position
        notifyItemChanged(index)
        notifyItemChanged(mPositionSelect)
    }

    override fun getItemCount(): Int {
        // Throws when the adapter was built with a null list.
        return listData!!.size
    }
}
