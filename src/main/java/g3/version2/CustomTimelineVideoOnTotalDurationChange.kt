/*
 * Empty handler for total-duration changes that leaves all state unchanged.
 */
package g3.version2

internal val onTotalDurationChange: () -> Unit = {}
