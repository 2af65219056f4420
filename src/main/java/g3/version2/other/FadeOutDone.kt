/*
 * Completion callback for a fade-out: hands the output path to onSuccess, then deletes the input
 * file it replaced.
 */
package g3.version2.other

import java.io.File

internal class FadeOutDone(
    private val onSuccess: (String) -> Unit,
    private val pathFadeOut: String,
    private val pathIn: String
) : () -> Unit {
    override fun invoke() {
        onSuccess.invoke(pathFadeOut)
        File(pathIn).delete()
    }
}
