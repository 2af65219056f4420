/*
 * Builds the rows of the overlay-effect list. Each row is given a fixed size, shows a numbered GIF
 * from the app assets with a matching title, and reports taps through the inherited onItemClick
 * before recording the row as selected. Only the size of listPhotoFX is read. The image and title
 * come from the position alone. The highlight is decided on each bind from the inherited
 * indexSelected1 and indexUnSelect.
 */
package g3.videoeditor.apdapter

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.myObject.ObjectOverlayFX

import java.util.ArrayList

import mylibsutil.util.ExtraUtils

class OverlayFXAdapter(
    private val activity: Activity,
    private val listPhotoFX: ArrayList<ObjectOverlayFX>,
    private val widthItem: Int,
    private val heightView: Int
) : BaseAdapter() {

    init {
        // Selects the first overlay before any row is bound.
        setIndexSelected1(0)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_overlayfx, viewGroup, false
            )
        )
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder

        // The first row is padded 6 dp on both sides and every other row only on the right. This
        // keeps rows 6 dp apart and leaves 6 dp at both ends of the strip.
        if (position == 0) {
            holder.rootViewItemOverlay.setPadding(
                ExtraUtils.convertDpToPixel(6f, activity).toInt(),
                0,
                ExtraUtils.convertDpToPixel(6f, activity).toInt(),
                0
            )
        } else {
            holder.rootViewItemOverlay.setPadding(
                0,
                0,
                ExtraUtils.convertDpToPixel(6f, activity).toInt(),
                0
            )
        }

        // Asset names start at 1, so position 0 loads overlay/1.gif and position 4 loads
        // overlay/5.gif.
        val pathStickerFx = "file:///android_asset/overlay/${position + 1}.gif"
        // Clears the recycled view so its previous GIF is not shown while Glide loads the new one.
        holder.imageView.setImageBitmap(null)
        Glide.with(activity)
            .asGif()
            .load(Uri.parse(pathStickerFx))
            .fitCenter()
            .into(holder.imageView)

        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView

        // The listener captures this bind's position. The callback runs first, and then that
        // position is stored as selected.
        holder.rootView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }
            setIndexSelected1(position)
        }
        holder.txtTitle.text = "An${position + 1}"

        if (indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }

        // A pending unselect hides the highlight once and then resets indexUnSelect to -1, so
        // later binds follow indexSelected1 alone.
        if (indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            indexUnSelect = -1
        }
    }

    override fun getItemCount(): Int {
        return listPhotoFX.size
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
        val rootViewItemOverlay: LinearLayout = view.findViewById(R.id.rootViewItemOverlay)
        val imageView: ImageView = view.findViewById(R.id.imageView)
    }

}
