/*
 * Builds the bitrate choices from two parallel string arrays, with labels from bitrateArray and
 * stored values from bitratesValue. The entry whose value equals the saved preference is marked
 * selected. On Save, the chosen value is written to Hawk under bitrate_key before the base class
 * notifies the callback.
 */
package g3.bip.screenrecordermodule.preferences

import com.orhanobut.hawk.Hawk

import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.model.SettingScreenRecordModel
import g3.bip.screenrecordermodule.ui.ScreenRecorderActivity

import java.util.ArrayList

class ScreenRecordBitRateDialog(private val mActivity: ScreenRecorderActivity) :
    BaseScreenRecordDialog(mActivity) {
    override fun getData(): ArrayList<SettingScreenRecordModel> {
        val entries = mActivity.resources.getStringArray(R.array.bitrateArray).toList()
        val bitratesValue = mActivity.resources.getStringArray(R.array.bitratesValue).toList()
        val list = ArrayList<String>(entries)
        val values = ArrayList<String>(bitratesValue)
        val listData = ArrayList<SettingScreenRecordModel>()
        // Creates one model per label; values are attached by index in the next loop.
        list.forEach {
            listData.add(SettingScreenRecordModel().apply { this.item = it })
        }
        // Pairing is by position, so bitratesValue must not be longer than bitrateArray, or
        // listData[index] throws; labels past the last value get no data here.
        values.toTypedArray().forEachIndexed { index, item ->
            listData[index].data = item
            // The same key is read on every pass. If several values equal it, all are marked
            // selected, and the base class keeps the last one.
            val pref = getValue(getKey(), "7130317")
            if (pref.isNotEmpty() && pref == listData[index].data)
                listData[index].isSelected = true
        }
        return listData
    }

    private fun getKey(): String {
        return mActivity.getString(R.string.bitrate_key)
    }

    override fun getTitleDialog(): String {
        return mActivity.resources.getString(R.string.preference_bit_title)
    }

    /**
     * A null choice skips storage and, through super, the callback as well. Otherwise the key is
     * deleted, the new value is written, and then onSaveData fires.
     */
    override fun saveData(mCurrentData: SettingScreenRecordModel?) {
        mCurrentData?.let {
            Hawk.delete(getKey())
            Hawk.put(getKey(), mCurrentData.data)
        }
        super.saveData(mCurrentData)
    }
}
