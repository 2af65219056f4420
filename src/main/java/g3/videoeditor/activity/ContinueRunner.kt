/*
 * Calls the given continuation callback right away, on the calling thread.
 */
package g3.videoeditor.activity

internal fun ContinueRunner(onContinue: () -> Unit) {
    onContinue()
}
