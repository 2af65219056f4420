/*
 * Lists FolderModel entries as rows showing each folder's name and path, and reports the chosen
 * row by passing its index to onSelectFolder. Each bind rewrites the two texts and the touch
 * listener, so a recycled row never keeps the previous folder's text or callback.
 */
package g3.videov2.module.uihome.adapter.home

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.FolderModel

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class SettingFolderAdapter(
    private var mListData: ArrayList<FolderModel>,
    val onSelectFolder: (Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return VideoHolder(inflater.inflate(R.layout.setting_item_list_folder, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Reads the list at the given position directly, so the list must still hold that index
        // when the row is bound.
        val item = mListData[position]
        if (holder is VideoHolder) {
            holder.container(item, position)
        }
    }

    override fun getItemCount(): Int = mListData.size

    inner class VideoHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun container(item: FolderModel, position: Int) {
            containerView.findViewById<TextView>(R.id.uiSettingTvNameFolder).text = item.folderName
            containerView.findViewById<TextView>(R.id.uiSettingTvPathFolder).text = item.folderPath
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(itemView, object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // Only the position captured at bind time is reported, not the FolderModel, so
                    // the owner has to look the folder up in the same list.
                    onSelectFolder.invoke(position)
                }
            })
        }
    }

}
