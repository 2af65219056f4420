/*
 * Shows a list of mood labels, each with a radio icon, and lets the user toggle any number of them
 * on or off. The selection starts as a copy of LibraryMusicActivity.listFilterMoodSelect. After
 * that it changes only in this adapter's own list, which callers read through
 * listFilterMoodSelect.
 */
package g3.videoeditor.apdapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.myinterface.OnItemClickSticker

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class FilterMoodAdapter(
    private val activity: Activity,
    private val listData: List<String>,
) : RecyclerView.Adapter<BaseViewHolder>() {

    val tag = "FilterMoodAdapter";

    var onItemClick: OnItemClickSticker? = null

    /**
     * Selection is kept by label text, so two equal labels in listData are checked and unchecked
     * together.
     */
    var listFilterMoodSelect: ArrayList<String> = ArrayList()

    init {
        listFilterMoodSelect.addAll(LibraryMusicActivity.listFilterMoodSelect);
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup, viewType: Int
    ): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_filter_mood, viewGroup, false)
        )
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        // The icon is set on every bind, since a recycled holder may still show the other state.
        if (listFilterMoodSelect.contains(listData.get(position))) {
            viewHolder.iconRadio.setImageResource(R.drawable.ic_radio_pick)
        } else {
            viewHolder.iconRadio.setImageResource(R.drawable.radio_no_tick)
        }
        viewHolder.title.text = listData.get(position)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(viewHolder.rootViewItem, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                onItemClick?.OnItemClick(position)
                // The listener is called before the toggle, so it still sees the old state of
                // listFilterMoodSelect. The icon is swapped directly on the bound holder rather
                // than through a notify call.
                if (listFilterMoodSelect.contains(listData.get(position))) {
                    viewHolder.iconRadio.setImageResource(R.drawable.radio_no_tick)
                    listFilterMoodSelect.remove(listData.get(position))
                } else {
                    viewHolder.iconRadio.setImageResource(R.drawable.ic_radio_pick)
                    listFilterMoodSelect.add(listData.get(position))
                }

            }
        })
    }


    override fun getItemCount(): Int {
        return listData.size
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val rootViewItem: LinearLayout = itemView.findViewById(R.id.rootViewItem)
        val title: TextView = itemView.findViewById(R.id.title)
        val iconRadio: ImageView = itemView.findViewById(R.id.iconRadio)
    }
}
