/*
 * Keeps an ordered list of stickers (text, photo, GIF and frame), draws them in two layer passes,
 * draws the tool buttons around the selected one, and turns touch events into select, delete,
 * flip, edit, drag and scale-rotate actions. Most methods share `indexItemSelected`, an index into
 * `listItemSticker` where -1 means nothing is selected; setters and getters that use it do nothing
 * or return a default when it is out of range. ACTION_DOWN records button flags and start values,
 * and ACTION_MOVE and ACTION_UP act on them. The add methods append a sticker and select it. The
 * save methods write sticker bitmaps, fonts and GIF bytes into a folder. `init` must run before
 * any add, since the add methods dereference `mainEditorActivity` with `!!`.
 */
package g3.videoeditor.sticker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.Log
import android.view.MotionEvent

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable

import g3.version2.saveproject.itemData.ItemStickerData
import g3.version2.text.entities.ModelTextBubble
import g3.version2.text.entities.TextTemplate
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.myinterface.ControllerStickerListener
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.BitmapPoolPro
import g3.videoeditor.util.CheckPointInPath

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Locale
import java.util.concurrent.ExecutionException

import kotlin.math.sqrt

import mylibsutil.util.ExtraUtils
import mylibsutil.util.UtilLib

class ControllerSticker {
    private val tag = "ControllerSticker"

    /**
     * Set by `init`. The add methods pass it to `ItemSticker.init` with `!!`, and
     * `saveStickerForTemplate` uses it as the Glide context.
     */
    var mainEditorActivity: MainEditorActivity? = null

    /**
     * These flags are reset and then set on each ACTION_DOWN. They stay in force for the MOVE and
     * UP events that follow.
     */
    var isSelectedBtnDelete = false
    var isSelectedBtnEdit = false
    var isSelectedBtnFlip = false
    var isSelectedBtnZoomRotate = false
    /**
     * Index of the selected sticker in `listItemSticker`, or -1 for none. It changes on touch,
     * add, delete and `setIndexStickerSelected`. Every reader checks that it is within range
     * before using it.
     */
    @Volatile
    private var indexItemSelected = 0

    /**
     * Gates all three draw passes. `init` sets it to true, `deleteSticker` clears it while
     * removing, and `none` flips it.
     */
    var isDraw = false
    var bitmapPoolPro: BitmapPoolPro? = null

    /**
     * Updated on every `drawTools` call and used as the upper bound for scaling on ACTION_MOVE.
     * While still 0, the maximum scale works out to 0 / width + 1 = 1.
     */
    var widthCanvas = 0
    var heightCanvas = 0

    /**
     * List order is both draw order and reverse hit-test order. A later entry is drawn over
     * earlier ones and is checked first on touch.
     */
    @Volatile
    var listItemSticker: ArrayList<ItemSticker> = ArrayList()

    val toolsSticker: ToolsSticker = ToolsSticker()

    var isDrag = false

    /**
     * Distance and angle from the sticker's rotate point to the finger, taken on ACTION_DOWN on
     * the zoom-rotate button. Each MOVE is measured against these values.
     */
    var oldDist = 1f
    var oldRotate = 1f
    /**
     * The sticker's scale and rotation at the start of a zoom-rotate gesture. The new values are
     * this start plus the change in the gesture.
     */
    var scaleStart = 1f
    var rotateStart = 1f

    /**
     * Drag origin. The new translate is `savePositionStart` plus the finger's offset from
     * `pointStart`.
     */
    var pointStart = PointF(0f, 0f)
    var savePositionStart = PointF(0f, 0f)

    /**
     * When true, `onTouch` ignores every event, and no refresh is requested.
     */
    var lockedTouch = false
    var onControllerStickerListener: ControllerStickerListener? = null



    /**
     * `addStickerTypeFrame` sets these values. The private `addSticker` copies them into each
     * sticker it creates, whatever the sticker's type, and they keep their values until the next
     * frame is added.
     */
    var linkItemFrame: String = ""
    var totalFileNeedDownForOneFrame: Int = 0

    var isDragHideTools = false  // khi đang kéo hình thì ẩn nút kéo gian

    // offset so that the zoom gesture starts from the current scale
    var saiso = 0f

    /**
     * Replaces any earlier pool with a new `BitmapPoolPro` and enables drawing. It must be called
     * before any add or save method that uses the activity.
     */
    fun init(mainEditorActivityParam: MainEditorActivity) {
        this.mainEditorActivity = mainEditorActivityParam
        this.bitmapPoolPro = BitmapPoolPro()
        this.toolsSticker.init(this.mainEditorActivity!!)

        this.isDraw = true
    }

    /**
     * First layer pass: draws, in list order, each initialized sticker whose `isLayerFront` is
     * false. `drawAfter` draws the rest, so together the two passes draw each initialized sticker
     * once.
     */
    @Synchronized
    fun drawBefore(canvas: Canvas, indexFrame: Int, paint: Paint) {
        if (this.isDraw) {
            val size = this.listItemSticker.size
            var i = 0
            while (i < size) {
                if (this.listItemSticker[i].itemStickerData.isInit && !this.listItemSticker[i].itemStickerData.isLayerFront) {
                    this.listItemSticker[i].draw(canvas, indexFrame, paint)
                }
                i++
            }
        }
    }


    /**
     * Second layer pass, for initialized stickers with `isLayerFront` true. It uses the same list
     * order as `drawBefore`.
     */
    @Synchronized
    fun drawAfter(canvas: Canvas, indexFrame: Int, paint: Paint) {
        if (this.isDraw) {
            val size = this.listItemSticker.size
            var i = 0
            while (i < size) {
                if (this.listItemSticker[i].itemStickerData.isInit && this.listItemSticker[i].itemStickerData.isLayerFront) {
                    this.listItemSticker[i].draw(canvas, indexFrame, paint)
                }
                i++
            }
        }
    }


