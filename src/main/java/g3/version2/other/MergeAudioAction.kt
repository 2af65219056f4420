/*
 * Mixes the given audio inputs into one file in the mixer folder, creating the folder and removing
 * any earlier output first, and hands completion to MergedAudioDone.
 */
package g3.version2.other

import g3.videoeditor.ConfigCameraG
import java.io.File
import java.io.IOException
import lorvatec.android.audio_mixer.manage.Input
import lorvatec.android.audio_mixer.manage.MixerAudioManage

internal class MergeAudioAction(
    private val listAudio: ArrayList<Input>,
    private val mergedFail: () -> Unit,
    private val manager: ManagerCustomViewItemInTimeLine,
    private val mergedDone: (pathFileMuisc: String) -> Unit
) :
    () -> Unit {
    override fun invoke() {
        // An empty list reports failure at once, without touching the filesystem.
        if (listAudio.size <= 0) {
            mergedFail.invoke()
            return
        }
        val f = File(ConfigCameraG.pathFolderMixerMusic)
        if (!f.exists()) {
            // mkdir creates only the last folder in the path, so its parent must already exist.
            f.mkdir()
        }
        val f2 = File(ConfigCameraG.pathFolderMixerMusic + "/mixer_mp3.mp3")
        // Any earlier mix at the same path is removed before the new run writes it.
        if (f2.exists()) {
            f2.delete()
        }
        val mixerAudioManage = MixerAudioManage(
            manager.mainEditorActivity,
            progress = MergedAudioProgress,
            completed = MergedAudioDone(
                pathOutMixer = ConfigCameraG.pathFolderMixerMusic + "/" + "mixer_mp3.mp3",
                mergedDone = mergedDone
            )
        )
        // This output path must match pathOutMixer given to MergedAudioDone. A mix that cannot
        // start reports the failure.
        try {
            mixerAudioManage.runMixerAudio(
                listAudio,
                ConfigCameraG.pathFolderMixerMusic + "/" + "mixer_mp3.mp3"
            )
        } catch (e: IOException) {
            // Only IOException is caught here, and any other exception goes on to the caller.
            mergedFail.invoke()
        }
    }
}
