/*
 * Binds a list of text animations into RecyclerView cells sized by a WidthHeight, drawing the
 * first entry from an origin layout and every later entry from a layout that shows a GIF preview
 * loaded with Glide. The holder's container method resizes the card, wires a click that reports
 * the item through onClickItem and then moves the selection, and styles the title and frame by
 * comparing its position with positionSelect. setPositionSelect is the one place the selection
 * changes. It asks RecyclerView to rebind the old and new cells so their styling is redone.
 */
package g3.version2.text.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import g3.version2.WidthHeight
import g3.version2.text.ConfigDataText
import g3.videoeditor.R

import kotlinx.android.extensions.LayoutContainer

/**
 * Positions index straight into animationIn, so the item count and every bind depend on that list
 * as it stands when RecyclerView asks.
 */
class AnimationTextAdapter<T>(
        private val animationIn: ArrayList<ConfigDataText.DataTextAnimation<T>>,
        private var widthHeightItemOverlay: WidthHeight,
        private val onClickItem: (Int, ConfigDataText.DataTextAnimation<T>) -> Unit
) : RecyclerView
.Adapter<RecyclerView.ViewHolder>() {

    private var VIEW_TYPE_ORIGIN = 0
    private val VIEW_TYPE_OVERLAY = 1
    // Index of the highlighted item. It starts at 0, so the origin entry shows as selected until a
    // click or a call to setPositionSelect moves it.
    private var positionSelect: Int = 0
    var viewType = VIEW_TYPE_ORIGIN

    // Picks the layout from the type given by getItemViewType, but both types are wrapped in the
    // same LibHolder, which finds its views by id in whichever layout was inflated.
    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View = if (viewType == VIEW_TYPE_ORIGIN) {
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_editor_overlay_origin, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_transiton, parent, false)
        }
        return LibHolder<T>(view)
    }

    override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
    ) {
        (holder as LibHolder<T>).container(position)
    }

    override fun getItemCount(): Int {
        return animationIn.size
    }

    // Only position 0 gets the origin type; every other position, whatever its animation, gets the
    // overlay type.
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) VIEW_TYPE_ORIGIN else VIEW_TYPE_OVERLAY
    }

    // A repeat of the current position returns early, so nothing is rebound. Otherwise both cells
    // are refreshed: with 0 selected, calling with 3 stores 3 and notifies 0 and 3, so binding
    // restyles 0 as unselected and 3 as selected.
    fun setPositionSelect(position: Int) {
        if (position == positionSelect) return
        val oldPosition = positionSelect
        positionSelect = position
        notifyItemChanged(oldPosition)
        notifyItemChanged(positionSelect)
    }

    inner class LibHolder<U>(override val containerView: View) : RecyclerView
    .ViewHolder(containerView), LayoutContainer {

        // Runs on every bind of a possibly recycled view, which is why the title background and
        // colour are set again in each branch instead of only on selection.
        fun container(position: Int) {

            containerView.findViewById<CardView>(R.id.rootView).layoutParams.width = widthHeightItemOverlay.width
            containerView.findViewById<CardView>(R.id.rootView).layoutParams.height = widthHeightItemOverlay.height
            containerView.findViewById<LinearLayout>(R.id.layoutIconDownload).visibility = View.GONE
            val animation = animationIn[position]
                // The listener captures the position of this bind; it reports the item first and
                // only then moves the highlight.
                containerView.findViewById<CardView>(R.id.rootView).setOnClickListener {
                    onClickItem(position, animation)
                    setPositionSelect(position)
                }

            // The origin cell gets no title or preview from here; only later entries set a title
            // and load a GIF.
            if (position != 0) {
                containerView.findViewById<TextView>(R.id.txtTitle).text = animation.title

                // The preview address is the server prefix plus a fixed path ending in the
                // animation's type and .gif, so each type maps to one file.
                val url =
                        g3.videoeditor.AppConst.SERVER + "cdn.example/Video/TextV2/animation/${animation.type}.gif"
                Glide.with(containerView.context).asGif().load(url)
                        .listener(object : RequestListener<GifDrawable> {
                            override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<GifDrawable>,
                                    isFirstResource: Boolean
                            ): Boolean {
                                // Shows the loading indicator on failure; returning false leaves
                                // Glide to finish its normal failure handling on the target.
                                containerView.findViewById<LottieAnimationView>(R.id.loading).visibility = View.VISIBLE
                                return false
                            }

                            override fun onResourceReady(
                                    resource: GifDrawable,
                                    model: Any,
                                    target: Target<GifDrawable>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                            ): Boolean {
                                // Hides the loading indicator once the GIF arrives; returning
                                // false lets Glide put the drawable into the image view.
                                containerView.findViewById<LottieAnimationView>(R.id.loading).visibility = View.GONE
                                return false
                            }
                        })
                        .into(containerView.findViewById<ImageView>(R.id.imageView))
            }

            // The selected origin cell also gets the origin frame background, while any unselected
            // cell has its frame reset to the none background, so a deselected origin cell loses
            // its highlight.
            if (positionSelect == position) {
                if (positionSelect == 0) {
                    containerView.findViewById<FrameLayout>(R.id.frameItemOrigin).setBackgroundResource(R.drawable.bg_item_overlay_origin)
                    containerView.findViewById<TextView>(R.id.txtTitle).setBackgroundResource(R.drawable.border_text_item_selected)
                    containerView.findViewById<TextView>(R.id.txtTitle).setTextColor(Color.parseColor("#FFFFFF"))
                } else {
                    containerView.findViewById<TextView>(R.id.txtTitle).setBackgroundResource(R.drawable.border_text_item_selected)
                    containerView.findViewById<TextView>(R.id.txtTitle).setTextColor(Color.parseColor("#FFFFFF"))
                }
            } else {
                containerView.findViewById<TextView>(R.id.txtTitle).setBackgroundResource(R.drawable.border_text_item)
                containerView.findViewById<TextView>(R.id.txtTitle).setTextColor(Color.parseColor("#FFFFFF"))
                containerView.findViewById<FrameLayout>(R.id.frameItemOrigin).setBackgroundResource(R.drawable.bg_view_none_transition)
            }
        }

    }

}
