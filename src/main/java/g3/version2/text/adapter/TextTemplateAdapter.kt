/*
 * Lays out text style templates as fixed-size RecyclerView cells, one for each template counted by
 * listDatumTemplate.total. For each position it asks APIFactory for three links (cover image,
 * style JSON and texture) using a one-based index, loads the cover with Glide and shows a
 * selection frame when the cell's JSON link equals linkSelect. A click reports the JSON and
 * texture links and the position to OnItemClick, stores the JSON link as the new selection and has
 * setItemSelect rebind the old and new cells.
 */
package g3.version2.text.adapter

import android.app.Activity
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.version2.text.entities.ListDatumTemplate
import g3.version2.text.entities.TextStyle
import g3.videoeditor.R
import g3.videoeditor.database.APIFactory

import mylibsutil.util.T

class TextTemplateAdapter(
        private val activity: Activity,
        private val textStyle: TextStyle,
        private val listDatumTemplate: ListDatumTemplate,
        private val widthItem: Int,
        private val heightView: Int,
        private val OnItemClick: (String, String, Int) -> Unit
        ) : RecyclerView
.Adapter<RecyclerView.ViewHolder>() {
    // Selection is shown by comparing this JSON link in onBindViewHolder, not by comparing
    // positions.
    var linkSelect: String = ""
    // Only used to know which cells to rebind; -1 means no cell has been clicked yet.
    var positionSelect: Int = -1


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolderBubble {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(g3.videoeditor.R.layout.item_text_style, viewGroup, false)
        return ViewHolderBubble(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        if (viewHolder is ViewHolderBubble) {
            // Every bind forces the cell to the given width and height and shows the item view
            // instead of the empty one.
            viewHolder.rootView.layoutParams.width = widthItem
            viewHolder.rootView.layoutParams.height = heightView
            viewHolder.llViewItem.visibility = View.VISIBLE
            viewHolder.llViewNone.visibility = View.GONE
            // APIFactory takes a one-based index, so position 0 asks for template 1.
            val linkCover = APIFactory.getLinkDownloadCoverTextStyle(textStyle, listDatumTemplate, position + 1)
            val link = APIFactory.getLinkDownloadJsonTextStyle(textStyle, listDatumTemplate, position + 1)
            val linkJsonTexture = APIFactory.getLinkDownloadTextureTextStyle(textStyle, listDatumTemplate, position + 1)
            // Clears any image a recycled holder may still show before the new cover arrives.
            viewHolder.imageView.setImageBitmap(null)

            Log.d("LOC_VP_SSS","link="+linkCover)
            // load img
            Glide.with(activity)
                    .load(linkCover)
                    .into(object : CustomTarget<Drawable>() {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            T.show(R.string.download_fail)
                        }

                        // Nothing is done here, so the image view keeps its last drawable.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                        ) {
                             viewHolder.imageView.setImageDrawable(resource)
                        }

                    })

            // The order matters: linkSelect is updated before setItemSelect, so the rebinds
            // compare against the new link.
            viewHolder.rootView.setOnClickListener {
                OnItemClick(link,linkJsonTexture, position)
                linkSelect = link
                setItemSelect(position)
            }

            if (linkSelect == link) {
                viewHolder.viewSelect.visibility = View.VISIBLE
            } else {
                viewHolder.viewSelect.visibility = View.GONE
            }
        }
    }

    // Rebinds the new cell, then the previous one. With positionSelect at 2 and a click on 5,
    // cells 5 and 2 are refreshed, and after the link check only 5 shows viewSelect.
    private fun setItemSelect(position: Int){
        val lastSelect = positionSelect
        positionSelect = position
        notifyItemChanged(positionSelect)
        notifyItemChanged(lastSelect)
    }

    override fun getItemCount(): Int {
        // The !! throws a NullPointerException if total is null; otherwise the count comes
        // straight from total and not from the size of any list.
        return listDatumTemplate.total!!
    }
    // Looks up its views once when the holder is created, so binding only sets their properties.
    class ViewHolderBubble(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView = itemView.findViewById<FrameLayout>(videotogif.gifconverter.R.id.rootView)
        val viewSelect = itemView.findViewById<FrameLayout>(R.id.viewSelect)
        val rootViewItemBubble = itemView.findViewById<LinearLayout>(R.id.rootViewItemBubble)
        val imageView = itemView.findViewById<ImageView>(videotogif.gifconverter.R.id.imageView)
        val llViewNone = itemView.findViewById<LinearLayout>(R.id.llViewNone)
        val llViewItem = itemView.findViewById<LinearLayout>(R.id.llViewItem)
    }

}
