/*
 * Applies a GPUImage glitch filter to video frames as an editor item effect, and keeps its speed
 * in a GlitchShampainEffectModel. The model is either restored from the item's saved JSON or
 * created fresh, and initModel builds the filter at the video's width and height. fillDataDefault
 * scales the speed range to the view height. onDraw passes the frame index and current speed to
 * the filter, then draws the filtered bitmap.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchShampainEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageShampain

class ItemGlitchShampainEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    override fun getViewRoot(): View {
        return View.inflate(mainEditorActivity, g3.videoeditor.R.layout.glitch_shampain_effect_layout, null)
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchShampainEffect(mainEditorActivity, controllerVideoEffects)
    }

    override fun fillDataDefault(heightView: Float?) {
        if(heightView != null) {
            if(glitchEffectModel != null) {
                // The old defaultSpeed is read before it is overwritten, so that speedCurrent can
                // be rescaled in proportion to the new default.
                val typeSpeed = (glitchEffectModel as GlitchShampainEffectModel).defaultSpeed
                (glitchEffectModel as GlitchShampainEffectModel).max = heightView
                // Example: a height of 500 gives a defaultSpeed of 50. With an old defaultSpeed of
                // 20 and a speedCurrent of 30, speedCurrent becomes 30 * 50 / 20 = 75, which keeps
                // the same position relative to the default.
                val defaultSpeed = heightView.div(10f)
                (glitchEffectModel as GlitchShampainEffectModel).defaultSpeed = defaultSpeed
                (glitchEffectModel as GlitchShampainEffectModel).speedCurrent = (glitchEffectModel as GlitchShampainEffectModel).speedCurrent.times(defaultSpeed).div(typeSpeed)
            }
        }
    }

    override fun getDefaultValueSeekbarSpeed(): Float {
        // Only a model whose max is still GlitchUtils.MAX_DEFAULT gets its defaultSpeed derived
        // again from max. The returned value is speedCurrent in both cases.
        if(glitchEffectModel!!.max == GlitchUtils.MAX_DEFAULT) {
            glitchEffectModel!!.defaultSpeed = glitchEffectModel!!.max.div(10f)
        }
        return glitchEffectModel!!.speedCurrent
    }

    override fun getTitleFunction(): String {
        return mainEditorActivity.getString(g3.videoeditor.R.string.glitch_shampain_effect)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        initDefault(true)
        if(glitchEffectModel != null) {
            paint.reset()
            // The frame time is set before the speed is fed to the filter as its touch X value and
            // setTouch is called, so the filter has both values before the image is processed.
            super.setTime(indexFrame)
            super.filter?.setTouchX(glitchEffectModel!!.speedCurrent)
            super.filter?.setTouch()
            gpuImage?.setImage(resource)
            canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, 0f, 0f, paint)
        }
    }

    override fun initModel() {
        // When the saved JSON is empty, the existing model is left as it is. The filter is built
        // again in both cases.
        if(itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            glitchEffectModel = ManagerData.buildGson().fromJson<GlitchShampainEffectModel>(itemEffectData.jsonObjectDataOfItem, GlitchShampainEffectModel::class.java) as GlitchShampainEffectModel
        }
        super.filter = G3GPUImageShampain(Video.widthHeightVideo.width,
            Video.widthHeightVideo.height)
    }

    override fun initDataModel() {
        glitchEffectModel = GlitchShampainEffectModel()
    }

    override fun getTagClass(): String {
        return "ItemGlitchShampainEffect"
    }
}
