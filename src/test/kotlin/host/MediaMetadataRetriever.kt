/*
 * Answers MediaMetadataRetriever queries on the host by running ffprobe and ffmpeg on the file
 * named by the last setDataSource call. Both setDataSource overloads store a filesystem path in
 * the shared path field. extractMetadata and getFrameAtTime read that path, return null when none
 * was set or the file is missing, and otherwise run a tool. Metadata is the first non-blank line
 * of ffprobe output. A frame is rendered by ffmpeg into a temporary PNG and decoded, so
 * setDataSource must come before any query.
 */
package host

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import video.Media
import java.io.File
import java.util.Locale

/**
 * Stands in for the device's MediaMetadataRetriever: reads the real file with ffprobe/ffmpeg
 * (Robolectric's own answers only what a test registered).
 */
@Implements(MediaMetadataRetriever::class)
class FfmpegMediaMetadataRetriever : ShadowMediaMetadataRetriever() {
    /**
     * Path of the current source; while it is null every query returns null.
     */
    private var path: String? = null

    @Implementation
    override fun setDataSource(path: String) {
        this.path = Uri.parse(path).path ?: path
    }

    @Implementation
    override fun setDataSource(context: Context, uri: Uri) {
        // Keeps the URI's path component as is, so only file-style URIs lead to a file that
        // exists; for any other URI the queries return null.
        this.path = uri.path
    }

    @Implementation
    override fun extractMetadata(keyCode: Int): String? {
        val file = File(path ?: return null)
        if (!file.exists()) return null
        // With "nw=1:nk=1" ffprobe prints bare values without section wrappers or keys, so the
        // first trimmed non-blank line is the answer; any Throwable from the run becomes null.
        fun probe(entries: String) = try {
            Media.run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", file.absolutePath)
                .lines().firstOrNull { it.isNotBlank() }?.trim()
        } catch (e: Throwable) { null }
        return when (keyCode) {
            // ffprobe gives seconds as a decimal; this turns it into whole milliseconds, e.g.
            // "2.040000" gives "2040". Output that isn't a number gives null.
            MediaMetadataRetriever.METADATA_KEY_DURATION -> probe("format=duration")?.toDoubleOrNull()?.let { (it * 1000).toLong().toString() }
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH -> probe("stream=width")
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT -> probe("stream=height")
            // Always "0"; any rotation stored in the file is not read.
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION -> "0"
            // "yes" when present and null otherwise, for both the audio and video keys.
            MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO -> if (Media.streams(file).contains("audio")) "yes" else null
            MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO -> if (Media.streams(file).contains("video")) "yes" else null
            else -> null
        }
    }

    @Implementation
    override fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? {
        val file = File(path ?: return null)
        if (!file.exists()) return null
        // A fresh temp file for each call; finally deletes it on success, failure and early return
        // alike.
        val png = File.createTempFile("frame", ".png")
        return try {
            // Seconds with three decimals in Locale.US, so the separator is a dot whatever the
            // host locale: 1500000 µs gives "1.500". The option argument is not used.
            Media.run("ffmpeg", "-y", "-v", "error", "-ss", String.format(Locale.US, "%.3f", timeUs / 1e6), "-i", file.absolutePath,
                "-frames:v", "1", png.absolutePath)
            // An empty PNG means ffmpeg wrote no frame, e.g. for a time past the end; the call
            // then returns null.
            if (png.length() == 0L) null else BitmapFactory.decodeFile(png.absolutePath)
        } catch (e: Throwable) {
            null
        } finally {
            png.delete()
        }
    }

    /**
     * The no-argument form asks for the frame at time 0.
     */
    @Implementation
    override fun getFrameAtTime(): Bitmap? = getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
}
