/*
 * Handles a finished recording by sending an analytics event and logging the path, then adding the
 * recorded file to the timeline as a music item.
 */
package g3.version2.music

import android.util.Log

import g3.version2.saveproject.itemData.ItemViewData
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import lib.myfirebase.MyFirebase

class RecordDoneAction(
    private val mainEditorActivity: MainEditorActivity,
    private val manager: ManagerMusic
) : Function1<String?, Unit> {
    override fun invoke(pathRecord: String?) {
        MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC_RECORD_DONE")
        Log.e("TAG", " path record : $pathRecord")
        // A null path adds no item; only the event and the log entry are produced.
        pathRecord?.let {
            manager.addItemMusic(
                ItemViewData().also { it2 ->
                    it2.linkDownloadMp3 = it
                    // The same path is stored as the download link, the save path and the default
                    // path.
                    it2.pathSaveFile = it
                    it2.pathDefault = it
                    // The display name is the base name, a dot, then the format; a null base name
                    // makes !! throw.
                    it2.nameMp3 = AppUtil.getNameOfFile(it)!! + "." + AppUtil.getFormatOfFile(it)
                    // The item starts at the frame where recording began; mManagerRecord must be
                    // non-null here, or !! throws.
                    it2.startIndexFrame = manager.mManagerRecord!!.indexFrameWhenStartRecorder
                },
                NoOpRecordDoneAction,
                NoOpRecordFailedAction
            )
        }
    }
}
