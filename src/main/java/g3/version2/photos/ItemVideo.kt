/*
 * Plays a video into a TextureView and captures each rendered frame as a bitmap in hashMapBitmap,
 * keyed by frame index, in windows of maxBitmapSave frames. initViewVideo attaches the view, and
 * getItemVideoData must set itemVideoData first because the surface callback reads its path. Once
 * the player is prepared, frames from 0 are preloaded. Every texture update passes the current
 * bitmap to onBitmapChange, which preload and startLoadMore swap for closures that store the
 * frame, advance indexFrameCurrent and pause at the window end. getBitmapInHashMap serves frames
 * and starts the next window.
 */
package g3.version2.photos

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaPlayer
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout

import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import java.util.HashMap

open class ItemVideo(open val mainEditorActivity: MainEditorActivity) : TextureView.SurfaceTextureListener {
    private var isVideoReadyPlay = false
    val tagItemVideo = "ItemVideo"
    /**
     * Frames per window: 90, which is three seconds at the 30 fps that the seek times assume.
     */
    var maxBitmapSave = 3 * 30
    /**
     * Captured frames by index; a finished startLoadMore window frees the run of frames just below
     * its requested index.
     */
    var hashMapBitmap = HashMap<Int, Bitmap?>()

    //Load
    var isPreload = false
    /**
     * Only one startLoadMore window runs at a time; this is cleared when that window's last frame
     * arrives.
     */
    private var isStartLoadMore = false
    /**
     * Index given to the next captured frame; the active onBitmapChange closure increments it on
     * every texture update.
     */
    var indexFrameCurrent = 0
    /**
     * Exclusive end of the current window, e.g. 90 for a window starting at 0.
     */
    var indexEndSaveBitmapInHashMap = 0
    /**
     * Frame index past which getBitmapInHashMap starts the next window, a quarter window in: 0 +
     * 90 / 4 = 22.
     */
    var pointIsStartLoadMore = 0
    /**
     * Does nothing until preload installs a capturing closure.
     */
    var onBitmapChange: ((index: Int, bitmap: Bitmap?) -> Unit) = { _, _ -> }
    var itemVideoData: ItemVideoData? = null

    private var textureView: TextureView? = null
    private var mediaPlayer: MediaPlayer? = null
    var extractor: MediaExtractor? = null
    private var surface: Surface? = null

