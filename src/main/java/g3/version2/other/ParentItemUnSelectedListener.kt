/*
 * Deselection listener that ignores the key of the unselected item.
 */
package g3.version2.other

internal object ParentItemUnSelectedListener : (Long) -> Unit {
    override fun invoke(keyItem: Long) {}
}
