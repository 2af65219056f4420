/*
 * Builds the frame-rate choices from fpsArray, where each string serves as both the label and the
 * stored value. The entry equal to the saved preference, with "30" passed as the fallback, starts
 * selected. On Save, the value is written to Hawk under fps_key before the callback runs.
 */
package g3.bip.screenrecordermodule.preferences

import com.orhanobut.hawk.Hawk

import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.model.SettingScreenRecordModel
import g3.bip.screenrecordermodule.ui.ScreenRecorderActivity

import java.util.ArrayList

class ScreenRecordFramesPerSecondsDialog(private val mActivity: ScreenRecorderActivity) :
    BaseScreenRecordDialog(mActivity) {
    override fun getData(): ArrayList<SettingScreenRecordModel> {
        val values = mActivity.resources.getStringArray(R.array.fpsArray).toList()
        val list = ArrayList<String>(values)
        val listAvailableFPS = ArrayList<SettingScreenRecordModel>()
        list.forEach {
            // The preference is re-read for each entry; the key and fallback never change within
            // the loop.
            val pref = getValue(getKey(), "30")
            listAvailableFPS.add(SettingScreenRecordModel().apply {
                this.item = it
                this.data = it
                // The item is already a String, so toString returns it unchanged; a stored "30"
                // selects the entry "30".
                if (pref.isNotEmpty() && pref == it.toString()) {
                    this.isSelected = true
                }
            })
        }
        return listAvailableFPS
    }

    private fun getKey(): String {
        return mActivity.getString(R.string.fps_key)
    }

    override fun getTitleDialog(): String {
        return mActivity.resources.getString(R.string.preference_fps_title)
    }

    /**
     * Deletes and rewrites fps_key only for a non-null choice, then lets the base class send
     * onSaveData.
     */
    override fun saveData(mCurrentData: SettingScreenRecordModel?) {
        mCurrentData?.let {
            Hawk.delete(getKey())
            Hawk.put(getKey(), mCurrentData.data)
        }
        super.saveData(mCurrentData)
    }
}
