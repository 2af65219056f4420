/*
 * A file-private singleton no-argument function whose invoke deliberately does nothing.
 */
package g3.videoeditor.sticker

private object OnBitmapCoverChangeNoOp : () -> Unit {
    override fun invoke() {
        //do nothing
    }
}
