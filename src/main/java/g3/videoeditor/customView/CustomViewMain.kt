package g3.videoeditor.customView

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import g3.version2.CustomTimelineVideo
import g3.version2.effects.ControllerEffects
import g3.version2.music.ManagerMusic
import g3.version2.photos.ManagerPhotos
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.ManagerCanvas
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.myinterface.SaveVideoListener
import g3.videoeditor.sticker.ControllerSticker
import g3.videoeditor.util.FFMPEG
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream

/**
 * Composes each frame of the editor: the photo/video clips, the stickers, texts and frames behind
 * the effects, the video effects, then the items in front. The render thread of
 * CameraGSurfaceView calls update() for the preview; makeVideo() renders every frame and encodes
 * them with ffmpeg, then adds the mixed music.
 */
class CustomViewMain @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : CustomViewInitZoom(context, attrs, defStyle) {

    companion object {
        private const val TAG = "CustomViewMain"

        /** Frame shown or rendered next; 30 frames make one second. */
        @Volatile
        var indexFrame = 0
            set(value) {
                field = value
                CustomTimelineVideo.onIndexFrameChange()
            }

        var totalFrame = 0

        /** Length of the video in milliseconds. */
        var totalDuration = 0
            set(value) {
                field = value
                CustomTimelineVideo.onTotalDurationChange()
            }

        /**
         * Preview of a part of the timeline (a clip, a sticker, an effect): playback stops at
         * previewEndFrame. Turning it on remembers the range, so play starts it again.
         */
        var isPreview = false
            set(value) {
                field = value
                if (value) {
                    saveIndexStartFramePreview = indexFrame
                    saveIndexEndFramePreview = previewEndFrame
                } else {
                    saveIndexStartFramePreview = -1
                    saveIndexEndFramePreview = -1
                    previewEndFrame = -1
                }
            }

        var preview: Boolean
            @JvmName("getPreviewValue") get() = isPreview
            @JvmName("setPreviewValue") set(value) {
                isPreview = value
            }

        var previewEndFrame = -1
            set(value) {
                field = value
                if (isPreview) saveIndexEndFramePreview = value
            }

        var saveIndexStartFramePreview = -1
        var saveIndexEndFramePreview = -1

        private var onIndexFrameChange: (indexFrame: Int, totalFrame: Int) -> Unit = { _, _ -> }
        private var onIndexFrameEnd: () -> Unit = {}

        @JvmName("changeIndexFrame")
        fun setIndexFrame(index: Int) {
            indexFrame = index
        }

        @JvmName("readIndexFrame")
        fun getIndexFrame(): Int = indexFrame

        @JvmName("changePreview")
        fun setPreview(value: Boolean) {
            isPreview = value
        }

        @JvmName("changePreviewEndFrame")
        fun setPreviewEndFrame(value: Int) {
            previewEndFrame = value
        }

        fun setOnIndexFrameChange(listener: (indexFrame: Int, totalFrame: Int) -> Unit) {
            onIndexFrameChange = listener
        }

        fun setOnIndexFrameEnd(listener: () -> Unit) {
            onIndexFrameEnd = listener
        }

        private fun findActivity(context: Context?): MainEditorActivity? {
            var c = context
            while (c is ContextWrapper) {
                if (c is MainEditorActivity) return c
                c = c.baseContext
            }
            return null
        }
    }

    var cameraGSurfaceView: CameraGSurfaceView? = null
    var managerPhotos: ManagerPhotos? = null
    var managerCanvas: ManagerCanvas? = null
    val controllerSticker = ControllerSticker()
    val controllerTextSticker = ControllerSticker()
    val controllerFrames = ControllerSticker()
    var controllerVideoEffects: ControllerEffects? = null

    /** A transparent square as large as the longer video side (Video rescales it with the ratio). */
    var bitmapTransparent: Bitmap? = null

    /** A frame from the library shown over the preview before it is applied. */
    var bitmapPreviewFrame: Bitmap? = null

