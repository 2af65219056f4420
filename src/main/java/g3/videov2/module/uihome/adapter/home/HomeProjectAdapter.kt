/*
 * Renders HomeProject entries as tiles of two kinds. Most tiles show a project thumbnail with its
 * title. An entry whose key and path are both empty gets a fixed drawable in a differently shaped
 * slot instead. container picks the branch, resizes the viewThumb frame and the RoundedImageView
 * from fractions of the constructor width, and loads the image with Glide. It then attaches a
 * touch handler from LibClickAnimUtils that passes the item to onItemClick. There is no selection
 * state, and the callback does not receive a position.
 */
package g3.videov2.module.uihome.adapter.home

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.HomeProject

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class HomeProjectAdapter(
    private var mListData: ArrayList<HomeProject>,
    private var width: Int,
    var onItemClick: (HomeProject) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return VideoHolder(inflater.inflate(R.layout.item_project_home, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mListData[position]
        if (holder is VideoHolder) {
            holder.container(item, position)
        }
    }

    override fun getItemCount(): Int = mListData.size

    inner class VideoHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun container(item: HomeProject, position: Int) {
            // Both fields must be empty for the placeholder layout; an item with only one of them
            // empty takes the thumbnail branch, and its path is handed to Glide as it is.
            if (item.key.isEmpty() && item.path.isEmpty()) {
                // Entry with neither key nor path
                val newSizeThumb = width * 0.11111111f
                // With a width of 1080 the three sizes come to roughly 120, 180 and 240 pixels, so
                // the image is a 120-pixel square inside a frame 180 wide and 240 tall.
                val newSizeFolder = width * 0.16666667f
                val newSizeProject = width * 0.22222222f

                // The frame is folder width by project height, so the placeholder tile is as tall
                // as project tiles but narrower.
                containerView.findViewById<RelativeLayout>(R.id.viewThumb).layoutParams.width = newSizeFolder.toInt()
                containerView.findViewById<RelativeLayout>(R.id.viewThumb).layoutParams.height = newSizeProject.toInt()

                var imgPro = containerView.findViewById<RoundedImageView>(R.id.galleryItemProjectgThumb)
                updateView(imgPro, newSizeThumb.toInt())
                // Loads a bundled drawable rather than a file path, then hides the title, the play
                // icon and the GIF label.
                Glide.with(itemView.context).load(R.drawable.ic_next_intro_new)
                    .into(containerView.findViewById<RoundedImageView>(R.id.galleryItemProjectgThumb))
                containerView.findViewById<TextView>(R.id.txtTitleProject).visibility = View.GONE
                containerView.findViewById<ImageView>(R.id.imgViewPlay).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.txtGif).visibility = View.GONE

            } else {
                // Here the frame and the image share one square side, so a 1080 width gives a
                // square of roughly 240 pixels for both.
                val newSizeProject = width * 0.22222222f
                val newSizeThumb = newSizeProject
                updateView(containerView.findViewById<RelativeLayout>(R.id.viewThumb), newSizeThumb.toInt())
                var imgPro = containerView.findViewById<RoundedImageView>(R.id.galleryItemProjectgThumb)
                updateView(imgPro, newSizeThumb.toInt())
                Glide.with(itemView.context).load(item.path).into(containerView.findViewById<RoundedImageView>(R.id.galleryItemProjectgThumb))
                // Title visibility is set back explicitly because a recycled holder may have been
                // hidden by the placeholder branch.
                containerView.findViewById<TextView>(R.id.txtTitleProject).visibility = View.VISIBLE
                containerView.findViewById<ImageView>(R.id.imgViewPlay).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.txtTitleProject).text = item.title

            }

            // Replaced on every bind so that it captures the current item; the listener ignores v
            // and event and forwards only the item to onItemClick.
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(itemView, object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    onItemClick.invoke(item)
                }
            })
        }

        /**
         * Writes one value to both dimensions, which makes the given view square.
         */
        private fun updateView(view: View, width: Int) {
            view.layoutParams.width = width
            view.layoutParams.height = width

        }
    }

}
