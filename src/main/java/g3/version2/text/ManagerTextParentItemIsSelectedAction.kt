package g3.version2.text

internal class ParentItemIsSelectedAction(private val text: ManagerText) : (Long) -> Unit {
    /**
     * Mirrors ParentItemUnSelectedAction but refreshes the font popup and restores alpha.
     */
    override fun invoke(key: Long) {
        text.popupTextFont?.notifyChange()
        text.defaultAlphaForItem(key)
        text.hideLayoutButtonChildEditorTransform()
    }
}
