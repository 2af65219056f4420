/*
 * Receives the merged audio file path and ignores it.
 */
package g3.videoeditor.activity

object PathAudioMergedCallback : (String) -> Unit {
    override fun invoke(pathFileAudioIsMerged: String) {

    }
}
