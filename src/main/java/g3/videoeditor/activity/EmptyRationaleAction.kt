/*
 * Empty function: calling it has no effect and returns Unit at once.
 */
package g3.videoeditor.activity

internal fun EmptyRationaleAction() {
}
