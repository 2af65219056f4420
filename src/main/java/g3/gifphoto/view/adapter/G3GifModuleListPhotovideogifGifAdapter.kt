/*
 * Shows single GIF files given through setList, one image per row, with a click handing the whole
 * model, not a position, to onSelectGif. Each bind chooses how to load the image. With no path,
 * the no-image drawable is shown. A file of up to 10 whole megabytes plays as an animated GIF, and
 * a larger one shows as a still bitmap. Both cases show the no-image drawable while loading or on
 * failure.
 */
package g3.gifphoto.view.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyGifModel

import java.io.File

import kotlinx.android.extensions.LayoutContainer

@Suppress("SpellCheckingInspection")
class G3GifModuleListPhotovideogifGifAdapter(
    private val onSelectGif: (
        item: G3GifModuleListPhotovideogifMyGifModel
    ) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter owns this copy; setList clears and refills it and rebinds every row.
     */
    private val list = arrayListOf<G3GifModuleListPhotovideogifMyGifModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.g3_gif_module_listphotovideogif_item_gif, parent, false)
        return GifHolder(view)
    }

    fun setList(l: ArrayList<G3GifModuleListPhotovideogifMyGifModel>) {
        list.clear()
        list.addAll(l)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        // Only GifHolder rows are created, so the check always passes.
        if (holder is GifHolder) holder.containerGif(model)
    }

    inner class GifHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun containerGif(item: G3GifModuleListPhotovideogifMyGifModel) {
            // With no path any earlier load is cleared and the no-image drawable is shown, but
            // the click is still set.
            item.pathMyGif?.let {
                setGif(
                    containerView.context,
                    containerView.findViewById<ImageView>(R.id.g3MainGifDialogAddImageImgGif),
                    it
                )
            } ?: run {
                val img = containerView.findViewById<ImageView>(R.id.g3MainGifDialogAddImageImgGif)
                Glide.with(containerView.context).clear(img)
                img.setImageResource(R.drawable.g3_gif_module_listphotovideogif_img_noimage)
            }
            // The model captured at this bind is passed, so the caller needs no index lookup into
            // its own list.
            containerView.setOnClickListener {
                onSelectGif(item)
            }
        }

        private fun setGif(context: Context, img: ImageView, res: String) {
            // Files larger than 10 MB are shown as a still bitmap instead of an animated GIF
            if ((File(res).length() / 1024 / 1024).toInt() > 10) {
                // The byte count is divided by 1024 twice with integer division. An
                // 11,534,336-byte file gives 11 and takes this branch, while a 10.9 MB file gives
                // 10 and stays animated. A missing file has length 0 and so goes to the animated
                // branch.
                Glide.with(context)
                    .asBitmap()
                    .load(Uri.fromFile(File(res)))
                    .error(R.drawable.g3_gif_module_listphotovideogif_img_noimage)
                    .placeholder(R.drawable.g3_gif_module_listphotovideogif_img_noimage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img)
            } else {
                // If the file cannot be decoded as a GIF, Glide fails the request and shows the
                // error drawable set here.
                Glide.with(context)
                    .asGif()
                    .load(Uri.fromFile(File(res)))
                    .error(R.drawable.g3_gif_module_listphotovideogif_img_noimage)
                    .placeholder(R.drawable.g3_gif_module_listphotovideogif_img_noimage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
