/*
 * Calls the manager's pickVideoWidthTool, then hides the audio picker.
 */
package g3.version2.music

class PickAudioFromVideoAction(
    private val manager: ManagerMusic
) : Function0<Unit> {
    override fun invoke() {
        manager.pickVideoWidthTool()
        manager.hidePickAudio()
    }
}
