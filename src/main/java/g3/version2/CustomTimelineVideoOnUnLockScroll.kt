/*
 * Empty handler for the unlock-scroll event, so invoking it has no effect.
 */
package g3.version2

internal val onUnLockScroll: () -> Unit = {}
