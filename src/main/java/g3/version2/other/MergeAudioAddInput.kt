/*
 * Last step of a per-item chain. It stores the path it receives, appends that file to listAudio as
 * a mixer Input with the item's start offset and trim range, and fires onSuccess once the list
 * size equals manager.listKey's size.
 */
package g3.version2.other

import android.net.Uri
import g3.version2.music.CustomViewItemMusic
import java.io.File
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import lorvatec.android.audio_mixer.manage.Input

internal class MergeAudioAddInput(
    private val pathFadeSpeed: Ref.ObjectRef<String>,
    private val listAudio: ArrayList<Input>,
    private val startOffset: Long,
    private val customViewItem: CustomViewItemMusic,
    private val manager: ManagerCustomViewItemInTimeLine,
    private val onSuccess: () -> Unit
) : (String) -> Unit {
    override fun invoke(path: String) {
        pathFadeSpeed.element = path
        // durationStart and durationEnd are multiplied by 1000 for the Input. The size check below
        // counts every entry in listAudio, including any not added here.
        listAudio.add(
            Input(
                Uri.fromFile(File(pathFadeSpeed.element!!)),
                0,
                startOffset,
                customViewItem.itemViewData.durationStart * 1000L,
                1000L * customViewItem.itemViewData.durationEnd
            )
        )
        // All inputs are ready once every key has produced its processed file
        if (listAudio.size == manager.listKey.size) {
            onSuccess.invoke()
        }
    }
}
