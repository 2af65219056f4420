/*
 * An empty callback for wherever a do-nothing action is needed.
 */
package g3.version2

internal val noOp: () -> Unit = {}
