package g3.videoeditor.activity

/**
 * No-op (Int, Boolean) handler.
 */
internal class NoOpIndexCallback : (Int, Boolean) -> Unit {
    /**
     * Ignores both the index and the click flag.
     */
    override fun invoke(index: Int, isClick: Boolean) {
    }
}
