/*
 * A stateless singleton whose invoke does nothing.
 */
package g3.version2.frames

object ShowEmptyCallBack : () -> Unit {
    override operator fun invoke() {

    }
}
