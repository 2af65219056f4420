/*
 * Holds the saved state of one sticker or text layer in a video project: placement, text styling,
 * shadow, frame range and the in, out and combo transforms. Copies are made by a JSON round trip
 * through ManagerData's Gson; the @Transient fields (the typeface and the callback lambdas) are
 * transient fields, which Gson's default settings skip. Several setters store the value and then
 * fire a callback, so whoever assigns those callbacks can react. Setting endIndexFrame recomputes
 * duration and reruns the anim-text frame split, which ends in calculatorIndexFrameCombo.
 */
package g3.version2.saveproject.itemData

import android.app.Activity
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface

import g3.version2.frames.DataFrames
import g3.version2.saveproject.ManagerData
import g3.version2.sticker.transfrom.StickerTypeTransformCombo
import g3.version2.sticker.transfrom.StickerTypeTransformIn
import g3.version2.sticker.transfrom.StickerTypeTransformOut
import g3.version2.text.animsticker.AnimTextModel
import g3.version2.text.animsticker.TypeAnimTextIn
import g3.version2.text.animsticker.TypeAnimTextOut
import g3.version2.text.entities.ModelStroke
import g3.videoeditor.Video
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.sticker.TypeSticker

import mylibsutil.util.ExtraUtils
import mylibsutil.util.UtilLib

class ItemStickerData {
    /**
     * Left true on items built directly; clone() sets it to false on every copy it returns.
     */
    var isNewData = true                                        // tag dùng để nhận biết có phải load project hay không

    // global sticker
    var id = ""                           // id của item
    var urlCover = ""
    var titleShow = ""
    var typeSticker = TypeSticker.ONE_PHOTO
    var linkBubble = ""                   // link name folder chứa nội dung mặt nạ + bubble
    var linkMask = ""
    var speed = 1
    var alpha = 255
    var scale = 1F
    var flip = 1F
    var pointTranslate = PointF(0F, 0F)
    var pointRotate = PointF(0F, 0F)
    var rotate = 0F
    var isLayerFront = true
    var isInit = false
    /**
     * Used as a full item height by newPositionTranslateWhenDuplicate, which adds half of it
     * (integer 180 by default) to y for its bottom-edge check.
     */
    var WIDTH_MAX = 360
    var pathFolder = ""                   // đường dẫn path của folder item
    val TYPE_PHOTO = "png"
    val DOT = "."

    // sticker peel
    var modeDraw: PorterDuff.Mode = PorterDuff.Mode.SRC

    // text
    var textString = ""
    var textAlignment = Paint.Align.CENTER
    var textSize = 1F
    var textSizeDefault = 30F
    var listText = ArrayList<String>()  // list data đã tách dòng ra
    var textPadding = 0F

    /**
     * Kept out of the JSON, so a copy made by clone() gets the field initializer value again and
     * must be rebuilt from pathFont.
     */
    @Transient
    var textTypeFont: Typeface? = Typeface.DEFAULT
    /**
     * The new path is stored before onSetPathFont runs, so the callback already sees the new
     * value.
     */
    var pathFont = ""
        set(value) {
            field = value
            onSetPathFont()
        }

    var isBoldText = false
    var isItalicText = false
    var isDashText = false

    /**
     * Any spacing change calls onCallInitForText after storing, so text layout can be redone with
     * the new value.
     */
    var textLetterSpacing = ItemSticker.DEFAULT_SPACING_CHARACTER
        set(value) {
            field = value
            onCallInitForText()
        }

    var textLineSpacing = ItemSticker.DEFAULT_SPACING_LINE
        set(value) {
            field = value
            onCallInitForText()
        }
    var textStroke = ModelStroke()
    var pathTexture = ""
    var indexTransition = -1
    var indexColor = 0
    var textColorShadow = -16777216
    var startColor = -1
    var endColor = -1
    var indexFont = 0

    var isBgText = false
    var indexColorShadow = 0
    var sizeOld = 0F
    var isDashUnderText = false
    var isDrawAnim = false

    var isTexture = false

    var deviationXShadow = 0F
        set(value) {
            field = value
            onSetDeviationXShadow()
        }

    var deviationYShadow = 0F
        set(value) {
            field = value
            onSetDeviationYShadow()
        }

    var textBlurShadow = ItemSticker.DEFAULT_BLUR_RADIUS
        set(value) {
            field = value
            onSetTextBlurShadow()
        }

    var textHeightOneLine = 0F
    var textHeightAllLine = 0F                // tổng chiều cao của text

    // bitmap info
    var isLoadFrameCache = false
    var isVisible = false
    var countDeltaTime = 0F
    var linkItemFrame = ""
    var pathSaveBitmapFrame = ""
    var resolutionWhenCreateItem = 0
    @Transient
    var onSetTextBlurShadow: () -> Unit = {}
    @Transient
    var onSetDeviationXShadow: () -> Unit = {}
    @Transient
    var onSetDeviationYShadow: () -> Unit = {}
    @Transient
    var onCallInitForText: () -> Unit = {}
    @Transient
    var onSetPathFont: () -> Unit = {}

