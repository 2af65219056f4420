/*
 * Do-nothing singleton callback that OnResultShowLayoutAction passes to the manager's showLayout.
 */
package g3.version2.music

object NoOpOnResultLayoutAction : Function0<Unit> {
    override fun invoke() = Unit
}
