/*
 * Builds one collection bitmap from the timeline items on the calling thread, then shows it in the
 * text line-color image on the UI thread. A missing manager gives a null bitmap.
 */
package g3.version2.text

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

internal class HideBitmapTask(private val text: ManagerText) : (CoroutineScope) -> Unit {
    override fun invoke(scope: CoroutineScope) {
        val bitmap: Bitmap? = text.managerCustomViewItemInTimeLine?.makeBitmapCollection()
        // Views are updated on the UI thread
        text.mainEditorActivity.runOnUiThread {
            text.mainEditorActivity.managerLineColor?.lineColorText?.setImageBitmap(bitmap)
        }
    }
}
