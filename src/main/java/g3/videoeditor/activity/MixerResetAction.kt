/*
 * Resets the shared mixer state: not running, no output path.
 */
package g3.videoeditor.activity

import g3.version2.music.ManagerMusic

object MixerResetAction : () -> Unit {
    override fun invoke() {
        ManagerMusic.isMixerRunning = false
        ManagerMusic.pathFileMixer = ""
    }
}
