/*
 * Binds a list of MusicModel entries into RecyclerView rows and reports taps and long presses back
 * to the owner through the two position callbacks. Each row shows the track's name, its formatted
 * duration and one of four music thumbnails. The adapter-wide isSelected flag switches every row
 * between two modes. In browse mode a tap animates before it is reported. In pick mode a pick or
 * un-pick icon reflects each item's own isSelected, and a tap is reported at once. A change to
 * either flag shows on screen only after the owner rebinds the rows, because binding is the only
 * place the icons read them.
 */
package g3.videov2.module.uihome.adapter.gallery

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.MusicModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.gallery_item_music.view.*

class GalleryMusicAdapter(
    private var mListData: ArrayList<MusicModel>,
    private val onSelectVideo: (position: Int) -> Unit,
    private val onLongTouchVideo: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Pick mode for the whole list. Each click listener reads it at tap time, so a change alters
    // tap behaviour at once, while the pick icons change only after a rebind.
    var isSelected = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.gallery_item_music,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val result = mListData[position]
        if (holder is VideoHolder)
            holder.container(result, position)
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    inner class VideoHolder(containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun container(
            item: MusicModel,
            position: Int
        ) {
            containerView!!.galleryItemMusicTvName.text = item.nameMusic
            containerView!!.galleryItemMusicTvDuration.text =
                UiHomeAppUtils().convertLongDurationToText(item.durationMusic)
            // The thumbnail is chosen in two passes over the bound position, with ic_music1 as the
            // default. First, positions 0 to 3 map straight to icons 1 to 4. Then a modulo chain
            // may override that, testing 4 before 5, 6 and 7. So 5 ends as ic_music2, 6 as
            // ic_music3, and 0 and 8 as ic_music1. Position 9 matches neither pass and keeps
            // ic_music1, and positions 1 to 3 keep their first-pass icon.
            containerView!!.galleryItemMusicImgThumb.setImageResource(R.drawable.ic_music1)
            if (position == 0){
                containerView!!.galleryItemMusicImgThumb.setImageResource(R.drawable.ic_music1)
            }else if (position == 1){
                containerView!!.galleryItemMusicImgThumb.setImageResource(R.drawable.ic_music2)
            }else if (position == 2){
                containerView!!.galleryItemMusicImgThumb.setImageResource(R.drawable.ic_music3)
            }else if (position == 3){
                containerView!!.galleryItemMusicImgThumb.setImageResource(R.drawable.ic_music4)
            }
            if (position % 4 == 0){
                containerView!!.galleryItemMusicImgThumb.setImageResource(R.drawable.ic_music1)
            }else if (position % 5 == 0){
                containerView!!.galleryItemMusicImgThumb.setImageResource(R.drawable.ic_music2)
            }else if (position % 6 == 0){
                containerView!!.galleryItemMusicImgThumb.setImageResource(R.drawable.ic_music3)
            }else if (position % 7 == 0){
                containerView!!.galleryItemMusicImgThumb.setImageResource(R.drawable.ic_music4)
            }
            if (isSelected) {
                containerView!!.galleryItemMusicImgPick.visibility = View.VISIBLE
                if (mListData[position].isSelected) {
                    containerView!!.galleryItemMusicImgPick.setImageResource(R.drawable.gallery_ic_pick)
                } else {
                    containerView!!.galleryItemMusicImgPick.setImageResource(R.drawable.gallery_ic_un_pick)
                }
            } else {
                containerView!!.galleryItemMusicImgPick.visibility = View.GONE
            }
            // Outside pick mode, the report waits 100 ms on the main looper so the scale animation
            // can play. In pick mode it is reported with no delay.
            containerView!!.galleryItemMusicLayoutItem.setOnClickListener {
                if (!isSelected) {
                    UiHomeAppUtils().scaleWhenClick(containerView!!.galleryItemMusicLayoutItem)
                    val handler = Handler(Looper.getMainLooper())
                    // Let the scale animation play before notifying the selection
                    handler.postDelayed({
                        this@GalleryMusicAdapter.onSelectVideo(position)
                    }, 100)

                } else {
                    this@GalleryMusicAdapter.onSelectVideo(position)
                }
            }
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            containerView!!.galleryItemMusicLayoutItem.setOnLongClickListener {
                this@GalleryMusicAdapter.onLongTouchVideo(position)
                true
            }
        }
    }


}
