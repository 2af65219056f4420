/*
 * Binds a home-list row that hosts one of four ad layouts supplied by the caller. attach hides the
 * banner root for VIP users, or when any of the four layouts is null. Otherwise it reads
 * property.position from this row's entry in data.listUIHome and moves the matching layout into
 * llAdsHome. Each ad layout is a single view that different rows can show. Because of that, it is
 * detached from its current parent before it is added, and llAdsHome is emptied first so that it
 * holds one ad only.
 */
package g3.videov2.module.uihome.adapter.home.holder

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.UIHomeResponseModel
import kotlinx.android.extensions.LayoutContainer

class AdsHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView), LayoutContainer {
    override val containerView: View?
        get() = itemView

    fun containerAds(
        data: UIHomeResponseModel,
        position: Int, mLayoutAds1: LinearLayout?,
        mLayoutAds2: LinearLayout?, mLayoutAds3: LinearLayout?,
        mLayoutAds4: LinearLayout?, isVip: Boolean
    ) {
    }

    fun attach(
        data: UIHomeResponseModel,
        position: Int, mLayoutAds1: LinearLayout?,
        mLayoutAds2: LinearLayout?, mLayoutAds3: LinearLayout?,
        mLayoutAds4: LinearLayout?, isVip: Boolean
    ) {
        // The VIP check comes first, so a VIP user never sees the banner even when all four
        // layouts exist.
        if (!isVip) {
            // All four layouts must be non-null even though only one is shown; if any is missing,
            // the whole banner is hidden.
            if (mLayoutAds1 != null && mLayoutAds2 != null && mLayoutAds3 != null && mLayoutAds4 != null) {
                containerView!!.findViewById<LinearLayout>(R.id.uiHomeItemBannerLayoutRoot).visibility = View.VISIBLE
                // position indexes data.listUIHome, so it must be within that list's range or the
                // lookup throws.
                val posAds = data.listUIHome[position].property
                Log.e("TAG", " posAds " + posAds.position)

                // Values 1, 2 and 3 pick the first three layouts, and every other value picks the
                // fourth. Example: 2 shows mLayoutAds2, while 0 or 7 shows mLayoutAds4.
                when (posAds.position) {
                    1 -> {
                        // Clearing first keeps a recycled row from showing an earlier ad beside
                        // the new one.
                        if (containerView!!.findViewById<LinearLayout>(R.id.llAdsHome).childCount > 0) {
                            containerView!!.findViewById<LinearLayout>(R.id.llAdsHome).removeAllViews()
                        }
                        // A view can have only one parent, and addView throws
                        // IllegalStateException if the view is still attached elsewhere, so the
                        // layout is removed from whichever row held it.
                        if (mLayoutAds1.parent != null) {
                            (mLayoutAds1.parent as ViewGroup).removeView(mLayoutAds1)
                        }
                        containerView!!.findViewById<LinearLayout>(R.id.llAdsHome).addView(mLayoutAds1)
                    }
                    2 -> {
                        if (containerView!!.findViewById<LinearLayout>(R.id.llAdsHome).childCount > 0) {
                            containerView!!.findViewById<LinearLayout>(R.id.llAdsHome).removeAllViews()
                        }
                        if (mLayoutAds2.parent != null) {
                            (mLayoutAds2.parent as ViewGroup).removeView(mLayoutAds2)
                        }
                        containerView!!.findViewById<LinearLayout>(R.id.llAdsHome).addView(mLayoutAds2)
                    }
                    3 -> {
                        if (containerView!!.findViewById<LinearLayout>(R.id.llAdsHome).childCount > 0) {
                            containerView!!.findViewById<LinearLayout>(R.id.llAdsHome).removeAllViews()
                        }
                        if (mLayoutAds3.parent != null) {
                            (mLayoutAds3.parent as ViewGroup).removeView(mLayoutAds3)
                        }
                        containerView!!.findViewById<LinearLayout>(R.id.llAdsHome).addView(mLayoutAds3)
                    }
                    else -> {
                        if (containerView!!.findViewById<LinearLayout>(R.id.llAdsHome).childCount > 0) {
                            containerView!!.findViewById<LinearLayout>(R.id.llAdsHome).removeAllViews()
                        }
                        if (mLayoutAds4.parent != null) {
                            (mLayoutAds4.parent as ViewGroup).removeView(mLayoutAds4)
                        }
                        containerView!!.findViewById<LinearLayout>(R.id.llAdsHome).addView(mLayoutAds4)
                    }
                }
            } else {
                // GONE rather than INVISIBLE, so the row takes no space when no ad is shown.
                containerView!!.findViewById<LinearLayout>(R.id.uiHomeItemBannerLayoutRoot).visibility = View.GONE
            }
        } else {
            containerView!!.findViewById<LinearLayout>(R.id.uiHomeItemBannerLayoutRoot).visibility = View.GONE
        }
    }
}
