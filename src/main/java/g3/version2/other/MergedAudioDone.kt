/*
 * On mixer completion, records the output path as the current mix, clears the running flag and
 * forwards the path, ignoring completionType.
 */
package g3.version2.other

import g3.version2.music.ManagerMusic

internal class MergedAudioDone(
    private val pathOutMixer: String,
    private val mergedDone: (pathFileMuisc: String) -> Unit
) : (String) -> Unit {
    override fun invoke(completionType: String) {
        ManagerMusic.pathFileMixer = pathOutMixer
        ManagerMusic.isMixerRunning = false
        mergedDone.invoke(ManagerMusic.pathFileMixer)
    }
}
