/*
 * Calls the supplied settings callback directly, adding no checks or other logic.
 */
package g3.videoeditor.activity

internal fun OpenAppSettingsAction(openAppSetting: () -> Unit) {
    openAppSetting()
}
