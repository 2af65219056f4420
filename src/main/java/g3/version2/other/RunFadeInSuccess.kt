/*
 * Passes pathFadeIn to the success callback, then deletes the pathVolume file, so the callback
 * cannot reuse that file afterwards.
 */
package g3.version2.other

import java.io.File

internal class RunFadeInSuccess(
    private val onSuccess: (path: String) -> Unit,
    private val pathFadeIn: String,
    private val pathVolume: String
) : () -> Unit {
    override fun invoke() {
        onSuccess.invoke(pathFadeIn)
        File(pathVolume).delete()
    }
}
