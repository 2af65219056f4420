/*
 * A stateless singleton callback whose invocation does nothing.
 */
package g3.version2.frames

object DuplicateEmptyCallBack : () -> Unit {
    override operator fun invoke() {
    }
}
