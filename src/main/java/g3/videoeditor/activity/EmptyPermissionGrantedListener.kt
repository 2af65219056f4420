/*
 * Has an empty body; calling it leaves every piece of state unchanged.
 */
package g3.videoeditor.activity

internal fun EmptyPermissionGrantedListener() {
}
