/*
 * Finishes adding an effect item to the timeline by moving it down if it overlaps another item,
 * reporting its width and selecting it, and only then runs the caller's success callback.
 */
package g3.version2.other

import g3.version2.effects.CustomViewItemEffect

internal class AddItemEffectCallback(
    private val manager: ManagerCustomViewItemInTimeLine,
    private val effect: CustomViewItemEffect,
    private val onAddSuccess: () -> Unit
) : () -> Unit {
    override fun invoke() {
        manager.run {
            autoMoveBottomIfCollision(effect.itemViewData.keyInHasMap)
            onCallBackForGetMaxWidth.invoke(effect)
            effect.onItemIsSelected(effect.itemViewData.keyInHasMap)
            onAddSuccess.invoke()
        }
    }
}
