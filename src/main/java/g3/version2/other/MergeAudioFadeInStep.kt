/*
 * Starts one music item's chain, which runs fade-in, then fade-out in MergeAudioFadeOutStep, then
 * speed in MergeAudioSpeedStep, and ends in MergeAudioAddInput. Every step passes its shared
 * arguments on unchanged.
 */
package g3.version2.other

import g3.version2.music.CustomViewItemMusic
import g3.videoeditor.ConfigCameraG
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import lorvatec.android.audio_mixer.manage.Input

internal class MergeAudioFadeInStep(
    private val name: String,
    private val manager: ManagerCustomViewItemInTimeLine,
    private val customViewItem: CustomViewItemMusic,
    private val pathVolume: String,
    private val listAudio: ArrayList<Input>,
    private val startOffset: Long,
    private val onSuccess: () -> Unit
) : () -> Unit {
    override fun invoke() {
        val pathFadeIn = Ref.ObjectRef<String>()
        // Output files differ only by prefix plus name, so each item needs its own name or its
        // files overwrite each other.
        pathFadeIn.element = ConfigCameraG.pathFolderMixerMusic + "/fadeIn_" + name

        manager.runFadeIn(
            customViewItem,
            pathVolume,
            pathFadeIn.element!!,
            MergeAudioFadeOutStep(pathFadeIn, name, manager, customViewItem, listAudio, startOffset, onSuccess)
        )
    }
}
