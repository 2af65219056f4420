/*
 * Adds the item's saved file to listAudio as an Input, without fade or speed processing, using the
 * same offset and the same times-1000 trim values as MergeAudioAddInput. It neither checks whether
 * the list is complete nor calls a success callback.
 */
package g3.version2.other

import android.net.Uri
import g3.version2.music.CustomViewItemMusic
import java.io.File
import java.util.ArrayList
import lorvatec.android.audio_mixer.manage.Input

internal class MergeAudioAddOriginal(
    private val listAudio: ArrayList<Input>,
    private val customViewItem: CustomViewItemMusic,
    private val startOffset: Long
) : () -> Unit {
    override fun invoke() {
        listAudio.add(
            Input(
                Uri.fromFile(File(customViewItem.itemViewData.pathSaveFile)),
                0,
                startOffset,
                customViewItem.itemViewData.durationStart * 1000L,
                1000L * customViewItem.itemViewData.durationEnd
            )
        )
    }
}
