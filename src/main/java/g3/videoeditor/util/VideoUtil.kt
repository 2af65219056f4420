/*
 * Keeps a sliding cache of decoded video frames keyed by frame index, plus standalone helpers that
 * read frames or track properties from a video path. `init` must run first: it opens the retriever
 * and reads the duration in milliseconds, and without it every decoded frame comes back null.
 * `preload` fills `hashMapBitmap` on a background coroutine. `getBitmapInHashMap` then reads from
 * that map, and once the requested index passes `pointIsStartLoadMore` it starts `startLoadMore`,
 * which decodes the next block and evicts earlier frames. The companion helpers each open their
 * own retriever or extractor and release it in `finally`.
 */
package g3.videoeditor.util

import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.util.Log
import g3.videoeditor.ConfigCameraG
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoUtil {
    var tag = "VideoUtil"
    var mediaMetadataRetriever: MediaMetadataRetriever? = null
    var duration = 0

    /**
     * Block size for each load, used in inclusive ranges, so each pass decodes `maxBitmapSave + 1`
     * frames (91 at 90).
     */
    var maxBitmapSave = 90
    var indexEndSaveBitmapInHashMap = 0
    /**
     * Threshold index for the next block load. For example, `preload(0)` sets it to 0 + 90/4 = 22
     * by integer division, so requesting frame 23 starts loading more.
     */
    var pointIsStartLoadMore = 0
    var hashMapBitmap = hashMapOf<Int, Bitmap?>()

    var isPreload = false
    private var isStartLoadMore = false

    fun init(uri: String) {
        // Releases any earlier retriever so calling `init` again for a new video does not keep the
        // old one open.
        mediaMetadataRetriever?.release()
        mediaMetadataRetriever = MediaMetadataRetriever().apply {
            setDataSource(uri)
        }
        // The `!!` throws if the source reports no duration; the value is in milliseconds.
        duration = mediaMetadataRetriever?.extractMetadata(
            MediaMetadataRetriever.METADATA_KEY_DURATION
        )!!.toInt()
    }

    fun preload(indexFrame: Int, onDone: () -> Unit) {
        // A call made while a preload is running returns at once and never invokes its `onDone`.
        if (isPreload) {
            return
        }
        isPreload = true

        GlobalScope.launch {
            indexEndSaveBitmapInHashMap = indexFrame + maxBitmapSave
            pointIsStartLoadMore = indexFrame + maxBitmapSave/4
            for (i in indexFrame..indexEndSaveBitmapInHashMap) {
                val bitmap = getBitmapAtTime(i)
                synchronized(hashMapBitmap) { hashMapBitmap[i] = bitmap }
            }

            Log.d(tag, "preload done: hashMapBitmap.size = " + hashMapBitmap.size)
            isPreload = false
            // Runs on the coroutine's thread, not the caller's, because `GlobalScope.launch` with
            // no dispatcher uses `Dispatchers.Default`.
            onDone()
        }
    }

    fun getBitmapInHashMap(indexFrame: Int): Bitmap? {
        // Only triggers a load; this call still returns whatever is cached right now, which may be
        // null.
        if (indexFrame > pointIsStartLoadMore) {
            startLoadMore(indexFrame)
        }
        return synchronized(hashMapBitmap) {
            // A stored null (a frame that failed to decode) and a missing key both return null,
            // but only a missing key is logged.
            if (hashMapBitmap.containsKey(indexFrame)) {
                hashMapBitmap[indexFrame]
            } else {
                Log.e(tag, "getBitmapInHashMap fail")
                null
            }
        }
    }

    private fun startLoadMore(indexFrame: Int) {
        if (isStartLoadMore) {
            return
        }
        isStartLoadMore = true

        GlobalScope.launch {
            // The start index was already decoded as the last frame of the previous inclusive
            // range, so it is decoded again. After `preload(0)`, frames 90..180 are loaded, the
            // end becomes 180 and the threshold becomes 90 + 22 = 112.
            val startIndex = indexEndSaveBitmapInHashMap
            val endIndex = startIndex + maxBitmapSave
            for (i in startIndex..endIndex) {
                val bitmap = getBitmapAtTime(i)
                synchronized(hashMapBitmap) { hashMapBitmap[i] = bitmap }
            }
            indexEndSaveBitmapInHashMap = endIndex
            pointIsStartLoadMore = startIndex + maxBitmapSave/4

            // drop already shown frames, walking back from the current one
            var i = indexFrame
            synchronized(hashMapBitmap) {
                while (hashMapBitmap.containsKey(i)) {
                    hashMapBitmap.remove(i)
                    i--
                }
            }

            Log.d(tag, "Load more done: hashMapBitmap.size = " + hashMapBitmap.size)
            isStartLoadMore = false
        }
    }

    // frame index at 30 fps converted to microseconds
    private fun getBitmapAtTime(indexFrame: Int): Bitmap? {
        // For example, index 45 gives 45 * 1000 / 30 = 1500 ms, which becomes 1,500,000 µs.
        // Closest-frame seeking decodes that exact frame rather than the nearest sync frame.
        return mediaMetadataRetriever?.getFrameAtTime(
            (indexFrame *1000f / 30).toLong() *1000,
            MediaMetadataRetriever.OPTION_CLOSEST
        )
    }

    companion object {
        /**
         * Returns the frame closest to 1 ms (1000 µs). The retriever is released even when
         * `setDataSource` or decoding throws.
         */
        fun extraFirstBitmapOfVideo(uri: String): Bitmap? {
            val mMMR = MediaMetadataRetriever()
            try {
                mMMR.setDataSource(uri)
                return mMMR.getFrameAtTime(
                    TimeUnit.MILLISECONDS.toMicros(1),
                    MediaMetadataRetriever.OPTION_CLOSEST
                )
            } finally {
                mMMR.release()
            }
        }

        fun extraVideoToListBitmap(uri: String): ArrayList<Bitmap> {
            val listPhoto = ArrayList<Bitmap>()

            val mMMR = MediaMetadataRetriever()
            try {
            mMMR.setDataSource(uri)
            val duration = mMMR.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION
            )!!.toInt()

            // Uses `FPS_TIME` as the sampling step in milliseconds, and `totalFrame` truncates any
            // leftover time at the end of the video.
            val stepMs = ConfigCameraG.FPS_TIME
            val totalFrame = (duration / stepMs).toInt()

            Log.d("VideoUtil", "uri = $uri")
            Log.d("VideoUtil", "duration = $duration")
            Log.d("VideoUtil", "totalFrame = $totalFrame")
            for (i in 0 until totalFrame) {
                // Converts the millisecond offset to the microseconds that `getFrameAtTime`
                // expects.
                val atTime = (i * stepMs * 1000).toLong()
                Log.d("VideoUtil", "atTime = $atTime")

                // Frames that fail to decode are skipped, so the list can be shorter than
                // `totalFrame` and its positions stop matching sample times.
                mMMR.getFrameAtTime(
                    atTime,
                    MediaMetadataRetriever.OPTION_CLOSEST
                )?.let {
                    listPhoto.add(it)
                }

            }
            Log.d("VideoUtil", "listPhoto = " + listPhoto.size)
            return listPhoto
            } finally {
                mMMR.release()
            }
        }

        @Throws(IOException::class)
        fun getDurationOfVideo(uri: String): Long {
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(uri)
                val trackIndex = selectTrack(extractor)
                if (trackIndex < 0) {
                    throw RuntimeException("No video track found in $uri")
                }
                extractor.selectTrack(trackIndex)
                val mediaFormat = extractor.getTrackFormat(trackIndex)
                return mediaFormat.getLong(MediaFormat.KEY_DURATION)
            } finally {
                extractor.release()
            }
        }

        @Throws(IOException::class)
        fun getFPSOfVideo(uri: String): Int {
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(uri)
                val trackIndex = selectTrack(extractor)
                if (trackIndex < 0) {
                    throw RuntimeException("No video track found in $uri")
                }
                extractor.selectTrack(trackIndex)
                val mediaFormat = extractor.getTrackFormat(trackIndex)
                return mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE)
            } finally {
                extractor.release()
            }
        }

        @Throws(IOException::class)
        fun getWidthOfVideo(uri: String): Int {
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(uri)
                val trackIndex = selectTrack(extractor)
                if (trackIndex < 0) {
                    throw RuntimeException("No video track found in $uri")
                }
                extractor.selectTrack(trackIndex)
                val mediaFormat = extractor.getTrackFormat(trackIndex)
                return mediaFormat.getInteger(MediaFormat.KEY_WIDTH)
            } finally {
                extractor.release()
            }
        }

        /**
         * Returns the index of the first track whose MIME type starts with "video/", or -1 when
         * none does, which the callers turn into an exception. The `!!` throws for a track with no
         * MIME entry.
         */
        private fun selectTrack(extractor: MediaExtractor): Int {
            val numTracks = extractor.trackCount
            for (i in 0 until numTracks) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime!!.startsWith("video/")) {
                    return i
                }
            }
            return -1
        }
    }
}
