/*
 * Shows the music layout, passing NoOpInitLayoutAction as its do-nothing callback.
 */
package g3.version2.music

class InitShowLayoutAction(
    private val manager: ManagerMusic
) : Function0<Unit> {
    override fun invoke() {
        manager.showLayout(NoOpInitLayoutAction)
    }
}
