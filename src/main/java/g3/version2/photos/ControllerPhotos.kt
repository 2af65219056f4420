package g3.version2.photos

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.text.TextPaint
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.View

import g3.version2.CustomTimelineVideo
import g3.version2.editor.ManagerEditor
import g3.version2.photos.onInitDataFromProject as initDataFromProject
import g3.version2.photos.transform.TransformCombo
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.TransformOut
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.photos.transition.Transition
import g3.version2.photos.transition.TransitionBasic
import g3.version2.photos.transition.TransitionCamera
import g3.version2.photos.transition.TransitionEffect
import g3.version2.photos.transition.TransitionFilm
import g3.version2.photos.transition.TransitionGlitch
import g3.version2.photos.transition.TransitionMask
import g3.version2.photos.transition.TransitionSlice
import g3.version2.photos.transition.TransitionSlide
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.saveproject.itemData.ItemBackgroundData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.version2.saveproject.itemData.ItemOverlayData
import g3.version2.saveproject.itemData.ItemPhotoData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.adjust.ObjDataAdjust
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.ease.Ease
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut
import g3.videoeditor.util.AppUtil

import java.io.File
import java.io.FileNotFoundException

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import mylibsutil.util.ExtraUtils
import mylibsutil.util.T

/**
 * Loading-popup updates, UI-thread posts, the project type and the saved videoData consulted while
 * decoding all come from mainEditorActivity.
 */
class ControllerPhotos (val mainEditorActivity: MainEditorActivity) {

    var tag: String = ControllerPhotos::class.java.simpleName

    /**
     * Timeline order: after reCalculateIndexFrame, each clip's startIndexFrame is one past the
     * previous clip's endIndexFrame. It is read by draw and mutated from background coroutines.
     */
    var listItemPhoto = ArrayList<ItemPhoto>()

    var minDuration: Int = 0

    /**
     * Set by draw and by showBorderItemPhotoCurrent, and cleared on delete. It is the target of
     * the single-clip edits and the reference point that decides where added photos are inserted.
     */
    var itemPhotoCurrent: ItemPhoto? = null
    lateinit var controllerPhotosListener: ControllerPhotosListener

    /**
     * Invoked by the indexItemPhotoCurrent setter on each in-range assignment, which draw performs
     * for every frame it renders.
     */
    var onItemPhotoCurrentChange: (ItemPhoto) -> Unit = {}

    init {
        // The flag lives in the companion object and is shared by all instances, so a new
        // controller starts with initDataTransition enabled rather than inheriting a true value.
        isResetRatioVideo = false
    }

    /**
     * Launched once from initBitmapTransition, so saved clip data is applied only after the first
     * draw has sized the transition buffer. The project data is applied only when videoData holds
     * a clip list, but the loading popup is hidden in either case.
     */
    private var onInitDataFromProject: () -> Job = {
        GlobalScope.launch {
            val listItemPhotoData = mainEditorActivity.videoData?.editor?.listItemPhotoData
            if (listItemPhotoData != null) {
                initDataFromProject()
            }
            mainEditorActivity.hideLoading()
        }
    }

    /**
     * Index of the clip whose border was last shown while the editor sheet is open, or -1 for
     * none. It is reset when playback runs past the last clip and after a delete, because indices
     * shift.
     */
    var saveIndexBeforeItemPhoto = -1

    /**
     * The setter fires onItemPhotoCurrentChange even when the value is unchanged, and stores -1 or
     * out-of-range values without firing.
     */
    var indexItemPhotoCurrent = -1
        set(value) {
            field = value
            if (field > -1 && field < listItemPhoto.size) {
                onItemPhotoCurrentChange.invoke(listItemPhoto[field])
            }
        }

    /**
     * Positions of clips hidden by hideIconTransitionOfItemPhotoPreviousById, restored and cleared
     * by showIconTransitionPrevious. Because they are indices rather than ids, the list must not
     * be reordered in between.
     */
    var listIndexPhotoHideIconTransition = ArrayList<Int>()
    /**
     * Filled by hideAllIconTransitionWhenTouchChangeDuration and emptied by
     * showAllIconTransitionWhenTouchChangeDuration. Like the list above, it holds positions.
     */
    var listIndexItemPhotoNeedShowWhenTouchUp = ArrayList<Int>()

    /**
     * Offscreen buffer the size of the draw canvas. Transitions paint into it through
     * canvasTransition, and makeTransition then copies it over the frame. canvasTransition is also
     * handed to every transition family during setup.
     */
    var bitmapTransition: Bitmap? = null
    var canvasTransition: Canvas? = null

    /**
     * True only while the last rendered frame fell inside a transition window.
     */
    var isDrawTransition: Boolean = false
    /**
     * Guards onInitDataFromProject so the project data load starts only once per controller.
     */
    var isFirstInitBitmapTransition: Boolean = false

    /**
     * Set by resetCanvasOfItemPhoto. While it is true, initBitmapTransition allocates a fresh
     * buffer on every call; this class only ever assigns it true.
     */
    var isInitBitmapTransition: Boolean = false // call when changed ratio

    // first: current.itemPhotoData
    // second: next.itemPhotoData
    var pairTransition: Pair<Int, Int>? = null

    /**
     * Replaces the whole clip list. For a NONE project the timeline width is adjusted on the UI
     * thread and loading is hidden here; for other types, hiding is left to onInitDataFromProject
     * after the first draw.
     */
    fun init(listPathPhotoParam: ArrayList<String>) {
        GlobalScope.launch {
            // Clearing first makes lastIndexFrame start at 0 and makes the insertion index clamp
            // to 0 in decodeBitmapDoBackground.
            listItemPhoto.clear()
            decodeBitmapDoBackground(listPathPhotoParam, isAddMore = false)

            if (mainEditorActivity.typeProject == TypeProjectVideo.NONE) {
                mainEditorActivity.runOnUiThread {
                    mainEditorActivity.customTimelineVideo?.managerPhotos?.autoChangeWidth()
                }
                mainEditorActivity.hideLoading()
            }
        }
    }

