/*
 * Recomputes the selected timeline item's start and end frames from its current horizontal offset,
 * then reports it for width measurement 10 ms later on the main thread.
 */
package g3.version2.other

import android.os.Handler
import android.os.Looper

internal class ItemIsSelectedDelayed(
    private val manager: ManagerCustomViewItemInTimeLine
) : () -> Unit {
    override fun invoke() {
        manager.run {
            val itemSelected =
                hashMap[idHashMapSelected]
            itemSelected?.apply {
                this.updateIndexFrameStartEnd(this.viewRoot!!.translationX)
                Handler(Looper.getMainLooper()).postDelayed({
                    onCallBackForGetMaxWidth.invoke(this)
                }, 10)
            }
        }
    }
}
