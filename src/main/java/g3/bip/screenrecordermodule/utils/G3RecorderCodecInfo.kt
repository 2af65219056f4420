package g3.bip.screenrecordermodule.utils

import android.media.MediaCodecInfo
import android.media.MediaCodecList

/**
 * Asks the device's encoders whether a recording of a given size and frame rate can be made.
 */
class G3RecorderCodecInfo {

    private fun encoders(mimeType: String): List<MediaCodecInfo> {
        return MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.filter { info ->
            info.isEncoder && info.supportedTypes.any { it.equals(mimeType, ignoreCase = true) }
        }
    }

    fun isMimeTypeSupported(mimeType: String): Boolean = encoders(mimeType).isNotEmpty()

    fun isSizeSupported(width: Int, height: Int, mimeType: String): Boolean {
        return encoders(mimeType).any { info ->
            val video = info.getCapabilitiesForType(mimeType).videoCapabilities
            video == null || video.isSizeSupported(width, height) || video.isSizeSupported(height, width)
        }
    }

    /**
     * The orientation argument is unused by the check: both portrait and landscape sizes are tried.
     */
    fun isSizeAndFramerateSupported(
        width: Int, height: Int, fps: Int, mimeType: String, orientation: Int
    ): Boolean {
        return encoders(mimeType).any { info ->
            val video = info.getCapabilitiesForType(mimeType).videoCapabilities
            video == null ||
                (video.isSizeSupported(width, height) &&
                    video.areSizeAndRateSupported(width, height, fps.toDouble())) ||
                (video.isSizeSupported(height, width) &&
                    video.areSizeAndRateSupported(height, width, fps.toDouble()))
        }
    }
}
