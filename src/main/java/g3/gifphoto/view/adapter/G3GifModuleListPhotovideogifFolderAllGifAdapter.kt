/*
 * Shows GIF folders that arrive through setList, each row with an animated cover from the folder's
 * first GIF file, the folder name or "Null", and the GIF count. The list starts empty, so nothing
 * appears until setList is called. A tap reports only the row position to selectFolderGif, so the
 * caller must match it against folders in the same order it last passed to setList.
 */
package g3.gifphoto.view.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyFolderGifModel

import java.io.File

import kotlinx.android.extensions.LayoutContainer

@Suppress("SpellCheckingInspection")
class G3GifModuleListPhotovideogifFolderAllGifAdapter(
    private val selectFolderGif: (position: Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter owns this copy: setList copies the elements in, so later edits to the caller's
     * list do not show until setList is called again.
     */
    private val list = arrayListOf<G3GifModuleListPhotovideogifMyFolderGifModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.g3_gif_module_listphotovideogif_item_all_folder_gif,
            parent,
            false
        )
        return FolderAllGifHolder(view)
    }

    /**
     * Replaces the shown folders, so each new load shows each folder once.
     */
    fun setList(l: ArrayList<G3GifModuleListPhotovideogifMyFolderGifModel>) {
        list.clear()
        list.addAll(l)
        // Rebinds every row, since no per-item change is worked out.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        if (holder is FolderAllGifHolder) holder.container(model, position)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class FolderAllGifHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun container(item: G3GifModuleListPhotovideogifMyFolderGifModel, position: Int) {
            // With no GIFs the cover is not loaded, and the image view is cleared.
            item.listGifInFolderG3GifModuleListPhotovideogif.let {
                if (!it.isNullOrEmpty()) {
                    // The first GIF's path becomes a file Uri for the cover; for a folder with
                    // three GIFs only the first is loaded, while the count text shows 3.
                    setGif(
                        containerView.context,
                        containerView.findViewById<ImageView>(R.id.g3ItemAllFolderIvAllFolderGif),
                        Uri.fromFile(
                            File(it[0].pathMyGif)
                        )
                    )
                } else {
                    val cover = containerView.findViewById<ImageView>(R.id.g3ItemAllFolderIvAllFolderGif)
                    // Clearing cancels any load still running from this row's previous binding, so
                    // an old cover cannot arrive after the view was emptied.
                    Glide.with(containerView.context).clear(cover)
                    cover.setImageDrawable(null)
                }
            }

            if (item.nameFolderContainerGif == null) {
                containerView.findViewById<TextView>(R.id.g3ItemAllFolderTxNameAllFolderGif).text = "Null"
            } else {
                containerView.findViewById<TextView>(R.id.g3ItemAllFolderTxNameAllFolderGif).text =
                    item.nameFolderContainerGif.toString()
            }
            containerView.findViewById<TextView>(R.id.g3ItemAllFolderTxListSizeFolderGif).text =
                item.listGifInFolderG3GifModuleListPhotovideogif.size.toString()

            // The click captures the position of this bind and replaces any listener set while the
            // row showed another folder.
            containerView.setOnClickListener {
                selectFolderGif(position)
            }
        }

        private fun setGif(context: Context, imageView: ImageView, res: Uri) {

            Glide.with(context)
                .asGif()
                .load(res)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView)
        }
    }
}
