/*
 * Builds an AudioMixer that writes to pathSave and feeds it one source per Input. An Input with a
 * uri becomes a file source trimmed by its offset and start and end times, and an Input without
 * one becomes a blank source. Sources are added first, then parallel mixing and the listener are
 * set, and start runs before processAsync. Progress and end callbacks are posted to the UI thread,
 * so the context must be an Activity.
 */
package lorvatec.android.audio_mixer.manage

import android.app.Activity
import android.content.Context

import java.io.IOException
import java.util.ArrayList

import lorvatec.android.audio_mixer.AudioMixer
import lorvatec.android.audio_mixer.input.AudioInput
import lorvatec.android.audio_mixer.input.BlankAudioInput
import lorvatec.android.audio_mixer.input.GeneralAudioInput

class MixerAudioManage(
    private val context: Context,
    private val progress: (Double) -> Unit,
    private val completed: (String) -> Unit,
) {
    fun runMixerAudio(list: ArrayList<Input>, pathSave: String) {
        val mixer = AudioMixer(pathSave)
        // If any input fails, nothing is mixed and the failure goes to the caller.
        try {
            list.forEach { input ->
                val audioDataSource: AudioInput = if(input.uri != null) {
                    val audio = GeneralAudioInput(context, input.uri, null)
                    audio.setStartOffsetUs(input.startOffsetUs)
                    audio.setStartTimeUs(input.startTimeUs)
                    audio.setEndTimeUs(input.endTimeUs)
                    audio
                } else {
                    // An Input without a uri still takes a place in the mix, as a blank source.
                    BlankAudioInput(5000000)
                }
                mixer.addDataSource(audioDataSource)
            }
        } catch (e: Exception) {
            // The mixer is released before the exception is rethrown to the caller.
            mixer.release()
            throw e
        }

        // Directly mix them to file
        mixer.setMixingType(AudioMixer.MixingType.PARALLEL)
        mixer.setProcessingListener(object : AudioMixer.ProcessingListener {
            override fun onProgress(progress: Double) {
                (context as Activity).runOnUiThread {
                    this@MixerAudioManage.progress(progress)
                }
            }

            override fun onEnd() {
                (context as Activity).runOnUiThread {
                    completed(pathSave)
                }
            }
        })
        // Only an IOException leads to release here; other exceptions propagate unchanged.
        try {
            mixer.start()
            mixer.processAsync()
        } catch (e: IOException) {
            mixer.release()
            throw e
        }
    }
}
