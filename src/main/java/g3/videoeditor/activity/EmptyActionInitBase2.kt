/*
 * Has no body statements, so each call returns Unit with no side effects.
 */
package g3.videoeditor.activity

internal fun EmptyActionInitBase2() {
}
