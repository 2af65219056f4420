/*
 * Forwards an item key to the frames manager so that item gets its default alpha back.
 */
package g3.version2.frames

class DefaultAlphaItemListener(private val frames: ManagerFrames) : (Long) -> Unit {
    override operator fun invoke(keyInHasMap: Long) {
        frames.defaultAlphaForItem(keyInHasMap)
    }
}
