/*
 * Two-argument callback that ignores its int and boolean and does nothing.
 */
package g3.videoeditor.activity

internal object EmptyIntBooleanAction : Function2<Int, Boolean, Unit> {
    override fun invoke(p1: Int, p2: Boolean) {
    }
}
