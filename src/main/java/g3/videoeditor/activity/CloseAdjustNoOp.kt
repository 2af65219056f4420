/*
 * Takes no arguments, does nothing and returns Unit when called.
 */
package g3.videoeditor.activity

internal fun CloseAdjustNoOp() {
}
