/*
 * Calls the supplied permission callback directly, adding no checks or other logic.
 */
package g3.videoeditor.activity

internal fun RequestPermissionAction(requestPermission: () -> Unit) {
    requestPermission()
}
