/*
 * Finishes adding a music item by moving it down if it overlaps another item, firing its start and
 * end duration setters and reporting its width, then signals success and asks for a tutorial on
 * its root view.
 */
package g3.version2.other

import g3.version2.music.CustomViewItemMusic

internal class AddItemMusicCallback(
    private val manager: ManagerCustomViewItemInTimeLine,
    private val music: CustomViewItemMusic,
    private val onAddSuccess: () -> Unit
) : () -> Unit {
    override fun invoke() {
        manager.run {
            autoMoveBottomIfCollision(music.itemViewData.keyInHasMap)
            music.itemViewData.onSetDurationStart.invoke()
            music.itemViewData.onSetDurationEnd.invoke()
            onCallBackForGetMaxWidth.invoke(music)
            onAddSuccess.invoke()
            // Throws if viewRoot is null at this point.
            onCallBackShowTutorial.invoke(music.viewRoot!!)
        }
    }
}
