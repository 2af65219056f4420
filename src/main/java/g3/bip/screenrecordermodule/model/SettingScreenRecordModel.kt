package g3.bip.screenrecordermodule.model

/**
 * One row of a recorder setting: item is the label shown, data the value stored.
 */
class SettingScreenRecordModel {
    var item: String = ""
    var data: String = ""
    var isSelected: Boolean = false
}
