/*
 * Touch callbacks, each given the view and MotionEvent, split by phase: down, move-out, up, other.
 */
package g3.module.pickimage.appinterface

import android.view.MotionEvent
import android.view.View

interface OnCustomTouchListener {
    fun onCustomTouchDown(v: View, event: MotionEvent)
    fun onCustomTouchMoveOut(v: View, event: MotionEvent)
    fun onCustomTouchUp(v: View, event: MotionEvent)
    fun onCustomTouchOther(v: View, event: MotionEvent)
}
