/*
 * Adapts a range-change event to a no-argument callback, ignoring both indices.
 */
package g3.version2.frames

class ItemFrameDoneIndexListener(private val callBack: () -> Unit) : (Int, Int) -> Unit {
    override operator fun invoke(p1: Int, p2: Int) {
        callBack.invoke()
    }
}
