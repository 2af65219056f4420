/*
 * Progress callback for the audio mixer that ignores every value.
 */
package g3.version2.other

internal object MergedAudioProgress : (Double) -> Unit {
    override fun invoke(p: Double) {
    }
}
