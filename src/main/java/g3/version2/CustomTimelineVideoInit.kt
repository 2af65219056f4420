/*
 * Holds an empty init callback, so invoking it has no effect.
 */
package g3.version2

internal val initAction: () -> Unit = {}
