/*
 * No-argument callback that does nothing when invoked.
 */
package g3.videoeditor.activity

internal object NoOpAction : Function0<Unit> {
    override fun invoke() {
    }
}
