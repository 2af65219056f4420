/*
 * Draws a VHS-pause glitch over video frames by running each frame through a G3GPUImageVHSPause
 * filter whose speed comes from a GlitchVHSPauseEffectModel. initModel restores the model from the
 * item's saved JSON and builds the filter at video size. initView and onDraw both go through
 * initDefault, which creates the model when it is missing and takes the speed from the speed seek
 * bar when one exists. Each draw splits the item's frames into cycles of speed frames and gives
 * the filter the frame's place in the current cycle.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchVHSPauseEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageVHSPause

class ItemGlitchVHSPauseEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    override fun getTagClass(): String {
        return "ItemGlitchVHSPauseEffect"
    }

    /**
     * An empty saved string leaves the model as it was, so initDefault creates it later; the
     * filter is always rebuilt at the current video width and height.
     */
    override fun initModel() {
        val dataModelStr = itemEffectData.jsonObjectDataOfItem
        if (dataModelStr.length > 0) {
            this.glitchEffectModel = ManagerData.buildGson().fromJson(dataModelStr, GlitchVHSPauseEffectModel::class.java) as GlitchVHSPauseEffectModel
        }
        this.filter = G3GPUImageVHSPause(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
    }

    /**
     * Returning null means this effect inflates no settings layout of its own.
     */
    override fun getViewRoot(): View? {
        return null
    }

    override fun initView() {
        super.initView()
        initDefault(false)
    }

    /**
     * With isFromDraw true, the defaults are written again on every call, so speedCurrent goes
     * back to 15 before the seek bar, if present, overrides it.
     */
    override fun initDefault(isFromDraw: Boolean) {
        if (this.glitchEffectModel == null) {
            initDataModel()
            fillDataDefault(null)
        }
        if (isFromDraw) {
            fillDataDefault(null)
        }
        // The seek bar progress goes through AppUtil.percentageToValueInRange with the model's min
        // and max (1 and 75 after fillDataDefault), and the result replaces speedCurrent.
        if (this.seekBarSpeed != null) {
            val valueCurrent = this.seekBarSpeed!!.progress
            val valueDefault = this.glitchEffectModel!!.min
            this.glitchEffectModel!!.speedCurrent = AppUtil.percentageToValueInRange(valueCurrent, valueDefault, this.glitchEffectModel!!.max, true)
        }
    }

    /**
     * Fixes the speed range at 1 to 75 and resets the current speed to the default of 15;
     * heightView is not read here.
     */
    override fun fillDataDefault(heightView: Float?) {
        this.glitchEffectModel!!.defaultSpeed = 15f
        this.glitchEffectModel!!.min = 1f
        this.glitchEffectModel!!.max = 75f
        this.glitchEffectModel!!.speedCurrent = this.glitchEffectModel!!.defaultSpeed
    }

    override fun getTitleFunction(): String {
        return mainEditorActivity.getString(R.string.glitch_vhs_pause_effect)
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchVHSPauseEffect(mainEditorActivity, controllerVideoEffects)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // Runs first so the model exists and speedCurrent reflects the seek bar before it is read
        // below.
        initDefault(true)
        if (this.glitchEffectModel != null) {
            paint.reset()
            val startPosition = itemEffectData.startIndexFrame
            val speed = this.glitchEffectModel!!.speedCurrent.toInt()

            // The effect repeats in cycles of `speed` frames; find the cycle containing the current frame
            val numberLoop = (indexFrame - startPosition) / speed
            // Example: start frame 100, speed 15 and frame 137 give numberLoop 2, so the cycle
            // spans frames 130 to 145. Frame 95 truncates to numberLoop 0, giving a cycle that
            // starts at 100, and fails the check below, so nothing is drawn.
            val startPositionLoop = startPosition + numberLoop * speed
            val endPositionLoop = startPositionLoop + speed
            if (startPositionLoop <= indexFrame && indexFrame <= endPositionLoop) {
                // Passes the frame's place inside the current cycle, along with the fixed values
                // 0.1 and 1.27, before the touch and speed values are set on the filter.
                super.setTime(indexFrame, startPositionLoop, endPositionLoop, 0.1f, 1.27f)
                this.filter?.setTouchY(1f)
                (this.filter as G3GPUImageVHSPause).setSpeed(this.glitchEffectModel!!.speedCurrent)
                this.filter?.setTouch()
                this.gpuImage?.setImage(resource)
                // The filtered frame goes through GlitchUtils.rotateHorizotal and is then drawn at
                // the canvas origin.
                val bitmap2 = GlitchUtils.rotateHorizotal(this.gpuImage!!.bitmapWithFilterApplied)
                canvasDraw.drawBitmap(bitmap2, 0f, 0f, paint)
            }
        }
    }

    override fun initDataModel() {
        this.glitchEffectModel = GlitchVHSPauseEffectModel()
    }
}
