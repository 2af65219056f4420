/*
 * Takes the image count chosen in the number-of-images dialog and shows it in the settings label.
 * If a setting model exists, the count is stored in it and saved through Hawk under HAWK_SETTING;
 * otherwise only the label changes.
 */
package g3.videov2.module.uihome.activity

import android.widget.TextView
import com.orhanobut.hawk.Hawk
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.dialog.NumberOfImageSizeDiaLog

internal class NumberOfImageChangeListener(
    private val homeActivity: UiHomeActivity
) : NumberOfImageSizeDiaLog.NumberOfImageListener {
    override fun onNumberOfImage(value: Int) {
        homeActivity.findViewById<TextView>(R.id.uiSettingTvNumberOfImage).text = value.toString()
        homeActivity.mSettingModel?.let {
            homeActivity.mSettingModel?.mTotalImage = value
            Hawk.put("HAWK_SETTING", it)
        }
    }

}
