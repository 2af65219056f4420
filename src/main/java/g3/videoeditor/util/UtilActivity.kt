package g3.videoeditor.util

import android.app.Activity
import g3.videov2.module.uihome.utils.UiHomeAppUtils

/** Screen helpers for the editor's library activities. */
object UtilActivity {

    /** Full screen without a title; call before setContentView. */
    @JvmStatic
    fun requestFullScreen(activity: Activity) {
        UiHomeAppUtils().requestFullScreen(activity)
    }
}
