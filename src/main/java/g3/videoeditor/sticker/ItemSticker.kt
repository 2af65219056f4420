/*
 * Holds one overlay item of the video editor: a photo, a photo sequence or GIF, a full-frame
 * frame, or a block of text, with its saved state kept in itemStickerData. init must run first. It
 * records the resolution the item was made at and registers the data callbacks. It then loads the
 * bitmaps for the item's type (photos and text assets on a GlobalScope coroutine, frames at once)
 * and finally sets isInit and calls onLoadSuccess and the caller's onInitDone. For each frame
 * index, draw clears bitmapAnim, paints the current content into it, copies it into bitmapPhoto
 * and draws that onto the target canvas. That last draw uses a matrix from calculateMatrixAnim
 * plus the item's blend mode and alpha. Positions and text metrics are scaled by calculatorRatio,
 * which is the preview size over the resolution the item belongs to.
 */
package g3.videoeditor.sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.util.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.module.pickimage.entities.ItemTemplateModel
import g3.version2.saveproject.itemData.ItemStickerData
import g3.version2.sticker.transfrom.StickerTypeTransformCombo
import g3.version2.sticker.transfrom.StickerTypeTransformIn
import g3.version2.sticker.transfrom.StickerTypeTransformOut
import g3.version2.sticker.transfrom.TransformComboSticker
import g3.version2.sticker.transfrom.TransformInSticker
import g3.version2.sticker.transfrom.TransformOutSticker
import g3.version2.text.animsticker.ManagerAnimText
import g3.version2.text.entities.ModelTextBubble
import g3.version2.text.entities.TextTemplate
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.sky.FindHorizon
import g3.videoeditor.util.AppUtil

import java.io.File
import java.util.Locale

import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import mylibsutil.util.ExtraUtils
import mylibsutil.util.UtilLib

class ItemSticker {
    /**
     * Set in init. Most loading, layout and ratio methods dereference it with !!, so init has to
     * run before any of them.
     */
    var mainEditorActivity: MainEditorActivity? = null
    /**
     * Optional: draw checks isInitialized before each call. It passes false when the frame is
     * outside the item's range and true when inside, on every draw call rather than only on
     * changes.
     */
    lateinit var onShow: ((Boolean) -> Unit)
    /**
     * Not checked before use: each of the photo, frame and text loading paths calls it, so it must
     * be assigned before init.
     */
    lateinit var onLoadSuccess: () -> Unit
    /**
     * Last frame index passed to draw. This is separate from itemStickerData.indexFrame, which is
     * the position inside listPhoto.
     */
    var indexFrame = 0
    /**Data chứa các giá trị trạng thái của item sticker, dùng lưu vào project, phục hồi khi mở project*/
    var itemStickerData = ItemStickerData()
    /**Bitmap chứa ảnh chính chỉ là 1 frame trong item*/
    var bitmapAnim: Bitmap? = null
    /**Canvas có liên kết với bitmapAnim*/
    var canvasBitmapAnim: Canvas? = null
    /**Bitmap ảnh chính, phục vụ vẽ lên canvaTotal. bitmapAnim sẽ vẽ vào bitmapPhoto, bitmapPhoto liên kết với canvaTotal*/
    var bitmapPhoto: Bitmap? = null
    /**Canvas có liên kết với bitmapPhoto*/
    var canvasBitmapPhoto: Canvas? = null
    /** Small picture of a frame or an emoji cover for the timeline item; null until one is made. */
    var bitmapThumb: Bitmap? = null

    /**Bitmap ảnh xem trước, dùng hiển thị cho item sticker trên swipe layer.
     * Thường thường là ảnh đầu tiên của dãy các frame ảnh của item.*/
    var bitmapCover: Bitmap? = null
        set(value) {
            // The callback fires on every assignment, including null or the same bitmap again.
            field = value
            // Runs on whatever thread assigns the cover; for photo items that is the loading
            // coroutine.
            onBitmapCoverChange()
        }
    /**Callback gọi khi bitmapCover thay đổi*/
    var onBitmapCoverChange: () -> Unit = {}
    /**
     * Set in init. Its bitmapPoolPro is the cache that decodeBitmapWithPathFile and
     * loadPhotoFromGIF read and fill, keyed by path or by link plus frame index.
     */
    var controllerSticker: ControllerSticker? = null
    val tag = "ItemSticker"
    /**Đường dẫn đến json sticker*/
    var linkJsonTemplate = ""
    /**
     * Decoded frames in play order. A GIF frame appears here once per output video frame it
     * covers, and drawing picks an entry by index modulo the list size.
     */
    var listPhoto = ArrayList<Bitmap>()
    /**
     * checkPhotoSupport upper-cases both sides, so the upper-case entries match the same files as
     * the lower-case ones.
     */
    private val typePhotoSupport = arrayListOf<String>(".jpg", ".png", ".jpeg", ".JPG", ".PNG", ".JPEG")
    /**
     * Receives one path or cache key per directory child or GIF frame. The loaders only append to
     * it, so loading twice leaves both sets of entries.
     */
    var listPathBitmap = ArrayList<String>()
    var valueMatrixBitmapDraw = FloatArray(9)// ma trận thể hiện trạng thái của item sticker

    //Cho Text
    var rectContentText: Rect? = null // vị trí và kích thước của text hiển thị trên item
    /**
     * Replaced by a copy scaled to the content width each time makeBitmapText runs with a bubble
     * and mask present.
     */
    var bitmapBubble: Bitmap? = null // bitmap chứa bubble cho text
    var bitmapMask: Bitmap? = null // bitmap chứa mask cho text
    var bitmapTexture: Bitmap? = null // bitmap chứa Texture cho text


    /**Hàm khở tạo item sticker. Bắt buộc gọi hàm này trước khi sử dụng item sticker*/
    fun init(controllerStickerParam: ControllerSticker, mainEditorActivity: MainEditorActivity, onInitDone: () -> Unit) {
        // Both references must be set before anything below, because the loaders and
        // calculatorRatio read the activity.
        controllerSticker = controllerStickerParam
        this.mainEditorActivity = mainEditorActivity
        // Cleared first so draw skips the item until a loader sets it again; for photo and text
        // items that happens later, on a background coroutine.
        itemStickerData.isInit = false
        // Only new items get a creation resolution. It is the output resolution when the activity
        // has videoData, otherwise the preview size. From then on calculatorRatio prefers this
        // value over every other ratio source.
        if (itemStickerData.isNewData) {
            if (mainEditorActivity.videoData != null) {
                itemStickerData.resolutionWhenCreateItem = mainEditorActivity.videoResolution
            } else {
                itemStickerData.resolutionWhenCreateItem = mainEditorActivity.videoPreview
            }
        }

        /**khai báo callback*/
        registerCallback()
        // Called right after registerCallback so textTypeFont is resolved before any text
        // measuring happens.
        itemStickerData.onSetPathFont()

        // Photo types return at once and call onInitDone later from the coroutine. FRAME calls it
        // synchronously, and it builds canvases only if listPhoto already holds bitmaps; with an
        // empty list it just marks the item initialised. A type outside these four branches never
        // sets isInit, so it is never drawn.
        if (itemStickerData.typeSticker == TypeSticker.LIST_PHOTO || itemStickerData.typeSticker == TypeSticker.ONE_PHOTO) {
            loadPhotoInBackground(itemStickerData.pathFolder, onInitDone)
        } else if (itemStickerData.typeSticker == TypeSticker.FRAME) {
            initBitmapAnimAndBitmapPhotoForFrame()
            onInitDone()
        } else if (itemStickerData.typeSticker == TypeSticker.TEXT) {
            loadDataForText(onInitDone)
        }

        /**Logic cho hiệu ứng transform của icon*/
        TransformInSticker.initDataTransformStickerIn(this, true)
        // The in, out and combo transform data are set up synchronously, so for photo and text
        // items this runs before their background loading has finished.
        TransformOutSticker.initDataTransformStickerOut(this, true)
        TransformComboSticker.initDataTransformStickerCombo(this, true)
    }

