/*
 * A file-private singleton no-argument function; calling it has no effect.
 */
package g3.videoeditor.sticker

private object RegisterCallbackNoOp1 : () -> Unit {
    override fun invoke() {
        //do nothing
    }
}
