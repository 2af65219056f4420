/*
 * Ties a seek bar and percentage label to a blue tint whose strength is held in an
 * AdjustFilterEffectModel, and paints that tint onto a canvas. attachViewTo must run first: it
 * creates a fresh model at its default, turns user drags into a filter value and syncs the bar.
 * Releasing the bar asks the effect item to replay its preview, and drawFilterIntoCanvas uses the
 * current value as the tint's alpha.
 */
package g3.version2.effects.common

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.videoeditor.R
import g3.videoeditor.util.AppUtil

class AdjustFilterEffect {

    var filterEffectModel: AdjustFilterEffectModel? = null
    private val colorBlue = Color.parseColor("#5fa4e5")
    private var seekBarFilter: SeekBar? = null
    private var txtPercentFilter: TextView? = null

    fun attachViewTo(viewAdjust: View?, effectItem: BaseBitmapTmpItemEffect) {
        filterEffectModel = AdjustFilterEffectModel()
        seekBarFilter = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentFilter = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarFilter?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the model, so setting progress from code below does not
                // feed back into filterCurrent.
                if (fromUser && filterEffectModel != null) {
                    filterEffectModel!!.filterCurrent =
                        AppUtil.percentageToValueInRange(
                            progress,
                            filterEffectModel!!.minFilter,
                            filterEffectModel!!.maxFilter,
                            true
                        )
                    txtPercentFilter?.text = progress.toString()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                effectItem.playPreview(effectItem)
            }
        })
        // The starting progress is converted back from the model so the bar and label match the
        // fresh default value.
        val progress = AppUtil.valueToPercentageInRange(
            filterEffectModel!!.filterCurrent,
            filterEffectModel!!.minFilter,
            filterEffectModel!!.maxFilter
        )
        seekBarFilter?.progress = progress
        txtPercentFilter?.text = progress.toString()
    }

    private val currentFilterColor: Int
        get() = if (filterEffectModel != null) {
            // filterCurrent becomes the alpha, so 255 gives an opaque blue and lower values give a
            // fainter tint; with no model the color is 0, which is fully transparent.
            Color.argb(
                filterEffectModel!!.filterCurrent.toInt(),
                Color.red(colorBlue),
                Color.green(colorBlue),
                Color.blue(colorBlue)
            )
        } else 0

    fun onReset() {
        if (filterEffectModel != null) {
            // Restores the default and syncs the bar and label, but unlike releasing the bar it
            // does not call playPreview.
            filterEffectModel!!.filterCurrent = filterEffectModel!!.defaultFilter
            val progress = AppUtil.valueToPercentageInRange(
                filterEffectModel!!.filterCurrent,
                filterEffectModel!!.minFilter,
                filterEffectModel!!.maxFilter
            )
            seekBarFilter?.progress = progress
            txtPercentFilter?.text = progress.toString()
        }
    }

    fun drawFilterIntoCanvas(canvasInputTmp: Canvas?) {
        canvasInputTmp?.drawColor(currentFilterColor, PorterDuff.Mode.OVERLAY);
    }
}
