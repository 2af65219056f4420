package g3.version2.text

internal class ManagerTextInitLayoutButtonChild4(private val text: ManagerText) : (Long) -> Unit {
    /**
     * Mirrors Child3 but refreshes the font popup and restores alpha.
     */
    override fun invoke(key: Long) {
        text.popupTextFont?.notifyChange()
        text.defaultAlphaForItem(key)
        text.hideLayoutButtonChildEditorTransform()
    }
}
