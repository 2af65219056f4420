/*
 * Draws an effect as a sequence of bitmap frames over the editor canvas, limited to a start and
 * end frame index, and is extended by concrete effects that implement init and onDraw. Frames are
 * taken from the controller's bitmap pool when present, or decoded from a GIF, or extracted from a
 * video into numbered JPEG files in a folder and then decoded. Loading runs either in a coroutine
 * behind a loading dialog or on the caller's thread. extraDone publishes the frames and sets
 * itemEffectData.isDraw, which draw checks before calling onDraw. Subclasses then fetch the
 * current frame through getBitmapFrameNeedDraw.
 */
package g3.version2.effects

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.ItemPhoto
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.FFMPEG

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class BaseItemEffect(
    val mainEditorActivity: MainEditorActivity,
    val controllerEffects: ControllerEffects
) {
    var itemPhotoOld: ItemPhoto? = null
    var viewAdjust: View? = null
    var tag: String = "BaseItemEffect"
    var itemEffectData: ItemEffectData = ItemEffectData()
    var matrixDraw = Matrix()
    /**
     * Volatile because the loading thread replaces this list while drawing reads it; the code here
     * only ever assigns a new list and never edits one in place.
     */
    @Volatile
    var listFrames = arrayListOf<Bitmap>()

    /**
     * Called by extraDone after onDone; loadFrameFromUri sets it to hide the loading dialog for
     * background loads and to a no-op otherwise.
     */
    var onExtraDone: () -> Unit = {}

    open fun onReset() {
    }

    open fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
    }

    abstract fun init()

    /**
     * Stores whatever the subclass serializes; with the base makeJsonObjectDataOfItem it stores an
     * empty string.
     */
    fun saveJsonObjectDataOfItem() {
        itemEffectData.jsonObjectDataOfItem = makeJsonObjectDataOfItem()
        Log.d(tag, "itemEffectData.jsonObjectDataOfItem = ${itemEffectData.jsonObjectDataOfItem}")
    }

    open fun makeJsonObjectDataOfItem(): String {
        return ""
    }

    abstract fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    )

    fun draw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Both range ends are inclusive: with start 10 and end 20, frames 10 through 20 are drawn.
        // While frames are loading, isDraw is false, so the effect is skipped.
        if (itemEffectData.isDraw && indexFrame <= itemEffectData.endIndexFrame && indexFrame >= itemEffectData.startIndexFrame) {
            calculatorMatrixDraw(canvasDraw)
            onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        }
    }

    /**
     * Only records the canvas size in itemEffectData.sizeCanvasCurrent, and only once frames exist
     * and the size has changed since the last call.
     */
    private fun calculatorMatrixDraw(canvasDraw: Canvas) {
        if (listFrames.size <= 0) {
            return
        }
        if (itemEffectData.sizeCanvasCurrent.x == canvasDraw.width && itemEffectData.sizeCanvasCurrent.y == canvasDraw.height) {
            return
        }
        itemEffectData.sizeCanvasCurrent = Point(canvasDraw.width, canvasDraw.height)
    }

    fun getBitmapFrameNeedDraw(indexFrame: Int): Bitmap? {
        // A local snapshot is taken because listFrames can be swapped by the loader; the bounds
        // check below runs against this same snapshot.
        val frames = listFrames
        // Also stores the chosen index in itemEffectData, so it stays readable after the call.
        itemEffectData.indexFrameDrawCurrent = getIndexFrameNeedDraw(indexFrame)
        Log.d(tag, "indexFrameDrawCurrent = ${itemEffectData.indexFrameDrawCurrent}")
        return if (itemEffectData.indexFrameDrawCurrent >= 0 && itemEffectData.indexFrameDrawCurrent < frames.size) {
            frames[itemEffectData.indexFrameDrawCurrent]
        } else {
            null
        }
    }

    // Loops over the loaded frames at the effect's speed; -1 when nothing can be drawn
    private fun getIndexFrameNeedDraw(indexFrame: Int): Int {
        // Example: start 10, speed 2, 8 frames, indexFrame 17 gives (17-10)*2 = 14, and 14 % 8 =
        // 6. indexFrame 9 gives -2, so the result is -1.
        val mIndexFrame = (indexFrame - itemEffectData.startIndexFrame) * itemEffectData.speed
        if (mIndexFrame < 0 || listFrames.isEmpty()) {
            return -1
        }
        val frameIndex = mIndexFrame % listFrames.size
        return if (frameIndex >= listFrames.size) 0 else frameIndex
    }

    /**
     * An empty uri returns at once, and onDone is not called. Otherwise isDraw is cleared until
     * extraDone runs.
     */
    fun loadFrameFromUri(
        uri: String,
        pathFolderEffect: String,
        onDone: () -> Unit,
        isDoBackground: Boolean = true
    ) {
        if (uri.isEmpty()) {
            return
        }
        Log.d(tag, "Start loadFrameFromUri uri = $uri")
        itemEffectData.isDraw = false
        if (isDoBackground) {
            //Show dialog loading
            mainEditorActivity.showLoading(
                false,
                mainEditorActivity.getString(R.string.message_load_effect)
            )
            GlobalScope.launch {
                // Assigned inside the coroutine before run, so it is in place when extraDone calls
                // it.
                onExtraDone = {
                    if (ManagerEffects.isAllowHideLoading) {
                        mainEditorActivity.hideLoading()
                        Log.d(tag, "loadFrameFromUri hideLoading")
                    }
                }
                run(uri, pathFolderEffect, onDone)
            }
        } else {
            onExtraDone = {}
            run(uri, pathFolderEffect, onDone)
        }
    }

    /**
     * The pool lookup comes first. Otherwise the type is picked by the exact extension casings
     * listed. For any other extension, or when the folder cannot be created, nothing is loaded and
     * onDone is not called.
     */
    private fun run(uri: String, pathFolderEffect: String, onDone: () -> Unit) {
        var loadAllPhoto: ArrayList<Bitmap>? = controllerEffects.bitmapPoolPro?.getList(uri)
        if (loadAllPhoto == null) {
            if (uri.endsWith(".gif") || uri.endsWith(".GIF")) {
                loadAllPhoto = AppUtil.getListBitmapFromUriGif(uri, mainEditorActivity)
                extraDone(loadAllPhoto, onDone)
            } else if (uri.endsWith(".m4v") || uri.endsWith(".M4V") || uri.endsWith(".mp4") || uri.endsWith(
                    ".MP4"
                )
            ) {
                val fileFolder = File(pathFolderEffect)
                if (fileFolder.isDirectory || fileFolder.mkdirs()) {
                    val fileSize = fileFolder.listFiles()?.size
                    // A folder with at least five files is treated as already extracted and
                    // decoded directly; otherwise FFMPEG fills it first and decoding happens in
                    // its callback.
                    if (fileSize != null && fileSize >= 5) {
                        loadAllPhoto = loadAllPhoto(pathFolderEffect)
                        loadAllPhoto = AppUtil.scaleListBitmap(loadAllPhoto!!)
                        extraDone(loadAllPhoto!!, onDone)
                    } else {
                        FFMPEG.extractBitmapFromVideo(uri, pathFolderEffect, {
                            loadAllPhoto = loadAllPhoto(pathFolderEffect)
                            loadAllPhoto = AppUtil.scaleListBitmap(loadAllPhoto!!)
                            extraDone(loadAllPhoto!!, onDone)
                        })
                    }
                }
            }
        } else {
            extraDone(loadAllPhoto!!, onDone)
        }
    }

    /**
     * An empty list leaves the previous frames in place and is not pooled, but isDraw is still set
     * and both callbacks still run. A non-empty list is copied, so listFrames is a different list
     * object from the one handed to the pool.
     */
    fun extraDone(listBitmap: ArrayList<Bitmap>, onDone: () -> Unit) {
        if (listBitmap.size != 0) {
            listFrames = ArrayList(listBitmap)
            controllerEffects.bitmapPoolPro?.putList(itemEffectData.uri, listBitmap)
        }
        itemEffectData.isDraw = true
        onDone()
        onExtraDone()
    }

    /**
     * Loads on the caller's thread without the loading dialog, because isDoBackground is false.
     */
    fun reloadListFrame(onDone: () -> Unit) {
        itemEffectData.isDraw = false
        loadFrameFromUri(itemEffectData.uri, itemEffectData.pathFolderEffect, onDone, false)
    }

    open fun release() {

    }

    /**
     * Expects files named 1.jpg to N.jpg, where N is the number of files in the folder. Missing or
     * undecodable files are skipped, and file number sets the frame order.
     */
    fun loadAllPhoto(pathFolder: String): ArrayList<Bitmap> {
        val list = ArrayList<Bitmap>()
        Log.d(tag, "pathFolder = $pathFolder")
        val fileRoot = File(pathFolder)
        Log.d(tag, "fileRoot.isDirectory = ${fileRoot.isDirectory}")
        if (!fileRoot.isDirectory) {
            return list
        }
        val listFrame = File(pathFolder).listFiles()
        if (!listFrame.isNullOrEmpty()) {
            var totalTime = 0L
            for (i in 1..listFrame.size) {
                try {
                    val start = System.currentTimeMillis()
                    val bitmap = BitmapFactory.decodeFile("$pathFolder/$i.jpg")
                    if (bitmap != null) {
                        list.add(bitmap)
                    }
                    // The timing is only logged and does not affect the result.
                    totalTime += (System.currentTimeMillis() - start)
                    Log.d(tag, "totalTime = $totalTime")
                } catch (e: Exception) {
                    continue
                }
            }
        }
        return list
    }


    fun removeItemEffectLast() {
        mainEditorActivity.pausePreview()
        // Playback is paused first, then the effect stored under keyEffectPreview is deleted.
        mainEditorActivity.managerEffects?.deleteEffectByKeyEffect(mainEditorActivity.managerEffects!!.keyEffectPreview)
    }

    fun playPreview(itemEffect: BaseItemEffect) {
        // After a 10 ms delay on the main thread, sets the shared CustomViewMain preview to this
        // item's frame range, then replays.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            CustomViewMain.indexFrame = itemEffect.itemEffectData.startIndexFrame
            CustomViewMain.previewEndFrame = itemEffect.itemEffectData.endIndexFrame
            CustomViewMain.preview = true
            mainEditorActivity.rePlayPreview()
        }, 10)
    }


    fun showAdjust(viewParent: LinearLayout) {
        if (viewAdjust == null) return
        mainEditorActivity.runOnUiThread {
            // The first call attaches the view to viewParent. Later calls only make it visible
            // again, even if it is attached elsewhere.
            if (viewAdjust!!.parent == null) {
                viewParent.addView(viewAdjust)
            } else {
                viewAdjust!!.visibility = View.VISIBLE
            }
        }
    }

    fun hideAdjust() {
        if (viewAdjust == null) return
        mainEditorActivity.runOnUiThread {
            // GONE keeps the view attached, so the next showAdjust only restores visibility.
            viewAdjust!!.visibility = View.GONE
        }
    }
}
