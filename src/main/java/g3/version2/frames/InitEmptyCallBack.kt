/*
 * A stateless singleton callback; calling it has no effect.
 */
package g3.version2.frames

object InitEmptyCallBack : () -> Unit {
    override operator fun invoke() {
    }
}
