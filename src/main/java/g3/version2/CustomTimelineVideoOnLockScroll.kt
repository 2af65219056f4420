/*
 * Empty handler for the lock-scroll event, so invoking it has no effect.
 */
package g3.version2

internal val onLockScroll: () -> Unit = {}
