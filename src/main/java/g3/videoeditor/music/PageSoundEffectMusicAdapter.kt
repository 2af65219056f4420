/*
 * Binds a list of ItemAudio entries from a music library to RecyclerView rows, each shown either
 * as a playable track or as an ad slot. Ad rows host one of two ad layouts supplied through
 * setViewAds. Track rows show a thumbnail that rotates with position, the duration, the title, a
 * favorite star, and a download or add icon, chosen by whether a file named by keyId exists under
 * ConfigCameraG.pathFolderMusic. While a track downloads, its progress bar is stored in the shared
 * PageSoundEffectMusicFragment.managerDownload map under the download link. Taps go to
 * onItemClick, favoriteListener and requiredListener.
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
import g3.videoeditor.activity.SoundEffectActivity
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
 * listData must be non-null, because getItemCount and onBindViewHolder dereference it with !!.
 * libraryMusicModel must be non-null whenever a track row is bound. loadFavorite receives the row
 * position and the new favorite state.
 */
class PageSoundEffectMusicAdapter(private val activity: FragmentActivity, private val libraryMusicModel: LibraryMusicModel?, private val listData: ArrayList<ItemAudio>?, private val loadFavorite: Function2<Int, Boolean, Unit>) : RecyclerView.Adapter<BaseViewHolder>() {
    val tag = "PageMusicAdapter"
    /**
     * Set this from outside; the required button checks isInitialized first, so leaving it unset
     * makes that button do nothing.
     */
    lateinit var requiredListener: Function2<Int, String, Unit>
    /**
     * -1 means no row is selected yet. The highlight drawn in loadPageMusicItem comes from
     * ControllerMusicPlayerForLibrary.url, not from this field.
     */
    private var mPositionSelect = -1
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    private val listThumbMusicDefault = ArrayList<Int>()
    var onItemClick: OnItemClickSticker? = null
    /**
     * The default implementation toggles the favorite state of the item, keyed by its audioUrl
     * string, in SoundEffectActivity, reports the new state through loadFavorite, and redraws only
     * that row so the star updates.
     */
    var favoriteListener: Function5<String, String, String, Int, ItemAudio, Unit> = object : Function5<String, String, String, Int, ItemAudio, Unit> {
        override fun invoke(linkDownloadMp3: String, pathSave: String, nameMp3: String, i: Int, itemAudio: ItemAudio) {
            if (SoundEffectActivity.isFavorite(itemAudio.audioUrl.toString())) {
                SoundEffectActivity.removeFavorite(itemAudio.audioUrl.toString())
                itemAudio.isFavorite = false
                loadFavorite.invoke(i, false)
            } else {
                SoundEffectActivity.addFavorite(itemAudio)
                loadFavorite.invoke(i, true)
            }
            notifyItemChanged(i)
        }
    }

    /**
     * The thumbnails must be loaded before any bind, because loadPageMusicItem takes position
     * modulo the list size.
     */
    init {
        loadAllData(listData)
    }

    fun setViewAds(viewAds1: ViewGroup, viewAds2: ViewGroup) {
        // Both casts throw ClassCastException if the views passed in are not LinearLayouts.
        this.viewAds1 = viewAds1 as LinearLayout
        this.viewAds2 = viewAds2 as LinearLayout
    }

