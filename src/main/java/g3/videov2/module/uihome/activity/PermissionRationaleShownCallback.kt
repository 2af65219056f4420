/*
 * A private no-argument callback object whose invocation does nothing.
 */
package g3.videov2.module.uihome.activity

private object PermissionRationaleShownCallback: () -> Unit {
  override fun invoke() {
    // Intentionally does nothing
  }
}
