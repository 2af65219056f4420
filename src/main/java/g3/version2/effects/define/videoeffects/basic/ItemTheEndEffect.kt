/*
 * Draws an iris-close ending: each frame is covered in black except for a soft-edged circular hole
 * centred on the frame, whose radius shrinks to zero across the item's frame range. onDraw
 * recomputes the phase boundaries from itemEffectData on every call. The first 30% of the range
 * takes the radius from the half diagonal down to half of that, and the rest closes it to zero.
 * Both phases use quad-out easing. newItem and init follow the same registration flow as the other
 * basic effects.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R as BasicR
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil
import kotlin.math.sqrt

class ItemTheEndEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {

    private lateinit var easingInterpolator: EasingInterpolator

    /**
     * These phase boundaries are recomputed in every onDraw, so they follow timeline edits without
     * extra bookkeeping.
     */
    private var startIndexFrameUp = 0
    private var endIndexFrameUp = 0f
    private var totalFrameScaleUp = 0f

    private var endIndexDown = 0


    private var totalFrameScale = 0

    private var bitmapTMP: Bitmap? = null
    private var canvasTMP: Canvas? = null

    /**
     * Built while the object is constructed; the same paint cuts the hole on every frame.
     */
    private var paintCircle = getPaintRect()
    private var radius =0f

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemTheEndEffect = ItemTheEndEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            itemTheEndEffect.itemEffectData = it
        }
        itemTheEndEffect.init()

        if (!itemTheEndEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemTheEndEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemTheEndEffect)
        managerCustomViewItemInTimeLine.addItemEffect(itemTheEndEffect, { startIndexFrame, endIndexFrame ->
            itemTheEndEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemTheEndEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemTheEndEffect)
        }, {
            if (!itemTheEndEffect.itemEffectData.isReloadFromCache)
                playPreview(itemTheEndEffect)
            onAddSuccess()

        })

    }

    override fun init() {
        tag = "ItemTheEndEffect"
        itemEffectData.title = mainEditorActivity.getString(BasicR.string.basic_the_end)
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.isDraw = true
    }



    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true


        // For a range 0..100, the first phase runs from 0 to 30 and the second from 30 to 100.
        // With 25 frames, endIndexFrameUp is 7.5, and it is truncated to 7 where it is used.
        totalFrameScale = itemEffectData.endIndexFrame - itemEffectData.startIndexFrame
        totalFrameScaleUp = totalFrameScale * 0.3f
        startIndexFrameUp = itemEffectData.startIndexFrame
        endIndexFrameUp = startIndexFrameUp + totalFrameScaleUp
        endIndexDown = itemEffectData.endIndexFrame


        // The copy is only a surface of matching size and config, because drawColor next
        // overwrites all of its pixels with opaque black.
        bitmapTMP = resource.copy(resource.config!!, true)
        canvasTMP = Canvas(bitmapTMP!!)
        val widthHalf = canvasDraw.width / 2f
        val heightHafl = canvasDraw.height / 2f
        // Half diagonal, the distance from the centre to a corner; for 1920×1080 it is about
        // 1101.5, so a circle of that radius uncovers the whole frame.
        val length = sqrt(widthHalf * widthHalf + heightHafl * heightHafl)


        canvasTMP?.drawColor(Color.BLACK)
        // The visible circle shrinks from the half diagonal to a quarter of it over the first 30%, then closes to nothing
        radius = if (startIndexFrameUp > indexFrame || indexFrame > endIndexFrameUp.toInt()) {
            BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                endIndexFrameUp.toInt(),
                endIndexDown,
                length / 2,
                0f,
                easingInterpolator
            )
        } else {
            BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startIndexFrameUp,
                endIndexFrameUp.toInt(),
                length,
                length / 2,
                easingInterpolator
            )
        }
        // XOR over opaque black with an opaque source leaves zero alpha, so the circle becomes a
        // transparent hole, and the blur mask gives it a soft rim.
        canvasTMP?.drawCircle(bitmapTMP!!.width / 2f, bitmapTMP!!.height / 2f, radius, paintCircle)

        // The black layer is drawn over canvasDraw, so whatever canvasDraw already holds shows
        // only through the hole.
        canvasDraw.drawBitmap(bitmapTMP!!, 0f, 0f, AppUtil.getPaintDefault())

    }

    /**
     * Fill with XOR transfer and a 10-pixel normal blur, so shapes drawn with this paint erase
     * opaque pixels and leave a soft edge.
     */
    fun getPaintRect(): Paint {
        val paintRect = Paint()
        paintRect.style = Paint.Style.FILL
        paintRect.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
        paintRect.maskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL)
        return paintRect
    }
}
