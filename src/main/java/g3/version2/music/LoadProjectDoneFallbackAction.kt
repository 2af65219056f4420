/*
 * Wraps an onDone lambda as a Function0 object; invoking it simply runs that lambda.
 */
package g3.version2.music

class LoadProjectDoneFallbackAction(
    private val onDone: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onDone()
    }
}
