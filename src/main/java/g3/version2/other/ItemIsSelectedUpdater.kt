/*
 * Moves and resizes the selected timeline item, giving its root view and its touch mask, when
 * present, the same x offset and width so they stay aligned.
 */
package g3.version2.other

internal class ItemIsSelectedUpdater(
    private val manager: ManagerCustomViewItemInTimeLine
) : (Float, Int) -> Unit {
    override fun invoke(posX: Float, w: Int) {
        manager.run {
            val itemSelected =
                hashMap[idHashMapSelected]
            itemSelected?.apply {
                viewRoot?.translationX = posX
                viewRoot?.layoutParams?.width = w
                viewRoot?.requestLayout()
                viewMaskForTouch?.apply {
                    translationX = posX
                    layoutParams?.width = w
                    requestLayout()
                }
            }
        }
    }
}
