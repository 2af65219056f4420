/*
 * A file-private singleton no-argument function that does nothing when invoked.
 */
package g3.videoeditor.sticker

private object RegisterCallbackNoOp3 : () -> Unit {
    override fun invoke() {
        //do nothing
    }
}
