/*
 * Second step of the chain: takes the fade-in result and runs the fade-out on it, handing
 * MergeAudioSpeedStep on as the next callback with the same name, item, list, offset and
 * onSuccess.
 */
package g3.version2.other

import g3.version2.music.CustomViewItemMusic
import g3.videoeditor.ConfigCameraG
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import lorvatec.android.audio_mixer.manage.Input

internal class MergeAudioFadeOutStep(
    private val pathFadeIn: Ref.ObjectRef<String>,
    private val name: String,
    private val manager: ManagerCustomViewItemInTimeLine,
    private val customViewItem: CustomViewItemMusic,
    private val listAudio: ArrayList<Input>,
    private val startOffset: Long,
    private val onSuccess: () -> Unit
) : (String) -> Unit {
    override fun invoke(path: String) {
        // The received path replaces the planned fadeIn_ path, so the fade-out reads whichever
        // file this step was given.
        pathFadeIn.element = path

        val pathFadeOut = Ref.ObjectRef<String>()
        // The fadeOut_ prefix keeps this output apart from the fadeIn_ and speed_ files that share
        // the same name.
        pathFadeOut.element = ConfigCameraG.pathFolderMixerMusic + "/fadeOut_" + name

        manager.runFadeOut(
            customViewItem,
            pathFadeIn.element!!,
            pathFadeOut.element!!,
            MergeAudioSpeedStep(pathFadeOut, name, manager, customViewItem, listAudio, startOffset, onSuccess)
        )
    }
}