    /** The cover; once applied it becomes the first frame of the exported video. */
    var bitmapImageCoverVideo: Bitmap? = null
    var isApplyCover = false

    @Volatile
    var cancelSaveVideo = false

    /** While false, drawing does not move the frame index (a redraw of the same frame). */
    @Volatile
    var updateIndexFrame = true

    /** Boomerang preview: true while the frames play backwards. */
    private var isReverse = false
    private var isInitControllers = false
    private var notificationShowButtonResetZoom: () -> Unit = {}
    private var notificationHideButtonResetZoom: () -> Unit = {}

    private val mainEditorActivity: MainEditorActivity?
        get() = findActivity(context)

    @JvmName("changeUpdateIndexFrame")
    fun setUpdateIndexFrame(value: Boolean) {
        updateIndexFrame = value
    }

    @JvmName("changeBitmapPreviewFrame")
    fun setBitmapPreviewFrame(bitmap: Bitmap?) {
        bitmapPreviewFrame = bitmap
    }

    @JvmName("changeBitmapImageCoverVideo")
    fun setBitmapImageCoverVideo(bitmap: Bitmap?) {
        bitmapImageCoverVideo = bitmap
    }

    @JvmName("changeApplyCover")
    fun setApplyCover(value: Boolean) {
        isApplyCover = value
    }

    fun setNotificationShowButtonResetZoom(listener: () -> Unit) {
        notificationShowButtonResetZoom = listener
    }

    fun setNotificationHideButtonResetZoom(listener: () -> Unit) {
        notificationHideButtonResetZoom = listener
    }

    /**
     * Makes the drawing layers at the current video size (call again after the ratio or the
     * resolution changes) and, the first time, the sticker, text, frame and effect controllers.
     */
    fun initView() {
        val activity = mainEditorActivity ?: return
        val width = Video.widthHeightVideo.width
        val height = Video.widthHeightVideo.height
        if (width <= 0 || height <= 0) return
        synchronized(this) {
            managerCanvas = ManagerCanvas(activity).apply { initCanvas() }
            if (!isInitControllers) {
                isInitControllers = true
                controllerSticker.init(activity)
                controllerTextSticker.init(activity)
                controllerFrames.init(activity)
                controllerVideoEffects = ControllerEffects(activity)
            }
            val side = maxOf(width, height)
            bitmapTransparent = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
        }
    }

    /**
     * Called on the render thread: draws the current frame and, while playing, moves to the next
     * one, reporting each index and the end of the timeline or of the preview range.
     * A refresh (a touch or an edit) redraws the frame without moving.
     */
    fun update(isRefresh: Boolean = false, oldFrameIndex: Int = 0): Bitmap? {
        var frame = indexFrame
        if (totalFrame > 0 && (frame < 0 || frame >= totalFrame)) {
            frame = if (oldFrameIndex in 0 until totalFrame) oldFrameIndex else frame.coerceIn(0, totalFrame - 1)
        }
        val bitmap = synchronized(this) { drawFrame(frame, false) }
        if (!isRefresh && updateIndexFrame && totalFrame > 0) {
            nextFrame(frame)
        }
        return bitmap
    }

    private fun nextFrame(frame: Int) {
        onIndexFrameChange(frame, totalFrame)
        val isBoomerang = mainEditorActivity?.isBoomerang == true && !isPreview
        val end = if (isPreview && previewEndFrame >= 0) minOf(previewEndFrame, totalFrame - 1) else totalFrame - 1
        if (isBoomerang && isReverse) {
            if (frame <= 0) {
                isReverse = false
                indexFrame = totalFrame
                onIndexFrameEnd()
            } else {
                indexFrame = frame - 1
            }
            return
        }
        if (frame >= end) {
            if (isBoomerang && end > 0) {
                isReverse = true
                indexFrame = end - 1
            } else {
                indexFrame = frame + 1
                onIndexFrameEnd()
            }
        } else {
            indexFrame = frame + 1
        }
    }

