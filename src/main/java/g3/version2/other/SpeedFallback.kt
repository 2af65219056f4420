/*
 * Callback that passes the unchanged input path to onSuccess.
 */
package g3.version2.other

internal class SpeedFallback(
    private val onSuccess: (String) -> Unit,
    private val pathInput: String
) : () -> Unit {
    override fun invoke() {
        onSuccess.invoke(pathInput)
    }
}