    /**
     * The popup is shown on the caller's thread before decoding starts, so it is visible for the
     * whole background decode of the added files.
     */
    fun addMorePhoto(listPathPhotoParam: ArrayList<String>) {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            decodeBitmapDoBackground(listPathPhotoParam, isAddMore = true)
            mainEditorActivity.hideLoading()
        }
    }


    /**
     * Decodes each path into a new ItemPhoto, gives each one a frame range, and inserts the whole
     * batch at one position. When adding more photos, the position is at or after the current clip
     * depending on which half of that clip the playhead is in. Loading progress is reported per
     * file, and the listener receives either the full list or only the new clips.
     */
    private fun decodeBitmapDoBackground(listPathPhotoParam: ArrayList<String>, isAddMore: Boolean) {
        Log.d(tag, "Start decodeBitmapDoBackground")

        // New clips are numbered on from the end of the present last clip, wherever they end up
        // being inserted.
        var lastIndexFrame = 0
        if (listItemPhoto.size != 0) {
            lastIndexFrame = listItemPhoto[listItemPhoto.size - 1].itemPhotoData.endIndexFrame + 1
        }

        var addTo = AddTo.END
        var isHadSameDuration = false
        var isHadDifferentDuration = false
        // With no current clip the default is size - 1; for an initial load the list is empty, so
        // the clamp below turns -1 into 0.
        var indexItemAddPhoto = listItemPhoto.size - 1

        if (isAddMore
                && itemPhotoCurrent != null
                && itemPhotoCurrent!!.itemPhotoData != null
        ) {

            // Compares the playhead with the current clip's midpoint. For example, with start 90
            // and totalFrame 60 the midpoint is 120: frame 100 inserts before the clip, and frame
            // 130 inserts after it.
            addTo = if (CustomViewMain.indexFrame < (itemPhotoCurrent!!.itemPhotoData.startIndexFrame + (itemPhotoCurrent!!.itemPhotoData.totalFrame / 2))) { // add left
                AddTo.LEFT
            } else {
                AddTo.RIGHT
            }

            // isHadSameDuration ends true only if every clip from index 0 through the current one
            // matches the current duration. One mismatch latches isHadDifferentDuration, so
            // durations [3000, 3000, 5000] with the current clip at index 2 leave it false.
            for (i in 0 until listItemPhoto.size) {
                // chỉ khi mọi photo từ đầu đến photo hiện tại cùng duration thì photo thêm vào lấy duration của photo hiện tại
                if ((listItemPhoto[i].duration == itemPhotoCurrent!!.duration) && !isHadDifferentDuration) {
                    isHadSameDuration = true
                } else {
                    isHadDifferentDuration = true
                    isHadSameDuration = false
                }

                // Clips are matched by idItemPhoto. If no clip matches, the loop runs to the end
                // and the default insertion index stays.
                if (itemPhotoCurrent!!.itemPhotoData.idItemPhoto == listItemPhoto[i].itemPhotoData.idItemPhoto) {
                    indexItemAddPhoto = if (addTo == AddTo.LEFT) {
                        i
                    } else {
                        i + 1
                    }
                    break
                }
            }
        }

        // The clamp keeps the index valid for addAll: RIGHT on the last clip gives size, which
        // appends.
        if (indexItemAddPhoto > listItemPhoto.size) {
            indexItemAddPhoto = listItemPhoto.size
        }

        if (indexItemAddPhoto < 0) {
            indexItemAddPhoto = 0
        }

        val listItemPhotoAdd = ArrayList<ItemPhoto>()

        val maxFile = listPathPhotoParam.size
        // A NONE project's decoding fills the whole progress bar. Otherwise it covers 0 to 50
        // percent, and iniData reports the remaining half.
        val maxPercent: Float = if (mainEditorActivity.typeProject == TypeProjectVideo.NONE) {
            100F
        } else {
            50F
        }

        var fileCount = 0

        for (path in listPathPhotoParam) {

            fileCount++

            when (TypeClip.PHOTO) {
                // Each path goes through this branch: it decodes the file, or builds a
                // placeholder, and appends an ItemPhoto to the batch.
                TypeClip.PHOTO -> {

                    var bitmap: Bitmap?
                    if (!isAddMore && checkIsMakeBitmapTrans(fileCount - 1)) { // khi opentemplate thì bitmap này sẽ ko cần thiết vì sau đó nó sẽ dc assign lại
                        // A 1x1 placeholder lets ItemPhoto initialise; refreshBitmap later
                        // rebuilds bitmapOrigin from the template or crop source.
                        // checkIsMakeBitmapTrans is true for every template clip and for saved
                        // clips with a crop rect.
                        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                    } else {
                        // decodeFile returns null when the file is missing or cannot be decoded,
                        // which leads to the black placeholder below.
                        bitmap = BitmapFactory.decodeFile(path)
                        if (bitmap != null) {
                            // The bitmap is rotated according to the image file at path, then
                            // capped at 720 pixels per side by scaleBitmapItemPhoto.
                            val bitmapRotated = ExtraUtils.autoRotateBitmapNoHandle(bitmap, path)
                            bitmap = scaleBitmapItemPhoto(bitmapRotated)
                        } else if (mainEditorActivity.videoData != null) {
                            // ko tìm thấy file thì tạo bitmap màu đen báo clip đã bị xoá
                            bitmap = Bitmap.createBitmap(mainEditorActivity.videoData!!.editor.listItemPhotoData[fileCount - 1].widthBitmap, mainEditorActivity.videoData!!.editor.listItemPhotoData[fileCount - 1].heightBitmap, Bitmap.Config.ARGB_8888)
                            // The black card takes its size from the saved clip at the same
                            // position, so the path list must line up with listItemPhotoData.
                            val canvas = Canvas(bitmap)
                            canvas.drawColor(Color.BLACK)
                            val textPaint = TextPaint()
                            textPaint.isAntiAlias = true
                            textPaint.isFilterBitmap = true
                            textPaint.isDither = true
                            textPaint.color = Color.WHITE
                            textPaint.textSize = ExtraUtils.convertDpToPixel(12f, mainEditorActivity)
                            textPaint.textAlign = Paint.Align.CENTER
                            // The baseline is the centre minus half of (descent + ascent). With
                            // ascent -30 and descent 8 the sum is -22, so the baseline sits 11
                            // pixels below the centre and the glyphs appear vertically centred.
                            canvas.drawText("Clip has been removed", (canvas.width / 2).toFloat(), (canvas.height / 2 - (textPaint.descent() + textPaint.ascent()) / 2).toInt().toFloat(), textPaint)
                        }
                    }

                    // A path that yields no bitmap gets no ItemPhoto, but the progress counter
                    // still moves past it.
                    if (bitmap != null) {
                        val itemPhoto = ItemPhoto(mainEditorActivity)
                        itemPhoto.init(bitmap, path)
                        itemPhoto.calculateIndexFrame(lastIndexFrame)

                        // The clip inherits the current clip's duration only in the
                        // uniform-duration case worked out above.
                        if (isHadSameDuration) {
                            itemPhoto.duration = itemPhotoCurrent!!.duration
                        }

                        // Chains the next clip's start to this one's end. For example, an end of
                        // 89 makes the next clip start at 90.
                        lastIndexFrame = itemPhoto.itemPhotoData.endIndexFrame + 1

                        listItemPhotoAdd.add(itemPhoto)

                    }
                    // fileCount - 1 reports the progress reached before this file. Four files in a
                    // NONE project give 0, 25, 50 and 75 percent.
                    val percent = (((fileCount - 1) * maxPercent) / maxFile).toInt()
                    mainEditorActivity.updateMessagePopupLoading("$percent %")
                }

                TypeClip.VIDEO -> {
                    val itemPhoto = ItemPhoto(mainEditorActivity)
                    itemPhoto.init(pathVideo = "/sdcard/DCIM/Camera/20220528_115732.mp4")
                    itemPhoto.calculateIndexFrame(lastIndexFrame)
                    lastIndexFrame = itemPhoto.itemPhotoData.endIndexFrame + 1
                    listItemPhotoAdd.add(itemPhoto)
                }

                else -> {}
            }
        }


        // The batch is inserted as one block, so the new clips keep their input order at the
        // insertion point.
        listItemPhoto.addAll(indexItemAddPhoto, listItemPhotoAdd)
        // The listener may never be set. The initial load passes the whole list, while add-more
        // passes only the new clips with the index where they start.
        if (::controllerPhotosListener.isInitialized) {
            if (!isAddMore) {
                controllerPhotosListener.onLoadListPhotosCompleted(listItemPhoto, false, indexItemAddPhoto)
            } else {
                controllerPhotosListener.onLoadListPhotosCompleted(listItemPhotoAdd, true, indexItemAddPhoto)
            }
        }

        // After any insertion, the last clip changes, so the icons and the forced NONE transition
        // are reapplied.
        hideLayoutTransitionEnd()
    }


    /**
     * Decides whether the decoder can skip the real decode for position index, because a later
     * refreshBitmap will rebuild that clip from another source. An index beyond the saved list, or
     * an empty saved list, gives false outside templates.
     */
    private fun checkIsMakeBitmapTrans(index: Int): Boolean {
        if (mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE) {
            return true
        }

        val arr = mainEditorActivity.videoData?.editor?.listItemPhotoData
        if (arr != null && arr.size > 0) {
            if (index < arr.size) {
                return arr[index].isCropBitmap && arr[index].rectCrop != null
            }
        }

        return false
    }


    @Throws(FileNotFoundException::class)
    private fun decodeScaledBitmap(image: Uri): Bitmap? {
        val imageSize = getImageSize(image)
        val requiredWidth = imageSize.width.coerceAtMost(720)
        val currentWidth = imageSize.width
        val sampleSize = calculateSampleSize(
            currentWidth,
            requiredWidth
        )
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            inDensity = currentWidth
            inTargetDensity = requiredWidth * sampleSize
        }
        // A second stream is opened because getImageSize has already consumed its own. The !!
        // throws if the resolver returns no stream.
        val stream = mainEditorActivity.contentResolver.openInputStream(image)!!
        val bitmap = BitmapFactory.decodeStream(stream, null, options)
        // Tags the result with the screen density so canvases at that density draw it without
        // further density scaling.
        bitmap?.setDensity(
            mainEditorActivity.resources
                .displayMetrics.densityDpi
        )
        return bitmap
    }

    @Throws(FileNotFoundException::class)
    private fun getImageSize(image: Uri): Size {
        // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
        // outHeight, which are -1 if the stream cannot be decoded.
        val stream = mainEditorActivity.contentResolver.openInputStream(image)!!
        return BitmapFactory.Options().run {
            inJustDecodeBounds = true
            BitmapFactory.decodeStream(stream, null, this)
            Size(outWidth, outHeight)
        }
    }

    /**
     * Returns the smallest power of two for which currentWidth / sampleSize is below 2 *
     * requiredWidth, or 1 when the image is already narrow enough. For 3000 and 720: 1500 / 1 and
     * 1500 / 2 stay at or above 720, and 1500 / 4 does not, so the result is 4.
     */
    private fun calculateSampleSize(currentWidth: Int, requiredWidth: Int): Int {
        var sampleSize = 1
        var width = currentWidth
        if (width > requiredWidth) {
            width /= 2
            while (width / sampleSize >= requiredWidth) sampleSize *= 2
        }
        return sampleSize
    }

    /***
     * hiện icon transition cho mọi itemPhoto, riêng itemPhoto cuối thì ẩn và transition = NONE
     */
    fun hideLayoutTransitionEnd() {
        // Posted to the UI thread because it changes views, while callers such as
        // decodeBitmapDoBackground run on background coroutines.
        mainEditorActivity.runOnUiThread {
            for (itemPhoto in listItemPhoto) {
                itemPhoto.setLayoutTransition(View.VISIBLE)
            }

            if (listItemPhoto.size != 0) {
                // The last clip has no successor, so its type is forced to NONE; makeTransition
                // then returns early when it latches that clip.
                listItemPhoto[(listItemPhoto.size - 1)].itemPhotoData.itemDataTransition?.typeTransition = TypeTransition.NONE(TypeTransitionNONE.NONE)
                listItemPhoto[(listItemPhoto.size - 1)].setLayoutTransition(View.INVISIBLE)
            }
        }
    }

    /**
     * Applies saved clip data by position, and only when the saved list and the decoded list have
     * the same length; otherwise it does nothing. Progress runs from totalPercent upward. For
     * example, with totalPercent 50 and four clips it shows 62, 75, 87 and 100.
     */
    internal fun iniData(listItemPhotoData: ArrayList<ItemPhotoData>, totalPercent: Int) {
        if (listItemPhotoData.size == listItemPhoto.size) {
            Log.d(tag, "iniData")
            var count = 0
            for (itemPhoto in listItemPhoto) {
                itemPhoto.itemPhotoData = listItemPhotoData[count++] // khoi tao data cho itemPhoto tu project
                // Clearing the flag lets cutBody pick this clip up again, because cutBody skips
                // clips already marked as processed.
                itemPhoto.itemPhotoData.isCalledCutBody = false // set về false để xử lý lại cut body

                // count has already been incremented, so count - 1 is the index of the clip just
                // assigned.
                refreshBitmap(count - 1)

                val percent = ((count * 50f) / listItemPhoto.size).toInt()
                mainEditorActivity.updateMessagePopupLoading("${totalPercent + percent} %")
            }
        }
    }


    /**
     * Rebuilds a clip's bitmapOrigin from its real source. For templates this is the template
     * file, or the locked photo inside the current template folder; for cropped clips it is
     * pathBitmap. With no source, bitmapOrigin is left as it is and only the draw bitmap and
     * transition data are rebuilt.
     */
    fun refreshBitmap(index: Int, isNeedInitTransition: Boolean = false) {
        val itemPhoto = listItemPhoto[index]
        var pathFile = ""
        var rect: Rect? = null
        if (mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE) {
            rect = itemPhoto.itemPhotoData.itemTemplateModel.rect
            pathFile = itemPhoto.itemPhotoData.itemTemplateModel.pathFile
            if (itemPhoto.itemPhotoData.isLocked) {
                pathFile = AppUtil.getFullPath(mainEditorActivity.pathFolderTemplateCurrent, itemPhoto.itemPhotoData.pathBitmap)
            }
        } else if (itemPhoto.itemPhotoData.isCropBitmap && itemPhoto.itemPhotoData.rectCrop != null) {
            rect = itemPhoto.itemPhotoData.rectCrop
            pathFile = itemPhoto.itemPhotoData.pathBitmap
        }

        if (pathFile.isNotEmpty()) {
            var bitmap = BitmapFactory.decodeFile(pathFile)
            if (bitmap != null) {
                bitmap = ExtraUtils.autoRotateBitmapNoHandle(bitmap, pathFile)
                // Only PROJECT clips are capped at 720 before cropping, so their crop rect applies
                // to the capped image, while template rects apply to the decoded size.
                if (mainEditorActivity.typeProject == TypeProjectVideo.PROJECT) {
                    bitmap = scaleBitmapItemPhoto(bitmap!!)
                }

                // khi need crop bitmap
                if (rect != null && rect != Rect(0, 0, 0, 0) && rect.width() != 0) {
                    val matrix = Matrix()
                    // An all-zero rect or a zero-width rect skips cropping. Otherwise the rect's
                    // pixels are copied out with an identity matrix.
                    bitmap = Bitmap.createBitmap(bitmap!!, rect.left, rect.top, rect.width(), rect.height(), matrix, true)
                }
            }


            // The target size is the saved widthBitmap by heightBitmap, so a source of any size is
            // fitted into the clip's recorded dimensions.
            val bitmapOrigin = Bitmap.createBitmap(itemPhoto.itemPhotoData.widthBitmap, itemPhoto.itemPhotoData.heightBitmap, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmapOrigin)

            // Taking the larger ratio covers the whole canvas. For a 720x1280 canvas and a 720x540
            // bitmap, the ratios are 1.0 and about 2.37; 2.37 wins and the sides are cropped.
            val scale = (canvas.width.toFloat() / bitmap!!.width).coerceAtLeast(canvas.height.toFloat() / bitmap.height)

            val matrix = Matrix()
            // The image is first centred, then scaled about the canvas centre; the pivot
            // expression reduces to canvas.width / 2 and canvas.height / 2.
            matrix.setTranslate((canvas.width / 2f) - (bitmap.width / 2f), (canvas.height / 2f) - (bitmap.height / 2f))
            matrix.postScale(scale, scale, (canvas.width / 2f) - (bitmap.width / 2f) + (bitmap.width / 2f), (canvas.height / 2f) - (bitmap.height / 2f) + (bitmap.height / 2f))

            canvas.drawBitmap(bitmap, matrix, AppUtil.paintDefault)
            itemPhoto.bitmapOrigin = bitmapOrigin
        }

        itemPhoto.itemPhotoData.typeBackground = itemPhoto.itemPhotoData.typeBackground
        // makeBitmapDraw derives the drawn bitmap from the new bitmapOrigin and receives the same
        // transition flag.
        itemPhoto.makeBitmapDraw(isNeedInitTransition)

        if (isNeedInitTransition) {
            // isInitItemBefore is true, so both the transition out of this clip and the one coming
            // into it from the previous clip are rebuilt.
            initDataTransition(mainEditorActivity, itemPhoto, isBitmapDrawChange = true, isInitItemBefore = true)
        }

        // Requires itemDataTransition to be non-null, because of the !!. The transition's bitmap
        // list is reloaded without showing the loading popup.
        mainEditorActivity.managerEditor?.editorTransition?.managerListBitmapTransition?.loadListBitmap(itemPhoto.itemPhotoData.itemDataTransition!!, mainEditorActivity, isShowLoading = false)
    }

    /**
     * Re-chains every clip from frame 0, so after inserts, deletes or duration edits, each clip
     * starts one frame after its predecessor ends.
     */
    fun reCalculateIndexFrame() {
        var nextStartIndexFrame = 0
        listItemPhoto.forEach {
            it.calculateIndexFrame(nextStartIndexFrame)
            nextStartIndexFrame = it.itemPhotoData.endIndexFrame + 1
        }
    }

    /**
     * Requires a non-empty list, because listItemPhoto[0] is read before the scan. The result is
     * the smallest duration of any clip.
     */
    fun getMinDurationItemPhoto(): Int {
        var duration = listItemPhoto[0].duration
        listItemPhoto.forEach {
            if (duration > it.duration) {
                duration = it.duration
            }
        }

        return duration
    }


    /**
     * Renders one frame. The clip under indexFrame is drawn, then the transition overlay; when the
     * frame lies past the end, nothing is drawn and only border state is cleared. isSave true
     * skips the border and editor-sheet updates.
     */
    fun draw(canvasDraw: Canvas, indexFrame: Int, paint: Paint, isSave: Boolean) {
        // Must run before the clip draws, so the buffer matches this canvas; the first call here
        // also starts loading the project data.
        initBitmapTransition(canvasDraw)

        indexItemPhotoCurrent = getIndexItemPhotoByIndexFrame(indexFrame = indexFrame)
        if (indexItemPhotoCurrent >= 0) {
            itemPhotoCurrent = listItemPhoto[indexItemPhotoCurrent]

            itemPhotoCurrent!!.draw(canvasDraw, indexFrame, paint)

            // The next index can equal size for the last clip; makeTransition treats that case as
            // having no following clip.
            makeTransition(canvasDraw, indexFrame = indexFrame, indexItemPhotoCurrent = indexItemPhotoCurrent, indexItemNext = indexItemPhotoCurrent + 1)

            if (!isSave) {
                autoShowHideBorderItemPhotoForManagerEditor(indexItemPhotoCurrent)
            }
        } else { // ví dụ indexFrame = 999 mà list timeline kết thúc ở indexFrame 981 -> thì k vẽ nữa
            saveIndexBeforeItemPhoto = -1
            itemPhotoCurrent?.hideViewBorder()
        }
    }

    /**
     * Also updates indexItemPhotoCurrent, which fires onItemPhotoCurrentChange, but leaves
     * itemPhotoCurrent unchanged.
     */
    fun getItemPhotoByIndexFrame(indexFrame: Int): ItemPhoto? {
        indexItemPhotoCurrent = getIndexItemPhotoByIndexFrame(indexFrame = indexFrame)
        return if (indexItemPhotoCurrent >= 0 && indexItemPhotoCurrent < listItemPhoto.size) {
            listItemPhoto[indexItemPhotoCurrent]
        } else {
            null
        }
    }

    /**
     * While the editor sheet is open, the clip under the playhead shows its border, the previous
     * clip's border is hidden, and ManagerEditor is notified on every call.
     */
    private fun autoShowHideBorderItemPhotoForManagerEditor(indexItemPhoto: Int) {
        if (ManagerEditor.isShow) {
            // khi người dùng mở bottomSheet lên luôn phải là itemPhoto này show
            showBorderItemPhotoCurrent()

            checkHideBorderForItemPhotoBefore(indexItemPhoto)

            ManagerEditor.onItemPhotoChange.invoke()
        } else {
            itemPhotoCurrent?.hideViewBorder()
        }
    }

    private fun checkHideBorderForItemPhotoBefore(indexItemPhoto: Int) {
        // Hides the border only when the playhead has moved to a different clip and a previous
        // clip was recorded.
        if (saveIndexBeforeItemPhoto != indexItemPhoto && saveIndexBeforeItemPhoto != -1) {
            listItemPhoto[saveIndexBeforeItemPhoto].hideViewBorder()
        }

        saveIndexBeforeItemPhoto = indexItemPhoto
    }

    /**
     * pairTransition is latched on the first frame that finds no pair and kept while frames stay
     * inside the window. Frames in the incoming clip's first half therefore keep drawing the
     * outgoing clip's transition. When the pair is not latched, it is rebuilt from the clip under
     * the playhead, so an incoming clip's half draws only after an earlier frame latched the pair.
     */
    private fun makeTransition(canvasDraw: Canvas, indexFrame: Int, indexItemPhotoCurrent: Int, indexItemNext: Int) {
        if (pairTransition == null) {
            pairTransition = Pair(indexItemPhotoCurrent, indexItemNext)
            val itemDataTransition = listItemPhoto[pairTransition!!.first].itemPhotoData.itemDataTransition

            if (itemDataTransition == null) {
                pairTransition = null
                Log.d("TransitionDebug", "itemDataTransition == null")
                return
            } else if (itemDataTransition.typeTransition != null && itemDataTransition.typeTransition == TypeTransition.NONE(TypeTransitionNONE.NONE)) {
                pairTransition = null
                Log.d("TransitionDebug", "TypeTransition.NONE")
                return
            }
        }

        val itemPhotoCurrentTransition: ItemPhoto = listItemPhoto[pairTransition!!.first]
        val itemDataTransition = itemPhotoCurrentTransition.itemPhotoData.itemDataTransition
        // Converts milliseconds to frames at 30 per second. 1000 ms gives 30 frames, so a clip
        // ending at 89 opens its window at 89 - 15 = 74.
        var totalFrameTransition = (itemDataTransition!!.timeTransitionCurrent / 33.333332f).toInt() // frameRate = 30 frame/1s
        val bitmapCurrent = itemPhotoCurrentTransition.bitmapTransition

        var startIndexFrameTransition = itemPhotoCurrentTransition.itemPhotoData.endIndexFrame - (totalFrameTransition / 2)
        val endIndexFrameTransition: Int
        val bitmapNext: Bitmap?

        if (pairTransition!!.second < listItemPhoto.size) {
            val itemPhotoNextTransition = listItemPhoto[pairTransition!!.second]
            if (indexFrame == startIndexFrameTransition) {
                // On the window's first frame, the incoming clip's transition bitmap is rebuilt so
                // it starts fresh.
                itemPhotoNextTransition.resetBitmapTransition()
            }

            bitmapNext = itemPhotoNextTransition.bitmapTransition

            // The window ends halfway into the next clip. In the example above, a next clip
            // starting at 90 closes the window at 105.
            var endIndexFrameNext = itemPhotoNextTransition.itemPhotoData.startIndexFrame + (totalFrameTransition / 2)
            if (endIndexFrameNext > itemPhotoNextTransition.itemPhotoData.endIndexFrame) {
                // A next clip shorter than half the window pulls both ends in. If it spans 90 to
                // 99, the window becomes 80 to 99, with its start moved back by the next clip's
                // length.
                startIndexFrameTransition = itemPhotoCurrentTransition.itemPhotoData.endIndexFrame - ((itemPhotoNextTransition.itemPhotoData.endIndexFrame - itemPhotoNextTransition.itemPhotoData.startIndexFrame))
                endIndexFrameNext = itemPhotoNextTransition.itemPhotoData.endIndexFrame
            }
            endIndexFrameTransition = endIndexFrameNext
        } else {
            // With no following clip, the window runs from its start to the current clip's end,
            // and totalFrameTransition becomes that span, for example 74 to 89 giving 15.
            endIndexFrameTransition = itemPhotoCurrentTransition.itemPhotoData.endIndexFrame
            bitmapNext = null
            totalFrameTransition = endIndexFrameTransition - startIndexFrameTransition
        }

        if ((startIndexFrameTransition <= indexFrame && indexFrame <= endIndexFrameTransition)) {
            isDrawTransition = true

            initBitmapTransition(canvasDraw)

            // The buffer is cleared every frame, so pixels from the previous transition frame do
            // not bleed through.
            canvasTransition?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            Transition.drawTransition(
                    activity = mainEditorActivity,
                    itemPhoto = itemPhotoCurrentTransition,
                    typeTransition = itemPhotoCurrentTransition.itemPhotoData.itemDataTransition!!.typeTransition!!,
                    indexFrame = indexFrame, startIndexFrameTransition = startIndexFrameTransition,
                    endIndexFrameTransition = endIndexFrameTransition,
                    totalFrameTransition = totalFrameTransition,
                    ease = Ease.EASE_OUT_EXPO, bitmapCurrent = bitmapCurrent, bitmapNext = bitmapNext,
                    canvasDraw = canvasTransition)

            // The composed transition is laid over the clip frame already drawn, at the canvas
            // origin.
            canvasDraw.drawBitmap(bitmapTransition!!, 0f, 0f, AppUtil.paintDefault)
        } else {
            // Leaving the window releases the latch, so the next frame pairs whichever clip is
            // under the playhead with its successor.
            pairTransition = null
            isDrawTransition = false
        }
    }

    private fun initBitmapTransition(canvasDraw: Canvas) {
        // The buffer is created when missing or when a reset was requested. Only the first
        // creation per controller triggers the project data load.
        if (bitmapTransition == null || isInitBitmapTransition) {
            bitmapTransition = Bitmap.createBitmap(canvasDraw.width, canvasDraw.height, Bitmap.Config.ARGB_8888)
            canvasTransition = Canvas(bitmapTransition!!)
            Log.d(tag, "initBitmapTransition")
            if (!isFirstInitBitmapTransition) { // call only ones when first chạy đoạn này
                isFirstInitBitmapTransition = true
                onInitDataFromProject.invoke() // khoi tao data cho itemPhoto tu project
            }
        }
    }

    // first: current.itemPhotoData
    // second: next.itemPhotoData
    fun getBitmapFirstAndSecondOfIndexFrame(indexFrame: Int): Pair<Bitmap?, Bitmap?> {
        // Returns two nulls when the list has fewer than two clips or the frame lies outside the
        // timeline. The second bitmap is null when the frame falls in the last clip.
        var bitmap: Pair<Bitmap?, Bitmap?> = Pair(null, null)
        val index = getIndexItemPhotoByIndexFrame(indexFrame = indexFrame)
        if (listItemPhoto.size > 1 && index > -1) {
            val bitmap1 = if (index < listItemPhoto.size) {
                listItemPhoto[index].bitmapTransition
            } else {
                null
            }

            val bitmap2 = if ((index + 1) < listItemPhoto.size) {
                listItemPhoto[index + 1].bitmapTransition
            } else {
                null
            }

            bitmap = Pair(bitmap1, bitmap2)
        }

        return bitmap
    }


    /**
     * Linear scan where the first clip whose range contains the frame wins; the result is -1 when
     * no range contains it.
     */
    private fun getIndexItemPhotoByIndexFrame(indexFrame: Int): Int {
        var index = 0
        for (itemPhoto in listItemPhoto) {
            if ((itemPhoto.itemPhotoData.startIndexFrame <= indexFrame && indexFrame <= itemPhoto.itemPhotoData.endIndexFrame)) {
                return index
            }

            index++
        }

        return -1
    }


    /**
     * Used after the canvas size changes. Every clip rebuilds its canvas, and the transition
     * buffer is replaced at the new size.
     */
    fun resetCanvasOfItemPhoto(canvasDraw: Canvas) {
        for (itemPhoto in listItemPhoto) {
            itemPhoto.updateChangeR()
            itemPhoto.initCanvas()
        }
        bitmapTransition = Bitmap.createBitmap(canvasDraw.width, canvasDraw.height, Bitmap.Config.ARGB_8888)
        canvasTransition = Canvas(bitmapTransition!!)

        isInitBitmapTransition = true
    }

    fun applyOverlayForAllItemPhoto(itemOverlayData: ItemOverlayData?) {
        mainEditorActivity.showLoading()
        // The same overlay data is handed to each clip on a background coroutine, and a toast
        // reports the apply-to-all once all clips are done.
        GlobalScope.launch {
            for (itemPhoto in listItemPhoto) {
                itemPhoto.setOverlay(itemOverlayData)
            }

            mainEditorActivity.hideLoading()
            mainEditorActivity.showToastApplyForAll()
        }
    }


    fun showBorderItemPhotoCurrent() {
        if (itemPhotoCurrent == null) {
            // When no clip has been chosen yet, the clip at the main view's current frame is used.
            val index = getIndexItemPhotoByIndexFrame(indexFrame = CustomViewMain.indexFrame)
            if (index != -1) {
                itemPhotoCurrent = listItemPhoto[index]
            }
        }
        itemPhotoCurrent?.showViewBorder()
    }

    fun hideBorderItemPhotoCurrent() {
        itemPhotoCurrent?.hideViewBorder()
    }

    /**
     * Sets the same duration on every clip, then the timeline is told through
     * onItemPhotoChangedDuration. Frame ranges are not re-chained in this method.
     */
    fun applyDurationForAllItemPhoto(durationCurrent: Int) {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            for (itemPhoto in listItemPhoto) {
                itemPhoto.duration = durationCurrent
            }

            CustomTimelineVideo.onItemPhotoChangedDuration.invoke()

            mainEditorActivity.hideLoading()
            mainEditorActivity.showToastApplyForAll()
        }
    }


    /**
     * Each clip's transforms are reset before the new type and time are set, and initDataTransform
     * then rebuilds all three transform kinds for that clip.
     */
    fun applyAllTransformIn(typeTransformInCurrent: TypeTransformIn, time: Int) {
        for (itemPhoto in listItemPhoto) {
            itemPhoto.resetAllTransform()
            itemPhoto.itemPhotoData.typeTransformIn = typeTransformInCurrent
            itemPhoto.itemPhotoData.timeTransformIn = time
            initDataTransform(itemPhoto, isBitmapDrawChange = true)
        }
    }

    fun applyAllTransformOut(typeTransformOutCurrent: TypeTransformOut, time: Int) {
        for (itemPhoto in listItemPhoto) {
            itemPhoto.resetAllTransform()
            itemPhoto.itemPhotoData.typeTransformOut = typeTransformOutCurrent
            itemPhoto.itemPhotoData.timeTransformOut = time
            initDataTransform(itemPhoto, isBitmapDrawChange = true)
        }
    }

    fun applyAllTransformCombo(typeTransformComboCurrent: TypeTransformCombo, time: Int) {
        for (itemPhoto in listItemPhoto) {
            itemPhoto.resetAllTransform()
            itemPhoto.itemPhotoData.typeTransformCombo = typeTransformComboCurrent
            itemPhoto.itemPhotoData.timeTransformCombo = time
            initDataTransform(itemPhoto, isBitmapDrawChange = true)
        }
    }

    /**
     * Every clip except the last gets its own clone_2 copy, so later edits to one clip do not
     * change the others; the last clip is forced to NONE. Requires a non-empty list, and
     * itemDataCurrent must be non-null when there are at least two clips.
     */
    fun applyAllTransition(itemDataCurrent: ItemDataTransition?, time: Int) {
        for (i in 0 until (listItemPhoto.size - 1)) {
            listItemPhoto[i].itemPhotoData.itemDataTransition = itemDataCurrent!!.clone_2()
            listItemPhoto[i].itemPhotoData.itemDataTransition!!.timeTransitionCurrent = time
            initDataTransition(mainEditorActivity, listItemPhoto[i], isBitmapDrawChange = true, isInitItemBefore = false)
        }

        listItemPhoto[(listItemPhoto.size - 1)].itemPhotoData.itemDataTransition?.typeTransition = TypeTransition.NONE(TypeTransitionNONE.NONE)
    }

    /**
     * After a ratio change, each clip's transition bitmap and its successor's are reset before
     * setup, so setup sees freshly rebuilt bitmaps on both sides.
     */
    fun iniTransitionWhenRatioVideoChange() {
        for (i in listItemPhoto.indices) {

            if ((i + 1) < listItemPhoto.size) {
                listItemPhoto[i + 1].resetBitmapTransition()
            }

            listItemPhoto[i].resetBitmapTransition()
            initDataTransition(mainEditorActivity, listItemPhoto[i], isBitmapDrawChange = true, isInitItemBefore = false)
        }
    }


    fun onTouch(event: MotionEvent) {
        // Touches go only to the current clip, and each event triggers a redraw.
        itemPhotoCurrent?.let {
            it.onTouch(event)
            refreshDraw(isRefresh = true)
        }
    }

    /**
     * Index-frame updating on the main view is switched off around the redraw request, and the
     * camera thread redraws the frame at indexFrameOld.
     */
    fun refreshDraw(isRefresh: Boolean = false) {
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).setUpdateIndexFrame(false)
        mainEditorActivity.findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread?.updateAndDraw(isRefresh, mainEditorActivity.customTimelineVideo!!.indexFrameOld)
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).setUpdateIndexFrame(true)
    }


    fun onCenterCrop() {
        itemPhotoCurrent?.let {
            // Center crop and center inside are kept mutually exclusive before the draw bitmap is
            // rebuilt.
            it.itemPhotoData?.isCenterCrop = true
            it.itemPhotoData?.isCenterInside = false
            it.makeBitmapDraw()
            refreshDraw()
        }
    }

    fun onCenterInside() {
        itemPhotoCurrent?.let {
            it.itemPhotoData?.isCenterCrop = false
            it.itemPhotoData?.isCenterInside = true
            it.makeBitmapDraw()
            refreshDraw()
        }
    }

    /**
     * The clone goes right after the current clip, frames are re-chained, and the listener is told
     * the new index. The last clip's transition state is then reapplied.
     */
    fun duplicateItemPhotoCurrent() {
        itemPhotoCurrent?.let {
            val itemPhotoNew = it.clone()

            listItemPhoto.add(indexItemPhotoCurrent + 1, itemPhotoNew)

            reCalculateIndexFrame()

            if (::controllerPhotosListener.isInitialized) {
                controllerPhotosListener.onDuplicateItemPhoto(itemPhotoNew = itemPhotoNew, indexItemAddPhoto = indexItemPhotoCurrent + 1)
            }

            hideLayoutTransitionEnd()
        }
    }

    fun deletedItemPhotoCurrent(onDeleteSuccess: (Int) -> Unit) {
        // At least one clip must remain, so a list of one or none only shows a message.
        if (listItemPhoto.size <= 1) {
            T.show(R.string.message_not_allow_deleted_item_photo)
            return
        }

        itemPhotoCurrent?.let {
            val indexRemoved = indexItemPhotoCurrent
            Log.d(tag, "--------------- listItemPhoto.size = ${listItemPhoto.size}")
            val isRemoveItemPhoto = listItemPhoto.remove(it)
            // The removed clip is destroyed and no longer current, so later single-clip edits find
            // no target until draw picks a clip again.
            it.destroy()
            itemPhotoCurrent = null
            Log.d(tag, "deletedItemPhotoCurrent isRemoveItemPhoto = $isRemoveItemPhoto")
            Log.d(tag, "--------------- listItemPhoto.size = ${listItemPhoto.size}")

            if (isRemoveItemPhoto) {
                // Indices after the removed clip have shifted, so the saved border index and the
                // latched transition pair are dropped before re-chaining.
                saveIndexBeforeItemPhoto = -1
                pairTransition = null
                reCalculateIndexFrame()
                hideLayoutTransitionEnd()
                // Receives the removed clip's index, which now belongs to the clip that followed
                // it and can be passed to reUpdateTransitionAndTransform.
                onDeleteSuccess.invoke(indexRemoved)
            }
        }
    }

    fun setBackgroundColor(color: Int) {
        // Like the other single-clip setters below, it targets the clip at indexItemPhotoCurrent
        // and ignores an out-of-range index.
        if (indexItemPhotoCurrent in 0 until listItemPhoto.size) {
            Log.d(tag, "setBackgroundColor color = $color")
            listItemPhoto[indexItemPhotoCurrent].itemPhotoData.backgroundColor = color
        }
    }

    /**
     * Changes only the stored color; no bitmap is rebuilt here.
     */
    fun applyAllBackgroundColor(color: Int) {
        listItemPhoto.forEach {
            it.itemPhotoData.backgroundColor = color
        }
    }

    fun setBackgroundBlur(value: Int) {
        if (indexItemPhotoCurrent in 0 until listItemPhoto.size) {
            listItemPhoto[indexItemPhotoCurrent].itemPhotoData.blurBackground = value
        }
    }

    fun applyAllBackgroundBlur(value: Int) {
        listItemPhoto.forEach {
            it.itemPhotoData.blurBackground = value
        }
    }

    /**
     * Stores the bitmap on the clip and the link and background data in its saved data, so both
     * can be restored later.
     */
    fun setBackgroundImage(linkBackgroundImage: String, bitmapBackgroundImage: Bitmap?, itemBackgroundData: ItemBackgroundData?) {
        if (indexItemPhotoCurrent in 0 until listItemPhoto.size) {
            listItemPhoto[indexItemPhotoCurrent].bitmapBackgroundImage = bitmapBackgroundImage
            listItemPhoto[indexItemPhotoCurrent].itemPhotoData.linkBackgroundImage = linkBackgroundImage
            listItemPhoto[indexItemPhotoCurrent].itemPhotoData.itemBackgroundDataEditorBackground =
                    itemBackgroundData

        }
    }

    fun applyAllBackgroundImage(linkBackgroundImage: String, bitmapBackgroundImage: Bitmap?, itemBackgroundData: ItemBackgroundData?) {
        // Without a bitmap, nothing changes. Otherwise every clip shares the same bitmap instance
        // and link.
        if (bitmapBackgroundImage == null) {
            return
        }

        listItemPhoto.forEach {
            it.bitmapBackgroundImage = bitmapBackgroundImage
            it.itemPhotoData.linkBackgroundImage = linkBackgroundImage
            it.itemPhotoData.itemBackgroundDataEditorBackground = itemBackgroundData
        }
    }

    fun rotate() {
        // Rotation and the two flips act on the clip at indexItemPhotoCurrent, not on
        // itemPhotoCurrent.
        if (indexItemPhotoCurrent in 0 until listItemPhoto.size) {
            listItemPhoto[indexItemPhotoCurrent].rotate()
        }
    }

    fun flipHorizontal() {
        if (indexItemPhotoCurrent in 0 until listItemPhoto.size) {
            listItemPhoto[indexItemPhotoCurrent].flipHorizontal()
        }
    }

    fun flipVertical() {
        if (indexItemPhotoCurrent in 0 until listItemPhoto.size) {
            listItemPhoto[indexItemPhotoCurrent].flipVertical()
        }
    }

    /**
     * Copies the current clip's adjust settings to every other clip. Each other clip rebuilds its
     * input through makeBitmapInput and makeBitmapInputFilter, GPUImage runs the current
     * filterGroup over it, and the result is drawn at once. Without a filterGroup, the other clips
     * get default adjust values instead.
     */
    fun applyAllAdjust() {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            itemPhotoCurrent?.let {
                for (index in listItemPhoto.indices) {
                    val itemPhoto = listItemPhoto[index]
                    if (itemPhoto == itemPhotoCurrent) {
                        continue
                    }

                    val filterGroup = itemPhotoCurrent!!.filterGroup
                    if (filterGroup != null) {
                        itemPhoto.makeBitmapInput()
                        itemPhoto.makeBitmapInputFilter()

                        val gpuImage = GPUImage(mainEditorActivity)
                        gpuImage.setImage(itemPhoto.bitmapInput) // this loads image on the current thread, should be run in a thread
                        gpuImage.setFilter(filterGroup)

                        // bitmapWithFilterApplied runs the filter on this background coroutine and
                        // its result replaces the clip's input bitmap.
                        itemPhoto.bitmapInput = gpuImage.bitmapWithFilterApplied

                        itemPhoto.drawBitmapInputToBitmapDraw() // sau khi áp dụng filter cần cập nhật ngay
                        // Each clip gets its own clone of the adjust data rather than a reference
                        // to the current clip's object.
                        itemPhoto.itemPhotoData.objDataAdjust = itemPhotoCurrent!!.itemPhotoData.objDataAdjust.clone()
                    } else {
                        itemPhoto.itemPhotoData.objDataAdjust = ObjDataAdjust()
                        itemPhoto.makeBitmapDraw() // sau khi áp dụng filter cần cập nhật ngay
                    }
                }
            }
            mainEditorActivity.hideLoading()
            mainEditorActivity.showToastApplyForAll()
        }
    }

    /**
     * Applies one filter instance to every clip except the current one, recording the same
     * position and progress on each. A null filter clears the filter and resets position and
     * progress to 0.
     */
    fun applyAllFilter(gpuImageFilter: GPUImageFilter?, position: Int, progress: Int) {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            itemPhotoCurrent?.let {
                for (index in listItemPhoto.indices) {
                    val itemPhoto = listItemPhoto[index]
                    if (itemPhoto == itemPhotoCurrent) {
                        continue
                    }

                    if (gpuImageFilter != null) {
                        itemPhoto.makeBitmapInput()
                        itemPhoto.makeBitmapInputAdjust()

                        val gpuImage = GPUImage(mainEditorActivity)
                        gpuImage.setImage(itemPhoto.bitmapInput) // this loads image on the current thread, should be run in a thread
                        gpuImage.setFilter(gpuImageFilter)

                        itemPhoto.bitmapInput = gpuImage.bitmapWithFilterApplied

                        itemPhoto.drawBitmapInputToBitmapDraw() // sau khi áp dụng filter cần cập nhật ngay

                        // The filter object is stored on each clip as the same instance, not a
                        // copy.
                        itemPhoto.gpuImageFilter = gpuImageFilter
                        itemPhoto.itemPhotoData.gpuPosition = position
                        itemPhoto.itemPhotoData.gpuProgress = progress
                    } else {
                        itemPhoto.gpuImageFilter = null
                        itemPhoto.itemPhotoData.gpuPosition = 0
                        itemPhoto.itemPhotoData.gpuProgress = 0
                        itemPhoto.makeBitmapDraw()
                        Log.d(tag, " itemPhoto.gpuImageFilter = null")
                    }
                }
            }
            mainEditorActivity.hideLoading()
            mainEditorActivity.showToastApplyForAll()
        }
    }

    /**
     * Forces center inside on every clip in the background and rebuilds each draw bitmap; unlike
     * the filter variants, no toast is shown.
     */
    fun applyCenterInsideForAll() {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            for (itemPhoto in listItemPhoto) {
                itemPhoto.itemPhotoData.isCenterCrop = false
                itemPhoto.itemPhotoData.isCenterInside = true
                itemPhoto.makeBitmapDraw()
            }
            mainEditorActivity.hideLoading()
        }
    }

    /**
     * Mirror of applyCenterInsideForAll, setting center crop on every clip.
     */
    fun applyCenterCropForAll() {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            for (itemPhoto in listItemPhoto) {
                itemPhoto.itemPhotoData.isCenterCrop = true
                itemPhoto.itemPhotoData.isCenterInside = false
                itemPhoto.makeBitmapDraw()
            }
            mainEditorActivity.hideLoading()
        }
    }

    /**
     * Compares by idItemPhoto, so a clone with the same id as the last clip also counts as last.
     */
    fun isItemEndList(itemPhoto: ItemPhoto): Boolean {

        if (listItemPhoto.size == 0) {
            return false
        }

        if (listItemPhoto[listItemPhoto.size - 1].itemPhotoData.idItemPhoto == itemPhoto.itemPhotoData.idItemPhoto) {
            return true
        }

        return false
    }

    /**
     * Hides the icon of the clip with this id and the one before it, recording their positions for
     * showIconTransitionPrevious. The last clip is not recorded, so restoring does not reveal its
     * hidden icon.
     */
    fun hideIconTransitionOfItemPhotoPreviousById(idItemPhoto: String) {

        for (i in listItemPhoto.indices) {
            if (listItemPhoto[i].itemPhotoData.idItemPhoto == idItemPhoto) {
                listItemPhoto[i].setLayoutTransition(View.GONE)
                if (!isItemEndList(listItemPhoto[i])) {
                    listIndexPhotoHideIconTransition.add(i)
                }

                if (i - 1 > -1) {
                    listItemPhoto[i - 1].setLayoutTransition(View.GONE)
                    listIndexPhotoHideIconTransition.add(i - 1)
                }
            }
        }
    }

    fun showIconTransitionPrevious() {
        // Positions are applied directly, so an index beyond the current list size would throw.
        for (i in listIndexPhotoHideIconTransition) {
            listItemPhoto[i].setLayoutTransition(View.VISIBLE)
        }

        listIndexPhotoHideIconTransition.clear()
    }

    fun hideAllIconTransitionWhenTouchChangeDuration() {
        for (i in listItemPhoto.indices) {
            // Only icons that are visible are recorded, so the touch-up restore does not reveal
            // the last clip's hidden icon.
            if (listItemPhoto[i].isVisibleIconTransition) {
                listItemPhoto[i].setLayoutTransition(View.GONE)
                listIndexItemPhotoNeedShowWhenTouchUp.add(i)
            }
        }
    }

    fun showAllIconTransitionWhenTouchChangeDuration() {
        for (i in listIndexItemPhotoNeedShowWhenTouchUp) {
            listItemPhoto[i].setLayoutTransition(View.VISIBLE)
        }

        listIndexItemPhotoNeedShowWhenTouchUp.clear()
    }


    fun getItemPhotoById(idItemPhoto: String): ItemPhoto? {
        for (i in listItemPhoto.indices) {
            if (listItemPhoto[i].itemPhotoData.idItemPhoto == idItemPhoto) {
                return listItemPhoto[i]
            }
        }

        return null
    }

    /**
     * Prepares the live data objects for saving. Each clip is flagged isLoadFromCache and its
     * matrix is converted to an array, and the returned list holds the same objects rather than
     * copies.
     */
    fun getListItemPhotoData(): ArrayList<ItemPhotoData> {
        val listItemPhotoData = ArrayList<ItemPhotoData>()
        for (itemPhoto in listItemPhoto) {
            itemPhoto.itemPhotoData.isLoadFromCache = true
            itemPhoto.itemPhotoData.convertMatrixToArray()
            listItemPhotoData.add(itemPhoto.itemPhotoData)
        }

        return listItemPhotoData
    }


    /**
     * Copies into the template folder each non-NONE transition's zip file and each locked clip's
     * photo, overwriting existing copies. A clip without transition data is skipped entirely,
     * including its locked photo.
     */
    fun saveForTemplate(pathFolderSaveTemplate: String) {
        listItemPhoto.forEach {
            val itemDataTransition = it.itemPhotoData.itemDataTransition ?: return@forEach

            if (itemDataTransition.typeTransition != TypeTransition.NONE(TypeTransitionNONE.NONE)) {

                Log.d(tag, "itemDataTransition.pathFolderZipOfTransition = ${itemDataTransition.pathFolderZipOfTransition}")
                val targetFileTransition = AppUtil.getFullPath(pathFolderSaveTemplate, itemDataTransition.pathFolderZipOfTransition)
                // Files are copied only when a target path could be built and the source exists.
                if (targetFileTransition.isNotEmpty()) {
                    val file = File(itemDataTransition.pathFolderZipOfTransition)
                    if (file.exists()) {
                        file.copyTo(File(targetFileTransition), overwrite = true)
                    }
                }
            }

            if (it.itemPhotoData.isLocked) {
                val targetFilePhoto = AppUtil.getFullPath(pathFolderSaveTemplate, it.itemPhotoData.pathBitmap)
                if (targetFilePhoto.isNotEmpty()) {
                    val file = File(it.itemPhotoData.pathBitmap)
                    if (file.exists()) {
                        file.copyTo(File(targetFilePhoto), overwrite = true)
                    }
                }
            }
        }
    }

    /**
     * Acts only when the index still names a clip, so removing the last clip leaves nothing to
     * update.
     */
    fun reUpdateTransitionAndTransform(indexRemoved: Int) {
        if (indexRemoved in 0 until listItemPhoto.size) {
            listItemPhoto[indexRemoved].reUpdateTransitionAndTransform()
        }
    }

    /**
     * Sends every unprocessed clip that overlaps the effect to ItemPhoto.cutBody, and calls onDone
     * once the last one reports completion. With nothing to do, onDone runs at once on the
     * caller's thread without showing loading.
     */
    fun cutBody(itemEffectData: ItemEffectData, onDone: () -> Unit) {
        if (!itemEffectData.isNeedCutBody) {
            Log.d("cutBody", "!itemEffectData.isNeedCutBody = false")
            onDone.invoke()
            return
        }

        val listNeedCutBody = ArrayList<ItemPhoto>()
        var maxItemNeedCutBody = 0

        for (i in listItemPhoto.indices) {
            val itemPhoto = listItemPhoto[i]

            if (itemPhoto.itemPhotoData.isCalledCutBody) {
                continue
            }

            // A clip counts when its start or its end lies inside the effect range. With an effect
            // spanning 100 to 200, a clip from 150 to 300 counts, but a clip from 50 to 250 does
            // not, since neither end falls inside.
            val isInRangeEffect = (itemEffectData.startIndexFrame <= itemPhoto.itemPhotoData.startIndexFrame && itemPhoto.itemPhotoData.startIndexFrame <= itemEffectData.endIndexFrame)
                    || (itemEffectData.startIndexFrame <= itemPhoto.itemPhotoData.endIndexFrame && itemPhoto.itemPhotoData.endIndexFrame <= itemEffectData.endIndexFrame)

            if (isInRangeEffect) {
                maxItemNeedCutBody++
                listNeedCutBody.add(itemPhoto)
            }
        }

        if (maxItemNeedCutBody == 0) {
            Log.d("cutBody", "maxItemNeedCutBody = 0")
            onDone.invoke()
            return
        }

        mainEditorActivity.showLoading()
        GlobalScope.launch {
            // mỗi itemPhoto cut body xong thì giảm bộ đếm, hết thì báo onDone
            for (itemPhoto in listNeedCutBody) {
                itemPhoto.cutBody {
                    // The counter starts at the number of queued clips, so onDone and hideLoading
                    // run after the last callback brings it to zero.
                    maxItemNeedCutBody--
                    if (maxItemNeedCutBody == 0) {
                        mainEditorActivity.hideLoading()
                        onDone.invoke()
                    }
                }
            }
        }
    }

    /**
     * Draws an edge outline for every clip overlapping the effect, using the same overlap test as
     * cutBody. It requires maskBody to be present on those clips, because of the !!, so cutBody
     * must have produced it first. onDone runs on the background coroutine.
     */
    fun makeBitmapEdgeBody(
        itemEffectData: ItemEffectData,
        color1: Int = Color.YELLOW,
        strokeWidth: Float = 4f,
        color2: Int = Color.WHITE,
        onDone: () -> Unit
    ) {
        mainEditorActivity.showLoading()
        GlobalScope.launch {
            val listNeedMake = ArrayList<ItemPhoto>()
            var maxItemNeedCutBody = 0
            for (i in listItemPhoto.indices) {
                val itemPhoto = listItemPhoto[i]

                val isInRangeEffect = (itemEffectData.startIndexFrame <= itemPhoto.itemPhotoData.startIndexFrame && itemPhoto.itemPhotoData.startIndexFrame <= itemEffectData.endIndexFrame)
                        || (itemEffectData.startIndexFrame <= itemPhoto.itemPhotoData.endIndexFrame && itemPhoto.itemPhotoData.endIndexFrame <= itemEffectData.endIndexFrame)

                if (isInRangeEffect) {
                    maxItemNeedCutBody++
                    listNeedMake.add(itemPhoto)
                }
            }

            if (maxItemNeedCutBody == 0) {
                onDone.invoke()
                mainEditorActivity.hideLoading()
                return@launch
            }

            for (itemPhoto in listNeedMake) {
                itemPhoto.makeBitmapEdgeBody(itemPhoto.maskBody!!, color1, strokeWidth, color2)
            }

            mainEditorActivity.hideLoading()
            onDone.invoke()
        }
    }

    fun release() {
        // Releases every clip but leaves the list and the transition buffer in place.
        listItemPhoto.forEach { it.release() }
    }


    companion object {
        /**
         * Shared by all controllers. While it is true, initDataTransition returns at once.
         */
        var isResetRatioVideo = false

        /**
         * All three transform families are rebuilt for the clip, whichever types it has set.
         */
        fun initDataTransform(itemPhoto: ItemPhoto, isBitmapDrawChange: Boolean) {
            TransformIn.initDataTransformPhoto(itemPhoto, isBitmapDrawChange)
            TransformOut.initDataTransformPhotoOut(itemPhoto, isBitmapDrawChange)
            TransformCombo.initDataTransformPhotoCombo(itemPhoto, isBitmapDrawChange)
        }

        /***
         * sau khi index phản được thay đổi hoặc changeRatio
         * để khởi tạo dữ liệu cho transition
         * @param itemPhoto truyền itemPhoto muốn initData sau khi changedRatio or update indexFrame
         * @param isBitmapDrawChange xem mình có đang thay đổi lại bitmapDraw của itemPhoto hay không, nếu có thì cần xử lý lại list point
         * @param isInitItemBefore false: chỉ khởi tạo itemPhoto truyền vào
         *                          true: khởi tạo thêm itemPhoto đứng trước nó
         */
        fun initDataTransition(mainEditorActivity: MainEditorActivity, itemPhoto: ItemPhoto, isBitmapDrawChange: Boolean, isInitItemBefore: Boolean) {
            if (isResetRatioVideo) {
                return
            }

            // The first element of the transition frame pair is used to fetch the bitmaps of this
            // clip and its successor.
            val indexFrameTransition = itemPhoto.getIndexFrameTransition()
            val controllerPhotos = mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
            // Runs only when the timeline has a photo manager and a controller, and uses that
            // controller rather than any caller's instance.
            controllerPhotos?.let { photos ->
                // init item photo shared cho transition
                initOneItemPhotoTransition(photos.getBitmapFirstAndSecondOfIndexFrame(indexFrameTransition.first), itemPhoto, photos, isBitmapDrawChange)

                if (!isInitItemBefore) { // nếu chỉ cần init  itemPhoto shared thì return luôn
                    return
                }

                // init item photo before of item photo shared
                val size = photos.listItemPhoto.size
                // Stays -1 when the clip is first or is not found by id, which skips the
                // previous-clip setup.
                var indexItemPhotoBefore = -1
                for (i in 0 until size) {
                    if (photos.listItemPhoto[i].itemPhotoData.idItemPhoto == itemPhoto.itemPhotoData.idItemPhoto) {
                        indexItemPhotoBefore = i - 1
                        break
                    }
                }

                // itemPhoto ở vị trí index = 0 thì không có itemPhoto trước nó (indexBefore = -1)
                if ((indexItemPhotoBefore > -1) && (indexItemPhotoBefore < photos.listItemPhoto.size)) {
                    initOneItemPhotoTransition(photos.getBitmapFirstAndSecondOfIndexFrame(photos.listItemPhoto[indexItemPhotoBefore].getIndexFrameTransition().first), photos.listItemPhoto[indexItemPhotoBefore], photos, isBitmapDrawChange)
                    Log.d("initDataTransition", "indexBefore = $indexItemPhotoBefore")
                }
            }
        }

        /***
         * hàm gọi TRANSITION TỪNG LOẠI để init các thuộc tính cần thiết cho từng loại transition
         * @param pairBitmap gồm cấu trúc kiểu như (first, bitmap của itemPhoto hiện tại; second, bitmap của itemPhoto kế tiếp)
         */
        private fun initOneItemPhotoTransition(pairBitmap: Pair<Bitmap?, Bitmap?>, itemPhoto: ItemPhoto, controlPhoto: ControllerPhotos, isBitmapDrawChange: Boolean) {
            // Setup happens only when both bitmaps exist, so the last clip and single-clip lists
            // get none.
            if (pairBitmap.first != null && pairBitmap.second != null) {
                // Every transition family receives the same type string and the shared transition
                // canvas, whatever the type is.
                val typeTransition = itemPhoto.itemPhotoData.itemDataTransition!!.typeTransition.toString()


                TransitionBasic.initObjectData(itemPhoto = itemPhoto, typeTransition = typeTransition, bitmapFirst = pairBitmap.first!!, bitmapSecond = pairBitmap.second!!, canvasTransition = controlPhoto.canvasTransition, isBitmapDrawChange = isBitmapDrawChange)
                TransitionSlide.initObjectData(itemPhoto = itemPhoto, typeTransition = typeTransition, bitmapFirst = pairBitmap.first!!, bitmapSecond = pairBitmap.second!!, canvasTransition = controlPhoto.canvasTransition, isBitmapDrawChange = isBitmapDrawChange)
                TransitionMask.initObjectData(itemPhoto = itemPhoto, typeTransition = typeTransition, bitmapFirst = pairBitmap.first!!, bitmapSecond = pairBitmap.second!!, canvasTransition = controlPhoto.canvasTransition, isBitmapDrawChange = isBitmapDrawChange)
                TransitionEffect.initObjectData(itemPhoto = itemPhoto, typeTransition = typeTransition, bitmapFirst = pairBitmap.first!!, bitmapSecond = pairBitmap.second!!, canvasTransition = controlPhoto.canvasTransition, isBitmapDrawChange = isBitmapDrawChange)
                TransitionCamera.initObjectData(itemPhoto = itemPhoto, typeTransition = typeTransition, bitmapFirst = pairBitmap.first!!, bitmapSecond = pairBitmap.second!!, canvasTransition = controlPhoto.canvasTransition, isBitmapDrawChange = isBitmapDrawChange)
                TransitionFilm.initObjectData(itemPhoto = itemPhoto, typeTransition = typeTransition, bitmapFirst = pairBitmap.first!!, bitmapSecond = pairBitmap.second!!, canvasTransition = controlPhoto.canvasTransition, isBitmapDrawChange = isBitmapDrawChange)
                TransitionGlitch.initObjectData(itemPhoto = itemPhoto, typeTransition = typeTransition, bitmapFirst = pairBitmap.first!!, bitmapSecond = pairBitmap.second!!, canvasTransition = controlPhoto.canvasTransition, isBitmapDrawChange = isBitmapDrawChange)
                TransitionSlice.initObjectData(itemPhoto, typeTransition = typeTransition, bitmapFirst = pairBitmap.first!!, bitmapSecond = pairBitmap.second!!, canvasTransition = controlPhoto.canvasTransition, isBitmapDrawChange = isBitmapDrawChange)
            }
        }

        /**
         * Returns the input unchanged when both sides are within the limit. Otherwise the aspect
         * ratio is kept and the longer side is capped, using integer division. Examples: 4000x3000
         * becomes 720x540, and 1000x2000 becomes 360x720.
         */
        fun scaleBitmapItemPhoto(bitmap: Bitmap, photoMaxResolution: Int = 720): Bitmap {
            var width = 0
            var height = 0

            var bitmap2: Bitmap = bitmap

            if (bitmap.width > photoMaxResolution || bitmap.height > photoMaxResolution) {
                if (bitmap.width > photoMaxResolution) {
                    width = photoMaxResolution
                    height = ((bitmap.height * photoMaxResolution) / bitmap.width)

                    if (height > photoMaxResolution) {
                        height = photoMaxResolution
                        width = ((bitmap.width * photoMaxResolution) / bitmap.height)
                    }
                }

                // Runs after the width branch and recomputes from the original size, so for a
                // bitmap over the limit on both sides, this branch's result is the one used.
                if (bitmap.height > photoMaxResolution) {
                    height = photoMaxResolution
                    width = ((bitmap.width * photoMaxResolution) / bitmap.height)

                    if (width > photoMaxResolution) {
                        width = photoMaxResolution
                        height = ((bitmap.height * photoMaxResolution) / bitmap.width)
                    }
                }

                bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true)
            }

            return bitmap2
        }
    }

}
