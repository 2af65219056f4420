/*
 * Frame-index change handler with an empty body, so calling it does nothing.
 */
package g3.version2

internal val onIndexFrameChange: () -> Unit = {}
