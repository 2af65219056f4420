/*
 * Does nothing on invocation; it takes no arguments and returns Unit.
 */
package g3.videoeditor.activity

internal fun EmptyPlayPreviewAction() {
}
