/*
 * Listener for changes in map size that ignores the new size.
 */
package g3.version2.other

internal object SizeHashMapChangeListener : (Int) -> Unit {
    override fun invoke(size: Int) {}
}
