/*
 * Contains no statements, so a call returns immediately without any effect.
 */
package g3.videoeditor.activity

internal fun EmptyPermissionGrantedAction() {
}