    // khi đồng ý lấy từ item server về
    var totalFileNeedDownForOneFrame = 0
    var isFirstFillDataTransformCombo = true                // chỉ dùng 1 lần khi fill dữ liệu combo cũ từ line
    // frame item
    var dataFrames = DataFrames()
    /**
     * Only stores the value: nothing is recomputed here. Set it before endIndexFrame, because
     * duration and the anim split read startIndexFrame when the end is set.
     */
    var startIndexFrame = 0
        set(value) {
            field = value
        }
    /**
     * Derived and never stored. For example, start 30 and end 120 give 90. It is negative if end
     * is below start.
     */
    val totalFrame: Int
        get() = endIndexFrame - startIndexFrame
    var endIndexFrame = 0
        set(value) {
            field = value
            // Each frame counts as about 33.3 ms. For example, start 30 and end 120 give 90 ×
            // 33.333332 = 2999.99988, which toInt truncates to 2999.
            duration = ((value - startIndexFrame) * 33.333332F).toInt()
            // thay đổi end thì phải recal per cho anim
            calculatorIndexFrameForAnimText()
        }

    var duration = 0 // mil  
    var indexFrame = 0  // vị trí frame của ảnh trong vid , là vị trí frame

    // clip rect
    var widthBitmap = 0
        set(value) {
            field = value
        }
    var heightBitmap = 0
        set(value) {
            field = value
        }
    var rectCrop: Rect? = null

    // transform in
    var stickerTypeTransformIn = StickerTypeTransformIn.NONE
    var indexEndFrameTransformIn = 0 // mặc định = 0
    var timeTransformIn = 300               // ms
        set(value) {
            field = value
        }

    // transform out
    var stickerTypeTransformOut: StickerTypeTransformOut = StickerTypeTransformOut.NONE
    var indexStartFrameTransformOut = 0 // mặc định = 0
    var timeTransformOut = 300
        set(value) {
            field = value
        }

    // transform combo
    var stickerTypeTransformCombo: StickerTypeTransformCombo = StickerTypeTransformCombo.NONE
    var indexEndFrameTransformCombo = 0 // mặc định = 0
    var timeTransformCombo = 300
        set(value) {
            field = value
        }

    // @time for first 3 transform :  tổng thời gian mà transform thay đổi từ 0 -> max
    // khung hình đầu tiên = 1/30  = 33ms

    var speedOfTransformCombo = 15

    // anim text
    var animTextModel: AnimTextModel = AnimTextModel()
        set(value) {
            field = value
            // Each newly assigned model gets listeners that rerun the combo range whenever its
            // in-end or out-start changes, so the combo span follows edits to the in and out
            // animations.
            value.onEndIndexFrameInChangeListener = {
                calculatorIndexFrameCombo()
            }
            value.onStartIndexFrameOutChangeListener = {
                calculatorIndexFrameCombo()
            }
        }

    /**
     * Fits the anim-text in/out frame indices into the current start..end range and then derives
     * the combo range from them. It is called from the endIndexFrame setter.
     */
    fun calculatorIndexFrameForAnimText() {
        // The in animation always starts at the item start and the out animation always ends at
        // the item end; the branches below only move the inner boundaries.
        animTextModel.startIndexFrameIn = startIndexFrame
        animTextModel.endIndexFrameOut = endIndexFrame

        // khởi tạo cho ani in
        if (animTextModel.typeAnimTextIn != TypeAnimTextIn.NONE_IN
            && animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT
            && (animTextModel.startIndexFrameIn != 0 || animTextModel.endIndexFrameIn != 0)
        ) {
            // In-only case. Because the line above has just set startIndexFrameIn, the guard fails
            // only when the start and endIndexFrameIn are both 0. An in-end past the item end is
            // clamped and its percent recomputed. One before the start is rebuilt from percentIn:
            // start 30, end 120 and 20% give 30 + 18 = 48.
            if (animTextModel.endIndexFrameIn > endIndexFrame) {
                animTextModel.endIndexFrameIn = endIndexFrame
                animTextModel.calculatorPercentIn(totalFrame)
            } else if (animTextModel.endIndexFrameIn < startIndexFrame) {
                animTextModel.endIndexFrameIn = (startIndexFrame + animTextModel.percentIn * totalFrame / 100F).toInt()
            }
        }

        // khởi tạo cho ani out
        if (animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN
            && animTextModel.typeAnimTextOut != TypeAnimTextOut.NONE_OUT
            && (animTextModel.startIndexFrameOut != 0 || animTextModel.endIndexFrameOut != 0)
        ) {
            // Out-only case. Only an out-start before the item start is pulled up, and then its
            // percent is recomputed. An out-start beyond the end is left as it is.
            if (animTextModel.startIndexFrameOut < startIndexFrame) {
                animTextModel.startIndexFrameOut = startIndexFrame
                animTextModel.calculatorPercentOut(totalFrame)
            }
        }

        // khởi tạo cho ani in và out
        if (animTextModel.typeAnimTextIn != TypeAnimTextIn.NONE_IN
            && animTextModel.typeAnimTextOut != TypeAnimTextOut.NONE_OUT
        ) { // flow là khi có animIn -> animOut
            // With both animations set, both boundaries come from the stored percentages, whatever
            // the old indices were. For example, start 30, end 120, in 20% and out 30% give in-end
            // 48 and out-start 120 − 27 = 93.
            val calAnimIn = startIndexFrame + (animTextModel.percentIn * totalFrame / 100F)// xác điịh xem lùi lại bao nhiêu frame
            val calAnimOut = endIndexFrame - (animTextModel.percentOut * totalFrame / 100F)
            animTextModel.endIndexFrameIn = calAnimIn.toInt()
            animTextModel.startIndexFrameOut = calAnimOut.toInt()
        }

        // khởi tạo cho combo
        calculatorIndexFrameCombo()
    }