    /**
     * Works inside a GlobalScope coroutine, which runs on Dispatchers.Default, because the Glide
     * submit().get() calls block. onLoadSuccess and onInitDone are therefore invoked off the main
     * thread.
     */
    private fun loadDataForText(onInitDone: () -> Unit) {
        GlobalScope.launch {
            val pathFolderTemplate = mainEditorActivity!!.pathFolderTemplateCurrent
            var pathTexture = ""
            var pathBubble = ""
            var pathMask = ""
            when (mainEditorActivity!!.typeProject) {
                // Projects store usable paths. Templates store paths relative to the template
                // folder, which AppUtil.getFullPath joins. Each path stays empty unless its stored
                // link is non-empty and its flag is on: the texture needs isTexture, while bubble
                // and mask need isBgText.
                TypeProjectVideo.PROJECT,TypeProjectVideo.NONE -> {
                    pathTexture = if (itemStickerData.pathTexture.isNotEmpty() && itemStickerData.isTexture) itemStickerData.pathTexture else ""
                    pathBubble = if (itemStickerData.linkBubble.isNotEmpty() && itemStickerData.isBgText) itemStickerData.linkBubble else ""
                    pathMask = if (itemStickerData.linkMask.isNotEmpty() && itemStickerData.isBgText) itemStickerData.linkMask else ""
                }
                TypeProjectVideo.TEMPLATE -> {
                    pathTexture = if (itemStickerData.pathTexture.isNotEmpty() && itemStickerData.isTexture) AppUtil.getFullPath(pathFolderTemplate, itemStickerData.pathTexture) else ""
                    pathBubble = if (itemStickerData.linkBubble.isNotEmpty() && itemStickerData.isBgText) AppUtil.getFullPath(pathFolderTemplate, itemStickerData.linkBubble) else ""
                    pathMask = if (itemStickerData.linkMask.isNotEmpty() && itemStickerData.isBgText) AppUtil.getFullPath(pathFolderTemplate, itemStickerData.linkMask) else ""
                }
            }
            Log.d(tag, "pathTexture = $pathTexture")
            Log.d(tag, "pathBubble = $pathBubble")
            Log.d(tag, "pathMask = $pathMask")
            // An empty path skips the load and keeps whatever bitmap the field already held. get()
            // waits for decoding and throws if Glide fails.
            if (pathTexture.isNotEmpty()) bitmapTexture = Glide.with(mainEditorActivity!!).asBitmap().load(pathTexture).diskCacheStrategy(DiskCacheStrategy.ALL).submit().get()
            if (pathBubble.isNotEmpty()) bitmapBubble = Glide.with(mainEditorActivity!!).asBitmap().load(pathBubble).diskCacheStrategy(DiskCacheStrategy.ALL).submit().get()
            if (pathMask.isNotEmpty()) bitmapMask = Glide.with(mainEditorActivity!!).asBitmap().load(pathMask).diskCacheStrategy(DiskCacheStrategy.ALL).submit().get()
            // makeBitmapText must come first. It creates rectContentText and scales the bubble and
            // mask, and initForText fits the text size against that rectangle.
            makeBitmapText()
            initForText()
            // Only items starting at frame index 5 or earlier get one extra redraw, posted 30 ms
            // later on the main looper.
            if (itemStickerData.startIndexFrame <= 5) {
                Handler(Looper.getMainLooper()).postDelayed({
                    mainEditorActivity!!.refreshDraw()
                }, 30)
            }
            // isInit is set before the callbacks, so a redraw they trigger already paints the
            // text.
            itemStickerData.isInit = true
            onLoadSuccess()
            onInitDone()
        }
    }

    /**Đăng kí sự kiện liên quan đến data*/
    private fun registerCallback() {
        // These three handlers are left empty, so shadow changes need no extra work here; the
        // paints read the values at each draw.
        itemStickerData.onSetTextBlurShadow = {}
        itemStickerData.onSetDeviationXShadow = {}
        itemStickerData.onSetDeviationYShadow = {}
        // Resolves textTypeFont from pathFont in three cases. An empty path gives the default
        // typeface. A path with an "assets" prefix loads from the APK assets. Anything else is a
        // file path, joined with the template folder in template projects.
        itemStickerData.onSetPathFont = {
            if (itemStickerData.pathFont.isEmpty()) {
                itemStickerData.textTypeFont = Typeface.DEFAULT
            } else {
                if (itemStickerData.pathFont.startsWith("assets")) {
                    // replace removes every occurrence of "assets", not only the prefix. For
                    // example, "assets/fonts/a.ttf" becomes "/fonts/a.ttf" before it is passed to
                    // createFromAsset.
                    val pathAssetFont = itemStickerData.pathFont.replace("assets", "")
                    itemStickerData.textTypeFont = Typeface.createFromAsset(mainEditorActivity!!.assets, pathAssetFont)
                } else {
                    val pathFont = when (mainEditorActivity!!.typeProject) {
                        TypeProjectVideo.PROJECT, TypeProjectVideo.NONE -> {
                            itemStickerData.pathFont
                        }
                        TypeProjectVideo.TEMPLATE -> {
                            AppUtil.getFullPath(mainEditorActivity!!.pathFolderTemplateCurrent, itemStickerData.pathFont)
                        }
                    }
                    val file = File(pathFont)
                    // A missing file leaves textTypeFont as it was. The default is used, and
                    // pathFont cleared so the project saves the default, only when no typeface is
                    // set at all.
                    if (file.exists()) {
                        itemStickerData.textTypeFont = Typeface.createFromFile(file)
                    }
                    if (itemStickerData.textTypeFont == null) {
                        //không tải được font, dùng font mặc định
                        itemStickerData.pathFont = ""
                        itemStickerData.textTypeFont = Typeface.DEFAULT
                    }
                }
            }
        }
        // Lets changes in ItemStickerData rerun the text fit and ask the activity to redraw; this
        // depends on init having set mainEditorActivity.
        itemStickerData.onCallInitForText = {
            initForText()
            mainEditorActivity?.refreshDraw()
        }
    }

    /**Hàm load ảnh. Sử dụng trong background*/
    private fun loadPhotoInBackground(pathFolder: String, onInitDone: () -> Unit) {
        // Path resolution runs on the launching coroutine and decoding moves to Dispatchers.IO.
        // The sizes, canvases and completion callbacks then run back on the launching coroutine.
        GlobalScope.launch {
            Log.d(tag, "Start loadAllPhoto pathFolder = $pathFolder")
            // In templates only remote links (http prefix) and GIFs are joined with the template
            // folder; other template paths are used as stored, as in projects.
            val pathFile = when (mainEditorActivity!!.typeProject) {
                TypeProjectVideo.PROJECT, TypeProjectVideo.NONE -> {
                    pathFolder
                }
                TypeProjectVideo.TEMPLATE -> {
                    if (pathFolder.startsWith("http") || pathFolder.endsWith("gif")) {
                        AppUtil.getFullPath(mainEditorActivity!!.pathFolderTemplateCurrent, pathFolder)
                    } else {
                        pathFolder
                    }
                }
            }
            // Any path ending in "gif" goes through the GIF decoder, and everything else through
            // loadAllPhoto. Either way listPhoto is replaced, not extended.
            listPhoto = withContext(Dispatchers.IO) {
                if (pathFile.endsWith("gif")) loadPhotoFromGIF(pathFile, mainEditorActivity!!) else loadAllPhoto(pathFile)
            }
            // The first frame gives the item's stored size only for fresh items with at least one
            // bitmap. Items restored from the frame cache keep their saved widthBitmap and
            // heightBitmap.
            if (listPhoto.size != 0 && !itemStickerData.isLoadFrameCache) {
                itemStickerData.widthBitmap = listPhoto[0].width
                itemStickerData.heightBitmap = listPhoto[0].height
            }
            Log.d(tag, "End loadAllPhoto")
            // The canvases are built before onInitDone, so a caller that draws from that callback
            // finds bitmapAnim ready.
            initBitmapAnimAndBitmapPhoto()
            onInitDone()
        }
    }

    /**
     * Both bitmaps take the full video frame size and replace the previous ones. FRAME items use
     * these because they are drawn with an identity matrix over the whole video.
     */
    fun resetCanvasFrame() {
        bitmapAnim = Bitmap.createBitmap(Video.widthHeightVideo.width, Video.widthHeightVideo.height, Bitmap.Config.ARGB_8888)
        canvasBitmapAnim = Canvas(bitmapAnim!!)
        bitmapPhoto = Bitmap.createBitmap(Video.widthHeightVideo.width, Video.widthHeightVideo.height, Bitmap.Config.ARGB_8888)
        canvasBitmapPhoto = Canvas(bitmapPhoto!!)
    }

    /**tạo 2 bitmap vẽ ảnh vào, kết quả sẽ hiện thị ra màn hình*/
    fun initBitmapAnimAndBitmapPhotoForFrame() {
        // With an empty listPhoto, no canvases or cover are made, yet the item is still marked
        // initialised below.
        if (listPhoto.size > 0) {
            resetCanvasFrame()
            if (!itemStickerData.isLoadFrameCache) {
                // The bitmap already has the video size, so this is close to zero. With a width of
                // 1080 it gives 540 − 540 = 0. With a width of 1081 it gives 540.5 − 540 = 0.5,
                // because the bitmap half uses integer division.
                itemStickerData.pointTranslate = PointF(Video.widthHeightVideo.width / 2f - bitmapAnim!!.width / 2, Video.widthHeightVideo.height / 2f - bitmapAnim!!.height / 2)
            }
            Log.d(tag, "Set cover")
            bitmapCover = listPhoto[0]
        }
        // Marks the item ready and notifies, on the thread that called init.
        itemStickerData.isInit = true;onLoadSuccess()
    }

    /**tạo 2 bitmap vẽ ảnh vào, kết quả sẽ hiện thị ra màn hình*/
    private fun initBitmapAnimAndBitmapPhoto() {
        // Does nothing but mark the item ready when nothing loaded, leaving bitmapAnim null, so
        // draw keeps skipping it.
        if (listPhoto.isNotEmpty()) {
            // Both working bitmaps take the first frame's size. Later frames are drawn at the
            // origin, so a larger frame is clipped to this size.
            bitmapAnim = Bitmap.createBitmap(listPhoto[0].width, listPhoto[0].height, Bitmap.Config.ARGB_8888)
            canvasBitmapAnim = Canvas(bitmapAnim!!)
            bitmapPhoto = Bitmap.createBitmap(bitmapAnim!!.width, bitmapAnim!!.height, Bitmap.Config.ARGB_8888)
            canvasBitmapPhoto = Canvas(bitmapPhoto!!)
            // Centres the item only when no position exists yet, so a saved or restored position
            // is never overwritten. For example, a 1080×1920 video and a 540×540 frame give (270,
            // 690).
            if (!itemStickerData.isLoadFrameCache && itemStickerData.pointTranslate == PointF(0f, 0f))
                itemStickerData.pointTranslate = PointF(Video.widthHeightVideo.width / 2f - bitmapAnim!!.width / 2, Video.widthHeightVideo.height / 2f - bitmapAnim!!.height / 2)
            Log.d(tag, "Set cover")
            bitmapCover = listPhoto[0]
        }
        itemStickerData.isInit = true;onLoadSuccess()
    }

