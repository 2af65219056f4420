/*
 * Counts one callback per listed photo; when the count reaches maxItemNeedCutBody it calls onDone,
 * then hides the loading indicator.
 */
package g3.version2.photos

import android.util.Log
import kotlin.jvm.internal.Ref

fun ControllerPhotos.cutBody(
    listItemPhotoIsNeedCutBody: ArrayList<ItemPhoto>,
    maxItemNeedCutBody: Ref.IntRef, onDone: () -> Unit
) {
    var count = 0
    fun callBack() {
        count++
        Log.d(tag, "cutBody count = $count")
        // Equality, not >=, so a list shorter than the target never finishes.
        if (maxItemNeedCutBody.element == count) {
            onDone()
            this.mainEditorActivity.hideLoading()
        }
    }
    listItemPhotoIsNeedCutBody.onEach {
        if (it.itemPhotoData.isCalledCutBody) {
            callBack()
        } else {
            callBack()
        }
    }

}
