/*
 * Adapts a supplied open-settings lambda into a no-argument callback object.
 */
package g3.videov2.module.uihome.activity

private class OpenAppSettingAction(
    private val openAppSetting: () -> Unit
) : () -> Unit {
    override fun invoke() {
        openAppSetting()
    }
}
