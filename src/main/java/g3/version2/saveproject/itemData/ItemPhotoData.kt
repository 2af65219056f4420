/*
 * Holds the editing state of one timeline clip: its frame range, crop, transitions, chroma key,
 * mask, adjustment, background, overlay and template data. Setters on itemDataTransition,
 * typeBackground, backgroundColor and blurBackground store the new value and then fire listener
 * lambdas, so a screen can react to each change. The listeners and the drawing Matrix are marked
 * transient, so the matrix is carried in the serialized state through a nine-float array instead.
 * convertMatrixToArray must run before serializing and convertArrayToMatrix after deserializing;
 * clone_2 does both around a Gson JSON round trip to build a deep copy.
 */
package g3.version2.saveproject.itemData

import android.graphics.Matrix
import android.graphics.Rect

import g3.module.pickimage.entities.ItemTemplateModel
import g3.version2.editor.customview.mask.MaskView
import g3.version2.photos.ItemVideoData
import g3.version2.photos.TypeClip
import g3.version2.photos.transition.ItemDataTransition
import g3.version2.saveproject.ManagerData
import g3.videoeditor.adjust.ObjDataAdjust
import g3.videoeditor.myenum.TypeBackground
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut

class ItemPhotoData {

    var typeClip = TypeClip.PHOTO
    var itemVideoData = ItemVideoData()

    var isLoadFromCache: Boolean = false
    var idItemPhoto = ""

    var startIndexFrame = 0 // là index frame bắt đầu cảu item đó và cũng là index trong video
    var endIndexFrame = 0 // là index frame kết thúc của item đó và cũng là index trong video
    var totalFrame = 0

    var duration = 0
    var heightBitmap: Int = 0
    var widthBitmap: Int = 0
    var pathBitmap: String = ""
    var rectCrop: Rect? = null
    var isCropBitmap: Boolean = false
    var isCenterCrop: Boolean = true
    var isCenterInside: Boolean = false

    var indexStartFrameTransformOut: Int = 0 // là index frame của bitmap
    var indexEndFrameTransformIn: Int = 0 // là index frame của bitmap
    var indexEndFrameTransformCombo: Int = 0 // là index frame của bitmap

    var isLocked: Boolean = false
    var gpuProgress: Int = 0
    var gpuPosition: Int = 0

    // ======================================= Transform =====================================================

    var itemDataTransition: ItemDataTransition? = null
        set(value) {
            // The field is written before the callback runs, so the listener already sees the new
            // transition, including null.
            field = value
            onSetDataTransition.invoke()
        }

    var typeTransformIn = TypeTransformIn.NONE
    var timeTransformIn: Int = 300

    var typeTransformOut = TypeTransformOut.NONE
    var timeTransformOut: Int = 300

    var typeTransformCombo = TypeTransformCombo.NONE
    var timeTransformCombo: Int = 3000

    // ============================================= Chroma Key ======================================================
    var chroma_key_threshold = 0f
    var chroma_key_smooth = 0f
    var chroma_key_color: Int = 0

    // ============================================= Pick Mask =====================================================

    var mask_type_draw: MaskView.TypeMask = MaskView.TypeMask.NONE
    var mask_height_view: Int = 0
    var mask_width_view: Int = 0
    var mask_height_mask: Int = 0
    var mask_width_mask: Int = 0
    var mask_variability_edge: Int = 2
    var mask_variability_border: Int = 0
    var mask_variability_blur: Int = 0
    var mask_variability_star: Int = 0
    var mask_invert: MaskView.TypeInvert = MaskView.TypeInvert.OUTWARD
    var mask_position_draw: Int = 0
    var mask_matrix = FloatArray(9)

    var rotateAnim: Float = 0f
    var scaleAnim: Float = 1f
    var flipVertical: Float = 1f
    var flipHorizontal: Float = 1f

    // ============================================= Adjust =====================================================
    var objDataAdjust = ObjDataAdjust()

