/*
 * Fade-in fallback that passes pathVolume to the success callback instead of a faded file.
 */
package g3.version2.other

internal class RunFadeInFallback(
    private val onSuccess: (path: String) -> Unit,
    private val pathVolume: String
) : () -> Unit {
    override fun invoke() {
        onSuccess.invoke(pathVolume)
    }
}
