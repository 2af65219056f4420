/*
 * Completion callback for a speed change: passes the output path to onSuccess, then deletes the
 * input file.
 */
package g3.version2.other

import java.io.File

internal class SpeedDone(
    private val onSuccess: (String) -> Unit,
    private val pathOutPut: String,
    private val pathInput: String
) : () -> Unit {
    override fun invoke() {
        onSuccess.invoke(pathOutPut)
        File(pathInput).delete()
    }
}
