/*
 * A file-private singleton no-argument function whose invoke performs no action.
 */
package g3.videoeditor.sticker

private object RegisterCallbackNoOp2 : () -> Unit {
    override fun invoke() {
        //do nothing
    }
}