    /**
     * Records the canvas size even when drawing is off or `isSave` is true, so the scale limits
     * follow the latest canvas. Tools are drawn only for a selected sticker that is initialized.
     */
    @Synchronized
    fun drawTools(isSave: Boolean, canvas: Canvas) {
        this.widthCanvas = canvas.width
        this.heightCanvas = canvas.height

        if (this.isDraw && !isSave) {
            val itemSticker: ItemSticker? = this.getItemStickerFromList(
                this.indexItemSelected,
                this.listItemSticker
            )
            if (itemSticker != null) {
                if (itemSticker.itemStickerData.isInit) {
                    this.toolsSticker.drawTools(itemSticker, canvas)
                }
            }
        }
    }

    /**
     * Selecting the already selected, valid index only shows the tools again. An out-of-range
     * position such as -1 is still stored and hides the tools.
     */
    @Synchronized
    fun setIndexStickerSelected(position: Int) {
        if(position == this.indexItemSelected && position in 0 until this.listItemSticker.size){
            this.toolsSticker.showTools(true)
            return
        }
        if (position in 0 until this.listItemSticker.size) {
            this.indexItemSelected = position
            this.toolsSticker.showTools(true)
        } else {
            this.indexItemSelected = position
            this.toolsSticker.showTools(false)
        }
    }

