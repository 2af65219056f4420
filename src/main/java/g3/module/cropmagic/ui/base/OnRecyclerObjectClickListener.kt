/*
 * Callback for a tapped row, given its item and adapter position.
 */
package g3.module.cropmagic.ui.base

abstract class OnRecyclerObjectClickListener<T> {
    abstract fun onItemClicked(item: T, position: Int)
}
