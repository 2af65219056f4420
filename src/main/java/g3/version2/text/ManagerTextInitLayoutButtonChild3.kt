package g3.version2.text

internal class ManagerTextInitLayoutButtonChild3(private val text: ManagerText) : (Long) -> Unit {
    override fun invoke(key: Long) {
        // Paired with Child4, which restores alpha for the key.
        text.lowAlphaForItemUnSelected(key)
        text.hideLayoutButtonChildEditorTransform()
    }
}
