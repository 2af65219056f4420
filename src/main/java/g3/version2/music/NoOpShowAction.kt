/*
 * Singleton Function0 that performs no work when invoked, returning Unit immediately.
 */
package g3.version2.music

object NoOpShowAction : Function0<Unit> {
    override fun invoke(): Unit = Unit
}