    /**
     * Runs on the UI thread because views may only be created and attached there. Index 0 puts the
     * texture view beneath layoutCenter's other children, sized to Video.widthHeightVideo.
     */
    fun initViewVideo() {
        mainEditorActivity.runOnUiThread {
            textureView = TextureView(mainEditorActivity)
            mainEditorActivity.findViewById<FrameLayout>(R.id.layoutCenter).addView(textureView, 0)
            val layoutParams = FrameLayout.LayoutParams(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
            textureView?.layoutParams = layoutParams
            textureView?.surfaceTextureListener=this
        }
    }


    /**
     * Each getter opens the file again through getInfoVideo. KEY_DURATION is in microseconds and
     * is truncated to Int here.
     */
    fun getItemVideoData(pathVideo: String): ItemVideoData {
        itemVideoData = ItemVideoData().apply {
            pathFileVideo = pathVideo
        }
        itemVideoData?.fpsVideo = getFpsVideo(pathVideo)
        itemVideoData?.durationVideo = getDurationVideo(pathVideo).toInt()
        itemVideoData?.sizeVideo = getWidthHeightVideo(pathVideo)
        Log.d(tagItemVideo, "fpsVideo = " + (itemVideoData?.fpsVideo))
        return itemVideoData!!
    }

    /**
     * Each call releases the previous extractor, opens a new one and replaces the field, so
     * getItemVideoData opens the file three times.
     */
    fun getInfoVideo(pathVideo: String): MediaFormat {
        extractor?.release()
        extractor = MediaExtractor()
        extractor?.setDataSource(pathVideo)
        val indexTrack: Int = selectTrack(extractor!!)
        if (indexTrack < 0) {
            throw RuntimeException("No video track found in $pathVideo")
        }
        extractor?.selectTrack(indexTrack)
        return extractor?.getTrackFormat(indexTrack)!!
    }

    fun getDurationVideo(pathVideo: String): Long {
        return getInfoVideo(pathVideo).getLong(MediaFormat.KEY_DURATION)
    }

    fun getFpsVideo(pathVideo: String): Int {
        return getInfoVideo(pathVideo).getInteger(MediaFormat.KEY_FRAME_RATE)
    }

    fun getWidthHeightVideo(pathVideo: String): Size {
        val mediaFormat = getInfoVideo(pathVideo)
        val width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH)
        val height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT)
        return Size(width, height)
    }

    /**
     * Returns the index of the first track whose MIME type starts with video/, or -1 if no such
     * track exists.
     */
    private fun selectTrack(extractor: MediaExtractor): Int {
        val numTracks = extractor.trackCount
        for (i in 0 until numTracks) {
            val format = extractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)!!
            if (mime.startsWith("video/")) {
                return i
            }
        }
        return -1
    }

    /**
     * The player is built only once the texture has a surface to draw into. Preparation is
     * asynchronous, and when it finishes, frames from 0 are preloaded and the elapsed time is
     * logged.
     */
    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setDataSource(itemVideoData?.pathFileVideo)
        this@ItemVideo.surface = Surface(surfaceTexture)
        mediaPlayer?.setSurface(this@ItemVideo.surface)
        mediaPlayer?.prepareAsync()
        mediaPlayer?.setOnPreparedListener {
            isVideoReadyPlay = true
            val t = System.currentTimeMillis()
            preload(0) {
                Log.d(tagItemVideo, "Total time load 90frame t = ${System.currentTimeMillis() - t}")
            }
        }
        Log.d(tagItemVideo, "onSurfaceTextureAvailable")
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        Log.d(tagItemVideo, "onSurfaceTextureSizeChanged")
    }

    /**
     * Returning true lets TextureView release the SurfaceTexture itself after the player and
     * Surface are released here.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        this@ItemVideo.surface?.release()
        this@ItemVideo.surface = null
        Log.d(tagItemVideo, "onSurfaceTextureDestroyed")
        return true
    }

    /**
     * Called for each frame drawn into the texture. getBitmap copies the view's current content,
     * and indices count rendered frames rather than media timestamps.
     */
    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        Log.e(tagItemVideo, "onSurfaceTextureUpdated currentPosition = ${mediaPlayer?.currentPosition}")
        val bitmap = textureView?.bitmap
        onBitmapChange.invoke(indexFrameCurrent, bitmap)
        Log.d(tagItemVideo, "onSurfaceTextureUpdated")
    }



    //START LOAD maxBitmapSave FRAMES FROM indexFrameTmp
    fun preload(indexFrameTmp: Int, onFinish: () -> Unit) {
        // Returns early only when a preload is already running and the player is ready. The first
        // call from the prepared listener proceeds because isPreload starts false.
        if(isPreload && isVideoReadyPlay){
            return
        }
        isPreload = true
        indexFrameCurrent = indexFrameTmp
        indexEndSaveBitmapInHashMap = indexFrameTmp + maxBitmapSave
        pointIsStartLoadMore = indexFrameTmp + maxBitmapSave / 4
        // At the window end the closure pauses playback and clears isPreload, so
        // getBitmapInHashMap can start the next window, and then calls onFinish.
        onBitmapChange = { indexFrame, bitmap ->
            Log.e(tagItemVideo, "add indexFrame = $indexFrame indexFrameCurrent = $indexFrameCurrent")
            hashMapBitmap[indexFrame] = bitmap
            indexFrameCurrent++
            if (indexFrameCurrent >= indexEndSaveBitmapInHashMap) {
                //on finish load 90 Frame
                mediaPlayer?.pause()
                isPreload = false
                onFinish.invoke()
            }
        }
        // The seek time assumes 30 fps: frame 45 gives 45 * 33.33 = 1500 ms.
        val milliSecond = (indexFrameTmp * (1000.0f / 30.0f)).toInt()
        Log.e(tagItemVideo, "startLoadMore preload = $milliSecond")
        mediaPlayer?.seekTo(milliSecond)
        mediaPlayer?.start()
    }

    //CHECK LOAD WITH INDEX START,END
    fun getBitmapInHashMap(indexFrame: Int): Bitmap? {
        // Crossing the trigger point, or asking for a frame not held, starts a window once the
        // preload is done; isStartLoadMore stops overlapping loads.
        if ((indexFrame > pointIsStartLoadMore || !hashMapBitmap.containsKey(indexFrame)) && isVideoReadyPlay && !isPreload) {
            startLoadMore(indexFrame)
        }
        // A window that has just started fills later through texture updates, so a frame that is
        // not held returns null on this call.
        if (hashMapBitmap.containsKey(indexFrame)) {
            return hashMapBitmap[indexFrame]
        }
        Log.e(tagItemVideo, "getBitmapInHashMap fail")
        return null
    }

    private fun startLoadMore(indexFrameLocal: Int) {
        if (isStartLoadMore) {
            return
        }
        isStartLoadMore = true
        val isFrameMissing = !hashMapBitmap.containsKey(indexFrameLocal)
        // The next window continues where the last ended: after 0..89 it stores 90..179 and
        // triggers after frame 112. A requested frame not held starts the window at that frame.
        indexFrameCurrent = if (isFrameMissing) indexFrameLocal else indexEndSaveBitmapInHashMap
        indexEndSaveBitmapInHashMap = indexFrameCurrent + maxBitmapSave
        // Captured in a local so the closure compares against this window's end even if a later
        // call changes the field.
        val indexEnd = indexEndSaveBitmapInHashMap
        pointIsStartLoadMore = indexFrameCurrent + maxBitmapSave / 4
        // For example, a request for frame 23 after window 0..89 stores 90..179, then frees frames
        // 22 down to 0, stopping at the first index that is not held.
        onBitmapChange = { indexFrame, bitmap ->
            Log.e(tagItemVideo, "add indexFrame = $indexFrame indexFrameCurrent = $indexFrameCurrent")
            hashMapBitmap[indexFrame] = bitmap
            indexFrameCurrent++
            if (indexFrameCurrent >= indexEnd) {
                //on finish load 90 Frame
                mediaPlayer?.pause()
                //Clean bitmap in hashMapBitmap
                var i = indexFrameLocal - 1
                while (hashMapBitmap.containsKey(i)) {
                    val bitmapRemove = hashMapBitmap[i]
                    hashMapBitmap.remove(i)
                    AppUtil.releaseBitmap(bitmapRemove)
                    i--
                }
                // The guard is cleared only after the cleanup, so no new window starts while old
                // frames are still being freed.
                isStartLoadMore = false
            }
        }
        // Only used when seeking to a missing frame, with the same 30 fps conversion as preload.
        val milliSecond = (indexFrameCurrent * (1000.0f / 30.0f)).toInt()
        Log.e(tagItemVideo, "startLoadMore milliSecond = $milliSecond")
        // A contiguous window needs no seek: playback resumes from where the last window paused.
        if (isFrameMissing) {
            mediaPlayer?.seekTo(milliSecond)
        }
        mediaPlayer?.start()
    }
}
