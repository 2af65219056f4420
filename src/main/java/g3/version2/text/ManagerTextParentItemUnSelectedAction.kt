package g3.version2.text

internal class ParentItemUnSelectedAction(private val text: ManagerText) : (Long) -> Unit {
    override fun invoke(key: Long) {
        // Paired with ParentItemIsSelectedAction, which restores alpha for the key.
        text.lowAlphaForItemUnSelected(key)
        text.hideLayoutButtonChildEditorTransform()
    }
}
