/*
 * Opens LibraryMusicActivity with the "KEY_OFFLINE" key through the manager's result launcher,
 * then hides the audio picker.
 */
package g3.version2.music


import g3.videoeditor.activity.LibraryMusicActivity

class PickAudioOnDeviceAction(
    private val manager: ManagerMusic
) : Function0<Unit> {
    override fun invoke() {
        // resultLauncher must already be set, or !! throws.
        LibraryMusicActivity.startActivityLibraryMusic(
            manager.mainEditorActivity,
            manager.resultLauncher!!,
            "KEY_OFFLINE"
        )
        manager.hidePickAudio()
    }
}