    /**
     * Removes the selected sticker. The order of steps matters: the path, bitmap list and id are
     * read before the removal, and the listener receives the old index and the new size before the
     * selection resets to -1. Bitmaps are freed only if no remaining sticker uses the same folder.
     * Drawing is disabled for the duration and the editor is redrawn at the end.
     */
    fun deleteSticker() {
        if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
            this.isDraw = false
            this.toolsSticker.showTools(false)

            val pathOld: String = this.listItemSticker[this.indexItemSelected].itemStickerData.pathFolder
            val listPathOld: ArrayList<String> = this.listItemSticker[this.indexItemSelected].listPathBitmap
            val id: String = this.listItemSticker[this.indexItemSelected].itemStickerData.id
            synchronized(this) {
                this.listItemSticker.removeAt(this.indexItemSelected)
            }
            onControllerStickerListener?.onDeleteItem(
                    this.indexItemSelected,
                    this.listItemSticker.size,
                    id
                )
            this.isSelectedBtnDelete = false
            this.isSelectedBtnZoomRotate = false


            this.indexItemSelected = -1
            this.isDraw = true

            // This runs after the removal, so the folder check does not find the deleted sticker
            // itself.
            this.checkAndClearBitmap(pathOld, listPathOld)

            mainEditorActivity?.refreshDraw()
        }
    }

    /**
     * Removes the sticker at a given index and returns its id, or an empty string if the index is
     * out of range. Unlike the no-argument form, it does not notify the listener, hide the tools
     * or refresh. It always clears the selection.
     */
    fun deleteSticker(indexItemNeedDelete: Int): String {
        if (indexItemNeedDelete > -1 && indexItemNeedDelete < this.listItemSticker.size) {
            this.isDraw = false
            val pathOld: String = this.listItemSticker[indexItemNeedDelete].itemStickerData.pathFolder
            val listPathOld: ArrayList<String> = this.listItemSticker[indexItemNeedDelete].listPathBitmap
            val id: String = this.listItemSticker[indexItemNeedDelete].itemStickerData.id
            this.listItemSticker.removeAt(indexItemNeedDelete)

            this.isSelectedBtnDelete = false
            this.isSelectedBtnZoomRotate = false

            this.indexItemSelected = -1
            this.isDraw = true

            this.checkAndClearBitmap(pathOld, listPathOld)

            return id
        } else {
            return ""
        }
    }


    /**
     * Frees pooled bitmaps only when no sticker still uses `pathFolderBitmap`. For example, if two
     * stickers share a folder and one is deleted, the other keeps the folder in use, the method
     * returns early, and the pool keeps the bitmaps.
     */
    private fun checkAndClearBitmap(pathFolderBitmap: String, listPathBitmap: ArrayList<String>) {
        val size = this.listItemSticker.size
        for (i in 0 until size) {
            if (this.listItemSticker[i].itemStickerData.pathFolder == pathFolderBitmap) {  // nếu folder đó vẫn còn tồn tại
                return
            }
        }

        val size1 = listPathBitmap.size
        for (i in 0 until size1) {
            if (bitmapPoolPro != null) {
                bitmapPoolPro!!.removeOne(listPathBitmap[i])
            }
        }
    }

    /**
     * Flips the selected sticker. Does nothing when there is no selection.
     */
    private fun flipSticker() {
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        item?.flip()
    }

    /**
     * Sends the selected index and its text to the listener. Nothing is sent when there is no
     * selection or the text is null.
     */
    fun editSticker() {
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        if (item != null && item.itemStickerData != null) {
            val txt = item.itemStickerData.textString
            if (txt != null) {
                onControllerStickerListener?.onEditText(this.indexItemSelected, txt)
            }
        }
    }

    /**
     * Returns the selected sticker's text, or "" when nothing is selected or the text is null.
     */
    fun getTxtOfItem(): String {
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        return item?.itemStickerData?.textString ?: ""
    }

    /**
     * Creates a text sticker with no file path. The mode "SRC" contains no "SCREEN", so
     * `getModeDraw` maps it to SRC_OVER.
     */
    fun addStickerTypeText(txt: String, onSuccess: (ItemSticker) -> Unit) {
        this.addSticker("", txt, "", "", null, TypeSticker.TEXT, "SRC") {
            onSuccess.invoke(it)
        }
    }

    /**
     * Rebuilds a text sticker from saved data, which keeps that data's id and fields.
     */
    fun addStickerTypeText(itemStickerData: ItemStickerData, onSuccess: (ItemSticker) -> Unit) {
        this.addSticker(itemStickerData) {
            onSuccess.invoke(it)
        }
    }

    /**
     * The text, color, shadow, font, bubble and template setters below apply only to the selected
     * sticker and do nothing when the selection is out of range.
     */
    fun updateTextSticker(txt: String) {
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        item?.updateText(txt)
    }

    fun setColor(color: Int,indexColorParam: Int) {
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        item?.updateColor(color,indexColorParam)
    }

    fun setColor(color: Int) {
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        item?.updateColor(color)
    }

    fun setColorShadow(color: Int,indexColorParam: Int) {
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        item?.updateColorShadow(color,indexColorParam)
    }

    fun setTypeFace(pathFont: String,indexTypeFace: Int) {
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        item?.setTypeFace(pathFont,indexTypeFace)
    }

    fun getItemSticker(): ItemSticker? {
        return this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
    }

    fun setTypeFace(pathFont: String) {
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        item?.setTypeFace(pathFont)
    }

    fun setTextJson(textBubble: ModelTextBubble) {
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        item?.setTextJson(textBubble)
    }

    fun setTextTemplateJson(textTemplate: TextTemplate,bitmapTextureParam: Bitmap?){
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        item?.setTextJsonTemplate(textTemplate,bitmapTextureParam)
    }


    /**
     * Adds a photo or GIF sticker from a path, with its text left empty.
     */
    fun addSticker(pathFileOrFolder: String, urlCover: String, titleShow: String,
                   typeSticker: TypeSticker = TypeSticker.ONE_PHOTO,
                   modeDraw: String,
                   onSuccess: (ItemSticker) -> Unit) {
        this.addSticker(pathFileOrFolder,  "", urlCover, titleShow, null, typeSticker, modeDraw) {
            onSuccess.invoke(it)
        }
    }

    /**
     * Stores the frame link and file count in fields before adding, so the private `addSticker`
     * copies them into the new sticker. If `bitmap` is null, the private method rejects the call
     * and `onSuccess` is never invoked.
     */
    fun addStickerTypeFrame(bitmap: Bitmap? = null, linkItemFrame: String, totalFileNeedDownForOneFrame: Int, onSuccess: (ItemSticker) -> Unit){
        this.linkItemFrame = linkItemFrame
        this.totalFileNeedDownForOneFrame = totalFileNeedDownForOneFrame
        this.addSticker("", "", "", "", bitmap, TypeSticker.FRAME, "") {
            onSuccess.invoke(it)
        }
    }

    /**
     * Rejects a call when the path, text and bitmap are all missing; it logs and returns without a
     * callback. The id is an md5 hash of the current time in milliseconds, and `onShow` and
     * `updateIndexFrame` match stickers by this id. The sticker joins the list before `init`
     * starts, then becomes the selection and is reported through `onAddItem`.
     */
    private fun addSticker(pathFileOrFolder: String = "",txt: String = "", urlCover: String = "", titleShow: String = "",
                           bitmap: Bitmap? = null,
                           typeSticker: TypeSticker = TypeSticker.ONE_PHOTO,
                           modeDraw: String,
                           onSuccess: (ItemSticker) -> Unit) {
        if(pathFileOrFolder.isEmpty() && txt.isEmpty() && bitmap == null){
            Log.e(tag, "Add sticker pathFileOrFolder = empty")
            return
        }
        val itemSticker = ItemSticker()
        itemSticker.itemStickerData.id = UtilLib.getInstance().md5(System.currentTimeMillis().toString())
        Log.d(tag, "itemStickerParam.itemStickerData.id C = ${itemSticker.itemStickerData.id}")
        itemSticker.itemStickerData.pathFolder = pathFileOrFolder
        itemSticker.itemStickerData.textString = txt
        itemSticker.itemStickerData.urlCover = urlCover
        itemSticker.itemStickerData.linkItemFrame = linkItemFrame
        itemSticker.itemStickerData.totalFileNeedDownForOneFrame = this.totalFileNeedDownForOneFrame
        itemSticker.itemStickerData.titleShow = titleShow
        itemSticker.itemStickerData.typeSticker = typeSticker
        itemSticker.itemStickerData.modeDraw = this.getModeDraw(modeDraw)
        // When loading finishes, shows the tools and reports the current selection to the listener
        // as moved to the same index.
        itemSticker.onLoadSuccess = {
            this.toolsSticker.showTools(true)
            this.onControllerStickerListener?.onMovedItem(this.indexItemSelected, this.indexItemSelected)
        }
        // Visibility changes toggle the tools only while this sticker is still the selected one,
        // compared by id. A sticker that is not selected therefore never hides another sticker's
        // tools.
        itemSticker.onShow = {
            if(this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size){
                if(this.listItemSticker[this.indexItemSelected].itemStickerData.id == itemSticker.itemStickerData.id){
                    if(it){
                        this.toolsSticker.showTools(true)
                    }else{
                        this.toolsSticker.showTools(false)
                    }
                }
            }
        }
        // A given bitmap replaces whatever `listPhoto` held, so the save methods later read it
        // from index 0.
        if(bitmap != null){
            itemSticker.listPhoto.clear()
            itemSticker.listPhoto.add(bitmap)
        }
        this.listItemSticker.add(itemSticker)
        itemSticker.init(this, mainEditorActivity!!) {
            onSuccess.invoke(itemSticker)
        }
        this.indexItemSelected = this.listItemSticker.size - 1
        Log.d("LOC_VP_SIZE", "3=" + this.listItemSticker.size)
        this.onControllerStickerListener?.onAddItem(this.indexItemSelected)
        Log.d(tag, "addSticker" )
    }


    /**
     * Restores a sticker from saved data. Unlike the private `addSticker`, it starts `init` before
     * adding the sticker to the list, and it does not set the id, mode or frame fields.
     */
    fun addSticker(itemStickerData: ItemStickerData, onSuccess: (ItemSticker) -> Unit) {
        val itemSticker = ItemSticker()
        itemSticker.itemStickerData = itemStickerData

        itemSticker.onLoadSuccess = {
            this.toolsSticker.showTools(true)
            this.onControllerStickerListener?.onMovedItem(this.indexItemSelected, this.indexItemSelected)
        }
        itemSticker.onShow = {
            if(this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size){
                if(this.listItemSticker[this.indexItemSelected].itemStickerData.id == itemSticker.itemStickerData.id){
                    if(it){
                        this.toolsSticker.showTools(true)
                    }else{
                        this.toolsSticker.showTools(false)
                    }
                }
            }
        }

        itemSticker.init(this, mainEditorActivity!!) {
            onSuccess.invoke(itemSticker)
        }
        this.listItemSticker.add(itemSticker)
        this.indexItemSelected = this.listItemSticker.size - 1
        this.onControllerStickerListener?.onAddItem(this.indexItemSelected)
        Log.d(tag, "addSticker" )
    }

    /**
     * Same as `addSticker(itemStickerData)`, and also puts the given frame bitmap at
     * `listPhoto[0]`.
     */
    fun addStickerFrame(bitmap: Bitmap? = null, itemStickerData: ItemStickerData, onSuccess: (ItemSticker) -> Unit) {
        val itemSticker = ItemSticker()
        itemSticker.itemStickerData = itemStickerData

        itemSticker.onLoadSuccess = {
            this.toolsSticker.showTools(true)
            this.onControllerStickerListener?.onMovedItem(this.indexItemSelected, this.indexItemSelected)
        }
        itemSticker.onShow = {
            if(this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size){
                if(this.listItemSticker[this.indexItemSelected].itemStickerData.id == itemSticker.itemStickerData.id){
                    if(it){
                        this.toolsSticker.showTools(true)
                    }else{
                        this.toolsSticker.showTools(false)
                    }
                }
            }
        }
        if(bitmap != null){
            itemSticker.listPhoto.clear()
            itemSticker.listPhoto.add(bitmap)
        }

        itemSticker.init(this, mainEditorActivity!!) {
            onSuccess.invoke(itemSticker)
        }
        this.listItemSticker.add(itemSticker)
        this.indexItemSelected = this.listItemSticker.size - 1
        this.onControllerStickerListener?.onAddItem(this.indexItemSelected)
        Log.d(tag, "addSticker" )
    }

    fun resetCanvasFrame(){
        for(sticker in listItemSticker){
            sticker.resetCanvasFrame()
        }
    }


    /**
     * Case-insensitive check. For example, "screen_add" maps to SCREEN, while "SRC" or "" maps to
     * SRC_OVER.
     */
    private fun getModeDraw(modeDraw: String): PorterDuff.Mode{
        val modeDrawUpper = modeDraw.uppercase(Locale.ROOT)
        if(modeDrawUpper.contains("SCREEN")){
            return PorterDuff.Mode.SCREEN
        }else{
            return PorterDuff.Mode.SRC_OVER
        }
    }

    /**
     * Builds the hit area as four corners of a square rotated about `pointRotate`. The side is the
     * bitmap width times the scale, and only the width is used. The corners lie on a circle of
     * radius half the diagonal, f·√2/2. For example, a width of 200 at scale 1.5 gives f = 300 and
     * d ≈ 212.1.
     */
    private fun getPolygon(itemSticker: ItemSticker): Array<Point> {
        val points = arrayOf(Point(0, 0), Point(0, 0), Point(0, 0), Point(0, 0))
        val bitmap = itemSticker.bitmapAnim!!

        val f =  bitmap.width * itemSticker.itemStickerData.scale

        val path = Path()
        val d = f * sqrt(2.0) / 2
        path.addCircle(
            itemSticker.itemStickerData.pointRotate.x,
            itemSticker.itemStickerData.pointRotate.y,
            d.toFloat(),
            Path.Direction.CW
        )
        val pathMeasure = PathMeasure(path, false)
        val length = pathMeasure.length
        // The corners are at 45°, 135°, 225° and 315° plus the rotation. For example, rotate 350
        // gives 395 for the first corner, which becomes 35. Rotate -100 gives -55, which becomes
        // -55 + 360 = 305.
        var cornerAngle = 45
        for (i in 0..3) {
            val vector = FloatArray(2)
            var t = cornerAngle + itemSticker.itemStickerData.rotate
            // A positive angle is folded back by a single 360 only when it exceeds 360, and a
            // negative angle is brought into the 0 to 360 range.
            if (t > 360f) {
                t -= 360f
            }
            if (t < 0f) {
                t = t % 360f + 360f
            }
            // Converts the angle into a distance along the circle's outline. For example, t = 90
            // is a quarter of the circumference.
            pathMeasure.getPosTan(length / 360.0f * t, vector, null)

            cornerAngle += 90
            if (cornerAngle > 360) {
                cornerAngle -= 360
            }
            points[i] = Point(vector[0].toInt(), vector[1].toInt())
        }
        return points
    }

    private fun getItemStickerFromList(index: Int, list: ArrayList<ItemSticker>): ItemSticker? {
        return if (index > -1 && index < list.size) {
            list[index]
        } else null
    }

    /**
     * Truncates the touch coordinates to integers before testing them against the polygon from
     * `getPolygon`.
     */
    private fun checkPointInPath(event: MotionEvent, polygon: Array<Point>): Boolean {
        val n = polygon.size
        val p = Point(event.x.toInt(), event.y.toInt())
        return CheckPointInPath.isInside(polygon, n, p)
    }

    /** Property forms of the getters below, as the text, sticker and frame panels read them. */
    val itemStickerCurrent: ItemSticker?
        @JvmName("itemStickerCurrentValue") get() = getItemStickerCurrent()
    val speed: Int
        @JvmName("speedValue") get() = getSpeed()
    val deviationXShadow: Float
        @JvmName("deviationXShadowValue") get() = getDeviationXShadow()
    val deviationYShadow: Float
        @JvmName("deviationYShadowValue") get() = getDeviationYShadow()
    val indexColor: Int
        @JvmName("indexColorValue") get() = getIndexColor()
    val indexFont: Int
        @JvmName("indexFontValue") get() = getIndexFont()

    fun getItemStickerCurrent(): ItemSticker? {
        return if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
            this.listItemSticker[this.indexItemSelected]

        } else null
    }

    /**
     * Writes to the selected sticker only. With no selection, the call is silently ignored.
     */
    fun putSpeed(progress: Int) {
        if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
            this.listItemSticker[this.indexItemSelected].itemStickerData.speed = progress
        }
    }

    /**
     * The getters below return 0 or 0f when nothing is selected. That default cannot be told apart
     * from a stored zero.
     */
    fun getSpeed(): Int {
        return if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
             this.listItemSticker[this.indexItemSelected].itemStickerData.speed

        } else {
            0
        }
    }


    fun putAlpha(progress: Int) {
        if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
            this.listItemSticker[this.indexItemSelected].itemStickerData.alpha = progress
        }
    }

    fun putRadiusShadow(progress: Float) {
        if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
            this.listItemSticker[this.indexItemSelected].itemStickerData.textBlurShadow = progress
        }
    }

    fun getAlpha(): Int {
        return if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
            this.listItemSticker[this.indexItemSelected].itemStickerData.alpha
        } else {
            0
        }
    }

    fun getRadiusShadow(): Float {
        return if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
            listItemSticker[this.indexItemSelected].itemStickerData.textBlurShadow
        } else {
            0f
        }
    }

    fun getDeviationXShadow(): Float {
        return if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
            listItemSticker[this.indexItemSelected].itemStickerData.deviationXShadow
        } else {
            0f
        }
    }

    fun getDeviationYShadow(): Float {
        return if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
            this.listItemSticker[this.indexItemSelected].itemStickerData.deviationYShadow
        } else {
            0f
        }
    }

    fun getIndexColor(): Int{
        return if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
            this.listItemSticker[this.indexItemSelected].itemStickerData.indexColor
        } else {
            0
        }
    }
    fun getIndexColorShadow(): Int{
        return if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
            this.listItemSticker[this.indexItemSelected].itemStickerData.indexColorShadow
        } else {
            0
        }
    }

    fun getIndexFont(): Int{
        return if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
            this.listItemSticker[this.indexItemSelected].itemStickerData.indexFont
        } else {
            0
        }
    }
    fun getIndexTransition(): Int{
        return if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
            this.listItemSticker[this.indexItemSelected].itemStickerData.indexTransition
        } else {
            0
        }
    }

    /**
     * Moves the selected sticker between the `drawBefore` and `drawAfter` passes and notifies the
     * listener. Does nothing when nothing is selected.
     */
    fun setLayer(checked: Boolean) {
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        if (item != null) {
            Log.d("AAAA", "indexItemSelected = " + this.indexItemSelected + " ")
            item.itemStickerData.isLayerFront = checked
            this.onControllerStickerListener?.onSortLayerChange(checked)
        }
    }

    /**
     * Returns true, meaning front, when nothing is selected.
     */
    fun getLayer(): Boolean {
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        if (item != null) {
            Log.d(
                tag,
                "getLayer indexItemSelected = " + this.indexItemSelected + "  " + item.itemStickerData.isLayerFront
            )
            return item.itemStickerData.isLayerFront
        }
        return true
    }

    fun setBubble(
        linkBubble: String,
        linkMask: String,
        bitmapBubble: Bitmap?,
        bitmapMask: Bitmap?
    ) {
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        item?.setBubble(linkBubble, linkMask, bitmapBubble, bitmapMask)
    }

    fun noneBubble() {
        val item: ItemSticker? = this.getItemStickerFromList(
            this.indexItemSelected,
            this.listItemSticker
        )
        item?.noneBubble()
    }

    /**
     * Scans from the end of the list, so the topmost sticker wins, and skips stickers that are
     * uninitialized or invisible. For example, if stickers 0 and 2 both contain the point, the
     * result is 2. Returns -1 on no hit.
     */
    private fun findItemWhenOnTouchDown(event: MotionEvent): Int {
        for (i in listItemSticker.indices.reversed()) {
            if (this.listItemSticker[i].itemStickerData.isInit && this.listItemSticker[i].itemStickerData.isVisible) {
                val polygon: Array<Point> = this.getPolygon(this.listItemSticker[i])
                if (this.checkPointInPath(event, polygon)) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Toggles drawing of all stickers and tools. Two calls restore the previous state.
     */
    @Synchronized
    fun none() {
        this.isDraw = !this.isDraw
    }

    /**
     * Moves the selected sticker to the end of the list so it draws last and is hit first. The
     * selection must be valid before the call. For example, [A,B,C] with index 0 becomes [B,C,A]
     * with index 2.
     */
    private fun pushStickerToTop() {

        synchronized(this) {
            val item: ItemSticker = this.listItemSticker[this.indexItemSelected]
            this.listItemSticker.removeAt(this.indexItemSelected)
            this.listItemSticker.add(item)
        }

        this.indexItemSelected = this.listItemSticker.size - 1


    }

    /**
     * Handles DOWN, MOVE and UP. DOWN tests the tool buttons, or else hit-tests the stickers, and
     * records the start values. MOVE scales and rotates, or drags. UP applies the final position
     * and shows the tools again.
     */
    fun onTouch(event: MotionEvent) {
        if (this.lockedTouch) {
            return
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            this.isSelectedBtnDelete = false
            this.isSelectedBtnFlip = false
            this.isSelectedBtnEdit = false
            this.isSelectedBtnZoomRotate = false
            // Buttons are tested in the order delete, flip, edit, zoom-rotate. A delete hit
            // removes the sticker and ends handling at once. Flip and edit act on the DOWN itself.
            if (this.toolsSticker.isShowTools) {
                this.isSelectedBtnDelete = this.isTouchToBitmap(
                    event,
                    this.toolsSticker.pointBtnDelete,
                    this.toolsSticker.btnDelete!!
                )
                if (this.isSelectedBtnDelete) {
                    this.deleteSticker()
                    return
                }

                this.isSelectedBtnFlip = this.isTouchToBitmap(
                    event,
                    this.toolsSticker.pointBtnFlip,
                    this.toolsSticker.btnFlip!!
                )
                if (this.isSelectedBtnFlip) {
                    this.flipSticker()
                }

                this.isSelectedBtnEdit = this.isTouchToBitmap(
                    event,
                    this.toolsSticker.pointBtnEdit,
                    this.toolsSticker.btnEditText!!
                )
                if (this.isSelectedBtnEdit) {
                    this.editSticker()
                }

                this.isSelectedBtnZoomRotate = this.isTouchToBitmap(
                    event,
                    this.toolsSticker.pointBtnRotate,
                    this.toolsSticker.btnZoomRotate!!
                )
            }

            // A touch that hits no tool button picks a sticker. The sticker that is hit moves to
            // the top of the list, and a miss clears the selection and returns.
            if (!this.isSelectedBtnDelete && !this.isSelectedBtnZoomRotate && !this.isSelectedBtnFlip && !this.isSelectedBtnEdit) { // không chọn nút các nút điều khiển thì mới tìm để chọn element khác
                this.indexItemSelected = this.findItemWhenOnTouchDown(event)
                Log.d(tag, "onTouch indexItemSelected = ${indexItemSelected}")
                if (this.indexItemSelected == -1) {

                    this.toolsSticker.showTools(false)
                    onControllerStickerListener?.onUnSelect()

                    return
                } else {
                    // Keeps the index from before the move so the listener gets both the old and
                    // the new position.
                    val save = this.indexItemSelected
                    pushStickerToTop()
                    onControllerStickerListener?.onMovedItem(save,this.indexItemSelected)
                    this.toolsSticker.showTools(true)
                }
            }
            isDrag = true

            val itemSticker: ItemSticker = this.getItemStickerFromList(
                this.indexItemSelected,
                this.listItemSticker
            ) ?: return

            // An uninitialized sticker ends handling before any start values are recorded or a
            // refresh is requested.
            if (!itemSticker.itemStickerData.isInit) return
            // Flip, edit and zoom-rotate presses do not start a drag, so later MOVE events leave
            // the position alone.
            if (this.isSelectedBtnFlip || this.isSelectedBtnEdit) {
                isDrag = false
            }
            if (this.isSelectedBtnZoomRotate) {
                isDrag = false
                this.oldDist = this.spacing(
                    PointF(
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    ), event
                )
                this.oldRotate = this.calculateRotation(
                    PointF(
                        itemSticker.itemStickerData.pointRotate.x,
                        itemSticker.itemStickerData.pointRotate.y
                    ), event
                )
                this.scaleStart = itemSticker.itemStickerData.scale
                this.rotateStart = itemSticker.itemStickerData.rotate
                // Resetting this value makes the first MOVE of the new gesture recalibrate the
                // scale offset.
                this.saiso = 0f
            }

            this.pointStart = PointF(event.x, event.y)
            this.savePositionStart = PointF(
                itemSticker.itemStickerData.pointTranslate.x,
                itemSticker.itemStickerData.pointTranslate.y
            )
            this.isDragHideTools = false

            itemSticker.itemStickerData.isDrawAnim = false

            Log.d(tag, "onTouch aaaa indexItemSelected = ${indexItemSelected}")

            Log.d(tag, "onTouch = ACTION_DOWN")
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
                val itemSticker: ItemSticker = this.getItemStickerFromList(
                    this.indexItemSelected,
                    this.listItemSticker
                ) ?: return
                // The scale ratio is the current distance over `oldDist`. The first MOVE fixes
                // `saiso` so that `scaleTemp` is 1 at that point. Both branches compute
                // `scaleStart` + `scaleTemp` − 1. For example, with `scaleStart` 2 and `oldDist`
                // 100, a first MOVE at distance 105 gives 2, and a later one at 150 gives 1.5 −
                // 0.05 = 1.45, so the new scale is 2.45.
                if (this.isSelectedBtnZoomRotate) {
                    val scale: Float = this.spacing(
                        PointF(
                            itemSticker.itemStickerData.pointRotate.x,
                            itemSticker.itemStickerData.pointRotate.y
                        ), event
                    ) / this.oldDist
                    val alpha: Float = this.calculateRotation(
                        PointF(
                            itemSticker.itemStickerData.pointRotate.x,
                            itemSticker.itemStickerData.pointRotate.y
                        ), event
                    ) - this.oldRotate
                    if (saiso == 0f) {
                        saiso = 1 - scale
                    }
                    var scaleTemp: Float = scale + saiso
                    if (scaleTemp > 1) {
                        scaleTemp = this.scaleStart + (scaleTemp - 1)
                    } else {
                        scaleTemp = this.scaleStart - (1 - scaleTemp)
                    }

                    // The minimum is the smaller of icon/bitmap for width and height. The maximum
                    // is the smaller of canvas/bitmap + 1. For example, a 200×100 bitmap on a
                    // 1080×1920 canvas has a maximum of min(6.4, 20.2) = 6.4. The maximum is
                    // applied last, so it wins when it is below the minimum.
                    var minScale: Float =
                        this.toolsSticker.widthIcon / itemSticker.bitmapAnim!!.width
                    val minScaleByHeight: Float =
                        this.toolsSticker.heightIcon / itemSticker.bitmapAnim!!.height
                    if (minScale > minScaleByHeight) {
                        minScale = minScaleByHeight
                    }

                    var maxScale: Float =
                        this.widthCanvas.toFloat() / itemSticker.bitmapAnim!!.width + 1

                    val maxScaleByHeight: Float =
                        this.heightCanvas.toFloat() / itemSticker.bitmapAnim!!.height + 1

                    if (maxScale > maxScaleByHeight) {
                        maxScale = maxScaleByHeight
                    }
                    if (scaleTemp < minScale) {
                        scaleTemp = minScale
                    }
                    if (scaleTemp > maxScale) {
                        scaleTemp = maxScale
                    }

                    itemSticker.itemStickerData.scale = scaleTemp
                    // Rotation is the start value plus the change in angle and is not wrapped.
                    // `getPolygon` handles values beyond a full turn.
                    itemSticker.itemStickerData.rotate = this.rotateStart + alpha
                } else if (this.isDrag) {
                    Log.d(tag, "onTouch = isDrag")
                    this.updatePositionForItem(event, itemSticker)
                    this.isDragHideTools = true
                    this.toolsSticker.showTools(false)
                }
            }
        } else if (event.action == MotionEvent.ACTION_UP) {
            if (this.indexItemSelected > -1 && this.indexItemSelected < this.listItemSticker.size) {
                Log.d(tag, "onTouch = ACTION_UP")
                val itemSticker: ItemSticker = this.getItemStickerFromList(
                    this.indexItemSelected,
                    this.listItemSticker
                ) ?: return

                // UP applies the final finger position once more. Tools reappear only if a drag
                // hid them.
                if (this.isDrag) {
                    this.updatePositionForItem(event, itemSticker)
                }
                if (this.isDragHideTools) {
                    this.toolsSticker.showTools(true)
                }
            }
        }

        // Requests a redraw after every path that does not return early.
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
    }

    /**
     * For example, with `pointStart` (100,100), `savePositionStart` (50,20) and a finger at
     * (130,90), the translate becomes (80,10).
     */
    private fun updatePositionForItem(event: MotionEvent, item: ItemSticker) {
        val translateX = event.x - this.pointStart.x
        val translateY = event.y - this.pointStart.y

        val newTranslatePoint = PointF(
            translateX + this.savePositionStart.x,
            translateY + this.savePositionStart.y
        )
        item.itemStickerData.pointTranslate = newTranslatePoint
    }

    /**
     * Hides the tools before saving. `drawTools` also skips them when `isSave` is true.
     */
    fun resetForSave() {
        this.toolsSticker.showTools(false)
    }

    /**
     * Angle in degrees, from −180 to 180, of the vector from the touch to `point1`. It is used
     * only as a difference from `oldRotate`.
     */
    private fun calculateRotation(point1: PointF, event: MotionEvent): Float {
        val d1: Double = (point1.x - event.x).toDouble()
        val d2: Double = (point1.y - event.y).toDouble()
        val atan: Double = Math.atan2(d2, d1)
        return Math.toDegrees(atan).toFloat()
    }

    private fun spacing(point1: PointF, event: MotionEvent): Float {
        val x = point1.x - event.x
        val y = point1.y - event.y
        return sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * The button rectangle starts at `point` and has the bitmap's size. The inequalities are
     * strict, so a touch exactly on an edge misses.
     */
    private fun isTouchToBitmap(event: MotionEvent, point: PointF, bitmap: Bitmap): Boolean {
        return point.x < event.x && event.x < point.x + bitmap.width
                && point.y < event.y && event.y < point.y + bitmap.height
    }

    /**
     * Sets the frame range on every sticker with a matching id. The loop does not stop at the
     * first match.
     */
    fun updateIndexFrame(
        idItemSticker: String,
        indexFrameStart: Int,
        indexFrameEnd: Int
    ) {
        Log.d(tag, "itemStickerParam.itemStickerData.id D = $idItemSticker")
        for (sticker in listItemSticker) {
            Log.d(tag, "itemStickerParam.itemStickerData.id E = ${sticker.itemStickerData.id}")
            if (sticker.itemStickerData.id == idItemSticker) {
                sticker.itemStickerData.startIndexFrame = indexFrameStart
                sticker.itemStickerData.endIndexFrame = indexFrameEnd
                Log.d(tag, "updateIndexFrame DONE")
            }
        }
    }

    /**
     * Selects the first sticker with the id. With no match, the selection stays unchanged.
     */
    fun setIndexStickerSelected(idItemSticker: String) {
        val size = listItemSticker.size
        for(i in 0 until size){
                if(listItemSticker[i].itemStickerData.id == idItemSticker){
                    this.setIndexStickerSelected(i)
                break
            }
        }
    }

    fun getItemStickerWithIndex(index: Int): ItemSticker? {
        return if (index > -1 && index < listItemSticker.size) {
            listItemSticker[index]
        } else null
    }

    /**
     * Marks every sticker's data with `isLoadFrameCache` = true as a side effect. The returned
     * entries are the stickers' own data objects, so changing them changes the stickers.
     */
    fun getListItemStickerData(): ArrayList<ItemStickerData> {
        val aL: ArrayList<ItemStickerData> = ArrayList()
        for (sticker in listItemSticker) {
            sticker.itemStickerData.isLoadFrameCache = true
            aL.add(sticker.itemStickerData)
        }
        return aL
    }

    /**
     * Runs for every sticker whatever its type. The file name is the md5 of `linkItemFrame`. The
     * path is recorded even when the file already exists, so stickers with the same link share one
     * file, written once.
     */
    fun saveBitmapFrameToStore(pathFolder: String) {
        for (item in listItemSticker) {
            // Every sticker must have a bitmap at listPhoto[0], or the lookup fails.
            val bitmap = item.listPhoto[0]
            val pathSave =
                pathFolder + "/" + UtilLib.getInstance().md5(item.itemStickerData.linkItemFrame) + ".png"
            item.itemStickerData.pathSaveBitmapFrame = pathSave
            val f = File(pathSave)
            if (f.exists()) { // đã tồn tại rồi thì ko tải nữa
                continue
            }
            ExtraUtils.saveBitmapToPNG(bitmap, pathSave)
        }
    }

    /**
     * Writes only FRAME stickers, taking their bitmap from `listPhoto[0]` and naming the file
     * through `AppUtil.getFullPath` with the "png" extension.
     */
    fun saveFrameForTemplate(pathFolder: String) {
        for (sticker in listItemSticker) {
            if (sticker.itemStickerData.typeSticker == TypeSticker.FRAME) {
                val bitmap = sticker.listPhoto[0]
                Log.d(tag, "saveFrameForTemplate = ${sticker.itemStickerData.linkItemFrame}")
                ExtraUtils.saveBitmapToPNG(
                    bitmap,
                    AppUtil.getFullPath(pathFolder, sticker.itemStickerData.linkItemFrame, "png")
                )
            }
        }
    }

    /**
     * Handles TEXT stickers only. It copies the font file unless the font path is empty or starts
     * with "assets", overwriting any existing file. It saves the texture as JPG, and the bubble
     * and mask as PNG, under md5-based names that keep the source file's extension. The mask is
     * considered only when a bubble is enabled.
     */
    fun saveTextForTemplate(pathFolder: String){
        for (sticker in listItemSticker) {
            if (sticker.itemStickerData.typeSticker == TypeSticker.TEXT) {
                // A font is copied only when its source file exists and `AppUtil.getFullPath`
                // returns a non-empty destination.
                if (sticker.itemStickerData.pathFont.isNotEmpty() && !sticker.itemStickerData.pathFont.startsWith("assets")) {
                    val fullPathFont = AppUtil.getFullPath(pathFolder, sticker.itemStickerData.pathFont)
                    if (fullPathFont.isNotEmpty()) {
                        val f = File(sticker.itemStickerData.pathFont)
                        if (f.exists()) {
                            f.copyTo(File(fullPathFont),true)
                        }
                    }
                }

                if(sticker.itemStickerData.pathTexture.isNotEmpty() && sticker.itemStickerData.isTexture && sticker.bitmapTexture != null){
                    val formatTexture = AppUtil.getFormatOfFile(sticker.itemStickerData.pathTexture)
                    if(formatTexture != null){
                        val textureFileName = UtilLib.getInstance().md5(sticker.itemStickerData.pathTexture) + "." + formatTexture
                        val fullPath = pathFolder + "/" + textureFileName
                        Log.d(tag, "fullPath Texture = $fullPath")
                        ExtraUtils.saveBitmapToJPG(sticker.bitmapTexture, fullPath)
                    }
                }
                if(sticker.itemStickerData.linkBubble.isNotEmpty() && sticker.itemStickerData.isBgText && sticker.bitmapBubble != null){
                    val formatBubble = AppUtil.getFormatOfFile(sticker.itemStickerData.linkBubble)
                    if(formatBubble != null){
                        val bubbleFileName = UtilLib.getInstance().md5(sticker.itemStickerData.linkBubble) + "." + formatBubble
                        val fullPath = pathFolder + "/" + bubbleFileName
                        Log.d(tag, "fullPath Bubble = $fullPath")
                        ExtraUtils.saveBitmapToPNG(sticker.bitmapBubble, fullPath)
                    }
                    val formatMask = AppUtil.getFormatOfFile(sticker.itemStickerData.linkMask)
                    if(formatMask != null && sticker.bitmapMask != null){
                        val maskFileName = UtilLib.getInstance().md5(sticker.itemStickerData.linkMask) + "." + formatMask
                        val fullPath = pathFolder + "/" + maskFileName
                        Log.d(tag, "fullPath mask = $fullPath")
                        ExtraUtils.saveBitmapToPNG(sticker.bitmapMask, fullPath)
                    }
                }
            }
        }
    }

    /**
     * Handles ONE_PHOTO and LIST_PHOTO stickers. A ".gif" path is fetched through Glide with a
     * blocking `get()`, so the calling thread waits for the GIF to load. A path containing "http"
     * is saved from its first bitmap as a PNG.
     */
    @Throws(IOException::class, InterruptedException::class, ExecutionException::class)
    fun saveStickerForTemplate(pathFolder: String) {
        for (sticker in listItemSticker) {
            if (sticker.itemStickerData.typeSticker == TypeSticker.LIST_PHOTO || sticker.itemStickerData.typeSticker == TypeSticker.ONE_PHOTO) {
                if (sticker.itemStickerData.pathFolder.isNotEmpty() && sticker.itemStickerData.pathFolder.endsWith(".gif")) { // Sticker GIF
                    val pathSave = pathFolder + "/" + UtilLib.getInstance().md5(sticker.itemStickerData.pathFolder) + ".gif"
                    val gifDrawable: GifDrawable = Glide.with(this.mainEditorActivity!!).asGif()
                        .load(sticker.itemStickerData.pathFolder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .submit()
                        .get()
                    // `duplicate().clear()` makes a view with position 0 and limit equal to
                    // capacity, so all `capacity()` bytes are read without moving the drawable's
                    // own buffer position.
                    val bf = gifDrawable.buffer
                    val f = File(pathSave)
                    val fos = FileOutputStream(f)
                    val lengthFile: Int = bf.capacity()
                    val bytes = ByteArray(lengthFile)
                    (bf.duplicate().clear() as ByteBuffer).get(bytes)
                    fos.write(bytes, 0, lengthFile)
                    fos.close()
                } else if (sticker.itemStickerData.pathFolder.contains("http")) {
                    val fullPath = AppUtil.getFullPath(pathFolder,sticker.itemStickerData.pathFolder, "png")
                    Log.d(tag, "saveStickerForTemplate fullPath = $fullPath")
                    if (fullPath.isNotEmpty()) {
                        ExtraUtils.saveBitmapToPNG(sticker.listPhoto[0], fullPath)
                    }
                }
            }
        }
    }


    /**
     * Releases the pool and then each sticker. The list itself is kept.
     */
    fun release() {
        if (this.bitmapPoolPro != null) {
            this.bitmapPoolPro!!.release()
        }

        for (sticker in listItemSticker) {
            sticker.release()
        }
    }
}
