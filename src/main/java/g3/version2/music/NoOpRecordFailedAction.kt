/*
 * Do-nothing singleton that RecordDoneAction passes as addItemMusic's second completion callback.
 */
package g3.version2.music

object NoOpRecordFailedAction : Function0<Unit> {
    override fun invoke(): Unit = Unit
}
