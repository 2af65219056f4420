/*
 * Stateless singleton Function0 callback; invoking it has no effect at all.
 */
package g3.version2.music

object NoOpRecorderClickAction : Function0<Unit> {
    override fun invoke() = Unit
}
