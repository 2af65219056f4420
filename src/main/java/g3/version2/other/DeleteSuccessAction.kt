/*
 * Completion callback for a delete that does nothing when invoked.
 */
package g3.version2.other

internal object DeleteSuccessAction : () -> Unit {
    override fun invoke() {}
}
