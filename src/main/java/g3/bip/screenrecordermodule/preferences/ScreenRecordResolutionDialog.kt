/*
 * Builds the resolution choices for a settings dialog from two parallel resource arrays, display
 * labels such as "720P" and their numeric values, capped at the native resolution from
 * getNativeRes(). getData removes entries above that cap, appends the native resolution if it is
 * missing, and wraps each label in a SettingScreenRecordModel carrying its value. The entry whose
 * label matches the value stored under the res_key string is flagged as selected. saveData writes
 * the chosen value to Hawk under that same key, so the next getData call marks it.
 */
package g3.bip.screenrecordermodule.preferences

import com.orhanobut.hawk.Hawk
import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.model.SettingScreenRecordModel
import g3.bip.screenrecordermodule.ui.ScreenRecorderActivity

class ScreenRecordResolutionDialog(private val mActivity: ScreenRecorderActivity) :
    BaseScreenRecordDialog(mActivity) {

    override fun getData(): ArrayList<SettingScreenRecordModel> {
        val resolutionsList =
            ArrayList(mutableListOf(*mActivity.resources.getStringArray(R.array.resolutionsArray)))
        val resolutionsValueList =
            ArrayList(mutableListOf(*mActivity.resources.getStringArray(R.array.resolutionValues)))
        val nativeResolution = getNativeRes()
        // Drop every resolution above the device's native one
        var filtered = false
        val filteredValueResolutions = resolutionsValueList.iterator()
        while (filteredValueResolutions.hasNext()) {
            if (Integer.parseInt(filteredValueResolutions.next()) > Integer.parseInt(nativeResolution)) {
                filteredValueResolutions.remove()
                filtered = true
            }
        }
        // Labels use the same cut as values after stripping "P", so both lists keep matching
        // positions.
        val filteredResolutions = resolutionsList.iterator()
        while (filteredResolutions.hasNext()) {
            if (Integer.parseInt(filteredResolutions.next().replace("P", "")) > Integer.parseInt(
                    nativeResolution
                )
            ) {
                filteredResolutions.remove()
            }
        }
        // With native "900", values 480, 720 and 1080 lose 1080, then "900P" and "900" are
        // appended at the end.
        if (!resolutionsValueList.contains(nativeResolution)) {
            resolutionsList.add("${nativeResolution}P")
            resolutionsValueList.add(nativeResolution)
            filtered = true
        }
        val listData = java.util.ArrayList<SettingScreenRecordModel>()
        if (filtered) {
            resolutionsList.toTypedArray().forEach {
                val settingItem = SettingScreenRecordModel()
                settingItem.item = it
                listData.add(settingItem)
            }
        } else {
            resolutionsList.forEach {
                val settingItem = SettingScreenRecordModel()
                settingItem.item = it
                listData.add(settingItem)
            }
        }
        // Values are matched to labels by index, so both arrays must list resolutions in the same
        // order.
        resolutionsValueList.toTypedArray().forEachIndexed { index, item ->
            listData[index].data = item
            val resValue = getValue(getKey(), "1080")
            val resStringItem = listData[index].item.replace("P", "")
            // The stored value, with "1080" as the fallback, is compared with the label minus "P".
            if (resValue.isNotEmpty() && resValue == resStringItem) {
                listData[index].isSelected = true
            }
        }
        return listData
    }

    private fun getKey() : String {
        return mActivity.getString(R.string.res_key)
    }

    override fun getTitleDialog(): String {
        return mActivity.resources.getString(R.string.preference_resolution_title)
    }

    override fun saveData(mCurrentData: SettingScreenRecordModel?) {
        mCurrentData?.let {
            // The old entry is cleared before the new value is written, and the base class
            // handling runs afterward.
            Hawk.delete(getKey())
            Hawk.put(getKey(), it.data)
        }
        super.saveData(mCurrentData)
    }
}
