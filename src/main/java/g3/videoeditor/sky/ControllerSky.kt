/*
 * Plays an animated sky behind the photo being edited. setSky loads a folder of numbered JPEG
 * frames on a background coroutine, and each draw() paints the current frame centred on the shared
 * canvas, cuts it with bitmapSky and then lays bitmapAlphaSky on top. setMask, putFeather and
 * putBlur turn maskSky into bitmapSky off the main thread, and getBitmapAlphaSky_2 rebuilds
 * bitmapAlphaSky from the photo with bitmapSky's area removed. init must run first, because it
 * stores the canvas and creates bitmapAlphaSky. draw, setSky, none and the bitmapAlphaSky rebuild
 * share the instance lock.
 */
package g3.videoeditor.sky

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log

import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.GameThread
import g3.videoeditor.myObject.ManagerBitmap
import g3.videoeditor.popup.PopupNoSky
import g3.videoeditor.util.UtilBitmap

import java.io.File

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ControllerSky {
    var mainEditorActivity: MainEditorActivity? = null
    var canvas: Canvas? = null
    var widthCanvas = 0
    var heightCanvas = 0
    val tag = "ControllerSky"
    /**
     * Gates draw and drawOverlaySky. It is cleared while a folder loads and set once frames are
     * ready, either at the 34th frame or when loading ends.
     */
    var isDraw = false
    var bitmapSky: Bitmap? = null
    var maskSky: Bitmap? = null
    /**
     * Same size as ManagerBitmap.bitmapOriginForAdjust. It is drawn at the canvas origin without
     * scaling, so it lines up with the photo only when the canvas uses the photo's coordinates.
     */
    var bitmapAlphaSky: Bitmap? = null
    var listPhoto = ArrayList<Bitmap>()
    var listBlurPhoto = ArrayList<Bitmap>()
    var indexFrame = 0
    /**
     * Milliseconds of GameThread.deltaTime not yet turned into frame steps.
     */
    var countDeltaTime = 0f
    /**
     * Target size for every scaled frame. It is fixed by the first decoded frame, and setSky does
     * not clear it, so later folders are scaled to the same size.
     */
    var widthBitmap = 0
    var heightBitmap = 0
    var featherSky = 0
    var alphaSky = 0
    var blurSky = 0
    var speed = 0
    var jobScope: Job? = null
    /**
     * False from the start of setSky until its load coroutine finishes. none() sets it back to
     * true.
     */
    var isReadySave = true
    /**
     * Folder of the frames now loaded. setSky ignores a repeat of the same path, and none()
     * empties it so the same folder can be loaded again.
     */
    var pathFolder = ""
    var typeBlur = TYPE_BLUR_BORDER
    private val typePhoto = "jpg"
    private val dot = "."
    private val alphaOverlaySky = 50
    private var bitmapOverlaySky: Bitmap? = null
    private var matrixBitmapOverlaySky: Matrix? = null
    /**
     * Set while an overlay build coroutine is running, so drawOverlaySky starts at most one build
     * at a time.
     */
    private var isLoadBitmapOverlySky = false
    /**
     * Lets the no-sky check in setSky run only once for each controller.
     */
    private var isShowMessageNoSky = false
    /**
     * Needs ManagerBitmap.bitmapOriginForAdjust to be non-null, or the bitmap creation below
     * throws. resetValueToDefault runs before bitmapAlphaSky exists.
     */
    fun init(mainEditorActivity: MainEditorActivity, canvas: Canvas?, widthCanvas: Int, heightCanvas: Int) {
        this.mainEditorActivity = mainEditorActivity
        this.canvas = canvas
        this.widthCanvas = widthCanvas
        this.heightCanvas = heightCanvas
        resetValueToDefault()
        bitmapAlphaSky = Bitmap.createBitmap(ManagerBitmap.bitmapOriginForAdjust!!.width, ManagerBitmap.bitmapOriginForAdjust!!.height, Bitmap.Config.ARGB_8888)
        getSky()
    }

    @Synchronized
    fun draw() {
        if (isDraw) {
            // With no frames loaded, nothing is drawn, and the canvas keeps whatever it held.
            if (listPhoto.size == 0) return
            countDeltaTime += GameThread.deltaTime
            // Each draw steps one frame; each whole 33.33 ms of GameThread.deltaTime (the thread's
            // overrun) steps one more, as in MovePath. Leftover time is carried over, not dropped.
            if (countDeltaTime > 33.333332f) {
                countDeltaTime -= 33.333332f
                indexFrame += speed
                if (indexFrame >= listPhoto.size) {
                    indexFrame = 0
                }
            }
            var paint = Paint()
            paint.isAntiAlias = true
            var matrix = Matrix()
            // Centres the frame. For a 3413x1920 frame on a 1080x1920 canvas, this gives x = 540 -
            // 1706.5 = -1166.5 and y = 0, so equal strips are cropped off each side.
            matrix.setTranslate(widthCanvas / 2f - widthBitmap / 2f, heightCanvas / 2f - heightBitmap / 2f)
            canvas!!.drawBitmap(listPhoto[indexFrame], matrix, paint)
            if (bitmapSky != null) {
                // DST_OUT erases the frame wherever bitmapSky is opaque, in proportion to its
                // alpha. Feathered or blurred edges therefore fade the frame out gradually.
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                canvas!!.drawBitmap(
                        bitmapSky!!, 0f, 0f, paint
                )
            }
            bitmapAlphaSky?.let {
                paint = Paint()
                paint.isAntiAlias = true
                // alphaSky is a percentage mapped to 0–255. 100 gives 255, and the default of 40
                // gives 102.
                paint.alpha = (alphaSky * 2.55f).toInt()
                if (bitmapAlphaSky != null)
                    canvas!!.drawBitmap(it, 0f, 0f, paint)
            }
            // After the frame is drawn, the index moves on by speed again and wraps to 0. With 60
            // frames and speed 1, index 59 becomes 0.
            indexFrame += speed
            if (indexFrame >= listPhoto.size) {
                indexFrame = 0
            }
        }
    }

    @Synchronized
    fun setSky(pathFolderParam: String) {
        // Returning here keeps frames that are already loaded from being decoded again.
        if (pathFolderParam == pathFolder) return
        pathFolder = pathFolderParam
        Log.d(tag, "pathFolder = $pathFolderParam")
        isDraw = false
        isReadySave = false
        putSpeed(1)
        mainEditorActivity?.showLoading()
        // The old load is cancelled, and this thread spins until that job stops being active. Two
        // loaders therefore never fill listPhoto at the same time.
        if (jobScope != null) {
            jobScope!!.cancel("", null)
            while (jobScope!!.isActive) {
                Log.d(tag, "while for jobScope cancel complete")
            }
        }
        // The job is created lazily and started only after jobScope is assigned, because
        // loadAllPhoto reads jobScope!! to check for cancellation.
        jobScope = GlobalScope.launch(start = CoroutineStart.LAZY) {
            listPhoto = withContext(Dispatchers.IO) {
                loadAllPhoto()
            }
            // If loadAllPhoto already hid the loading popup at frame 34, the playing index is left
            // alone. Otherwise playback restarts from frame 0.
            if (mainEditorActivity!!.isShowPopupLoading()) {
                indexFrame = 0
                countDeltaTime = 0f
                mainEditorActivity?.hideLoading()
            }
            isReadySave = true
            isDraw = true
        }
        jobScope!!.start()
        // Runs only when a mask exists and only the first time. It looks at the mirrored mask's
        // content rectangle to decide whether to show PopupNoSky.
        if (maskSky != null && !isShowMessageNoSky) {
            isShowMessageNoSky = true
            var bitmapTmp = UtilBitmap.mirrorMask(maskSky!!)
            val findHorizon = FindHorizon()
            var rect = findHorizon.getRectMaskContent(bitmapTmp)
            Log.d(tag, "rect = $rect")
            // Both sides must be under 50 px. A 40x30 rectangle shows the popup, while a 40x200
            // one is cropped and passed to isBitmapTransparent.
            if (rect.width() <  50 && rect.height() < 50) {
                PopupNoSky((mainEditorActivity as Activity?)!!) { }.show()
            } else {
                bitmapTmp = Bitmap.createBitmap(bitmapTmp, rect.left, rect.top, rect.width(), rect.height())
                Log.d(tag, "bitmapTmp.width = " + bitmapTmp.width)
                Log.d(tag, "bitmapTmp.height = " + bitmapTmp.height)
                val isContainHorizon = findHorizon.isBitmapTransparent(bitmapTmp, 5)
                if (!isContainHorizon) {
                    PopupNoSky((mainEditorActivity as Activity?)!!) { }.show()
                }
            }
        }
    }

    @Synchronized
    fun none() {
        isDraw = false
        isReadySave = true
        pathFolder = ""
        jobScope?.cancel("", null)
        canvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    /**
     * Copies the photo and returns early when both sides exceed 360 px. Otherwise it only logs
     * errors; no sky is produced here.
     */
    private fun getSky() {
        Log.e(tag, "getSky")
        if (ManagerBitmap.bitmapOriginForAdjust == null || mainEditorActivity == null) return
        val bitmapOrigin = ManagerBitmap.bitmapOriginForAdjust!!.copy(ManagerBitmap.bitmapOriginForAdjust!!.config, true)
        Log.d(tag, "getSky bitmapOrigin.width = " + bitmapOrigin.width + " ")
        Log.d(tag, "getSky bitmapOrigin.height = " + bitmapOrigin.height + " ")
        if (ManagerBitmap.bitmapOriginForAdjust!!.height > 360 && ManagerBitmap.bitmapOriginForAdjust!!.width > 360) {
            return
        }
        Log.e(tag, "============")
        Log.e(tag, "getSky bitmapOriginForAdjust.height = " + ManagerBitmap.bitmapOriginForAdjust!!.height)
        Log.e(tag, "Không cắt được với bầu trời khi size chiều cao nhỏ hơn 350")
        Log.e(tag, "============")
    }

    fun loadAllPhoto(): ArrayList<Bitmap> {
        val listPhotoTmp = ArrayList<Bitmap>()
        val fileFolder = File(pathFolder)
        if (fileFolder.isDirectory) {
            val listFile = fileFolder.listFiles()
            if (listFile != null) {
                // One 10x10 placeholder fills every slot, so the list has its final length at
                // once. A frame whose file is missing or fails to decode keeps the placeholder.
                val bitmapTmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
                for (i in listFile.indices) {
                    listPhotoTmp.add(bitmapTmp)
                }
                for (i in listFile.indices) {
                    // Checked before each frame, so a cancelled load returns the partly filled
                    // list instead of decoding the rest.
                    if (jobScope!!.isCancelled) {
                        return listPhotoTmp
                    }
                    // Frames are read as 1.jpg to N.jpg, where N is the number of entries in the
                    // folder, whatever their names are.
                    val bitmapTmp2 = BitmapFactory.decodeFile(pathFolder + "/" + (i + 1) + dot + typePhoto)
                    if (bitmapTmp2 != null) {
                        // Scales to fill the canvas. On a 1080x1920 canvas, a 1280x720 frame first
                        // gives 1080x607. That height is short, so the size becomes 3413x1920
                        // (2457600 / 720 in integer division).
                        if (widthBitmap == 0) {
                            var widthBitmap = widthCanvas
                            var heightBitmap = bitmapTmp2.height * widthCanvas / bitmapTmp2.width
                            if (heightBitmap < heightCanvas) {
                                widthBitmap = bitmapTmp2.width * heightCanvas / bitmapTmp2.height
                                heightBitmap = heightCanvas
                            }
                            this.widthBitmap = widthBitmap
                            this.heightBitmap = heightBitmap
                        }
                        listPhotoTmp[i] = Bitmap.createScaledBitmap(bitmapTmp2, widthBitmap, heightBitmap, true)
                    }
                    // After the 34th frame, the partly filled list is published so playback starts
                    // early. Later frames replace placeholders in that same list while it plays.
                    if (i == 33) {
                        listPhoto = listPhotoTmp
                        indexFrame = 0
                        countDeltaTime = 0f
                        isDraw = true
                        mainEditorActivity?.hideLoading()
                        Log.d(tag, "loadAllPhoto start draw now")
                    }
                }
            }
        }
        return listPhotoTmp
    }

    fun putFeather(progress: Int) {
        featherSky = progress
        typeBlur = TYPE_BLUR_BORDER
        // Fire-and-forget. Several quick slider changes can compute concurrently, and whichever
        // finishes last sets bitmapSky.
        GlobalScope.launch {
            Log.d(tag, "GlobalScope.launch putFeather")
            withContext(Dispatchers.IO) {
                calculateFeather()
            }
        }
    }

    fun putBlur(progress: Int) {
        blurSky = progress
        typeBlur = TYPE_BLUR_BLUR
        GlobalScope.launch {
            Log.d(tag, "GlobalScope.launch putBlur")
            withContext(Dispatchers.IO) {
                calculateBlur()
            }
        }
    }

    fun calculateFeather() {
        if (maskSky != null) {
            bitmapSky = FindHorizon().feather(maskSky, featherSky)
            getBitmapAlphaSky_2()
        }
    }

    fun calculateBlur() {
        if (maskSky != null) {
            // Launches its own coroutine, so callers such as putBlur, setMask and
            // resetValueToDefault return before bitmapSky is updated.
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    val findHorizon = FindHorizon()
                    bitmapSky = findHorizon.blur(maskSky, blurSky)
                    getBitmapAlphaSky_2()
                }
            }
        }
    }

    /**
     * A null mask is ignored and the previous mask stays in use.
     */
    fun setMask(mask: Bitmap?) {
        if (mask != null) {
            maskSky = mask
            calculateBlur()
        }
    }

    /**
     * get Bitmap Alpha Sky from bitmap photo and bitmap sky
     */
    fun getBitmapAlphaSky_2() {
        // The photo is copied before taking the lock, so the copy does not block draw.
        val bitmapPhoto = ManagerBitmap.bitmapOriginForAdjust!!.copy(ManagerBitmap.bitmapOriginForAdjust!!.config, true)
        // Holding the instance lock keeps draw from painting bitmapAlphaSky while it is half
        // rebuilt.
        synchronized(this) {
            val canvas = Canvas(bitmapAlphaSky!!)
            val paintTmp = Paint()
            canvas.drawBitmap(bitmapPhoto, 0f, 0f, paintTmp)
            // XOR keeps the photo only where bitmapSky is transparent and removes it where
            // bitmapSky is opaque. The result is the photo with the sky area cut out.
            paintTmp.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
            canvas.drawBitmap(bitmapSky!!, 0f, 0f, paintTmp)
        }
    }

    fun putSpeed(progress: Int) {
        speed = progress
    }

    fun resetIndexForSave() {
        indexFrame = 0
    }

    fun resetValueToDefault() {
        speed = SPEED_DEFAULT
        alphaSky = ALPHA_SKY_DEFAULT
        featherSky = FEATHER_SKY_DEFAULT
        blurSky = BLUR_SKY_DEFAULT
        // Applies the default blur right away, but only when maskSky is already set.
        calculateBlur()
    }

    fun drawOverlaySky(canvasDraw: Canvas, paintA: Paint) {
        if (isDraw) {
            // Changes the caller's paint, leaving it in OVERLAY mode at alpha 50 after this call.
            paintA.xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
            paintA.alpha = alphaOverlaySky
            // Each call redraws the last finished overlay and starts a new build from the current
            // frame if none is running. The overlay therefore follows playback with a lag.
            if (!isLoadBitmapOverlySky) {
                isLoadBitmapOverlySky = true
                GlobalScope.launch {
                    if (indexFrame >= 0 && indexFrame < listPhoto.size) {
                        val bitmapTmp: Bitmap = listPhoto[indexFrame]
                        // Shrinks the frame to 20% width, keeping its aspect ratio. A 3413x1920
                        // frame becomes 682x383 (682 * 1920 / 3413 = 383), which is cheaper to
                        // blur.
                        val bitmapScale: Bitmap = Bitmap.createScaledBitmap(bitmapTmp,
                                (bitmapTmp.width * 0.2f).toInt(),
                                ((bitmapTmp.width * 0.2f).toInt() * bitmapTmp.height) / bitmapTmp.width,
                                true)
                        if (matrixBitmapOverlaySky == null) {
                            matrixBitmapOverlaySky = Matrix()
                            // scale so the bitmap covers the whole canvas
                            var scale: Float = canvasDraw.width / bitmapScale.width.toFloat()
                            // Equal to scale * height. On a 1080x1920 canvas with a 682x383
                            // bitmap, the width scale 1.58 gives a height of about 606, which is
                            // short, so the scale becomes 1920 / 383 ≈ 5.01.
                            if ((scale * bitmapScale.width * bitmapScale.height) / bitmapScale.width < canvasDraw.height) {
                                scale = canvasDraw.height / bitmapScale.height.toFloat()
                            }
                            // The bitmap is centred first, then scaled about its own centre. The
                            // matrix is built once and reused for every later overlay.
                            val px = (canvasDraw.width - bitmapScale.width) / 2f
                            val py = (canvasDraw.height - bitmapScale.height) / 2f
                            matrixBitmapOverlaySky?.setTranslate(px, py)
                            val px2 = px + bitmapScale.width / 2
                            val py2 = py + bitmapScale.height / 2
                            matrixBitmapOverlaySky?.postScale(scale, scale, px2, py2)
                        }
                        // Passes 24 to UtilBitmap.blurBitmap. The !! throws if it returns null,
                        // and in that case isLoadBitmapOverlySky is never cleared.
                        bitmapOverlaySky = UtilBitmap.blurBitmap(mainEditorActivity, bitmapScale, 24)!!
                        isLoadBitmapOverlySky = false
                    }
                }
            }
            // Nothing is drawn until the first overlay build has finished.
            if (bitmapOverlaySky != null && matrixBitmapOverlaySky != null) {
                canvasDraw.drawBitmap(bitmapOverlaySky!!, matrixBitmapOverlaySky!!, paintA)
            }
        }
    }

    companion object {
        const val TYPE_BLUR_BORDER = 0
        const val TYPE_BLUR_BLUR = 1
        /**
         * Mutable, so changes here alter what resetValueToDefault applies.
         */
        var FEATHER_SKY_DEFAULT = 0
        var ALPHA_SKY_DEFAULT = 40
        var BLUR_SKY_DEFAULT = 20
        var SPEED_DEFAULT = 1
    }
}
