package g3.version2

import g3.videoeditor.customView.CustomViewMain
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Applies the frame index to the main view, redraws the editor and clears the running flag.
 */
internal fun updateAndDrawBlock(customTimelineVideo: CustomTimelineVideo, indexFrame: Ref.IntRef): suspend CoroutineScope.() -> Unit = {
    CustomViewMain.indexFrame = indexFrame.element
    customTimelineVideo.mainEditorActivity!!.refreshDraw()
    customTimelineVideo.isRunUpdateAndDraw = false
}