    /**Hàm load ảnh. Chỉ chạyy trogn backgound*/
    internal fun loadAllPhoto(pathFolder: String): ArrayList<Bitmap> {
        // Each call resets the size cap to half the preview size. decodeBitmapWithPathFile uses it
        // to limit both sides of a decoded image.
        itemStickerData.WIDTH_MAX = mainEditorActivity!!.videoPreview / 2
        val ratio = calculatorRatio()
        val listBitmap = ArrayList<Bitmap>()
        Log.d(tag, "pathFolder = $pathFolder")
        /**Load tất cả ảnh trong cùng 1 folder*/
        val fileRoot = File(pathFolder)
        Log.d(tag, "fileRoot.isDirectory = ${fileRoot.isDirectory}")
        // For a folder, the files are expected to be named 0, 1, 2, … followed by DOT and
        // TYPE_PHOTO. listFiles only supplies the count, so other names in the folder shift
        // nothing and are never read. A name that fails to decode is skipped, but its path is
        // still recorded.
        if (fileRoot.isDirectory) {
            val listFileChild = fileRoot.listFiles()
            listFileChild?.let {
                val typePhoto = itemStickerData.TYPE_PHOTO
                for (i in listFileChild.indices) {
                    val bitmap = decodeBitmapWithPathFile("$pathFolder/$i${itemStickerData.DOT}$typePhoto")
                    listPathBitmap.add("$pathFolder/$i${itemStickerData.DOT}$typePhoto")
                    if (bitmap != null) {
                        Log.d(tag, "bitmap = ${bitmap.width}")
                        listBitmap.add(bitmap)
                    }
                }
            }
        } else if (fileRoot.isFile) {
            // A single template file is decoded directly, not through the cache. It goes through
            // ExtraUtils.autoRotateBitmapNoHandle and is cropped when rectCrop is set to a
            // non-empty rectangle.
            if (mainEditorActivity!!.typeProject == TypeProjectVideo.TEMPLATE) {
                if (!pathFolder.startsWith("http") && !pathFolder.endsWith("gif")) {
                    var bitmap = BitmapFactory.decodeFile(pathFolder)
                    if (bitmap != null) {
                        bitmap = ExtraUtils.autoRotateBitmapNoHandle(bitmap!!, pathFolder)

                        if (itemStickerData.rectCrop != null && itemStickerData.rectCrop != Rect(0, 0, 0, 0)) {
                            bitmap = Bitmap.createBitmap(bitmap, itemStickerData.rectCrop!!.left, itemStickerData.rectCrop!!.top, itemStickerData.rectCrop!!.width(), itemStickerData.rectCrop!!.height())
                        }
                    }
                    Log.d("loadAllPhotoA", "itemStickerData.widthBitmap = ${itemStickerData.widthBitmap}")
                    Log.d("loadAllPhotoA", "itemStickerData.heightBitmap = ${itemStickerData.heightBitmap}")
                    Log.d("loadAllPhotoA", "ratio = $ratio")

                    // The output size comes from the stored widthBitmap and heightBitmap times the
                    // ratio, so those values must be positive before this branch runs.
                    val bitmapFinal = Bitmap.createBitmap((itemStickerData.widthBitmap * ratio).toInt(), (itemStickerData.heightBitmap * ratio).toInt(), Bitmap.Config.ARGB_8888)
                    val canvasBitmap = Canvas(bitmapFinal!!)
                    Log.d("loadAllPhotoA", "bitmapFinal.widthBitmap = ${bitmapFinal.width}")
                    Log.d("loadAllPhotoA", "bitmapFinal.heightBitmap = ${bitmapFinal.height}")
                    // Taking the larger of the two scales makes the image cover the whole target,
                    // with the overflow cut off. For example, a 400×300 target and an 800×400
                    // source give max(0.5, 0.75) = 0.75. The image becomes 600×300, with 100 px
                    // trimmed on each side.
                    val scaleB1 = (canvasBitmap.width / bitmap!!.width.toFloat()).coerceAtLeast(canvasBitmap.height / bitmap.height.toFloat())
                    val matrix = Matrix()
                    val desX = canvasBitmap.width / 2f - bitmap.width / 2f
                    val desY = canvasBitmap.height / 2f - bitmap.height / 2f
                    matrix.setTranslate(desX, desY)
                    // The translate centres the source on the target, and scaling about that same
                    // centre keeps it centred.
                    matrix.postScale(scaleB1, scaleB1, desX + bitmap.width / 2f, desY + bitmap.height / 2f)
                    canvasBitmap.drawBitmap(bitmap, matrix, AppUtil.paintDefault)
                    listBitmap.add(bitmapFinal)
                }
            } else {
                // Outside templates a single file goes through the cache and the WIDTH_MAX cap,
                // with no ratio scaling.
                Log.d("loadAllPhotoA", " 2")
                val bitmap = decodeBitmapWithPathFile(fileRoot.path)
                if (bitmap != null) listBitmap.add(bitmap)
            }
        } else {
            // A path that is neither a file nor a folder is tried only when it contains "http"; it
            // is then scaled by the ratio. Any other path yields an empty list.
            if (pathFolder.contains("http")) {
                Log.d("loadAllPhotoA", " 3")
                val bitmap = decodeBitmapWithPathFile(pathFolder)
                if (bitmap != null) {
                    val bitmapScale = Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true)
                    listBitmap.add(bitmapScale)
                }
            }
        }
        return listBitmap
    }

    /**Tách file gif thành các frame (giống tách file video thành list ảnh -_-)*/
    internal fun loadPhotoFromGIF(link: String, context: Context): ArrayList<Bitmap> {
        val listBitmap = ArrayList<Bitmap>()
        // Blocks until Glide has a GifDrawable, bypassing the memory cache, so this must run off
        // the main thread.
        val gifDrawable = Glide.with(context)
            .asGif()
            .load(link)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .submit()
            .get()
        // Reads the private fields frameLoader and then gifDecoder by name through reflection, to
        // step through the frames with StandardGifDecoder.
        val state = gifDrawable.constantState!!
        val gifStateField = state.javaClass.getDeclaredField("frameLoader")
        gifStateField.isAccessible = true
        val frameLoader = gifStateField.get(state)

        // FrameLoader
        val gifDecoderField = frameLoader.javaClass.getDeclaredField("gifDecoder")
        gifDecoderField.isAccessible = true
        val gifDecoder = gifDecoderField.get(frameLoader)


        // StandardGifDecoder
        val decoder = gifDecoder as StandardGifDecoder
        // Every frame is scaled to 40% of the video diagonal in width. For example, 1080×1920 has
        // a diagonal of about 2202.9, giving a width of 881.
        val diagonal = kotlin.math.sqrt((Video.widthHeightVideo.width.toDouble().pow(2) + Video.widthHeightVideo.height.toDouble().pow(2)))
        Log.d("LOC_VP_STICKER", "widthHeightVideo=${Video.widthHeightVideo.width.toDouble()}")
        val width = (diagonal / 100 * 40).toInt()
        Log.d("LOC_VP_STICKER", "ratio=${Video.widthHeightVideo.width.toDouble()}")
        Log.d("LOC_VP_STICKER", "ratio=$width")
        val frameCount = decoder.frameCount
        var height = 0
        for (i in 0 until frameCount) {
            val delay = (decoder.nextDelay)
            val mBitmap = (decoder.nextFrame) ?: break
            // The height comes from the first decoded frame's aspect only, so all frames share one
            // size.
            if (height == 0) height = (mBitmap.height * width / mBitmap.width)
            val keyCache = "$link$i"
            listPathBitmap.add(keyCache)
            // A frame already pooled under link plus index is reused as is; otherwise the scaled
            // frame is created and pooled under that key.
            var bitmap: Bitmap? = controllerSticker!!.bitmapPoolPro!!.getOne(keyCache)
            if (bitmap != null) {
                Log.d("LOC_VP_STICKER", "BitmapPoolPro bitmapTmp != null")

            } else {
                bitmap = Bitmap.createScaledBitmap(mBitmap, width, height, true)
                controllerSticker!!.bitmapPoolPro!!.putOne(keyCache, bitmap!!)
            }
            // The frame is repeated once per output frame its delay covers, truncated, and added
            // at least once. A delay of 2.5 × FPS_TIME gives 2 copies, and a delay shorter than
            // FPS_TIME gives 1.
            val repeat = (delay / ConfigCameraG.FPS_TIME).toInt()
            if (repeat == 0) listBitmap.add(bitmap!!)
            else for (j in 0 until repeat) listBitmap.add(bitmap!!)
            // nextDelay and nextFrame read the current frame and advance moves to the next. A
            // frame that cannot be decoded ends the loop early, keeping the frames gathered so
            // far.
            decoder.advance()
        }
        return listBitmap
    }

    private fun checkPhotoSupport(pathFile: String): Boolean {
        for (typeSupport in typePhotoSupport) {
            // Locale.ROOT keeps the upper-casing independent of the device language.
            if (pathFile.uppercase(Locale.ROOT).endsWith(typeSupport.uppercase(Locale.ROOT))) return true
        }
        return false
    }

    /**Tạo bitmap từ đường dẫn pathFile*/
    private fun decodeBitmapWithPathFile(pathFile: String): Bitmap? {
        // Unsupported extensions, including GIFs and extensionless links, return null without any
        // loading.
        if (checkPhotoSupport(pathFile)) {
            // The pool is queried twice; the second call supplies the returned bitmap.
            return if (controllerSticker!!.bitmapPoolPro!!.getOne(pathFile) != null) {
                Log.d(tag, "Load bitmap from cache")
                controllerSticker!!.bitmapPoolPro!!.getOne(pathFile)
            } else {
                // A blocking Glide load that skips the memory cache, so callers must be on a
                // background thread.
                val bitmap =Glide.with(mainEditorActivity!!).asBitmap().load(pathFile).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).submit().get()

                // Fits the image inside a WIDTH_MAX square while keeping its aspect, using integer
                // maths. For example, with a cap of 360, a 1000×2000 image first gets width 360
                // and height 720. The height exceeds the cap, so it becomes height 360 and width
                // 180.
                var newW = itemStickerData.WIDTH_MAX
                var newH = bitmap!!.height * newW / bitmap.width
                if (newH > itemStickerData.WIDTH_MAX) {
                    newH = itemStickerData.WIDTH_MAX
                    newW = bitmap.width * newH / bitmap.height
                }
                val bitmapRes = Bitmap.createScaledBitmap(bitmap, newW, newH, true)
                // The scaled result is pooled under the file path, so a later load of the same
                // path skips decoding.
                controllerSticker!!.bitmapPoolPro!!.putOne(pathFile, bitmapRes!!)
                bitmapRes
            }
        }
        return null
    }

    /**Tính toán, vẽ bitmapAnim chỉ 1 frame*/
    private fun drawStickerTypeFrame(indexFrame: Int) {
        // Always draws the first frame. Taking the smaller scale fits it inside the canvas: a
        // 720×720 frame on a 1080×1920 canvas gets min(1.5, 2.67) = 1.5 and is drawn 1080×1080,
        // centred vertically.
        if (listPhoto.size <= 0) return
        val scaleB = (canvasBitmapAnim!!.width.toFloat() / listPhoto[0].width).coerceAtMost(canvasBitmapAnim!!.height.toFloat() / listPhoto[0].height)
        val matrix = Matrix()
        val desX = canvasBitmapAnim!!.width / 2f - listPhoto[0].width / 2f
        val desY = canvasBitmapAnim!!.height / 2f - listPhoto[0].height / 2f
        matrix.setTranslate(desX, desY)
        matrix.postScale(scaleB, scaleB, desX + listPhoto[0].width / 2f, desY + listPhoto[0].height / 2f)
        canvasBitmapAnim?.drawBitmap(listPhoto[0], matrix, AppUtil.paintDefault)
    }

    /**Tính toán, vẽ bitmapAnim - lấy ảnh trong list ảnh, tùy thuộc vào index frame*/
    private fun drawStickerTypePhotoOrListPhoto(indexFrame: Int) {
        // The list index is the number of frames since the item's start times speed, and it loops
        // by modulo. For example, start 10, frame 25, speed 2 and 12 photos give 15 × 2 = 30, then
        // 30 % 12 = 6. Frames before the start draw nothing.
        val offsetFrame = indexFrame - itemStickerData.startIndexFrame
        val indexFrameAtListPhoto = offsetFrame * itemStickerData.speed
        if (indexFrameAtListPhoto < 0) return
        itemStickerData.indexFrame = indexFrameAtListPhoto % listPhoto.size
        Log.d(tag, "drawStickerTypePhotoOrListPhoto indexFrame = ${itemStickerData.indexFrame}")
        // After the modulo with a non-negative value this cannot trigger. It only guards against
        // the list shrinking between the two lines.
        if (itemStickerData.indexFrame >= listPhoto.size) itemStickerData.indexFrame = 0
        val matrix = Matrix()
        matrix.setTranslate(0f, 0f)
        val x = (bitmapAnim!!.width / 2f)
        val y = (bitmapAnim!!.height / 2f)
        // flip is ±1. Scaling x by it around the bitmap centre mirrors the frame horizontally when
        // it is −1.
        matrix.postScale(itemStickerData.flip, 1f, x, y)
        Log.d(tag, "newW = ${listPhoto[itemStickerData.indexFrame].width}\tnewH = ${listPhoto[itemStickerData.indexFrame].height}\titemStickerData.WIDTH_MAX = ${itemStickerData.WIDTH_MAX}\t")
        canvasBitmapAnim?.drawBitmap(listPhoto[itemStickerData.indexFrame], matrix, AppUtil.paintDefault)
    }

    /**Xóa bỏ tất cả sự thay đổi của item (do người dùng)*/
    fun clear() {
        // Resets only scale, rotation and the rotation pivot; position and flip are kept.
        itemStickerData.scale = 1f
        itemStickerData.rotate = 0f
        itemStickerData.pointRotate = PointF(0f, 0f)
    }


    /**Đổi trạng thái flip của item sticker (flip sang trạng thái mới)*/
    fun flip() {
        // Relies on flip being 1 or −1, so each call toggles the mirror.
        itemStickerData.flip = itemStickerData.flip * -1
    }


    //----------------------------------TEXT------------------------------------

    /**Hàm khởi tạo tạo trạng thái của item text*/
    fun initForText() {
        //tìm đoạn text không bị cắt cũng như có chiều dài dài nhất
        val timeStart = System.currentTimeMillis()
        Log.d(tag, "timeStart = $timeStart")
        // Padding is 4 dp converted with the screen density; it is later scaled by calculatorRatio
        // where used.
        itemStickerData.textPadding = 4f * mainEditorActivity!!.resources.displayMetrics.density
        // split always returns at least one element, even for an empty string, so listText[0]
        // below exists.
        itemStickerData.listText = getListText(itemStickerData.textString)
        val textPaintTMP = getTextPaint()
        // The widest measured line, including the shadow and stroke margin, decides the width fit
        // for all lines.
        var longText = itemStickerData.listText[0]
        var lengthOfLongText = getRectOfText(longText, textPaintTMP).width()
        itemStickerData.listText.forEach {
            val lengthItem = getRectOfText(it, textPaintTMP).width()
            if (lengthOfLongText < lengthItem) {
                longText = it
                lengthOfLongText = lengthItem
            }
        }
        // Linear search downward from 1000, one unit at a time, until the widest line and all rows
        // fit rectContentText. Row height is glyph height plus line spacing; total height adds
        // padding and half the shadow/stroke margin. For example, 2 lines of 60 px, spacing 10 and
        // ratio 1 give rows of 70 and a total of 148 plus padding.
        var textSizeTMP = 1000f// điền 1 số bất kì lớn đủ để dụ
        var textHeightOneRow = 0f
        var textHeightAllRow = 0f
        do {
            textPaintTMP.textSize = textSizeTMP
            val rect = getRectOfText(longText, textPaintTMP)
            textHeightOneRow = rect.height() + itemStickerData.textLineSpacing * (calculatorRatio())

            val widthRow = rect.width() + itemStickerData.textPadding * calculatorRatio() + (getWidthShadowAndStroke() / 2f)
            textHeightAllRow = (itemStickerData.listText.size * textHeightOneRow + itemStickerData.textPadding * calculatorRatio() + (getWidthShadowAndStroke() / 2f))

            Log.d("LOC_VP_SIZE_TEXT", "widthRow=$widthRow")
            Log.d("LOC_VP_SIZE_TEXT", "width=${rectContentText!!.width()}")
            Log.d("LOC_VP_SIZE_TEXT", "totalHeightAllRow=$textHeightAllRow")
            Log.d("LOC_VP_SIZE_TEXT", "rectContentText=${rectContentText!!.height()}")
            Log.d("LOC_VP_SIZE_TEXT", "textSizeTMP=$textSizeTMP")
            Log.d("LOC_VP_SIZE_TEXT", "textHeightOneRow=$textHeightOneRow")
            Log.d("LOC_VP_SIZE_TEXT", "----------------------------")
            if (widthRow > rectContentText!!.width() || textHeightAllRow > rectContentText!!.height()) textSizeTMP--
            else break
        } while (textSizeTMP >= 2)
        Log.d("LOC_VP_SIZE_TEXT", "textSizeTMP 1=$textSizeTMP")

        // These values are read by getPyOfRowText, the line step in drawStickerTypeText and
        // createBitmapText, so the text must be refitted whenever text, font or box changes.
        itemStickerData.textHeightOneLine = textHeightOneRow
        itemStickerData.textHeightAllLine = textHeightAllRow
        itemStickerData.textSize = textSizeTMP
    }

    /**Tạo bitmapAnim, bitmapPhoto và rect chứa text theo kích thước preview (có bubble thì theo bubble)*/
    private fun makeBitmapText(isUpdatePointF: Boolean = true) {
        val ratio = calculatorRatio()
        // The content box starts as a square of half the preview size; for example, a preview of
        // 720 gives 360×360.
        var widthHeight = mainEditorActivity!!.videoPreview / 100f * 50
        val widthContent = widthHeight.toInt()
        rectContentText = Rect(0, 0, widthContent, widthContent)
        // With a bubble and mask, both are scaled to the content width, keeping the bubble's
        // aspect. The mask's content rectangle, found by FindHorizon, replaces the square only
        // when it is wider and taller than 10 px. Only then does the bitmap height follow the
        // bubble.
        if (itemStickerData.isBgText) {
            if (bitmapBubble != null && bitmapMask != null) {
                val heightBubble = bitmapBubble!!.height.toFloat() / bitmapBubble!!.width * widthHeight
                bitmapBubble = Bitmap.createScaledBitmap(bitmapBubble!!, widthContent, heightBubble.toInt(), true)
                bitmapMask = Bitmap.createScaledBitmap(bitmapMask!!, widthContent, heightBubble.toInt(), true)
                val rectTMP = FindHorizon().getRectMaskContent(bitmapMask!!)
                if (rectTMP.width() > 10 && rectTMP.height() > 10) {
                    rectContentText = rectTMP
                    widthHeight = heightBubble
                }
            }
        }

        Log.d("LOC_VP_SIZE", "bitmapMask = ${rectContentText?.height()}")
        // bitmapAnim and bitmapPhoto get identical sizes, so draw can copy one into the other at
        // the origin.
        bitmapAnim = Bitmap.createBitmap(widthContent, widthHeight.toInt(), Bitmap.Config.ARGB_8888)
        canvasBitmapAnim = Canvas(bitmapAnim!!)
        bitmapPhoto = Bitmap.createBitmap(widthContent, widthHeight.toInt(), Bitmap.Config.ARGB_8888)
        canvasBitmapPhoto = Canvas(bitmapPhoto!!)
        // setBubble and noneBubble pass false so resizing keeps the item where it is. Otherwise a
        // new item with no position is centred using the video and bitmap sizes, both scaled by
        // the ratio.
        if (isUpdatePointF && !itemStickerData.isLoadFrameCache && itemStickerData.pointTranslate == PointF(0f, 0f))
            itemStickerData.pointTranslate = PointF(Video.widthHeightVideo.width * ratio / 2f - bitmapPhoto!!.width * ratio / 2f, Video.widthHeightVideo.height * ratio / 2f - bitmapPhoto!!.height * ratio / 2f)
    }

    /**Trả về typeface font chữ để vẽ text*/
    private fun getTypefaceCustom(): Typeface {
        // Builds the style from textTypeFont: bold and italic together give BOLD_ITALIC, one of
        // them gives BOLD or ITALIC, and neither gives NORMAL.
        var typeFace = Typeface.create(itemStickerData.textTypeFont, Typeface.NORMAL)
        if (itemStickerData.isBoldText && itemStickerData.isItalicText) typeFace = Typeface.create(itemStickerData.textTypeFont, Typeface.BOLD_ITALIC)
        else {
            if (itemStickerData.isBoldText) typeFace = Typeface.create(itemStickerData.textTypeFont, Typeface.BOLD)
            else {
                if (itemStickerData.isItalicText) typeFace = Typeface.create(itemStickerData.textTypeFont, Typeface.ITALIC)
            }
        }
        return typeFace
    }

    /**Tách đoạn text bằng nhiều dòng, thành các đoạn text 1 phần*/
    private fun getListText(txt: String): ArrayList<String> {
        val listTxt = ArrayList<String>()
        // Splits on "\n" only. A trailing newline yields an empty last line that still counts
        // toward the total height.
        txt.split("\n").forEach { listTxt.add(it) }
        return listTxt
    }

    /**Tạo ra kích thước của đoạn text trong bitmap text (kích thước chứ text), dùng để xác định ảnh
     * bitmap Text (chứa text còn hiển thị hay không).*/
    fun getRectOfText(text: String, paint: TextPaint): Rect {
        // The width is the sum of per-character advances plus the shadow/stroke margin. The height
        // is the tight glyph bounds, so it depends on the characters: "ace" measures shorter than
        // "Ag".
        val rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        val widths = FloatArray(text.length)
        paint.getTextWidths(text, 0, text.length, widths)
        var textWidth = 0f
        widths.forEach {
            textWidth += it
        }
        return Rect(0, 0, (textWidth + getWidthShadowAndStroke()).toInt(), rect.height())
    }

    /**Lấy chiều dài tổng giữa 2 chiểu rộng đổ bóng và stroke*/
    fun getWidthShadowAndStroke(): Float {// stroke được phóng to lên gấp đôi
        // When sizeOld is non-zero, the value passed on is sizeOld × ratio, so
        // calculatorRatioOfText returns exactly calculatorRatio(). When sizeOld is zero, the
        // factor is 1.
        val ratioOld = if (itemStickerData.sizeOld == 0f) 0f else itemStickerData.sizeOld * calculatorRatio()
        val deviationX = ExtraUtils.convertDpToPixel((itemStickerData.deviationXShadow * calculatorRatioOfText(ratioOld)), mainEditorActivity)
        val deviationY = ExtraUtils.convertDpToPixel((itemStickerData.deviationYShadow * calculatorRatioOfText(ratioOld)), mainEditorActivity)
        val stroke = ExtraUtils.convertDpToPixel((itemStickerData.textStroke.width * calculatorRatioOfText(ratioOld)), mainEditorActivity)
        // The margin is twice the largest of the converted shadow x offset, shadow y offset and
        // stroke width. A negative offset therefore counts less than a positive one of the same
        // size.
        return (max(max(deviationX, deviationY), stroke) * 2f)
    }

    /**Trả vể đối tượng TextPain() dùng để vẽ text lên canvas.
     * Đối tượng này chỉ chứa một số thông tin đã định nghĩa như font, kích thước, Typeface, ...*/
    /** Property forms of the text getters below, as the text animations read them. */
    val textPaint: TextPaint
        @JvmName("textPaintValue") get() = getTextPaint()
    val pyOfRowText: Float
        @JvmName("pyOfRowTextValue") get() = getPyOfRowText()
    val textPaintStroke: TextPaint
        @JvmName("textPaintStrokeValue") get() = getTextPaintStroke()
    val textPaintDrawShadow: TextPaint
        @JvmName("textPaintDrawShadowValue") get() = getTextPaintDrawShadow()

    fun getTextPaint(): TextPaint {
        // A new paint on every call, so callers may change style, shader or colour without
        // affecting other layers.
        val textPaint = TextPaint()
        textPaint.isAntiAlias = true// sử dụng chế độ làm mịn
        textPaint.isFilterBitmap = true
        textPaint.isDither = true
        textPaint.textSize = itemStickerData.textSize
        textPaint.typeface = getTypefaceCustom()
        // Letter spacing and the strike-through and underline flags come from the item's data; the
        // size is whatever initForText last stored.
        textPaint.letterSpacing = itemStickerData.textLetterSpacing * calculatorRatio()
        textPaint.isStrikeThruText = itemStickerData.isDashText
        textPaint.isUnderlineText = itemStickerData.isDashUnderText
        return textPaint
    }

    /**Vẽ lên bitmap Text}*/
    private fun drawStickerTypeText(indexFrame: Int) {

        //vẽ bg
        if (bitmapBubble != null && itemStickerData.isBgText) {
            // The bubble is drawn first so the text lies over it. It is drawn even when an
            // animated text effect takes over below.
            canvasBitmapAnim!!.drawBitmap(bitmapBubble!!, 0f, 0f, AppUtil.paintDefault)
        }

        // When ManagerAnimText reports that it drew the text for this frame, the static layers are
        // skipped.
        if (ManagerAnimText.drawAnimText(this, indexFrame)) return
        // Only the first line is measured with this base paint. Later lines are measured with the
        // previous line's fill paint, which has the same size and typeface, so the x position is
        // the same.
        var textPaint = getTextPaint() // đối tượng mới
        // x và y là vị trí cần vẽ dòng text tính từ trục toạ độ đã được xử lí để chứa được text tsọe hoặc đang xử lí hiệu ứng
        //bắt đầu ta đang ở x= 0 và y = middle - (totalHeight/2) + heightOneItem
        var y = getPyOfRowText()
        // Each line is drawn in up to three passes: the shadow, the stroke when its width is
        // non-zero, and the fill last so it stays on top. The baseline then moves down one row
        // height.
        itemStickerData.listText.forEach { itemString ->
            val distanceX = getPxOfRowText(itemString, textPaint)
            textPaint = getTextPaintDrawShadow()
            canvasBitmapAnim?.drawText(itemString, distanceX, y, textPaint)
            if (itemStickerData.textStroke.width != 0f) {
                textPaint = getTextPaintStroke()
                canvasBitmapAnim?.drawText(itemString, distanceX, y, textPaint)
            }
            textPaint = getTextPaintFill(y)
            canvasBitmapAnim?.drawText(itemString, distanceX, y, textPaint)
            y += (itemStickerData.textHeightOneLine)
        }
    }

    /**Trả về trục y hiện tại với dòng đang ở tại vị trí index*/
    fun getPyOfRowText(): Float = (getCenterHeightRectContent() - itemStickerData.textHeightAllLine / 2 + itemStickerData.textHeightOneLine + itemStickerData.textPadding * calculatorRatio() / 2f)

    /**Trả về trục x của dòng hiện tại (đang xử lí), của text hay effect text*/
    fun getPxOfRowText(itemString: String, textPaint: TextPaint): Float {
        // The width measured here already includes the shadow/stroke margin, through
        // getRectOfText.
        val rect = getRectOfText(itemString, textPaint)
        val widthRow = rect.width() + itemStickerData.textPadding * calculatorRatio()
        // Centre alignment is the default. LEFT starts at the box's left edge and RIGHT ends the
        // row at the box's right edge. For example, centre 180 and a row width of 108 give 126.
        var px = getCenterWidthRectContent() - widthRow / 2F
        if (itemStickerData.textAlignment == Paint.Align.LEFT) {
            px = rectContentText!!.left.toFloat()
        } else {
            if (itemStickerData.textAlignment == Paint.Align.RIGHT) {
                px = rectContentText!!.left.toFloat() + getWidthRectContent() - widthRow
            }
        }
        // Every alignment is shifted right by half the padding and half the shadow/stroke margin,
        // so the outline and shadow stay inside the row.
        return px + (itemStickerData.textPadding * calculatorRatio() / 2f + getWidthShadowAndStroke() / 2)
    }

    /**Trả về đối tượng TextPain() dùng để vẽ text lên canvas.
     * Đối tượng này chỉ chứa một số thông tin đã định nghĩa như font, kích thước, Typeface,
     * màu nền, gradient nền*/
    fun getTextPaintFill(pY: Float): TextPaint {
        val textPaint = getTextPaint()
        if (!itemStickerData.isTexture) {
            // Vertical gradient from endColor at the baseline to startColor one row lower,
            // mirrored beyond. The updateColor methods set both colours equal, which makes it
            // solid.
            textPaint.shader = LinearGradient(0f, pY, 0f, pY + itemStickerData.textHeightOneLine, itemStickerData.endColor, itemStickerData.startColor, Shader.TileMode.MIRROR)
        } else {
            // With texture on but no texture bitmap loaded, the paint keeps its default colour.
            if (bitmapTexture != null) textPaint.shader = BitmapShader(bitmapTexture!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
        return textPaint
    }

    /**Trả về đối tượng TextPain() viền dùng để vẽ text lên canvas.
     * Đối tượng này chỉ chứa một số thông tin đã định nghĩa như font, kích thước, Typeface,
     * màu viền, kích thước viền*/
    fun getTextPaintStroke(): TextPaint {
        val textPaint = getTextPaint()
        textPaint.style = Paint.Style.STROKE
        // The stroke width is converted from dp and scaled by calculatorRatio, matching the margin
        // used in measuring.
        textPaint.strokeWidth = ExtraUtils.convertDpToPixel(itemStickerData.textStroke.width, mainEditorActivity) * calculatorRatio()
        textPaint.color = itemStickerData.textStroke.color
        return textPaint
    }

    /**
     * Returns 1 when no reference size is stored. Otherwise it returns textSize / sizeOld, or
     * sizeParam / sizeOld when a size is passed. For example, sizeOld 40 and textSize 60 give 1.5.
     */
    fun calculatorRatioOfText(sizeParam: Float = 0f): Float {
        var ratio = 1f
        if (itemStickerData.sizeOld != 0f) {
            Log.d("LOC_VP_TEXT", "calculatorRatioOfText itemStickerData=${itemStickerData.textSize}")
            Log.d("LOC_VP_TEXT", "calculatorRatioOfText sizeParam=$sizeParam")
            ratio = (itemStickerData.textSize / itemStickerData.sizeOld)
            if (sizeParam != 0f) ratio = (sizeParam / itemStickerData.sizeOld)
        }
        return ratio
    }

    /**Trả về đối tượng TextPain() đổ bóng dùng để vẽ text lên canvas.
     * Đối tượng này chỉ chứa một số thông tin đã định nghĩa như font, kích thước, Typeface,
     * màu đổ bóng, kích thước đổ bóng*/
    fun getTextPaintDrawShadow(): TextPaint {
        val textPaint = getTextPaint()
        // A fill colour of 0, which setTextJsonTemplate uses for a template without fill, switches
        // the shadow pass to outline style.
        if (itemStickerData.startColor == 0) textPaint.style = Paint.Style.STROKE
        else textPaint.style = Paint.Style.FILL
        // The blur and both offsets scale with the text size ratio, so the shadow grows and
        // shrinks with the text.
        textPaint.setShadowLayer(itemStickerData.textBlurShadow * calculatorRatioOfText(),
            ExtraUtils.convertDpToPixel((itemStickerData.deviationXShadow * calculatorRatioOfText()), mainEditorActivity),
            ExtraUtils.convertDpToPixel((itemStickerData.deviationYShadow * calculatorRatioOfText()), mainEditorActivity),
            itemStickerData.textColorShadow)
        // The shader is cleared and the colour set, so this pass never carries a gradient or
        // texture.
        textPaint.shader = null
        textPaint.color = itemStickerData.startColor
        return textPaint
    }

    /**Cập nhật giá trị của text.
     * (Dùng khi người dùng nhập text, hoặc save dữ liệu item Text)*/
    fun updateText(txt: String) {
        // Refits the size but does not redraw; callers refresh the view themselves.
        itemStickerData.textString = txt
        Log.d(tag, "updateText txt = $txt")
        initForText()
    }

    /**Cập nhật màu của text (đối tượng ItemStickerData.)
     * (Dùng khi người dùng đổi màu, hoặc save dữ liệu item Text)*/
    fun updateColor(color: Int, indexColorParam: Int) {
        // Equal start and end colours make the fill gradient solid, and texture is turned off so
        // the colour is visible.
        itemStickerData.startColor = color
        itemStickerData.endColor = color
        itemStickerData.isTexture = false
        itemStickerData.indexColor = indexColorParam
    }

    /**Cập nhật màu của text (đối tượng ItemStickerData.)
     * (Dùng khi người dùng đổi màu, hoặc save dữ liệu item Text)*/
    fun updateColor(color: Int) {
        // Same as the version above, but leaves the stored colour index unchanged.
        itemStickerData.startColor = color
        itemStickerData.endColor = color
        itemStickerData.isTexture = false
    }

    /**Cập nhật màu của bóng text (đối tượng ItemStickerData.)
     * (Dùng khi người dùng đổi màu bóng, hoặc save dữ liệu item Text)*/
    fun updateColorShadow(color: Int, indexColorParam: Int) {
        // Only stores the values; the shadow paint reads them at the next draw.
        itemStickerData.textColorShadow = color
        itemStickerData.indexColorShadow = indexColorParam
    }


    /**Đổi font cho text*/
    fun setTypeFace(pathFont: String, indexTypeFace: Int) {
        // Glyph widths depend on the font, so the text size is refitted after the path is stored.
        itemStickerData.indexFont = indexTypeFace
        itemStickerData.pathFont = pathFont
        initForText()
    }

    /**Đổi font cho text*/
    fun setTypeFace(pathFont: String) {
        // Same as the version above without touching indexFont.
        itemStickerData.pathFont = pathFont
        initForText()
    }

    /**Lấy vị trí trung tâm theo chiều rộng của rect chứa text*/
    fun getCenterWidthRectContent(): Float = rectContentText!!.left + rectContentText!!.width() / 2f

    /**Lấy vị trí trung tâm theo chiều cao của rect chứa text*/
    fun getCenterHeightRectContent(): Float = rectContentText!!.top + rectContentText!!.height() / 2f

    /**Lấy vị trí top của rect nội dung mask*/
    fun getTopRectContent(): Float = rectContentText!!.top.toFloat()

    /**Lấy vị trí left của rect nội dung mask*/
    fun getLeftRectContent(): Float = rectContentText!!.left.toFloat()

    /**Lấy chiều rộng của rect nội dung mask*/
    fun getWidthRectContent(): Float = rectContentText!!.width().toFloat()


    /**Hàm tạo bitmap chứa dòng chữ từ rectContentText*/
    fun createBitmapText(): Bitmap {
        // Needs rectContentText, which makeBitmapText creates. Only the base paint is used here,
        // so the shadow, stroke and fill shader are absent.
        val textBitmap = Bitmap.createBitmap(rectContentText!!.width(), rectContentText!!.height(), Bitmap.Config.ARGB_8888)
        val tmpCanvas = Canvas(textBitmap)
        val textPaint = getTextPaint()
        textPaint.textAlign = Paint.Align.LEFT
        // tmpCanvas.height / 2 is integer division; for example, a height of 361 contributes 180.
        // Each line is then centred horizontally by its summed character advances.
        var pyFirstItem = itemStickerData.textHeightOneLine + (tmpCanvas.height / 2 - itemStickerData.textHeightAllLine / 2)
        itemStickerData.listText.forEach {
            val rect = Rect()
            val widths = FloatArray(it.length)
            textPaint.getTextBounds(it, 0, it.length, rect)
            textPaint.getTextWidths(it, 0, it.length, widths)
            var textWidth = 0f
            widths.forEach { item -> textWidth += item }
            tmpCanvas.drawText(it, tmpCanvas.width / 2 - textWidth / 2f, pyFirstItem, textPaint)
            pyFirstItem += itemStickerData.textHeightOneLine
        }
        return textBitmap
    }

    fun setBubble(linkBubble: String, linkMask: String, bitmapBubble: Bitmap?, bitmapMask: Bitmap?) {
        // Does nothing unless both bitmaps are present, so a partly loaded bubble leaves the
        // current look unchanged.
        if (bitmapBubble == null || bitmapMask == null) return
        itemStickerData.linkBubble = linkBubble
        itemStickerData.linkMask = linkMask
        itemStickerData.isBgText = true
        this.bitmapBubble = bitmapBubble
        this.bitmapMask = bitmapMask
        // false keeps the current position. The bitmaps and content box are rebuilt from the
        // bubble and mask, then the text is refitted to the new box.
        makeBitmapText(false)
        initForText()
    }

    fun noneBubble() {
        // Rebuilds the square content box and refits, keeping the position.
        itemStickerData.isBgText = false
        makeBitmapText(false)
        initForText()
    }

    fun draw(canvas: Canvas, indexFrame: Int, paint: Paint) {
        this.indexFrame = indexFrame
        Log.d(tag, "GIOIindexFrame = $indexFrame \t indexFrameStart = ${itemStickerData.startIndexFrame} \t indexFrameEnd = ${itemStickerData.endIndexFrame}")

        // The range from start to end is inclusive. Outside it the item is marked hidden and
        // nothing is drawn.
        if (indexFrame > itemStickerData.endIndexFrame || itemStickerData.startIndexFrame > indexFrame) {
            Log.d(tag, "GIOIindexFrame A = $indexFrame \t indexFrameStart = ${itemStickerData.startIndexFrame} \t indexFrameEnd = ${itemStickerData.endIndexFrame}")
            if (this::onShow.isInitialized) {
                itemStickerData.isVisible = false
                onShow(false)
            }
            return
        }
        // Visibility is reported before the readiness check, so onShow(true) can fire while the
        // item is still loading.
        if (this::onShow.isInitialized) {
            itemStickerData.isVisible = true
            onShow(true)
        }
        if (!itemStickerData.isInit || bitmapAnim == null || canvasBitmapAnim == null) return
        // Clearing is needed because bitmapAnim is reused across frames; otherwise the previous
        // frame's content would remain underneath.
        canvasBitmapAnim?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        when {
            itemStickerData.typeSticker == TypeSticker.LIST_PHOTO || itemStickerData.typeSticker == TypeSticker.ONE_PHOTO -> {
                drawStickerTypePhotoOrListPhoto(indexFrame)
            }
            itemStickerData.typeSticker == TypeSticker.TEXT -> {
                drawStickerTypeText(indexFrame)
            }
            itemStickerData.typeSticker == TypeSticker.FRAME -> {
                drawStickerTypeFrame(indexFrame)
            }
        }

        // bitmapPhoto is cleared and receives bitmapAnim at the origin; the two always share a
        // size.
        canvasBitmapPhoto!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasBitmapPhoto!!.drawBitmap(bitmapAnim!!, 0f, 0f, AppUtil.paintDefault)


        // Resetting first drops any state the caller left on the shared paint. The blend mode and
        // alpha come from the item, and onAlpha lets a transform override the alpha for this
        // frame.
        paint.reset()
        paint.isAntiAlias = true // sử dụng chế độ làm mịn
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.xfermode = PorterDuffXfermode(itemStickerData.modeDraw)
        paint.alpha = itemStickerData.alpha
        val onAlpha: (Int) -> Unit = { alpha -> paint.alpha = alpha }
        // FRAME items already have the video size and are drawn without a transform. Every other
        // type goes through the transform and position matrix.
        val matrix = when (itemStickerData.typeSticker) {
            TypeSticker.FRAME -> {
                Matrix()
            }
            else -> {
                calculateMatrixAnim(indexFrame, onAlpha)
            }
        }
        canvas.drawBitmap(bitmapPhoto!!, matrix, paint)

        // Reset again so the xfermode does not carry over into the caller's later drawing.
        paint.reset()

    }

    /**Trả về ma trận mặc định của item có kích thước bằng ảnh xem trước so với video*/
    private fun getMatrixDefault(ratio: Float): Matrix {
        val matrix = Matrix()

        Log.d("getMatrixDefault", "itemStickerData.pointTranslate.x * ratio = ${itemStickerData.pointTranslate.x * ratio} ratio = $ratio")
        // The stored position is multiplied by the ratio. The pivot is the bitmap's centre at that
        // position and is stored back on every call. For example, position (100, 200), ratio 0.5
        // and a 360×360 bitmap give a translate of (50, 100) and a pivot of (230, 280).
        matrix.setTranslate(itemStickerData.pointTranslate.x * ratio, itemStickerData.pointTranslate.y * ratio)
        itemStickerData.pointRotate = PointF(itemStickerData.pointTranslate.x * ratio + bitmapPhoto!!.width / 2, itemStickerData.pointTranslate.y * ratio + bitmapPhoto!!.height / 2)
        // Scale is applied before rotation, both about the same pivot, so the centre stays fixed.
        matrix.postScale(itemStickerData.scale, itemStickerData.scale, itemStickerData.pointRotate.x, itemStickerData.pointRotate.y)
        matrix.postRotate(itemStickerData.rotate, itemStickerData.pointRotate.x, itemStickerData.pointRotate.y)
        return matrix
    }

    /**Tỉ lệ giữa kích thước preview và kích thước dùng khi tạo item*/
    private fun calculatorRatio(): Float {
        Log.d("calculatorRatio", "_ mainEditorActivity?.videoPreview = ${mainEditorActivity?.videoPreview}")
        // The last matching rule wins. The base is preview over output resolution. Items from the
        // frame cache use the saved quality instead. A non-zero creation resolution overrides
        // both; for example, a 720 preview of an item made at 1080 gives about 0.667.
        var ratio = mainEditorActivity?.videoPreview!! / mainEditorActivity?.videoResolution!!.toFloat()
        if (itemStickerData.isLoadFrameCache) {
            ratio = mainEditorActivity?.videoPreview!! / mainEditorActivity?.videoData?.setting?.quality!!.toFloat()
            Log.d("calculatorRatio", "Tính theo Quality = ${mainEditorActivity?.videoData?.setting?.quality!!} \tratio = $ratio")
        }
        if (itemStickerData.resolutionWhenCreateItem != 0) {
            ratio = mainEditorActivity?.videoPreview!! / itemStickerData.resolutionWhenCreateItem.toFloat()
            Log.d("calculatorRatio", "Tính theo resolutionWhenCreateItem = ${itemStickerData.resolutionWhenCreateItem} \tratio = $ratio")
        }
        Log.d("calculatorRatio", "_T_T_")

        return ratio
    }

    /**Trả về ma trận transform phục vụ cho hiệu ứng transform in, out, combo*/
    fun calculateMatrixAnim(indexFrame: Int, funAlpha: ((alpha: Int) -> Unit)? = null): Matrix {
        val ratio = calculatorRatio()
        // Only the first active transform is used, checked in the order in, out, combo. An item
        // with both an in and an out transform animates only the in part.
        return when {
            itemStickerData.stickerTypeTransformIn != StickerTypeTransformIn.NONE -> {// nếu có
                val timeMS = itemStickerData.timeTransformIn
                // The duration becomes a whole number of frames, truncated. The window from start
                // to start + frames is inclusive, and its end is written back into the data on
                // each call.
                val frameCount = (timeMS / ConfigCameraG.FPS_TIME).toInt()
                itemStickerData.indexEndFrameTransformIn = itemStickerData.startIndexFrame + frameCount// index online (ko dùng offset)
                if (itemStickerData.startIndexFrame <= indexFrame && indexFrame <= itemStickerData.indexEndFrameTransformIn) {
                    TransformInSticker.getMatrix(itemStickerData.stickerTypeTransformIn, indexFrame, itemStickerData.startIndexFrame, frameCount, Ease.EASE_OUT_EXPO, funAlpha, this, ratio)
                } else getMatrixDefault(ratio)
            }
            itemStickerData.stickerTypeTransformOut != StickerTypeTransformOut.NONE -> {// nếu có
                val timeMS = itemStickerData.timeTransformOut
                val frameCount = (timeMS / ConfigCameraG.FPS_TIME).toInt()
                // The out window ends at the item's last frame and starts that many frames
                // earlier.
                itemStickerData.indexStartFrameTransformOut = itemStickerData.endIndexFrame - frameCount// index online (ko dùng offset)
                if (itemStickerData.indexStartFrameTransformOut <= indexFrame && indexFrame <= itemStickerData.endIndexFrame) {
                    TransformOutSticker.getMatrix(itemStickerData.stickerTypeTransformOut, indexFrame, itemStickerData.indexStartFrameTransformOut, frameCount, Ease.EASE_IN_EXPO, funAlpha, this, ratio)
                } else getMatrixDefault(ratio)
            }
            itemStickerData.stickerTypeTransformCombo != StickerTypeTransformCombo.NONE -> {// nếu có
                val timeMS = itemStickerData.timeTransformCombo
                val frameCount = (timeMS / ConfigCameraG.FPS_TIME).toInt()
                itemStickerData.indexEndFrameTransformCombo = itemStickerData.startIndexFrame + frameCount// index online (ko dùng offset)
                if (itemStickerData.startIndexFrame <= indexFrame && indexFrame <= itemStickerData.indexEndFrameTransformCombo) {
                    // Unlike in and out, combo passes its own speed and uses QUAD_IN_OUT easing;
                    // in uses EASE_OUT_EXPO and out uses EASE_IN_EXPO.
                    TransformComboSticker.getMatrix(itemStickerData.stickerTypeTransformCombo, indexFrame, itemStickerData.startIndexFrame, frameCount, itemStickerData.speedOfTransformCombo, Ease.QUAD_IN_OUT, funAlpha, this, ratio)
                } else getMatrixDefault(ratio)
            }
            else -> {
                getMatrixDefault(ratio)
            }
        }
    }

    fun setTextJsonTemplate(textTemplate: TextTemplate, bitmapTextureParam: Bitmap?) {
        if (textTemplate.color?.startColor != null && textTemplate.color?.startColor!!.isNotEmpty()) {// fill color
            // Color.parseColor throws on a string it cannot read. A missing end colour reuses the
            // start colour, giving a solid fill.
            itemStickerData.startColor = Color.parseColor(textTemplate.color?.startColor.toString())
            itemStickerData.endColor = if (textTemplate.color?.endColor.isNullOrEmpty()) itemStickerData.startColor else Color.parseColor(textTemplate.color?.endColor.toString())
        } else {
            // Without a fill colour both become 0, which makes getTextPaintDrawShadow draw the
            // shadow in outline style.
            itemStickerData.startColor = 0
            itemStickerData.endColor = 0
        }
        if (textTemplate.stroke != null) {// stroke
            // When a stroke is present its width must be non-null.
            itemStickerData.textStroke.width = textTemplate.stroke!!.width!!.toFloat()
            itemStickerData.textStroke.setColor(textTemplate.stroke!!.color.toString())
        }
        if (textTemplate.shadow != null) {// Shadow
            // Only the shadow fields present in the template overwrite the current values.
            if (textTemplate.shadow!!.color != null && textTemplate.shadow!!.color!!.isNotEmpty()) itemStickerData.textColorShadow = Color.parseColor(textTemplate.shadow!!.color!!)
            if (textTemplate.shadow!!.blur != null) itemStickerData.textBlurShadow = textTemplate.shadow!!.blur!!.toFloat()
            if (textTemplate.shadow!!.deviationX != null) itemStickerData.deviationXShadow = textTemplate.shadow!!.deviationX!!.toFloat()
            if (textTemplate.shadow!!.deviationY != null) itemStickerData.deviationYShadow = textTemplate.shadow!!.deviationY!!.toFloat()
        }

        // The texture flag and link are always replaced, even with empty values from the template.
        itemStickerData.isTexture = textTemplate.isTexture
        itemStickerData.pathTexture = textTemplate.linkTexture
        Log.d(tag, "textTemplate.linkTexture = ${textTemplate.linkTexture}")
        bitmapTexture = bitmapTextureParam
        // The texture is resized to the canvas only when makeBitmapText has already created it;
        // otherwise the bitmap is kept as passed.
        if (bitmapTexture != null && canvasBitmapAnim != null)
            bitmapTexture = UtilLib.getInstance().getResizedBitmap(bitmapTexture, canvasBitmapAnim!!.height, canvasBitmapAnim!!.width)
        initForText()
    }

    fun setTextJson(textBubble: ModelTextBubble) {
        // Colour is applied only when non-empty, and it also turns texture off.
        if (textBubble.color != null) {// fill color
            if (textBubble.color!!.isNotEmpty()) {
                itemStickerData.startColor = Color.parseColor(textBubble.color.toString())
                itemStickerData.endColor = Color.parseColor(textBubble.color.toString())
                itemStickerData.isTexture = false
            }
        }
        if (textBubble.shadow != null) {// Shadow
            if (textBubble.shadow!!.color != null && textBubble.shadow!!.color!!.isNotEmpty())
                itemStickerData.textColorShadow = Color.parseColor(textBubble.shadow!!.color!!)
            if (textBubble.shadow!!.blur != null) itemStickerData.textBlurShadow = textBubble.shadow!!.blur!!.toFloat()
            if (textBubble.shadow!!.deviationX != null) itemStickerData.deviationXShadow = textBubble.shadow!!.deviationX!!.toFloat()
            if (textBubble.shadow!!.deviationY != null) itemStickerData.deviationYShadow = textBubble.shadow!!.deviationY!!.toFloat()
        }
        if (textBubble.stroke != null) itemStickerData.textStroke = textBubble.stroke!!.clone()// stroke

        //Quy đổi từ kích thước template rộng 400 sang kích thước preview
        if (textBubble.shadow?.deviationX != null) itemStickerData.deviationXShadow = itemStickerData.deviationXShadow / 400f * mainEditorActivity?.videoPreview!!
        if (textBubble.shadow?.deviationY != null) itemStickerData.deviationYShadow = itemStickerData.deviationYShadow / 400f * mainEditorActivity?.videoPreview!!
        if (textBubble.shadow?.blur != null) itemStickerData.textBlurShadow = itemStickerData.textBlurShadow / 400f * mainEditorActivity?.videoPreview!!

        initForText()
    }

    fun refreshBitmap(itemTemplateModel: ItemTemplateModel) {
        Log.d(tag, "refreshBitmap itemTemplateModel")

        // The new path and crop are stored even when the branch below is skipped.
        itemStickerData.pathFolder = itemTemplateModel.pathFile
        itemStickerData.rectCrop = itemTemplateModel.rect
        val ratio = calculatorRatio()
        val pathFolder = itemStickerData.pathFolder
        // Remote links and GIFs leave listPhoto unchanged, and so does a failed decode. Decoding
        // happens synchronously on the calling thread.
        if (!pathFolder.startsWith("http") && !pathFolder.endsWith("gif")) {
            var bitmap = BitmapFactory.decodeFile(pathFolder)
            if (bitmap != null) {
                bitmap = ExtraUtils.autoRotateBitmapNoHandle(bitmap!!, pathFolder)
                if (itemStickerData.rectCrop != null && itemStickerData.rectCrop != Rect(0, 0, 0, 0)) {
                    bitmap = Bitmap.createBitmap(bitmap, itemStickerData.rectCrop!!.left, itemStickerData.rectCrop!!.top, itemStickerData.rectCrop!!.width(), itemStickerData.rectCrop!!.height())
                }
            }

            if (bitmap == null) return

            // The width is truncated while the height is rounded. For example, 301×301 at ratio
            // 0.5 gives a width of 150 and a height of 151, where loadAllPhoto gives 150 for both.
            val bitmapFinal = Bitmap.createBitmap((itemStickerData.widthBitmap * ratio).toInt(), (itemStickerData.heightBitmap * ratio).roundToInt(), Bitmap.Config.ARGB_8888)
            val canvasBitmap = Canvas(bitmapFinal!!)

            // Same cover fit as in loadAllPhoto: the larger scale fills the target and the image
            // is centred.
            val scaleB1 = (canvasBitmap.width / bitmap!!.width.toFloat()).coerceAtLeast(canvasBitmap.height / bitmap.height.toFloat())
            val matrix = Matrix()
            val desX = canvasBitmap.width / 2f - bitmap.width / 2f
            val desY = canvasBitmap.height / 2f - bitmap.height / 2f
            matrix.setTranslate(desX, desY)
            matrix.postScale(scaleB1, scaleB1, desX + bitmap.width / 2f, desY + bitmap.height / 2f)
            canvasBitmap.drawBitmap(bitmap, matrix, AppUtil.paintDefault)

            // listPhoto becomes a single bitmap, so the photo drawing path then shows this image
            // at every frame.
            listPhoto.clear()
            listPhoto.add(bitmapFinal)
        }
    }

    fun release() {
        // Recycles these six bitmaps. A recycled bitmap cannot be drawn, so the item must not be
        // drawn again afterwards.
        release(bitmapAnim)
        release(bitmapBubble)
        release(bitmapCover)
        release(bitmapMask)
        release(bitmapPhoto)
        release(bitmapTexture)
    }

    fun release(bitmap: Bitmap?) {
        // Null and already recycled bitmaps are skipped, so calling release twice does nothing
        // more.
        if (bitmap == null || bitmap.isRecycled) return
        bitmap.recycle()
    }

    /**
     * Limits and defaults for character spacing, line spacing, stroke and blur; nothing in this
     * class reads them.
     */
    companion object {
        val MIN_SPACING_CHARACTER = 0f
        val MAX_SPACING_CHARACTER = 4f
        val DEFAULT_SPACING_CHARACTER = 0f
        val MIN_SPACING_LINE = 0f
        /**
         * Unlike the others, this maximum is a var and can be changed at runtime.
         */
        var MAX_SPACING_LINE = 100f
        val DEFAULT_SPACING_LINE = 0f
        val MIN_STROKE = 0f
        val MAX_STROKE = 20f
        val DEFAULT_STROKE = 0f
        val MIN_BLUR_RADIUS = 0f
        val MAX_BLUR_RADIUS = 20f
        val DEFAULT_BLUR_RADIUS = 0f
    }
}
