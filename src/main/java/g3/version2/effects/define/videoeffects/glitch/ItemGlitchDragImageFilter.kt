/*
 * Applies a drag-image glitch filter to each video frame. initModel restores the model from saved
 * JSON when there is any, and builds the filter at the video's size. Both initView and onDraw call
 * initDefault, which fills defaults only when the video height changes. onDraw then gives the
 * filter a touch point, with Y from the current speed and a random X, renders the frame through
 * gpuImage and draws the result via GlitchUtils.rotateHorizotal.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchDragFilterModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil
import java.util.Random
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageDragImageFilter

class ItemGlitchDragImageFilter(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * Starts at 0, so the first initDefault call recomputes unless the video height is 0.
     */
    private var oldHeightView = 0f
    override fun initModel() {
        // With empty JSON the model stays as it was, possibly null, and initDefault later creates
        // and fills it.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            glitchEffectModel = ManagerData.buildGson().fromJson(
                jsonObjectDataOfItem,
                GlitchDragFilterModel::class.java
            ) as GlitchDragFilterModel
        }
        filter = G3GPUImageDragImageFilter(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )
    }

    override fun getViewRoot(): View = View.inflate(
            mainEditorActivity, R.layout.glitch_drag_filter_layout, null
        )

    override fun initView() {
        super.initView()
        initDefault(false)
    }

    override fun initDefault(isFromDraw: Boolean) {
        val heightVideo = Video.widthHeightVideo.height.toFloat()
        // Defaults are recomputed only when the video height changes
        if (oldHeightView != heightVideo) {
            oldHeightView = heightVideo
            // When the model is null and the call comes from onDraw, fillDataDefault runs twice:
            // once here and once below.
            if (glitchEffectModel == null) {
                initDataModel()
                fillDataDefault(heightVideo)
            }
            if (isFromDraw) {
                fillDataDefault(heightVideo)
            }
            // Maps the seek bar's progress percentage into the model's min..max range. This is
            // skipped when no seek bar exists yet.
            if (seekBarSpeed != null) glitchEffectModel!!.speedCurrent =
                AppUtil.percentageToValueInRange(
                    seekBarSpeed!!.progress,
                    glitchEffectModel!!.min,
                    glitchEffectModel!!.max,
                    true
                )
        }
    }

    override fun getTitleFunction(): String {
        return mainEditorActivity.getString(R.string.basic_glitch_Drag_Image_Filter)
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchDragImageFilter(
            mainEditorActivity,
            controllerVideoEffects
        )
    }

    public override fun initDataModel() {
        glitchEffectModel = GlitchDragFilterModel()
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // The height guard in initDefault means that per frame this usually costs only a float
        // comparison.
        initDefault(true)
        if (glitchEffectModel != null) {
            paint.reset()
            setTime(indexFrame)
            filter?.setTouchY(glitchEffectModel!!.speedCurrent)
            // A new Random is used on each frame, giving X in 0..999, so the drag point differs
            // from frame to frame.
            val touchWidtd = Random().nextInt(1000)
            filter?.setTouchX(touchWidtd.toFloat())
            filter?.setTouch()
            gpuImage?.setImage(resource)
            val bitmapFit = gpuImage!!.bitmapWithFilterApplied
            canvasDraw.drawBitmap(GlitchUtils.rotateHorizotal(bitmapFit), 0f, 0f, paint)
        }
    }

    override fun getTagClass(): String = "ItemGlitchDragImageFilter"
}
