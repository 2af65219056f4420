/*
 * Builds the home screen list from one UIHomeResponseModel: each entry of data.listUIHome becomes
 * a row, and the entry's type string picks one of six holder classes. getItemViewType maps that
 * string to a view-type constant, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder passes the shared model plus the row position to that holder's container
 * method. The four ad containers and the VIP flag are shared state set through setLayoutAds. Ad
 * rows receive them both when bound and again on every attach to the window, so setLayoutAds
 * should run before ad rows appear.
 */
package g3.videov2.module.uihome.adapter.home

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.adapter.home.holder.AdsHolder
import g3.videov2.module.uihome.adapter.home.holder.BannerHolder
import g3.videov2.module.uihome.adapter.home.holder.ListHolder
import g3.videov2.module.uihome.adapter.home.holder.RateHolder
import g3.videov2.module.uihome.adapter.home.holder.ToolHolder
import g3.videov2.module.uihome.adapter.home.holder.VipHolder
import g3.videov2.module.uihome.entities.UIHomeResponseModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils

class UIHomeAppAdapter(private var data: UIHomeResponseModel) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Item width and height in pixels. Both are recalculated on every onCreateViewHolder call, as
     * shown there.
     */
    var mWidthItem: Int = 0
    var mHeightItem: Int = 0

    var isVip: Boolean = false

    /**
     * Ad containers supplied from outside. They stay null until setLayoutAds is called, and until
     * then ad holders are handed null.
     */
    var mLayoutAds1: LinearLayout? = null
    var mLayoutAds2: LinearLayout? = null
    var mLayoutAds3: LinearLayout? = null
    var mLayoutAds4: LinearLayout? = null

    /**
     * Stores the four ad containers and the VIP flag together. It does not notify the adapter, so
     * ad rows already on screen keep the old values until they are rebound or reattached.
     */
    fun setLayoutAds(
        adsLarger1: LinearLayout?, adsLarger2: LinearLayout?,
        adsLarger3: LinearLayout?, adsLarger4: LinearLayout?,
        isVip: Boolean
    ) {
        mLayoutAds1 = adsLarger1
        mLayoutAds2 = adsLarger2
        mLayoutAds3 = adsLarger3
        mLayoutAds4 = adsLarger4
        this.isVip = isVip
    }

    /**
     * Ad rows are refreshed on every attach, not only on bind, so an ad row that scrolls back into
     * view gets the current containers and VIP flag. bindingAdapterPosition can be
     * RecyclerView.NO_POSITION (-1) while an adapter update is still pending.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is AdsHolder) {
            holder.attach(
                data,
                holder.bindingAdapterPosition,
                mLayoutAds1, mLayoutAds2, mLayoutAds3, mLayoutAds4,
                isVip
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)
        // Width is 89% of the screen width, and height is 0.672 of that width, both truncated to
        // Int. A 1080 px wide screen gives 961 px by 645 px.
        mWidthItem = (UiHomeAppUtils().displayMetrics.widthPixels * 0.89F).toInt()
        mHeightItem = (mWidthItem * 0.672F).toInt()

        return when (viewType) {

            VIEW_TYPE_ADS -> {
                val view = layoutInflater.inflate(R.layout.ui_home_item_admob, parent, false)
                return AdsHolder(view)
            }

            VIEW_TYPE_BANNER -> {
                val view = layoutInflater.inflate(R.layout.ui_home_item_banner, parent, false)
                return BannerHolder(view)
            }

            VIEW_TYPE_LIST -> {
                val view = layoutInflater.inflate(R.layout.ui_home_item_list, parent, false)
                return ListHolder(view)
            }

            VIEW_TYPE_VIP -> {
                val view = layoutInflater.inflate(R.layout.ui_home_item_vip, parent, false)
                return VipHolder(view)
            }

            VIEW_TYPE_TOOL -> {
                val view = layoutInflater.inflate(R.layout.ui_home_item_tools, parent, false)
                return ToolHolder(view)
            }

            VIEW_TYPE_RATE -> {
                val view = layoutInflater.inflate(R.layout.ui_home_item_rate, parent, false)
                return RateHolder(view)
            }

            else -> {
                // Reached only for a viewType that is not one of the companion constants.
                // getItemViewType returns only those constants.
                throw IllegalArgumentException("Invalid ViewType Provided")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch is by holder class, not by view type, and a holder of any other class is
        // skipped without error. Ad rows take bindingAdapterPosition, while the other rows take
        // the bind position.
        when (holder) {
            is BannerHolder -> {
                holder.containerBanner(data, position)
            }

            is AdsHolder -> {
                holder.containerAds(
                    data,
                    holder.bindingAdapterPosition,
                    mLayoutAds1, mLayoutAds2, mLayoutAds3, mLayoutAds4,
                    isVip
                )
            }

            is ListHolder -> {
                holder.containerList(data, position)
            }

            is VipHolder -> {
                holder.containerVip(data, position)
            }

            is ToolHolder -> {
                holder.containerTool(data, position)
            }

            is RateHolder -> {
                holder.containerRate(data, position)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {

        // Matching is exact and case-sensitive on the string form of type. Any other value, such
        // as "banner" or an unknown tag, falls back to the rate row.
        return when (data.listUIHome[position].type.toString()) {
            "BANNER" -> {
                VIEW_TYPE_BANNER
            }

            "LIST" -> {
                VIEW_TYPE_LIST
            }

            "VIP" -> {
                VIEW_TYPE_VIP
            }

            "TOOL" -> {
                VIEW_TYPE_TOOL
            }

            "ADS" -> {
                VIEW_TYPE_ADS
            }

            "RATE" -> {
                VIEW_TYPE_RATE
            }

            else -> VIEW_TYPE_RATE
        }
    }

    override fun getItemCount(): Int {
        return data.listUIHome.size
    }

    /**
     * ADS is 0 and the others run from 1 to 5. RecyclerView only needs the values to be distinct.
     */
    companion object {
        const val VIEW_TYPE_BANNER = 1
        const val VIEW_TYPE_LIST = 2
        const val VIEW_TYPE_VIP = 3
        const val VIEW_TYPE_TOOL = 4
        const val VIEW_TYPE_ADS = 0
        const val VIEW_TYPE_RATE = 5
    }
}
