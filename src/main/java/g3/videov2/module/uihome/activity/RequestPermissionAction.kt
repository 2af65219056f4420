/*
 * Wraps a supplied permission-request lambda as a no-argument callback object.
 */
package g3.videov2.module.uihome.activity

private class RequestPermissionAction(
    private val requestPermission: () -> Unit
) : () -> Unit {
    override fun invoke() {
        requestPermission()
    }
}
