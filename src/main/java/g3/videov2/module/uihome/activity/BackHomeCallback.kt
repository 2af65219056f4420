/*
 * Wraps a no-argument callback so invoking this object runs it.
 */
package g3.videov2.module.uihome.activity

private class BackHomeCallback(
    private val success: () -> Unit
) : () -> Unit {
    override fun invoke() {
        success()
    }
}
