/*
 * Binds the rate-us row. The rate image gets a scale-on-touch click animation, and each completed
 * click goes to the hosting UiHomeActivity's home listener as a rate-us request.
 */
package g3.videov2.module.uihome.adapter.home.holder

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.entities.UIHomeResponseModel
import kotlinx.android.extensions.LayoutContainer

class RateHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
    LayoutContainer {

    override val containerView: View
        get() = itemView

    fun containerRate(data: UIHomeResponseModel, position: Int) {
        val item = data.listUIHome[position]

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(containerView.findViewById<ImageView>(R.id.uiHomeLayoutRateTools), object :
            OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                // The item view's context is cast to UiHomeActivity, so this holder only works
                // inside that activity, and a null listener makes the click do nothing.
                val rateUsClick = (itemView.context as UiHomeActivity).mOnHomeListener
                rateUsClick?.onClickBtnRateUs()
            }
        })
    }
}
