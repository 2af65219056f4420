/*
 * Builds the orientation choices from the parallel arrays orientationEntries (labels) and
 * orientationValues (stored values). The entry whose value equals the saved preference, with
 * "auto" passed as the fallback, starts selected. On Save, the value goes to Hawk under
 * orientation_key, and the base class then notifies the callback.
 */
package g3.bip.screenrecordermodule.preferences

import com.orhanobut.hawk.Hawk

import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.model.SettingScreenRecordModel
import g3.bip.screenrecordermodule.ui.ScreenRecorderActivity

import java.util.ArrayList

class ScreenRecordOrientationDialog(private val mActivity: ScreenRecorderActivity) :
    BaseScreenRecordDialog(mActivity) {

    override fun getData(): ArrayList<SettingScreenRecordModel> {
        val entries = mActivity.resources.getStringArray(R.array.orientationEntries).toList()
        val values = mActivity.resources.getStringArray(R.array.orientationValues).toList()
        val entriesList = ArrayList<String>(entries)
        val valueList = ArrayList<String>(values)
        val listData = java.util.ArrayList<SettingScreenRecordModel>()
        // Labels come first; each model gets its value in the index-based loop below.
        entriesList.forEach {
            listData.add(SettingScreenRecordModel().apply {
                this.item = it
            })
        }
        // orientationValues must not be longer than orientationEntries, or the indexed access
        // throws.
        valueList.toTypedArray().forEachIndexed { index, item ->
            listData[index].data = item
            val pref = getValue(getKey(), "auto")
            // With a stored value of "auto", the entry whose value is "auto" is pre-selected.
            if (pref.isNotEmpty() && pref == listData[index].data) {
                listData[index].isSelected = true
            }
        }
        return listData
    }

    private fun getKey(): String {
        return mActivity.getString(R.string.orientation_key)
    }

    override fun getTitleDialog(): String {
        return mActivity.resources.getString(R.string.preference_orientation_title)
    }

    /**
     * A null choice writes nothing. Otherwise the old value is deleted before the new one is put,
     * and then super reports it.
     */
    override fun saveData(mCurrentData: SettingScreenRecordModel?) {
        mCurrentData?.let {
            Hawk.delete(getKey())
            Hawk.put(getKey(), mCurrentData.data)
        }
        super.saveData(mCurrentData)
    }
}
