package host

import android.media.MediaPlayer
import android.media.PlaybackParams
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import video.Media
import java.io.File

/**
 * Stands in for the device's media player: it reads a file's length with ffprobe (Robolectric's
 * knows only what a test registered) and keeps its playback parameters (speed; Robolectric's
 * answers null).
 */
@Implements(MediaPlayer::class)
class FfmpegMediaPlayer : ShadowMediaPlayer() {
    private var params = PlaybackParams().setSpeed(1f)

    @Implementation
    override fun setDataSource(path: String) {
        val source = DataSource.toDataSource(path)
        if (getMediaInfo(source) == null && File(path).isFile) {
            runCatching { Media.duration(File(path)) }.onSuccess { addMediaInfo(source, MediaInfo((it * 1000).toInt(), 0)) }
        }
        super.setDataSource(path)
    }

    @Implementation
    fun getPlaybackParams(): PlaybackParams = params

    @Implementation
    fun setPlaybackParams(value: PlaybackParams) {
        params = value
    }
}
