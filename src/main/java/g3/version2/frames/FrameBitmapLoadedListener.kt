/*
 * Stores a loaded frame bitmap, its link and its per-frame download count on the frames manager,
 * then shows it in the main custom view and redraws the editor.
 */
package g3.version2.frames

import android.graphics.Bitmap
import g3.videoeditor.R
import g3.videoeditor.customView.CustomViewMain

class FrameBitmapLoadedListener(
    private val frames: ManagerFrames,
    private val linkItemFrame: String,
    private val total: Int
) : (Bitmap?) -> Unit {
    override operator fun invoke(bitmap: Bitmap?) {
        frames.bitmapFrame = bitmap
        frames.linkItemFrame = linkItemFrame
        frames.totalFileNeedDownForOneFrame = total
        // Reads the bitmap back from the manager, so the preview and the stored frame are the same
        // reference; null passes through unchanged.
        frames.mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).bitmapPreviewFrame = frames.bitmapFrame
        frames.mainEditorActivity.refreshDraw()
    }
}
