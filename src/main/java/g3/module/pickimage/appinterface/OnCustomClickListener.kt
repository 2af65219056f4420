/*
 * Single callback receiving the clicked view with its MotionEvent.
 */
package g3.module.pickimage.appinterface

import android.view.MotionEvent
import android.view.View

interface OnCustomClickListener {
    fun onCustomClick(v: View, event: MotionEvent)
}
