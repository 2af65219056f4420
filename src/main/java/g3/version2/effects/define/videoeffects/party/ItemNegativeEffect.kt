/*
 * Paints a flickering negative (solarized) look over video frames inside an effect's timeline
 * range, and offers a speed slider to tune it. newItem builds and registers a fresh instance, init
 * restores the saved PartyNegativeEffectModel from JSON and wires the slider, and onDraw decides
 * per frame whether to paint a filtered copy of the source bitmap. The slider writes speedCurrent,
 * which onDraw turns into the gap between shown runs of frames; makeJsonObjectDataOfItem
 * serializes that same model for saving.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyNegativeEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter

class ItemNegativeEffect(
  mainEditorActivity: MainEditorActivity,
  controllerEffects: ControllerEffects
) :
  BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
  private var partyNegativeEffectModel = PartyNegativeEffectModel()
  private var mSeekBarSpeed: SeekBar? = null
  private var txtPercentSpeed: TextView? = null
  var easingInterpolator: EasingInterpolator? = null
  private var mGpuImage: GPUImage? = null
  private val mFilterSolarize: GPUImageSolarizeFilter = GPUImageSolarizeFilter()

  /**
   * Scratch lists kept as fields and cleared at the start of each onDraw, so they always reflect
   * the current start and end frames.
   */
  private val mArrFrame = arrayListOf<Int>()
  private val mArrFinalHasEffect = arrayListOf<Int>()

  override fun newItem(
    mainEditorActivity: MainEditorActivity,
    controllerVideoEffects: ControllerEffects,
    managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
    itemEffectData: ItemEffectData?,
    onAddSuccess: () -> Unit
  ) {
    val item = ItemNegativeEffect(
      mainEditorActivity, controllerVideoEffects
    )
    if (itemEffectData != null) {
      item.itemEffectData = itemEffectData
    }
    item.init()
    // A reload from cache keeps the previous preview effect and later skips preview playback; only
    // a newly added item replaces the last effect and becomes the preview key.
    if (!item.itemEffectData.isReloadFromCache) {
      removeItemEffectLast()
      mainEditorActivity.managerEffects?.apply {
        keyEffectPreview = item.itemEffectData.keyInHasMap
      }
    }
    controllerVideoEffects.addItemEffect(item)
    // The first callback copies the timeline bounds into the item data and then asks the
    // controller to reindex the item. The second runs once the view is added.
    managerCustomViewItemInTimeLine.addItemEffect(item, { start, end ->
      item.itemEffectData.startIndexFrame = start
      item.itemEffectData.endIndexFrame = end
      controllerVideoEffects.updateIndexFrameForItem(item)
    }, {
      if (!item.itemEffectData.isReloadFromCache) {
        playPreview(item)
      }
      onAddSuccess.invoke()
    })
  }

  override fun init() {
    tag = "ItemCinemaEffect"
    itemEffectData.title = mainEditorActivity.getString(R.string.party_negative)

    easingInterpolator = EasingInterpolator(Ease.LINEAR)
    itemEffectData.isDraw = true
    // With empty JSON the default model is kept, so a new item starts from the model's default
    // values.
    if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
      partyNegativeEffectModel = ManagerData.buildGson()
        .fromJson(
          itemEffectData.jsonObjectDataOfItem,
          PartyNegativeEffectModel::class.java
        )
    }

    viewAdjust =
      View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed, null)
    mSeekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
    txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
    mSeekBarSpeed?.setOnSeekBarChangeListener(this)

    // The slider works in percent of the min..max range, so the stored speed is converted before
    // it is shown.
    val percentSpeed = AppUtil.valueToPercentageInRange(
      partyNegativeEffectModel.speedCurrent,
      partyNegativeEffectModel.min,
      partyNegativeEffectModel.max
    )
    mSeekBarSpeed?.progress = percentSpeed
    txtPercentSpeed?.text = percentSpeed.toString()

    mGpuImage = GPUImage(mainEditorActivity)
    mFilterSolarize.setThreshold(1.0f)
  }

  override fun onReset() {
    super.onReset()
    partyNegativeEffectModel.speedCurrent = partyNegativeEffectModel.defaultSpeed
    val percentSpeed = AppUtil.valueToPercentageInRange(
      partyNegativeEffectModel.speedCurrent,
      partyNegativeEffectModel.min,
      partyNegativeEffectModel.max
    )
    mSeekBarSpeed?.progress = percentSpeed
    txtPercentSpeed?.text = percentSpeed.toString()
    playPreview(this)
  }

  override fun makeJsonObjectDataOfItem(): String {
    return ManagerData.buildGson().toJson(partyNegativeEffectModel)
  }

  override fun onDraw(
    resource: Bitmap,
    canvasDraw: Canvas,
    canvasEffect: Canvas,
    indexFrame: Int,
    paint: Paint
  ) {
    super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
    try {
      val start = itemEffectData.startIndexFrame
      val end = itemEffectData.endIndexFrame
      // Both bounds are inclusive; frames outside the range get no effect.
      if (indexFrame > end || indexFrame < start) return
      // The result is truncated by toInt: speedCurrent 2.7 plus defaultMinSpeed 1 gives 3.7, so 3
      // frames are hidden after each shown run.
      val numbHide =
        (partyNegativeEffectModel.speedCurrent + partyNegativeEffectModel.defaultMinSpeed).toInt()
      mArrFrame.clear()
      for (x in itemEffectData.startIndexFrame..itemEffectData.endIndexFrame) {
        mArrFrame.add(x)
      }
      mArrFinalHasEffect.clear()
      // Keeps runs of defaultShow frames separated by numbHide skipped frames, counted from
      // startIndexFrame.
      mArrFinalHasEffect.addAll(
        splitArray(
          mArrFrame,
          partyNegativeEffectModel.defaultShow,
          numbHide
        )
      )
      val path = Path()
      path.moveTo(0f, 0f)
      path.lineTo(3f, 3f)
      // A frame is also skipped unless the eased point sampled at indexFrame % 3 along the path
      // from (0,0) to (3,3) has a positive x.
      val currentFrame = indexFrame % 3
      val value = BaseCalculatorAnimation.getValue(
        currentFrame,
        0,
        3,
        path,
        easingInterpolator
      )
      if (mArrFinalHasEffect.contains(indexFrame) && value.x > 0) {
        // The filtered bitmap is drawn at the origin with no scaling or paint, on top of what
        // canvasDraw already holds. If any step throws, the catch leaves the frame without the
        // negative pass.
        mGpuImage?.setImage(resource)
        mGpuImage?.setFilter(mFilterSolarize)
        val bitmapFiltered = mGpuImage?.bitmapWithFilterApplied
        if (bitmapFiltered != null) {
          canvasDraw.drawBitmap(bitmapFiltered, 0f, 0f, null)
        }
      }
    } catch (_: Exception) {

    }
  }

  override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    // Progress set from code in init and onReset is not converted back into speedCurrent.
    if (fromUser) {
      partyNegativeEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
        progress, partyNegativeEffectModel.min, partyNegativeEffectModel.max, true
      )
      txtPercentSpeed?.text = progress.toString()
    }
  }

  override fun onStartTrackingTouch(seekBar: SeekBar?) {

  }

  override fun onStopTrackingTouch(seekBar: SeekBar?) {
    // Preview replays once, when the thumb is released, not on every progress change.
    playPreview(this)
  }

  /*
  *
  * input :
  *   arr : 0,1,2,3,4,5,6,7,8,9,10,11,...
  *   num : 2
  *   sub : 2
  * output : 0,1,4,5,8,9, ...
  * */
  private fun splitArray(
    arr: ArrayList<Int>,
    num: Int,
    sub: Int
  ): ArrayList<Int> {
    val result = arrayListOf<Int>()

    var count = 0

    var takeMode = true

    for (value in arr) {
      // Trace with num 2 and sub 2: values 0 and 1 are taken, and count reaches 2, which ends take
      // mode. Values 2 and 3 only raise count to 4, which equals sub + num. Take mode then resumes
      // at 4, giving 0,1,4,5,8,9.
      if (count <= num && takeMode) {
        result.add(value)

        count++

        if (count == num) {
          takeMode = false
        }
      } else {
        count++

        if (count == sub + num) {
          takeMode = true
          count = 0
        }
      }
    }

    return result
  }
}
