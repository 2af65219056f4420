/*
 * Do-nothing singleton callback that InitShowLayoutAction passes to the manager's showLayout.
 */
package g3.version2.music

object NoOpInitLayoutAction : Function0<Unit> {
    override fun invoke(): Unit = Unit
}