    // ============================================= Background =====================================================
    var itemBackgroundDataEditorBackground: ItemBackgroundData? = null
    var typeBackground: TypeBackground = TypeBackground.COLOR
        set(value) {
            field = value
            // Only COLOR, IMAGE and BLUR notify a listener; any other value is stored silently.
            // Nothing in this class sets IMAGE, so callers must assign it themselves.
            when (value) {
                TypeBackground.COLOR -> {
                    onSetBackgroundTypeColor.invoke()
                }
                TypeBackground.IMAGE -> {
                    onSetBackgroundTypeImage.invoke()
                }
                TypeBackground.BLUR -> {
                    onSetBackgroundTypeBlur.invoke()
                }
                else -> {}
            }
        }

    var backgroundColor: Int = 0  // màu nền

        set(value) {
            field = value
            // Assigning a colour also switches the type to COLOR, which fires
            // onSetBackgroundTypeColor, even if the type was already COLOR.
            typeBackground = TypeBackground.COLOR
        }
    /**
     * Has no setter, so assigning an image path leaves typeBackground unchanged.
     */
    var linkBackgroundImage: String = ""  // ảnh nến
    var blurBackground: Int = 0   // bán kính và độ mờ nhòe nền

        set(value) {
            field = value
            // As with backgroundColor, any assignment, zero included, forces the type to BLUR and
            // fires onSetBackgroundTypeBlur.
            typeBackground = TypeBackground.BLUR
        }
    var isCalledCutBody: Boolean = false

    var rotate: Int = 0   // góc xoay

    // ============================================= Overlay =====================================================
    var itemOverlayDataEditorOverlay: ItemOverlayData? = null


    // =============================================== Style===================================================
    var itemTemplateModel = ItemTemplateModel()

    // ===============================================================================================================

    /**
     * matrix lưu mảng cho trường hợp support draw mask , chroma key
     * 0,0 0,1 0,2
     * 1,0 1,1 1,2
     * 2,0 2,1 2,2
     */
    var chroma_key_matrix = FloatArray(9)
    @Transient
    var matrixBitmapDraw: Matrix = Matrix()
    /**
     * Serializable mirror of matrixBitmapDraw; it is stale until convertMatrixToArray copies the
     * live matrix into it.
     */
    var valueMatrixBitmapDraw = FloatArray(9)

    // =============================================== convert Matrix To Array ===================================================
    fun convertMatrixToArray() {
        // getValues writes the nine matrix entries into the existing array in row-major order, so
        // the array must hold at least nine floats.
        matrixBitmapDraw.getValues(valueMatrixBitmapDraw)
    }

    fun convertArrayToMatrix() {
        // setValues replaces every entry of the matrix with the nine stored floats, undoing any
        // transform applied since the last sync.
        matrixBitmapDraw.setValues(valueMatrixBitmapDraw)
    }

    /**
     * Each listener defaults to an empty lambda, so the setters can run before a screen attaches
     * its own.
     */
    @Transient
    var onSetBackgroundTypeColor: () -> Unit = {}

    @Transient
    var onSetBackgroundTypeImage: () -> Unit = {}

    @Transient
    var onSetBackgroundTypeBlur: () -> Unit = {}

    @Transient
    var onSetDataTransition: () -> Unit = {}

    fun clone_2(): ItemPhotoData {
        // Without this step the JSON would carry whichever array was last synced, not the matrix
        // currently in use.
        convertMatrixToArray()
        val newData = ManagerData.buildGson().toJson(this)
        // Parsing the JSON into a fresh object means the copy does not share nested objects such
        // as ItemVideoData or ObjDataAdjust with the original.
        val obj1 = ManagerData.buildGson().fromJson(newData,ItemPhotoData::class.java)
        // The copy's matrix is rebuilt from its deserialized array so that it draws with the same
        // transform as the original.
        obj1.convertArrayToMatrix()
        return obj1
    }

}
