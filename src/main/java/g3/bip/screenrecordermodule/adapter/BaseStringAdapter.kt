package g3.bip.screenrecordermodule.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.model.SettingScreenRecordModel

/**
 * Single-choice list of setting rows; a tap moves the tick to the row and reports it.
 */
class BaseStringAdapter(private val data: ArrayList<SettingScreenRecordModel>) :
    RecyclerView.Adapter<BaseStringAdapter.StringHolder>() {

    interface OnItemClicked {
        fun onItemClick(item: SettingScreenRecordModel)
    }

    private var onItemClicked: OnItemClicked? = null

    fun setOnClick(listener: OnItemClicked) {
        onItemClicked = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StringHolder {
        return StringHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_setting_screen_record, parent, false)
        )
    }

    override fun onBindViewHolder(holder: StringHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int = data.size

    inner class StringHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvItem: TextView = itemView.findViewById(R.id.tvItemSetting)
        private val imgPick: ImageView = itemView.findViewById(R.id.imgItemSettingPick)

        fun bind(item: SettingScreenRecordModel) {
            tvItem.text = item.item
            imgPick.setImageResource(
                if (item.isSelected) R.drawable.ic_record_tick else R.drawable.ic_recording_no_pick
            )
            itemView.setOnClickListener {
                for (row in data) row.isSelected = false
                item.isSelected = true
                notifyDataSetChanged()
                onItemClicked?.onItemClick(item)
            }
        }
    }
}
