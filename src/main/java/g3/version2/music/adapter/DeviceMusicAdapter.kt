/*
 * Binds a list of on-device music entries into grid cells, and shows one of two shared ad views in
 * place of entries whose type is the ad type. Music rows get a cycling default thumbnail, a
 * formatted duration, the title and a favorite star. Taps are routed through the custom-touch
 * helpers to onItemClick, favoriteListener and requiredListener. Two positions are tracked:
 * checkColorPosition, set by setPositionClick, and mPositionSelect, set by updatePlayItem. Each
 * setter rebinds both the old row and the new row so highlights move. setViewAds has to be called
 * before ad rows bind, or those rows stay empty.
 */
package g3.version2.music.adapter

import android.app.Activity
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

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dinuscxj.progressbar.CircleProgressBar

import g3.version2.music.entities.DeviceMusicModel
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.database.ItemAudio
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.util.AppUtil

import java.util.ArrayList

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.ExtraUtils
import mylibsutil.util.UtilLib

class DeviceMusicAdapter(
    private val activity: Activity,
    private val listDeviceMusicModel: ArrayList<DeviceMusicModel>,
    private val widthItem: Float,
    private val heightView: Float
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Filled with four drawables in init, and indexed by position modulo the list size so the
     * thumbnails repeat every four rows.
     */
    private val listThumbMusicDefault = ArrayList<Int>()
    var onItemClick: OnItemClickSticker? = null
    /**
     * Left uninitialized until the owner assigns it; the required-button handler checks
     * isInitialized before invoking it.
     */
    lateinit var requiredListener: (Int, String, String, String) -> Unit
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null

    /**
     * Row last tapped through setPositionClick, where -1 means none; taps on this row are ignored.
     */
    private var checkColorPosition = -1
    /**
     * Default handler: if the link is already a favorite it is removed, and in either case row i
     * is rebound so onBindViewHolder redraws the star.
     */
    var favoriteListener: (String, String, String, Int) -> Unit = {
        linkDownloadZip, pathSave, nameZipFile, i ->
        LibraryMusicActivity.ItemFavoriteLibraryMusic(linkDownloadZip, pathSave, nameZipFile)
        if (LibraryMusicActivity.isFavorite(linkDownloadZip)) {
            LibraryMusicActivity.removeFavorite(linkDownloadZip)
        }
        notifyItemChanged(i)
    }


    init {
        listThumbMusicDefault.add(R.drawable.thumb_music_1)
        listThumbMusicDefault.add(R.drawable.thumb_music_2)
        listThumbMusicDefault.add(R.drawable.thumb_music_3)
        listThumbMusicDefault.add(R.drawable.thumb_music_4)
    }

    /**
     * Both arguments must really be LinearLayouts, or the casts throw ClassCastException.
     */
    fun setViewAds(viewAds1: ViewGroup, viewAds2: ViewGroup) {
        this.viewAds1 = viewAds1 as LinearLayout
        this.viewAds2 = viewAds2 as LinearLayout
    }


    /**
     * Looks up every child view once per inflated cell so binding does no repeated findViewById.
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
        val viewItemData: RelativeLayout = view.findViewById(videotogif.gifconverter.R.id.viewItemData)
        val llAdsMusic: LinearLayout = view.findViewById(R.id.llAdsMusic)
        val progressDownloadFileMusic: CircleProgressBar = view.findViewById(R.id.progressDownloadFileMusic)
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_page_music, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        val marginEnd: Int = ExtraUtils.convertDpToPixel(10f, activity).toInt()
        // Only the first row gets a 20dp top gap; every row gets a 10dp bottom margin from
        // marginEnd.
        val marginTop = if (position == 0) ExtraUtils.convertDpToPixel(20f, activity).toInt() else 0

        val model = listDeviceMusicModel[position]

        if (model.typeAudio == ItemAudio.TypeAudio.TYPE_ADS) {
            var viewAds: LinearLayout? = null
            // Even positions use viewAds1 and odd positions use viewAds2, so ads at positions 4
            // and 7 show different views. A View can have only one parent, so the ad is detached
            // from whichever holder last showed it before being added here.
            if (position % 2 == 0) {
                viewAds = viewAds1
                if (viewHolder.llAdsMusic.childCount > 0) {
                    viewHolder.llAdsMusic.removeAllViews()
                }
                if (viewAds?.parent != null) {
                    (viewAds.parent as ViewGroup).removeView(viewAds)
                }
            } else {
                viewAds = viewAds2
                if (viewHolder.llAdsMusic.childCount > 0) {
                    viewHolder.llAdsMusic.removeAllViews()
                }
                if (viewAds?.parent != null) {
                    (viewAds.parent as ViewGroup).removeView(viewAds)
                }
            }
            // If the chosen ad view was never set, visibility is left untouched and the recycled
            // holder keeps whatever a previous bind set.
            if (viewAds != null) {
                viewHolder.llAdsMusic.addView(viewAds)
                viewHolder.viewItemData.visibility = View.GONE
                viewHolder.llAdsMusic.visibility = View.VISIBLE
            }

        } else {

            viewHolder.llAdsMusic.visibility = View.GONE
            viewHolder.viewItemData.visibility = View.VISIBLE
            viewHolder.btnFavorite.visibility = View.GONE

            // Focus background follows mPositionSelect; passing 0 clears any background left over
            // from a recycled holder.
            if (mPositionSelect == position) {
                viewHolder.rootViewItem.setBackgroundResource(R.drawable.bg_item_play_focus)
            } else {
                viewHolder.rootViewItem.setBackgroundResource(0)
            }


            // The cast requires the RecyclerView to use a GridLayoutManager.
            val layoutParams = viewHolder.rootViewItem.layoutParams as GridLayoutManager.LayoutParams
            layoutParams.setMargins(0, marginTop, 0, marginEnd)
            viewHolder.rootViewItem.layoutParams = layoutParams

            // thumb item
            val idResIcon = listThumbMusicDefault[position % listThumbMusicDefault.size]
            // For example, position 6 gives 6 % 4 = 2, which selects thumb_music_3.
            viewHolder.imageView.setImageResource(idResIcon)
            viewHolder.txtDuration.text = AppUtil.formatSeconds(listDeviceMusicModel[position].durationMusic.toLong())

            viewHolder.imageRequired.visibility = View.VISIBLE
            viewHolder.progressDownloadFileMusic.visibility = View.GONE
            viewHolder.imageRequired.setImageResource(R.drawable.ic_required_add)
            // Path and link both come from pathMusic, so favorites and the required callback are
            // keyed by the file path.
            val pathMp3 = listDeviceMusicModel[position].pathMusic
            val linkMp3 = listDeviceMusicModel[position].pathMusic
            val nameMp3 = listDeviceMusicModel[position].nameMusic
            Log.d("TAG", "linkMp3 = $linkMp3")

            // Star state is read fresh on every bind, which is why favoriteListener only needs
            // notifyItemChanged.
            if (LibraryMusicActivity.isFavorite(linkMp3)) {
                viewHolder.imageStar.setImageDrawable(ExtraUtils.getDrawable(activity, R.drawable.ic_star_light))
            } else {
                viewHolder.imageStar.setImageDrawable(ExtraUtils.getDrawable(activity, R.drawable.ic_star_dark))
            }
            viewHolder.txtTitle.text = nameMp3


            UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(
                viewHolder.rootViewItem,
                object : OnCustomClickListener {

                    override fun OnCustomClick(v: View, e: MotionEvent) {
                        // The clicked position is recorded before the network check, so with no
                        // connection the row is still marked clicked, but updatePlayItem and
                        // onItemClick are not reached. idResIcon is handed to the player
                        // controller so it can show the same thumbnail.
                        if (checkColorPosition != position) {
                            ControllerMusicPlayerForLibrary.idResIcon = idResIcon
                            setPositionClick(position)
                            val isHaveNetwork = UtilLib.getInstance().haveNetworkConnection(activity)
                            if (!isHaveNetwork) {
                                mylibsutil.util.T.show(R.string.message_network_not_available)
                                return
                            }
                            if (onItemClick != null) {
                                updatePlayItem(position)
                            }
                            onItemClick!!.OnItemClick(position)
                        }
                    }
                }
            )

            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                viewHolder.btnFavorite,
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, e: MotionEvent) {
                        // The file path is passed both as the link and as the save path.
                        favoriteListener.invoke(
                            linkMp3,
                            linkMp3,
                            listDeviceMusicModel[position].nameMusic,
                            position
                        )
                    }
                })

            UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                viewHolder.btnRequired,
                object : OnCustomClickListener {
                    override fun OnCustomClick(v: View, e: MotionEvent) {
                        // Without this check, touching the button before the owner assigns the
                        // listener would throw UninitializedPropertyAccessException.
                        if (this@DeviceMusicAdapter::requiredListener.isInitialized) {
                            requiredListener.invoke(position, linkMp3, pathMp3, nameMp3)
                        }
                    }
                }
            )
            // Selection state mirrors checkColorPosition, so the selected look follows the last
            // clicked row, not the playing row.
            viewHolder.itemView.isSelected = checkColorPosition == position
        }
    }


    override fun getItemCount(): Int {
        return listDeviceMusicModel.size
    }


    /**
     * The previous row is rebound first so it loses its selection, then the new one is rebound to
     * gain it.
     */
    fun setPositionClick(position: Int) {
        notifyItemChanged(checkColorPosition)
        checkColorPosition = position
        notifyItemChanged(position)
    }

    private var mPositionSelect = -1
    /**
     * Selecting 2 and then 5 sets pre = 2, rebinds row 2 to clear its focus background, then
     * rebinds row 5 to draw it.
     */
    fun updatePlayItem(position: Int) {
        val pre = mPositionSelect
        mPositionSelect = position
        notifyItemChanged(pre)
        notifyItemChanged(mPositionSelect)
    }
}
