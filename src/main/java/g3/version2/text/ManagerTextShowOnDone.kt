package g3.version2.text

/**
 * Runs when the text panel has opened: with no text in the timeline yet, the text input opens at
 * once (as the effects panel opens its add popup); then the caller's onDone.
 */
internal class ShowOnDone(private val onDone: () -> Unit, private val text: ManagerText) : () -> Unit {
    override fun invoke() {
        if (text.managerCustomViewItemInTimeLine?.getCountTotalItemInList() == 0) {
            text.showInputText()
        }
        onDone()
    }
}
