/*
 * Shows a list of music items with a 1-based index, a cycling placeholder thumbnail, a download
 * state, a VIP badge and a selection highlight. The constructor copies the passed items into
 * listData, which is what every bind reads. A click forwards the position to onItemClick and marks
 * the row as selected only if that item is downloaded. hashMap links each in-progress download
 * link to the percent TextView of the row now on screen, and onViewAttachedToWindow keeps those
 * links current as views are recycled.
 */
package g3.videoeditor.apdapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import g3.videoeditor.R
import g3.videoeditor.database.ItemMusicModel
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class MusicAdapter(
    private val listDataParam: ArrayList<ItemMusicModel>,
    private val widthItem: Int,
    private val heightView: Int
) : BaseAdapter() {
    /**
     * This holds four drawables, and rows cycle through them by position.
     */
    private val listThumbMusicDefault = arrayListOf<Int>()
    /**
     * This is a separate ArrayList from listDataParam, so adding to or removing from it leaves the
     * caller's list alone, although both lists hold the same item objects.
     */
    var listData = arrayListOf<ItemMusicModel>()
    /**
     * Keys are linkDownloadMp3 values. A value is the percent text view of the row currently
     * attached for that link, if any.
     */
    var hashMap: HashMap<String, TextView> = HashMap()

    init {
        listThumbMusicDefault.add(R.drawable.thumb_music_1)
        listThumbMusicDefault.add(R.drawable.thumb_music_2)
        listThumbMusicDefault.add(R.drawable.thumb_music_3)
        listThumbMusicDefault.add(R.drawable.thumb_music_4)

        listData.clear()
        listData.addAll(listDataParam)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_music, viewGroup, false)
        return ViewHolder(v)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder: ViewHolder = baseViewHolder as ViewHolder
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        // Positions are 0-based, but the index shown starts at 1.
        holder.txtIndex.text = (position + 1).toString()
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(holder.rootView, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                if (onItemClick != null) onItemClick!!.OnItemClick(position)

                // Items that are not downloaded still reach onItemClick, but they never become the
                // selected row.
                if (listData[position].isDownloaded) {
                    setIndexSelected1(position)
                }
            }
        })

        // The thumbnail cycles through the four images: position 5 gives 5 % 4 = 1, which is
        // thumb_music_2.
        val indexRandomBackground = position % listThumbMusicDefault.size
        holder.imageView.setImageResource(listThumbMusicDefault[indexRandomBackground])

        // There are three states. Not started shows the download icon, started but not finished
        // shows the in-progress view, and downloaded shows neither.
        if (!listData[position].isDownloaded) {
            if (!listData[position].isStartDownload) {
                holder.layoutIconDownload.visibility = View.VISIBLE
                holder.viewIsDownloading.visibility = View.GONE
            } else {
                holder.layoutIconDownload.visibility = View.GONE
                holder.viewIsDownloading.visibility = View.VISIBLE
            }
        } else {
            holder.layoutIconDownload.visibility = View.GONE
            holder.viewIsDownloading.visibility = View.GONE
        }

        holder.txtTitle.text = listData[position].name

        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }

        // This runs after the selection check, so it can hide a highlight that the check just
        // showed. It resets to -1 after one use, so it affects only the next bind of that
        // position.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }


        if (!listData[position].isVip) {
            holder.layoutIconVip.visibility = View.GONE
        } else {
            holder.layoutIconVip.visibility = View.VISIBLE
        }
    }

    /**
     * On attach, maps an in-progress download link to this row's percent text view, and drops the
     * entry once the item is downloaded. Any entry already pointing at this row's view is dropped
     * first.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val holder1: ViewHolder = holder as ViewHolder

        // The match is by identity: a recycled view may still be mapped under another item's link,
        // and that mapping is removed before this row claims the view.
        hashMap.values.removeAll { it === holder1.txtPercentDownloadItemSky }
        // A negative adapterPosition means the holder has no valid position, so no mapping is
        // added for it.
        if (holder1.adapterPosition < 0) return
        if (listData[holder1.adapterPosition].isDownloaded) {
            hashMap.remove(listData[holder1.adapterPosition].linkDownloadMp3)
        } else if (listData[holder1.adapterPosition].isStartDownload) {
            hashMap[listData[holder1.adapterPosition].linkDownloadMp3] =
                holder1.txtPercentDownloadItemSky
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val rootView: FrameLayout = view.findViewById<FrameLayout>(videotogif.gifconverter.R.id.rootView)
        val imageView: ImageView = view.findViewById<ImageView>(videotogif.gifconverter.R.id.imageView)
        val layoutIconDownload: LinearLayout = view.findViewById<LinearLayout>(videotogif.gifconverter.R.id.layoutIconDownload)
        val layoutIconVip: LinearLayout = view.findViewById<LinearLayout>(R.id.layoutIconVip)
        val viewIsDownloading: LinearLayout = view.findViewById<LinearLayout>(R.id.viewIsDownloading)
        val txtTitle: TextView = view.findViewById<TextView>(g3.module.pickimage.R.id.txtTitle)
        val txtIndex: TextView = view.findViewById<TextView>(R.id.txtIndex)
        val txtPercentDownloadItemSky: TextView = view.findViewById<TextView>(R.id.txtPercentDownloadItemSky)
        val viewSelect: FrameLayout = view.findViewById<FrameLayout>(R.id.viewSelect)
    }
}
