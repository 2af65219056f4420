/*
 * A callback that reloads the home activity's project list when invoked, but only if it was built
 * with refresh true.
 */
package g3.videov2.direct.activity

internal class RemoveProjectAction(
    private val refresh: Boolean,
    private val activity: DirectUiHomeActivity
) :
    Function0<Unit> {
    override fun invoke() {
        refreshList()
    }

    private fun refreshList() {
        if (refresh) {
            activity.getListProject()
        }
    }
}
