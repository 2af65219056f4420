/*
 * Implements a party video effect that, inside its timeline frame range, flashes the source frame
 * in bursts: for a set number of frames it draws the bitmap scaled about the canvas centre with a
 * changing alpha, then skips a gap whose length comes from the speed setting. newItem creates and
 * registers an instance, init loads the saved PartyAstralEffectModel and binds two seek bars to
 * it, and makeJsonObjectDataOfItem writes the model back. On each onDraw the frame range is
 * rebuilt, split into show and hide cycles by splitArray, and the current frame is looked up in
 * the result. Seek bar drags update the model, and the preview replays when a drag ends.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyAstralEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemAstralEffect : BaseBitmapTmpItemEffect, SeekBar.OnSeekBarChangeListener {
    /**
     * One shown frame: position is the absolute frame index, and step is its 0-based offset within
     * its show burst, which drives alpha and scale.
     */
    class ObjEffect {
        var step = 0
        var position = 0

        constructor(position_: Int, step: Int) {
            position = position_
            this.step = step
        }
    }

    private var txtPercentSpeed: TextView? = null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentRange: TextView? = null
    private var seekBarRange: SeekBar? = null
    private var partyAstralEffectModel = PartyAstralEffectModel()

    /**
     * Scratch lists reused across onDraw calls; both are cleared and refilled on every draw, so
     * they only hold data for the last frame drawn.
     */
    private val mArrFrame: ArrayList<Int> = ArrayList()
    private val mArrFinalHasEffect: ArrayList<ObjEffect> = ArrayList()
    /**
     * Set to linear easing in init, so the step passed to getValue in onDraw is not eased.
     */
    var easingInterpolator: EasingInterpolator? = null

    constructor(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : super(mainEditorActivity, controllerEffects) {}

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A fresh instance is built and set up; the receiver only acts as a factory here.
        val itemEffect: ItemAstralEffect = ItemAstralEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) itemEffect.itemEffectData = itemEffectData
        itemEffect.init()
        // Only a newly added effect, not one restored from cache, replaces the last item effect
        // and becomes the preview key; the same flag later decides whether the preview plays.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect, { startIndexFrame, endIndexFrame ->
                itemEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemEffect.itemEffectData.endIndexFrame = endIndexFrame
                // The timeline reports the new start and end frames; they are stored first so
                // updateIndexFrameForItem and later onDraw calls see the new range.
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            }
        ) {
            if (!itemEffect.itemEffectData.isReloadFromCache) playPreview(itemEffect)
            onAddSuccess()
        }
    }

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.party_astral)

        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true
        // Saved projects carry the model as JSON; when the string is empty, the defaults of a new
        // PartyAstralEffectModel are kept.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            partyAstralEffectModel = ManagerData.buildGson()!!.fromJson(itemEffectData.jsonObjectDataOfItem, PartyAstralEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed_range, null)

        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // Seek bars work in percent of the min to max span, not in raw values, and the label shows
        // the same percent.
        val percentSpeed = AppUtil.valueToPercentageInRange(
            partyAstralEffectModel.speedCurrent,
            partyAstralEffectModel.minSpeed, partyAstralEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = percentSpeed.toString()

        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
        seekBarRange?.setOnSeekBarChangeListener(this)
        val percentRange = AppUtil.valueToPercentageInRange(
            partyAstralEffectModel.zoomCurrent,
            partyAstralEffectModel.minZoom, partyAstralEffectModel.maxZoom
        )
        seekBarRange?.progress = (percentRange)
        txtPercentRange?.text = percentRange.toString()
    }

    override fun onReset() {
        super.onReset()
        // Both settings go back to model defaults, the bars and labels are synced, and the preview
        // replays so the change is visible.
        partyAstralEffectModel.speedCurrent = partyAstralEffectModel.defaultSpeed
        val percentSpeed = AppUtil.valueToPercentageInRange(
            partyAstralEffectModel.speedCurrent,
            partyAstralEffectModel.minSpeed, partyAstralEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = percentSpeed.toString()

        partyAstralEffectModel.zoomCurrent = partyAstralEffectModel.defaultZoom
        val percentRange = AppUtil.valueToPercentageInRange(
            partyAstralEffectModel.zoomCurrent,
            partyAstralEffectModel.minZoom, partyAstralEffectModel.maxZoom
        )
        seekBarRange?.progress = percentRange
        txtPercentRange?.text = percentRange.toString()

        playPreview(this)
    }

    /**
     * Counterpart to the parse in init: the whole model is serialized, so speedCurrent and
     * zoomCurrent survive a project reload.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson()!!.toJson(partyAstralEffectModel)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        try {

            val startIndex = itemEffectData.startIndexFrame
            val endIndex = itemEffectData.endIndexFrame
            // Frames outside the inclusive start to end range get nothing from this effect.
            if (indexFrame > endIndex || startIndex > indexFrame) {
                return
            }

            paint.reset()

            // Starting scale of each burst, offset by defaultMinZoom.
            val scale = partyAstralEffectModel.zoomCurrent + partyAstralEffectModel.defaultMinZoom

            // Length of the hidden gap in frames: speedCurrent plus defaultMinSpeed, truncated, so
            // a higher speed value gives a longer pause between bursts.
            val duration = (partyAstralEffectModel.speedCurrent + partyAstralEffectModel.defaultMinSpeed).toInt()

            // tạo 1 array chứa toàn bộ range frame
            // nếu tạo vào đúng rang dùng 1 lần thì có thể gọi ở 1 hàm mà k cần tạo lại khi onDraw
            mArrFrame.clear()
            for (i in itemEffectData.startIndexFrame..itemEffectData.endIndexFrame) {
                mArrFrame.add(i)
            }

            mArrFinalHasEffect.clear()
            // Example: range 10..25, defaultShow 3, duration 5 gives frames 10, 11, 12 shown with
            // steps 0, 1, 2, frames 13 to 17 hidden, then 18, 19, 20 shown again, and so on.
            mArrFinalHasEffect.addAll(splitArray(mArrFrame, partyAstralEffectModel.defaultShow, duration))

            // so sánh với index và tìm toạ độ x,y tshiwf alpha scale ở theo của theo toạ độ x,y hiệu ứng sáng tối
            for (i in 0..mArrFinalHasEffect.size - 1) {
                // Each frame index appears at most once in the list, so at most one entry matches,
                // and the return below ends the loop after drawing it.
                if (indexFrame == mArrFinalHasEffect[i].position) {

                    val pathStart = Path() // đường từ 150 về 0, giá trị x trả về dùng làm alpha
                    pathStart.moveTo(0 + 150f, 0 + 150f)
                    pathStart.lineTo(0f, 0f)
                    // The x of the point getValue returns for this step on the 150 to 0 path
                    // becomes the alpha; the !! makes a null result throw, which the catch below
                    // handles.
                    val objectStart: PointF = BaseCalculatorAnimation.getValue(
                        mArrFinalHasEffect[i].step, 0, partyAstralEffectModel.defaultShow,
                        pathStart, easingInterpolator
                    )!!

                    val pathEnd = Path() // đường từ scale đến scale + variabilityZoom, giá trị x trả về dùng làm tỉ lệ scale
                    pathEnd.moveTo(0 + scale, 0 + scale)
                    pathEnd.lineTo(scale + partyAstralEffectModel.variabilityZoom, scale + partyAstralEffectModel.variabilityZoom)
                    val objectEnd: PointF = BaseCalculatorAnimation.getValue(
                        mArrFinalHasEffect[i].step, 0, partyAstralEffectModel.defaultShow,
                        pathEnd, easingInterpolator
                    )!!

                    paintTmp.isFilterBitmap = true

                    canvasTmp?.save()
                    // Same factor on both axes, pivoting on the centre of canvasDraw, so the image
                    // grows from the middle.
                    canvasTmp?.scale(
                        objectEnd.x, // size width or % scale
                        objectEnd.x, // size height or % scale
                        canvasDraw.width / 2.0f,
                        canvasDraw.height / 2.0f
                    )

                    // đổ màu photo và animation căn thẳng 1 cạnh, k có set w, h
                    paintTmp.alpha = objectStart.x.toInt()
                    // The resource is drawn into canvasTmp with the current scale and alpha, then
                    // bitmapTmp is copied onto canvasDraw with the same paintTmp, so the alpha is
                    // applied in both draws.
                    canvasTmp?.drawBitmap(resource, 0f, 0f, paintTmp)

                    if (bitmapTmp != null) {
                        canvasDraw.drawBitmap(bitmapTmp!!, 0f, 0f, paintTmp)
                    }

                    // Removes the scale so the next draw into canvasTmp starts unscaled.
                    canvasTmp?.restore()
                    return
                }
            }
        } catch (e: Exception) {
            // Any exception, such as a null from getValue, is only logged, and the frame keeps
            // what was drawn so far.
            Log.e("ItemAstralEffect", "onDraw failed", e)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags write to the model; progress set by init or onReset does not.
        if (fromUser) {
            if (seekBar == seekBarSpeed) {
                // Maps the percent back into minSpeed to maxSpeed; a null result throws through
                // the !!.
                partyAstralEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        partyAstralEffectModel.minSpeed,
                        partyAstralEffectModel.maxSpeed, true
                    )!!
                txtPercentSpeed?.text = progress.toString()
            } else if (seekBar == seekBarRange) {
                partyAstralEffectModel.zoomCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        partyAstralEffectModel.minZoom,
                        partyAstralEffectModel.maxZoom, true
                    )!!
                txtPercentRange?.text = progress.toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview is played once, when a drag ends, rather than on every progress change.
        playPreview(this)
    }

    // chia các frame thành chu kỳ hiện numshow frame rồi ẩn numhide frame, trả về các frame hiện kèm bước của chúng
    private fun splitArray(arr: ArrayList<Int>, numshow: Int, numhide: Int): ArrayList<ObjEffect> {
        // count is the position within the current cycle of numshow plus numhide frames, and
        // isShow tells whether the cycle is still in its show phase.
        var count = 0
        var isShow = true

        val listData = ArrayList<ObjEffect>()

        for (i in 0..arr.size - 1) {
            // Trace with numshow 3, numhide 5: counts 0, 1, 2 are added as steps and count 3 ends
            // the show phase; the next five frames raise count to 8, which resets it to 0, so the
            // sixth hidden-phase frame starts a new burst.
            if (count <= numshow && isShow) {
                listData.add(ObjEffect(arr[i], count))
                count++
                if (count == numshow) isShow = false
            } else {
                count++
                if (count == numhide + numshow) {
                    count = 0
                    isShow = true
                }
            }
        }
        // Holds only the shown frames, in frame order, each with its step.
        return listData
    }
}
