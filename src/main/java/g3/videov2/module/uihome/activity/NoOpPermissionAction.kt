/*
 * No-argument callback whose invoke does nothing when run.
 */
package g3.videov2.module.uihome.activity

private object NoOpPermissionAction : () -> Unit {
    override fun invoke() {
        // Does nothing.
    }
}
