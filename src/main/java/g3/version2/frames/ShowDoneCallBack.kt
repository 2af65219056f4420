/*
 * Runs the supplied done action, then shows the frame library for the current category if the
 * timeline has no items.
 */
package g3.version2.frames

import g3.videoeditor.R

class ShowDoneCallBack(private val onDone: () -> Unit, private val frames: ManagerFrames) :
    (() -> Unit) {
    override fun invoke() {
        onDone.invoke()
        // A null timeline manager makes this comparison false, so the library stays hidden.
        if (frames.managerCustomViewItemInTimeLine?.getCountTotalItemInList() == 0) {
            frames.mainEditorActivity.findViewById<FrameLibraryView>(R.id.frameLibraryView).show(true, frames.mCurrentCate)
        }
    }
}
