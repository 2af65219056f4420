/*
 * Selection listener that ignores the key of the selected item.
 */
package g3.version2.other

internal object ParentItemIsSelectedListener : (Long) -> Unit {
    override fun invoke(keyItem: Long) {}
}
