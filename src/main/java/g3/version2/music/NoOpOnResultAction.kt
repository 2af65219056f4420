/*
 * Stateless singleton Function0 whose invoke does nothing and returns Unit.
 */
package g3.version2.music

object NoOpOnResultAction : Function0<Unit> {
    override fun invoke() = Unit
}
