package host

import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaCodecList
import android.media.MediaFormat
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder

/**
 * Stands in for the device's codec list (the host has no media codecs): one H.264 encoder, High
 * profile at level 5.2 (up to 4096x2304 at 60 fps), fed from a Surface, as a phone has.
 */
@Implements(MediaCodecList::class)
class H264EncoderList {
    companion object {
        private fun h264Encoder(): MediaCodecInfo {
            val level = CodecProfileLevel().apply {
                profile = CodecProfileLevel.AVCProfileHigh
                level = CodecProfileLevel.AVCLevel52
            }
            val caps = CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) })
                .setIsEncoder(true)
                .setProfileLevels(arrayOf(level))
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatSurface))
                .build()
            return MediaCodecInfoBuilder.newBuilder().setName("host.h264.encoder").setIsEncoder(true).setCapabilities(caps).build()
        }

        @JvmStatic
        @Implementation
        fun native_getCodecCount(): Int = 1

        @JvmStatic
        @Implementation
        fun getNewCodecInfoAt(index: Int): MediaCodecInfo = h264Encoder()

        @JvmStatic
        @Implementation
        fun native_getGlobalSettings(): Map<String, Any> = HashMap()
    }
}
