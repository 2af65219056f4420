/*
 * A stateless singleton callback whose invoke is empty.
 */
package g3.version2.frames

object ListenerEmptyCallBack : () -> Unit {
    override operator fun invoke() {

    }
}
