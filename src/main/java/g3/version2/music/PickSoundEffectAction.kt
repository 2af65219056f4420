/*
 * Opens SoundEffectActivity with the "KEY_ONLINE" key through the manager's result launcher, then
 * hides the audio picker.
 */
package g3.version2.music


import g3.videoeditor.activity.SoundEffectActivity

class PickSoundEffectAction(
    private val manager: ManagerMusic
) : Function0<Unit> {
    override fun invoke() {
        // resultLauncher must already be set, or !! throws.
        SoundEffectActivity.startActivityLibraryMusic(
            manager.mainEditorActivity,
            manager.resultLauncher!!,
            "KEY_ONLINE"
        )
        manager.hidePickAudio()
    }
}
