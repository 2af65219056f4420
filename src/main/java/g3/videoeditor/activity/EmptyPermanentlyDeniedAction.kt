/*
 * Performs no work when invoked; it has no parameters and no statements.
 */
package g3.videoeditor.activity

internal fun EmptyPermanentlyDeniedAction() {
}
