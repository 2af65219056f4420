/*
 * Applies the quality picked in the effect dialog. The title goes into the settings label; if a
 * setting model exists, the numeric value and the title are stored in it and it is saved through
 * Hawk under HAWK_SETTING. Without a model, only the label changes.
 */
package g3.videov2.module.uihome.activity

import android.widget.TextView
import com.orhanobut.hawk.Hawk
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.dialog.QualityEffectDiaLog

internal class QualityChangeListener(
    private val homeActivity: UiHomeActivity
) : QualityEffectDiaLog.QualityEffectListener {
    override fun onQualityEffect(title: String, value: Int) {
        homeActivity.findViewById<TextView>(R.id.uiSettingTvEffectSelect).text = title
        homeActivity.mSettingModel?.let {
            homeActivity.mSettingModel?.mQuality = value
            homeActivity.mSettingModel?.mQualityText = title
            Hawk.put("HAWK_SETTING", it)
        }
    }

}
