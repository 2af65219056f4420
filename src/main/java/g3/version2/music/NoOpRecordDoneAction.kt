/*
 * Do-nothing singleton that RecordDoneAction passes as addItemMusic's first completion callback.
 */
package g3.version2.music

object NoOpRecordDoneAction : Function0<Unit> {
    override fun invoke(): Unit = Unit
}
