/*
 * Time callback that ignores its argument, resets item alpha, then hides the recorder.
 */
package g3.version2.music

class DefaultAlphaAndHideRecorderAction(
    private val manager: ManagerMusic
) : Function1<Long, Unit> {
    override fun invoke(time: Long) {
        manager.defaultAlphaForItem()
        manager.hideRecorder()
    }
}
