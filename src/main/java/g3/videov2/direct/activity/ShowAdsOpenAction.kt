/*
 * Adapts a dismiss lambda to a callback; invoking it simply runs dismiss.
 */
package g3.videov2.direct.activity

internal class ShowAdsOpenAction(private val dismiss: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        dismiss()
    }
}
