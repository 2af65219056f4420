/*
 * Empty body: calling this changes no state and returns Unit at once.
 */
package g3.videoeditor.activity

internal fun EmptyLoadingAction() {
}
