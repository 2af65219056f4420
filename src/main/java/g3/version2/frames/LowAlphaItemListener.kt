/*
 * Forwards an item key to the frames manager's low-alpha handling for unselected items.
 */
package g3.version2.frames

class LowAlphaItemListener(private val frames: ManagerFrames) : (Long) -> Unit {
    override operator fun invoke(keyItem: Long) {
        frames.lowAlphaForItemUnSelected(keyItem)
    }
}
