/*
 * Callback that hands the unprocessed input path straight to onSuccess.
 */
package g3.version2.other

internal class FadeOutFallback(
    private val onSuccess: (String) -> Unit,
    private val pathIn: String
) : () -> Unit {
    override fun invoke() {
        onSuccess.invoke(pathIn)
    }
}
