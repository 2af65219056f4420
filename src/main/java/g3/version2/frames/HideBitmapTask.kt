/*
 * Builds the timeline collection bitmap on the caller's thread, then sets it on the line-color
 * frame image on the UI thread.
 */
package g3.version2.frames

class HideBitmapTask(private val frames: ManagerFrames) {
    fun run() {
        val bitmap = frames.managerCustomViewItemInTimeLine?.makeBitmapCollection()
        (frames.mainEditorActivity).runOnUiThread {
            frames.mainEditorActivity.managerLineColor?.lineColorFrame?.setImageBitmap(bitmap)
        }
    }
}