    /**
     * Draws one frame into the final layer and returns it (null until initView has run).
     * When saving, the tools of the selected item and the frame preview are left out.
     */
    private fun drawFrame(frame: Int, isSave: Boolean): Bitmap? {
        val manager = managerCanvas ?: return null
        val canvasDraw = manager.canvasDraw ?: return null
        val bitmapDraw = manager.bitmapDraw ?: return null
        val canvasFinal = manager.canvasFinal ?: return null
        val canvasEffect = manager.canvasEffect ?: return null
        val paint = manager.paint
        try {
            canvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            manager.initPaint()
            managerPhotos?.controllerPhotos?.draw(canvasDraw, frame, paint, isSave)
            manager.initPaint()
            controllerFrames.drawBefore(canvasDraw, frame, paint)
            controllerSticker.drawBefore(canvasDraw, frame, paint)
            controllerTextSticker.drawBefore(canvasDraw, frame, paint)
            manager.initPaint()
            canvasEffect.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            controllerVideoEffects?.draw(bitmapDraw, canvasDraw, canvasEffect, frame, paint)
            manager.initPaint()
            controllerFrames.drawAfter(canvasDraw, frame, paint)
            controllerSticker.drawAfter(canvasDraw, frame, paint)
            controllerTextSticker.drawAfter(canvasDraw, frame, paint)
            manager.initPaint()
            canvasFinal.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            canvasFinal.drawBitmap(bitmapDraw, 0f, 0f, paint)
            val previewFrame = bitmapPreviewFrame
            if (!isSave && previewFrame != null && !previewFrame.isRecycled) {
                drawFit(canvasFinal, previewFrame, false)
            }
            controllerFrames.drawTools(isSave, canvasFinal)
            controllerSticker.drawTools(isSave, canvasFinal)
            controllerTextSticker.drawTools(isSave, canvasFinal)
        } catch (e: RuntimeException) {
            Log.e(TAG, "drawFrame $frame", e)
        }
        return manager.bitmapFinal
    }

    /** Draws the bitmap over the whole canvas: stretched, or kept in ratio and centred. */
    private fun drawFit(canvas: Canvas, bitmap: Bitmap, isKeepRatio: Boolean) {
        val dst = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        val matrix = Matrix()
        val src = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        matrix.setRectToRect(src, dst, if (isKeepRatio) Matrix.ScaleToFit.CENTER else Matrix.ScaleToFit.FILL)
        canvas.drawBitmap(bitmap, matrix, managerCanvas?.paint)
    }

