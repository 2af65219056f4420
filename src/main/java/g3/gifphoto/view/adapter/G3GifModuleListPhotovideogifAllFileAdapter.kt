/*
 * Shows a fixed list of photo folders, given at construction and held by reference, with one row
 * per folder. Each row shows the first photo as a thumbnail, the folder name or "Null", the photo
 * count, and a picked or not-picked icon taken from isSelected. A tap on a row hands its folder
 * and bind-time position to onSelectAllFolder. The adapter never changes isSelected itself, so a
 * new pick shows only after the caller updates the models and notifies the adapter.
 */
package g3.gifphoto.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jiajunhui.xapp.medialoader.bean.PhotoItem

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyPhotoFolderModel

import kotlinx.android.extensions.LayoutContainer

@Suppress("SpellCheckingInspection")
class G3GifModuleListPhotovideogifAllFileAdapter(
    private var list: ArrayList<G3GifModuleListPhotovideogifMyPhotoFolderModel>,
    private var onSelectAllFolder: (
        item: G3GifModuleListPhotovideogifMyPhotoFolderModel,
        position: Int
    ) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView adds the row itself; the parent is passed only so
     * the row's layout params are resolved.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.g3_gif_module_listphotovideogif_ic_all_file_image,
                parent,
                false
            )
        return AllFileHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        // The type check always passes here, because onCreateViewHolder makes only AllFileHolder
        // rows.
        if (holder is AllFileHolder) holder.containerImage(model, position)
    }

    inner class AllFileHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        /**
         * Expects the folder to hold at least one item with a PhotoItem first, since the thumbnail
         * path is read from items[0].
         */
        fun containerImage(item: G3GifModuleListPhotovideogifMyPhotoFolderModel, position: Int) {
            listener(item, position)
            Glide.with(containerView.context).load((item.items[0] as PhotoItem).path)
                .into(containerView.findViewById<ImageView>(R.id.g3IcAllFileImageIvAllFile))
            if (item.name == null) {
                containerView.findViewById<TextView>(R.id.g3IcAllFileImageTvNameFolder).text = "Null"
            } else {
                containerView.findViewById<TextView>(R.id.g3IcAllFileImageTvNameFolder).text = item.name.toString()
            }
            containerView.findViewById<TextView>(R.id.g3IcAllFileImageTvListSize).text = item.items.size.toString()
            if (item.isSelected) {
                // Both icon branches load into the same view on every bind, so a recycled row
                // never keeps the previous folder's icon.
                Glide.with(containerView.context).load(R.drawable.g3_gif_module_listphotovideogif_ic_pick_1)
                    .into(containerView.findViewById<ImageView>(R.id.g3IcAllFileImageIvUnCheckAllFileImage))
            } else {
                Glide.with(containerView.context).load(R.drawable.g3_gif_module_listphotovideogif_ic_no_pick)
                    .into(containerView.findViewById<ImageView>(R.id.g3IcAllFileImageIvUnCheckAllFileImage))
            }
        }

        private fun listener(item: G3GifModuleListPhotovideogifMyPhotoFolderModel, position: Int) {
            containerView.setOnClickListener {
                onSelectAllFolder(item, position)
            }
        }
    }
}
