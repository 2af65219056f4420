/*
 * Lists a none tile followed by the bubble tiles, so there are totalBubble plus one rows and
 * position 0 is the none tile. Binding shows the none layout at position 0 and, at other
 * positions, loads a cover through Glide from a link that APIFactory builds from the model and the
 * adapter position. A tap first passes the position to the OnItemClick lambda and then moves the
 * highlight. The adapter tracks that highlight itself in positionSelect, not through BaseAdapter.
 */
package g3.videoeditor.apdapter

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.BubbleModel

class BubbleTextStickerAdapter(
    private val activity: Activity,
    private val bubbleModel: BubbleModel,
    private val widthItem: Int,
    private val heightView: Int,
    private val OnItemClick: (position: Int) -> Unit,

    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at 0, so the none tile is highlighted until another tile is tapped.
     */
    private var positionSelect = 0

    class ViewHolderBubble(view: View) : RecyclerView.ViewHolder(view) {

        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: View = view.findViewById(R.id.viewSelect)
        val viewIconSelect: View = view.findViewById(R.id.viewIconSelect)
        val rootViewItemBubble: LinearLayout = view.findViewById(R.id.rootViewItemBubble)
        val imageView: ImageView = view.findViewById(R.id.imageView)

        val llViewNone: View = view.findViewById(R.id.llViewNone)
        val llViewItem: View = view.findViewById(R.id.llViewItem)

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolderBubble {

        return ViewHolderBubble(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_bubble_text_sticker, viewGroup, false))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        // Only ViewHolderBubble is created, so this check lets the body use its views without a
        // cast.
        if (viewHolder is ViewHolderBubble) {

            viewHolder.rootView.layoutParams.width = widthItem
            viewHolder.rootView.layoutParams.height = heightView

            if (position == 0) {
                viewHolder.llViewItem.visibility = View.GONE
                viewHolder.llViewNone.visibility = View.VISIBLE
            } else {
                viewHolder.llViewItem.visibility = View.VISIBLE
                viewHolder.llViewNone.visibility = View.GONE

                val linkDownloadCoverBubble = APIFactory.getLinkDownloadCoverBubble(bubbleModel, position).toString()

                // Clearing the image first stops a recycled holder from showing its previous
                // bubble while the new cover loads.
                viewHolder.imageView.setImageBitmap(null)
                Glide.with(activity)
                    .load(linkDownloadCoverBubble)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // Returning false leaves the failure to Glide's normal handling.
                            return false
                        }


                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean,
                        ): Boolean {

                            // When a cover arrives the tile background turns transparent, and
                            // nothing here sets it back, so a recycled holder keeps it.
                            viewHolder.rootView.setBackgroundColor(Color.TRANSPARENT)

                            // Returning false lets Glide go on to put the drawable into imageView.
                            return false
                        }
                    })
                    .into(viewHolder.imageView)

            }

            viewHolder.rootView.setOnClickListener {
                // The callback runs before the highlight moves.
                OnItemClick.invoke(position)
                setItemSelect(position)
            }

            if (positionSelect == position) {
                viewHolder.viewSelect.visibility = View.VISIBLE
            } else {
                viewHolder.viewSelect.visibility = View.GONE
            }
        }
    }

    private fun setItemSelect(position: Int) {

        // Moving from 2 to 5 sets positionSelect to 5 and redraws rows 5 and 2; tapping the
        // selected row notifies the same row twice.
        val previousItem = positionSelect
        positionSelect = position
        notifyItemChanged(positionSelect)
        notifyItemChanged(previousItem)
    }

    override fun getItemCount(): Int {
        // One extra row for the none tile, so 10 bubbles give 11 rows.
        return bubbleModel.totalBubble + 1
    }
}