    // tính dựa trên out và in
    fun calculatorIndexFrameCombo() {
        // The combo runs in the gap left between the in and out animations. If an animation type
        // is NONE, that side of the gap extends to the item's own start or end.
        if (animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN && animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) {
            animTextModel.startIndexFrameCombo = startIndexFrame
            animTextModel.endIndexFrameCombo = endIndexFrame
        } else if (animTextModel.typeAnimTextIn != TypeAnimTextIn.NONE_IN && animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) {
            animTextModel.startIndexFrameCombo = animTextModel.endIndexFrameIn
            animTextModel.endIndexFrameCombo = endIndexFrame
        } else if (animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN && animTextModel.typeAnimTextOut != TypeAnimTextOut.NONE_OUT) {
            animTextModel.startIndexFrameCombo = startIndexFrame
            animTextModel.endIndexFrameCombo = animTextModel.startIndexFrameOut
        } else {
            animTextModel.startIndexFrameCombo = animTextModel.endIndexFrameIn
            animTextModel.endIndexFrameCombo = animTextModel.startIndexFrameOut
        }

        // fix range combo max khi thay đổi line , nếu speed > range thì re cal
        val maxCombo = animTextModel.endIndexFrameCombo - animTextModel.startIndexFrameCombo
        // Speed can't exceed the combo span. With combo 48..93, maxCombo is 45, so a speed of 60
        // becomes 45 and its percent is recomputed. If the span is negative, speed becomes that
        // negative number.
        if (animTextModel.speedFrameCombo > maxCombo) {
            animTextModel.speedFrameCombo = maxCombo
            animTextModel.calculatorPercentSpeedCombo(maxCombo)
        }
    }

    // reset các transform về none
    fun resetAllTransform() {
        // Only the three types are reset; the index and time fields of each transform keep their
        // values.
        stickerTypeTransformIn = StickerTypeTransformIn.NONE
        stickerTypeTransformOut = StickerTypeTransformOut.NONE
        stickerTypeTransformCombo = StickerTypeTransformCombo.NONE
    }

    /**
     * Shifts the duplicate 10 dp down. A fresh PointF is assigned, so any holder of the old point
     * is not moved.
     */
    fun newPositionTranslateWhenDuplicate(activity: Activity) {
        val disY = ExtraUtils.convertDpToPixel(10f, activity)
        var newPointTranslate = PointF(pointTranslate.x, pointTranslate.y + disY)
        // For example, with a video 1920 high, a y of 1800 plus 180 is past the bottom, so y wraps
        // to 0 while x stays.
        if (newPointTranslate.y + WIDTH_MAX / 2 > Video.widthHeightVideo.height) {
            newPointTranslate.y = 0F
        }
        pointTranslate = newPointTranslate
    }

    /**
     * Deep-copies through a Gson JSON round trip. Fields are written directly, so no setter side
     * effects such as the duration recalculation or the callbacks run on the copy.
     */
    fun clone(): ItemStickerData {
        val stringObject = ManagerData.buildGson().toJson(this)
        val dataTemp = ManagerData.buildGson().fromJson(
            stringObject,
            ItemStickerData::class.java
        )
        // The copy gets its own id, taken from the md5 of the current time in milliseconds.
        dataTemp.id = UtilLib.getInstance().md5(System.currentTimeMillis().toString() + "")
        dataTemp.isNewData = false
        // Fills sizeOld from textSize when it was never set, so the copy keeps a base size to
        // scale from.
        if (dataTemp.sizeOld == 0f) {
            dataTemp.sizeOld = dataTemp.textSize
        }
        return dataTemp
    }

}
