/*
 * Does nothing when called; it takes no input and returns Unit.
 */
package g3.videoeditor.activity

internal fun EmptyActionInitModule() {
}
