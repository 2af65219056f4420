/*
 * Has an empty body, so calling it has no effect at all.
 */
package g3.videoeditor.activity

internal fun getEmptyActionInitBase1() {
}