    fun loadAllData(list: ArrayList<ItemAudio>?) {
        // Each call appends the four ids again in the same order, so the mapping stays stable; for
        // example, position 5 gives thumb_music_2 with either 4 or 8 entries.
        listThumbMusicDefault.add(R.drawable.thumb_music_1)
        listThumbMusicDefault.add(R.drawable.thumb_music_2)
        listThumbMusicDefault.add(R.drawable.thumb_music_3)
        listThumbMusicDefault.add(R.drawable.thumb_music_4)
        notifyDataSetChanged()
        Log.d(tag, "init")
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_page_music, viewGroup, false))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        // Every row uses the same layout, so the cast holds; the item type alone decides which
        // half of that layout is shown.
        val viewHolder = baseViewHolder as ViewHolder
        val musicItem = listData!![position]
        if (musicItem.typeAudio === ItemAudio.TypeAudio.TYPE_ADS) {
            loadAds(viewHolder, position)
        } else {
            loadPageMusicItem(viewHolder, position, musicItem)
        }
    }

    private fun loadPageMusicItem(viewHolder: ViewHolder, position: Int, item: ItemAudio) {
        // Visibility and icons are reset on every bind, because a recycled holder keeps the state
        // of the row it showed before.
        viewHolder.viewItemData.visibility = View.VISIBLE
        viewHolder.llAdsMusic.visibility = View.GONE
        // For example, position 6 gives 6 % 4 = 2, which is thumb_music_3. The id is stored on the
        // item so a later play can reuse it.
        val idResIcon = listThumbMusicDefault[position % listThumbMusicDefault.size]
        item.idResIcon = idResIcon
        viewHolder.imageView.setImageResource(idResIcon)
        // duration must be non-null here.
        viewHolder.txtDuration.text = AppUtil.formatSeconds(item.duration!!.toLong())
        viewHolder.imageRequired.visibility = View.VISIBLE
        viewHolder.progressDownloadFileMusic.visibility = View.GONE
        val linkDownloadLibraryMusic = APIFactory.getLinkDownloadLibraryMusic(libraryMusicModel!!, listData!!, position)
        // A recycled holder may still be mapped to the link of the row it showed before.
        PageSoundEffectMusicFragment.managerDownload.values.removeAll { it === viewHolder.progressDownloadFileMusic }
        // An empty player url means nothing is playing, so no row is highlighted. Otherwise, only
        // the row whose download link equals that url gets the focus background.
        if (ControllerMusicPlayerForLibrary.url.length > 0) {
            // This relies on the isDownloaded value left by the previous bind, since the flag is
            // recomputed only further down.
            if (item.isDownloaded) {
                val file = File("${ConfigCameraG.pathFolderMusic}/${item.keyId}")
                if (file.exists()) {
                    item.pathFileLocal = file.absolutePath
                }
            }
            if (ControllerMusicPlayerForLibrary.url == linkDownloadLibraryMusic) {
                viewHolder.viewSelect.setBackgroundResource(R.drawable.bg_item_play_focus)
            } else {
                viewHolder.viewSelect.setBackgroundColor(0)
            }
        } else {
            viewHolder.viewSelect.setBackgroundColor(0)
        }
        // Whether this file exists decides between the add icon and the download path; the file
        // name is the item's keyId.
        val path = "${ConfigCameraG.pathFolderMusic}/${item.keyId}"
        if (File(path).exists()) {
            viewHolder.imageRequired.setImageResource(R.drawable.ic_required_add)
            item.isDownloaded = true
        } else {
            // A download in progress shows a progress bar starting at 0 and registers it under the
            // link so download updates reach this holder. Otherwise the link is unregistered so
            // updates cannot reach a reused holder.
            if (item.isStartDownload) {
                viewHolder.imageRequired.visibility = View.GONE
                viewHolder.progressDownloadFileMusic.setProgress(0)
                viewHolder.progressDownloadFileMusic.visibility = View.VISIBLE
                PageSoundEffectMusicFragment.managerDownload.put(linkDownloadLibraryMusic, viewHolder.progressDownloadFileMusic)
            } else {
                viewHolder.imageRequired.setImageResource(R.drawable.ic_required_download)
                PageSoundEffectMusicFragment.managerDownload.remove(linkDownloadLibraryMusic)
            }
            // The item is marked not downloaded whenever the file is missing, including during its
            // download.
            item.isDownloaded = false
        }
        if (SoundEffectActivity.isFavorite(listData!![position].audioUrl.toString())) {
            viewHolder.imageStar.setImageDrawable(ExtraUtils.getDrawable(activity, R.drawable.ic_star_light))
        } else {
            viewHolder.imageStar.setImageDrawable(ExtraUtils.getDrawable(activity, R.drawable.ic_star_dark))
        }
        viewHolder.txtTitle.text = item.audioName.toString()
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(viewHolder.rootViewItem, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, motionEvent: MotionEvent?) {
                // Without a network connection, only a toast is shown and nothing else changes.
                if (!UtilLib.getInstance().haveNetworkConnection(activity)) {
                    T.show(R.string.message_network_not_available)
                    return
                }
                ControllerMusicPlayerForLibrary.idResIcon = idResIcon
                Log.d(tag, "linkMp3 = $linkDownloadLibraryMusic")
                // Every row is refreshed so the focus background moves to the newly played link.
                if (onItemClick != null) {
                    onItemClick!!.OnItemClick(position)
                    notifyDataSetChanged()
                }
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.btnFavorite, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, motionEvent: MotionEvent?) {
                // Any exception from the listener is swallowed; for example, a null keyId makes
                // the !! throw, and the tap has no effect.
                try {
                    favoriteListener.invoke(linkDownloadLibraryMusic, path, listData!![position].keyId!!, position, listData[position])
                } catch (ex: Exception) {
                }

            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewHolder.btnRequired, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, motionEvent: MotionEvent?) {
                // The row's position and download link are passed so the receiver can download or
                // add the track.
                if (::requiredListener.isInitialized) {
                    requiredListener.invoke(position, linkDownloadLibraryMusic)
                }
            }

        })
    }

    // Even positions show the first ad view, odd positions the second one.
    private fun loadAds(viewHolder: ViewHolder, position: Int) {
        // The ad half is hidden until an ad view is attached below.
        viewHolder.viewItemData.visibility = View.GONE
        var viewAds: View? = null
        if (position % 2 == 0) {
            viewAds = viewAds1
            // The ad view is cleared out of this holder, then detached from whatever holder showed
            // it before. A View can have only one parent, so addView would throw without this
            // step.
            if (viewHolder.llAdsMusic.childCount > 0) {
                viewHolder.llAdsMusic.removeAllViews()
            }
            if (viewAds != null) {
                val viewGroup = viewAds.parent
                if (viewGroup != null) {
                    (viewGroup as ViewGroup).removeView(viewAds)
                }
            }
        } else {
            viewAds = viewAds2
            if (viewHolder.llAdsMusic.childCount > 0) {
                viewHolder.llAdsMusic.removeAllViews()
            }
            if (viewAds != null) {
                val viewGroup2 = viewAds.parent
                if (viewGroup2 != null) {
                    (viewGroup2 as ViewGroup).removeView(viewAds)
                }
            }
        }
        // If setViewAds was never called, the row shows no ad content.
        if (viewAds != null) {
            viewHolder.llAdsMusic.addView(viewAds)
            viewHolder.llAdsMusic.visibility = View.VISIBLE
        }
    }

    /**
     * The previous and new rows are both redrawn. On the first call, the previous position is the
     * initial -1.
     */
    fun updatePlayItem(position: Int) {
        val old = mPositionSelect
        mPositionSelect = position
        notifyItemChanged(old)
        notifyItemChanged(mPositionSelect)
    }

    override fun getItemCount(): Int {
        // Throws if the adapter was built with a null list.
        return listData!!.size
    }

    /**
     * The view ids come from three different R classes, so the item_page_music layout must define
     * all of them.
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
}
