/*
 * Binds the VIP row the same way the rate row is bound. The VIP image gets the scale-on-touch
 * click handling, each click is forwarded to the hosting activity's home listener as a VIP
 * request, and a debug line is logged after binding.
 */
package g3.videov2.module.uihome.adapter.home.holder

import android.util.Log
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

class VipHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
    LayoutContainer {

    override val containerView: View
        get() = itemView

    fun containerVip(data: UIHomeResponseModel, position: Int) {
        val item = data.listUIHome[position]

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(containerView.findViewById<ImageView>(R.id.uiHomeLayoutVipTools), object :
            OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                // The context has to be UiHomeActivity, and if no listener is set the click is
                // ignored.
                val vipClick = (itemView.context as UiHomeActivity).mOnHomeListener
                vipClick?.onClickBtnVip()
            }
        })
        Log.d("LOC_VP_TEST", "VipHolder")
    }
}
