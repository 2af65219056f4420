/*
 * Time callback that ignores its argument, dims unselected items, then hides the recorder.
 */
package g3.version2.music

class LowAlphaAndHideRecorderAction(
    private val manager: ManagerMusic
) : Function1<Long, Unit> {
    override fun invoke(time: Long) {
        manager.lowAlphaForItemUnSelected()
        manager.hideRecorder()
    }
}
