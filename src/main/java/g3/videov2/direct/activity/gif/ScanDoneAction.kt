/*
 * A completion callback for media scans whose invoke does nothing.
 */
package g3.videov2.direct.activity.gif

internal object ScanDoneAction : Function0<Unit> {
    override fun invoke() {
    }
}
