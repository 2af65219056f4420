/*
 * Receives a resolution value and ignores it, returning Unit without any effect.
 */
package g3.videoeditor.activity

internal fun IgnoreResolutionChange(resolution: Int) {
}
