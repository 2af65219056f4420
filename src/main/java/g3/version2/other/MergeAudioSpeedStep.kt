/*
 * Third step of the chain: takes the fade-out result and runs the speed change on it, handing
 * MergeAudioAddInput on as the final callback with the same list, offset and onSuccess.
 */
package g3.version2.other

import g3.version2.music.CustomViewItemMusic
import g3.videoeditor.ConfigCameraG
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import lorvatec.android.audio_mixer.manage.Input

internal class MergeAudioSpeedStep(
    private val pathFadeOut: Ref.ObjectRef<String>,
    private val name: String,
    private val manager: ManagerCustomViewItemInTimeLine,
    private val customViewItem: CustomViewItemMusic,
    private val listAudio: ArrayList<Input>,
    private val startOffset: Long,
    private val onSuccess: () -> Unit
) : (String) -> Unit {
    override fun invoke(path: String) {
        // The received path replaces the planned fadeOut_ path, so the speed change reads
        // whichever file this step was given.
        pathFadeOut.element = path

        val pathFadeSpeed = Ref.ObjectRef<String>()
        // The speed_ prefix keeps this output apart from the fadeIn_ and fadeOut_ files that share
        // the same name.
        pathFadeSpeed.element = ConfigCameraG.pathFolderMixerMusic + "/speed_" + name

        manager.runSpeed(
            customViewItem,
            pathFadeOut.element!!,
            pathFadeSpeed.element!!,
            MergeAudioAddInput(pathFadeSpeed, listAudio, startOffset, customViewItem, manager, onSuccess)
        )
    }
}
