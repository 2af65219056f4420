/*
 * Adapts an onDone lambda into a Function0 object; invoke just forwards to it.
 */
package g3.version2.music

class LoadProjectDoneAction(
    private val onDone: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onDone()
    }
}
