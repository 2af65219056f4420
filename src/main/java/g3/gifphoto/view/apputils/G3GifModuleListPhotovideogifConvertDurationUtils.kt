package g3.gifphoto.view.apputils

import java.util.Locale

object G3GifModuleListPhotovideogifConvertDurationUtils {
    /**
     * Seconds as an ffmpeg time, "HH:MM:SS": 75 gives "00:01:15".
     */
    fun convertDurationFormat(seconds: Int): String {
        return String.format(
            Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60
        )
    }

    /**
     * Seconds as shown to the user, "MM:SS" (with hours when there are any): 75 gives "01:15".
     */
    fun convertDurationText(seconds: Int): String {
        val h = seconds / 3600
        return if (h > 0) {
            String.format(Locale.ROOT, "%d:%02d:%02d", h, seconds % 3600 / 60, seconds % 60)
        } else {
            String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60)
        }
    }
}
