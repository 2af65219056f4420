/*
 * Callbacks reporting a video save's start, progress, messages, cropping, result path, failure or
 * cancellation.
 */
package g3.videoeditor.myinterface

interface SaveVideoListener {
    fun onCancel()
    fun onFail()
    fun onDone(path: String?)
    fun onStart()
    fun onCropVideo()
    fun onSendMessage(message: String?)
    fun onPercent(percent: Float)
    fun onUpdate100()
}
