/*
 * Empty handler for total-frame changes that leaves all state unchanged.
 */
package g3.version2

internal val onTotalFrameChange: () -> Unit = {}
