/*
 * Handles a folder picked in the save-folder dialog: it forwards the path to the home listener, if
 * one is set, shows the absolute path, hides the next-folder icon, and stores the absolute path in
 * the setting model saved through Hawk.
 */
package g3.videov2.module.uihome.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.dialog.ListFolderSaveDialog
import java.io.File

internal class SaveFolderPathListener(
    private val homeActivity: UiHomeActivity
) : ListFolderSaveDialog.ListFolderSaveListener {
    override fun onPathSave(path: String) {
        // The listener gets the path as given, while the label and setting use
        // File(path).absolutePath, which resolves a relative path against the working directory.
        homeActivity.mOnHomeListener?.onClickSaveInFolder(path)
        homeActivity.findViewById<TextView>(R.id.uiSettingTvSaveFolder).text =
            File(path).absolutePath
        homeActivity.findViewById<ImageView>(R.id.iconNextFolder).visibility = View.GONE
        homeActivity.mSettingModel?.let {
            homeActivity.mSettingModel?.mPathSave = File(path).absolutePath
            Hawk.put("HAWK_SETTING", it)
        }
    }

}
