/*
 * Supplies an action that does nothing when called.
 */
package g3.videoeditor.activity

/**
 * No-op action.
 */
internal class OnCreateNoOp : () -> Unit {
    override fun invoke() {
    }
}