    /**
     * Renders every frame (forwards, then backwards for a boomerang), encodes them at 30 fps with
     * ffmpeg, then adds the mixed music when asked and ready. Runs on the caller's (background)
     * thread; reports progress, cancel, failure and the saved path to the listener.
     */
    fun makeVideo(saveVideoListener: SaveVideoListener, isAddMusic: Boolean) {
        val activity = mainEditorActivity
        if (activity == null || managerCanvas == null || totalFrame <= 0) {
            saveVideoListener.onFail()
            return
        }
        saveVideoListener.onStart()
        activity.pausePreview()
        val indexFrameBefore = indexFrame
        val isUpdateBefore = updateIndexFrame
        updateIndexFrame = false

        val folderFrames = File(ConfigCameraG.fullPathFolderTemp, "frames_video")
        folderFrames.deleteRecursively()
        folderFrames.mkdirs()
        val listFrame = ArrayList<Int>()
        for (i in 0 until totalFrame) listFrame.add(i)
        if (activity.isBoomerang) {
            for (i in totalFrame - 2 downTo 0) listFrame.add(i)
        }

        val restore = {
            indexFrame = indexFrameBefore
            updateIndexFrame = isUpdateBefore
        }
        for ((n, frame) in listFrame.withIndex()) {
            if (cancelSaveVideo) {
                restore()
                folderFrames.deleteRecursively()
                saveVideoListener.onCancel()
                return
            }
            indexFrame = frame
            val bitmap = synchronized(this) {
                val final = drawFrame(frame, true) ?: return@synchronized null
                val cover = bitmapImageCoverVideo
                if (n == 0 && isApplyCover && cover != null && !cover.isRecycled) {
                    val canvas = Canvas(final)
                    canvas.drawColor(Color.BLACK)
                    drawFit(canvas, cover, true)
                }
                // yuv420p needs even sides
                Bitmap.createBitmap(final, 0, 0, final.width - final.width % 2, final.height - final.height % 2)
            }
            if (bitmap == null) {
                restore()
                saveVideoListener.onFail()
                return
            }
            try {
                FileOutputStream(File(folderFrames, "${n + 1}.jpg")).use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it)
                }
            } catch (e: Exception) {
                Log.e(TAG, "makeVideo write frame $n", e)
                restore()
                saveVideoListener.onFail()
                return
            }
            bitmap.recycle()
            saveVideoListener.onPercent((n + 1) * 90f / listFrame.size)
        }
        restore()

        File(ConfigCameraG.fullPathFolderGalleryApp).mkdirs()
        val pathVideoNoMusic =
            "${ConfigCameraG.fullPathFolderTemp}/${ConfigCameraG.getNameFileVideoTmp()}${ConfigCameraG.getFormatVideo()}"
        val pathVideoOut =
            "${ConfigCameraG.fullPathFolderGalleryApp}/Video_${System.currentTimeMillis()}${ConfigCameraG.getFormatVideo()}"
        File(pathVideoNoMusic).delete()
        saveVideoListener.onSendMessage("encode")
        FFMPEG.makeVideoFromFolder(folderFrames.absolutePath, pathVideoNoMusic, {
            folderFrames.deleteRecursively()
            saveVideoListener.onPercent(95f)
            if (cancelSaveVideo) {
                saveVideoListener.onCancel()
            } else if (isAddMusic) {
                GlobalScope.launch { addMusic(pathVideoNoMusic, pathVideoOut, saveVideoListener) }
            } else {
                finishVideo(pathVideoNoMusic, pathVideoOut, saveVideoListener)
            }
        }, {
            folderFrames.deleteRecursively()
            saveVideoListener.onFail()
        })
    }

    /** Waits for the music mix started with the export, then puts it under the video. */
    private fun addMusic(pathVideo: String, pathVideoOut: String, saveVideoListener: SaveVideoListener) {
        val timeStart = System.currentTimeMillis()
        while (ManagerMusic.isMixerRunning && System.currentTimeMillis() - timeStart < 120_000) {
            Thread.sleep(50)
        }
        val pathMusic = ManagerMusic.pathFileMixer
        if (pathMusic.isEmpty() || !File(pathMusic).exists()) {
            finishVideo(pathVideo, pathVideoOut, saveVideoListener)
            return
        }
        FFMPEG.addMusicForVideo(pathVideo, pathMusic, pathVideoOut, {
            File(pathVideo).delete()
            saveVideoListener.onUpdate100()
            saveVideoListener.onDone(pathVideoOut)
        }, {
            finishVideo(pathVideo, pathVideoOut, saveVideoListener)
        })
    }

    private fun finishVideo(pathVideo: String, pathVideoOut: String, saveVideoListener: SaveVideoListener) {
        val fileVideo = File(pathVideo)
        if (!fileVideo.exists()) {
            saveVideoListener.onFail()
            return
        }
        fileVideo.copyTo(File(pathVideoOut), true)
        fileVideo.delete()
        saveVideoListener.onUpdate100()
        saveVideoListener.onDone(pathVideoOut)
    }

    /**
     * Sticker layers changed sides (front of or behind the effects): the next frame draws them in
     * their new place, so the current frame is redrawn.
     */
    fun updateListSortLayerSticker(isAfterOrBefore: Boolean) {
        Log.d(TAG, "updateListSortLayerSticker isAfterOrBefore = $isAfterOrBefore")
        mainEditorActivity?.refreshDraw()
    }
}
