/*
 * Builds one ImageView per page when the pager asks for it and removes it when the pager drops it.
 * renewItems replaces the whole list and notifies observers, such as SliderView's row of dots.
 */
package g3.videov2.module.uihome.autoimageslider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide

/**
 * One full-size picture per SliderItem, loaded from its imageUrl (a file path or an address).
 */
class SliderAdapterExample(private val context: Context) : PagerAdapter() {
    private val mSliderItems = ArrayList<SliderItem>()

    fun renewItems(sliderItems: List<SliderItem>) {
        mSliderItems.clear()
        mSliderItems.addAll(sliderItems)
        notifyDataSetChanged()
    }

    /**
     * Throws for a position outside the current list.
     */
    fun getItem(position: Int): SliderItem = mSliderItems[position]

    override fun getCount(): Int = mSliderItems.size

    /**
     * instantiateItem returns the ImageView itself as the page key, so a page matches only its own
     * view.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        // FIT_CENTER shows the whole picture, scaled to fit.
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.contentDescription = mSliderItems[position].description
        Glide.with(context).load(mSliderItems[position].imageUrl).into(imageView)
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
