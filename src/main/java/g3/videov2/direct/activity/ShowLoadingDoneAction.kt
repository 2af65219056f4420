/*
 * A single shared callback object whose invoke does nothing at all.
 */
package g3.videov2.direct.activity

internal object ShowLoadingDoneAction : Function0<Unit> {
    override fun invoke() {
    }
}
