/*
 * Singleton Function1 frame callback that ignores the given index and does nothing.
 */
package g3.version2.music

object NoOpPlayMusicAction : Function1<Int, Unit> {
    override fun invoke(indexFrame: Int) = Unit
}
