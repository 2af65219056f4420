package host

import android.media.MediaRecorder
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import video.Media
import java.util.Locale

/**
 * Stands in for the device's microphone and screen capture behind MediaRecorder: by stop() it has
 * written a real file of the configured kind (MPEG-4 or 3GP; H.264 or MPEG-4 video; AAC audio), as
 * long as the recording ran on the host's clock: a 440 Hz tone from an audio source, ffmpeg's test
 * pattern at the set size and frame rate from a video source. Like the device's, stop() throws
 * when nothing was recorded.
 */
@Implements(MediaRecorder::class)
class FfmpegMediaRecorder : ShadowMediaRecorder() {
    private var audio = false
    private var video = false
    private var startedAt = 0L

    @Implementation
    override fun setAudioSource(source: Int) {
        super.setAudioSource(source)
        audio = true
    }

    @Implementation
    override fun setVideoSource(source: Int) {
        super.setVideoSource(source)
        video = true
    }

    @Implementation
    override fun start() {
        super.start()
        startedAt = SystemClock.uptimeMillis()
    }

    @Implementation
    override fun stop() {
        super.stop()
        val ms = SystemClock.uptimeMillis() - startedAt
        if (ms <= 0) throw RuntimeException("stop failed: nothing was recorded")
        val seconds = String.format(Locale.US, "%.3f", ms / 1000.0)
        val args = mutableListOf("ffmpeg", "-y", "-v", "error")
        if (video) args += listOf("-f", "lavfi", "-i", "testsrc=size=${videoWidth}x$videoHeight:rate=${videoFrameRate.takeIf { it > 0 } ?: 30}:duration=$seconds")
        if (audio) args += listOf("-f", "lavfi", "-i", "sine=frequency=440:sample_rate=${audioSamplingRate.takeIf { it > 0 } ?: 44100}:duration=$seconds")
        if (video) args += (if (videoEncoder == MediaRecorder.VideoEncoder.H264) listOf("-c:v", "libx264", "-preset", "ultrafast") else listOf("-c:v", "mpeg4")) + listOf("-pix_fmt", "yuv420p")
        if (audio) args += listOf("-c:a", "aac")
        args += listOf("-f", if (outputFormat == MediaRecorder.OutputFormat.THREE_GPP) "3gp" else "mp4", outputPath)
        Media.run(*args.toTypedArray())
    }
}
