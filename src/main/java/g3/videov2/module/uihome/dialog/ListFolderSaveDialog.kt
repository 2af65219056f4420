/*
 * Full-screen folder browser for choosing where saves go, rooted at the Movies directory of
 * external storage. getAllFileInPath lists the visible subfolders of mPathSaveFolder into
 * mArrListFolder and refreshes the adapter. Tapping a row moves into that folder, while back
 * either closes the create-folder panel, climbs one level, or dismisses at the root. Saving stores
 * the current path in the SettingModel kept under "HAWK_SETTING" and reports it to the listener. A
 * second panel creates a subfolder and then moves into it.
 */
package g3.videov2.module.uihome.dialog

import android.app.Dialog
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.hawk.Hawk

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds.Companion.loadAdsNative
import g3.videov2.module.clickutils.LibClickAnimUtils.Companion.setOnCustomTouchViewScaleNotOther
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.adapter.home.SettingFolderAdapter
import g3.videov2.module.uihome.entities.FolderModel
import g3.videov2.module.uihome.entities.SettingModel
import g3.videov2.module.uihome.utils.UtilDialog

import java.io.File
import java.io.IOException

class ListFolderSaveDialog(private val mActivity: UiHomeActivity) :
    Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    /**
     * Root of browsing. Back compares against it, ignoring case, to decide between climbing and
     * dismissing.
     */
    val mPathOnly =
        Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_MOVIES
    var mPathSaveFolder = mPathOnly
    /**
     * Rows come from this list, and the adapter's click lambda indexes it by position. It must
     * therefore hold the same entries in the same order as the displayed rows.
     */
    var mArrListFolder: ArrayList<FolderModel> = ArrayList()
    private var mSettingModel: SettingModel? = null
    var mSettingFolderAdapter: SettingFolderAdapter? = null
    var mListFolderSaveListener: ListFolderSaveListener? = null

    fun setCallbackListFolderSaveListener(callback: ListFolderSaveListener) {
        mListFolderSaveListener = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.setting_dialog_list_folder)
        loadAdsNative(
            findViewById<LinearLayout>(R.id.uiSettingLayoutAds),
            InstanceConnectLibWithAds.nativeLagerItem
        )
        // Hawk is built before get. When no "HAWK_SETTING" value exists, a fresh SettingModel for
        // this activity is used.
        Hawk.init(mActivity).build()
        mSettingModel = Hawk.get("HAWK_SETTING", SettingModel(mActivity))
        initListFolder()
        onClick()
    }

    /**
     * Back is consumed and routed to onBackClick instead of simply closing the dialog. Other keys
     * return false without reaching the superclass handler.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                onBackClick()
                return true
            }
        }
        return false
    }

    private fun onBackClick() {
        // An open create-folder panel takes priority: back only closes it and leaves the current
        // folder unchanged.
        if (findViewById<LinearLayout>(R.id.uiSettingLayoutNewFolder).visibility == View.VISIBLE) {
            hideMakeFolder()
            return
        }
        // Example: from /…/Movies/Clips, both lastIndexOf calls land on the slash before Clips, so
        // the substring yields /…/Movies. Once the path equals mPathOnly, back dismisses instead.
        if (mPathSaveFolder.equals(mPathOnly, true)) {
            dismiss()
        } else {
            // Go up to the parent folder
            mPathSaveFolder = mPathSaveFolder.substring(
                0, mPathSaveFolder.lastIndexOf(
                    '/',
                    mPathSaveFolder.lastIndexOf('/')
                )
            )
            getAllFileInPath(mPathSaveFolder)
        }
    }

    private fun initListFolder() {
        // The adapter is attached before the first listing so that the notifyDataSetChanged at the
        // end of getAllFileInPath has something to refresh.
        initAdapter()
        getAllFileInPath(mPathSaveFolder)
    }

    private fun initAdapter() {
        mSettingFolderAdapter = SettingFolderAdapter(mArrListFolder) {
            mPathSaveFolder = mArrListFolder[it].folderPath
            getAllFileInPath(mPathSaveFolder)
        }
        findViewById<RecyclerView>(R.id.uiSettingRcvListFolder).adapter = mSettingFolderAdapter
    }

    private fun getAllFileInPath(pathStart: String) {
        findViewById<TextView>(R.id.uiSettingTvPathSelect).text = pathStart
        findViewById<TextView>(R.id.uiSettingTvFullPathCreateFolder).text = pathStart
        val pathFile = File(pathStart)
        // listFiles returns null when the path is not a readable directory, so null and an empty
        // folder both show the empty panel.
        val listFile = pathFile.listFiles()
        mArrListFolder.clear()
        if (listFile.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.uiSettingRcvListFolder).visibility = View.GONE
            findViewById<LinearLayout>(R.id.uiSettingLayoutFolderEmpty).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.uiSettingRcvListFolder).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.uiSettingLayoutFolderEmpty).visibility = View.GONE
            for (file in listFile) {
                // Only directories whose names do not start with a dot are listed, so plain files
                // and hidden folders are skipped. If that leaves nothing, the empty panel is shown
                // even though the folder has contents.
                if (file.isDirectory) {
                    if (!file.name.startsWith(".")) {
                        mArrListFolder.add(FolderModel(file.name, file.absolutePath))
                    }
                }
            }
            if (mArrListFolder.isEmpty()) {
                findViewById<RecyclerView>(R.id.uiSettingRcvListFolder).visibility = View.GONE
                findViewById<LinearLayout>(R.id.uiSettingLayoutFolderEmpty).visibility =
                    View.VISIBLE
            }
        }
        // Runs on every branch, including the empty ones, so the adapter is told that the list was
        // cleared.
        mSettingFolderAdapter?.notifyDataSetChanged()
    }

    private fun onClick() {
        findViewById<ImageView>(R.id.uiSettingImgBackFolder).setOnCustomTouchViewScaleNotOther(
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    onBackClick()
                }

            })
        findViewById<TextView>(R.id.uiSettingTvSaveToThisFolder).setOnCustomTouchViewScaleNotOther(
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // Persists the path before notifying the listener. The following onBackClick
                    // then climbs one level, or dismisses if the current folder is the root.
                    mSettingModel?.mPathSave = mPathSaveFolder
                    Hawk.put("HAWK_SETTING", mSettingModel)
                    mListFolderSaveListener?.onPathSave(mPathSaveFolder)
                    onBackClick()
                }
            })
        findViewById<ImageView>(R.id.uiSettingImgCreateFolder).setOnCustomTouchViewScaleNotOther(
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    showMakeFolder()
                }
            })
        findViewById<ImageView>(R.id.uiSettingImgBackNewFolder).setOnCustomTouchViewScaleNotOther(
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    hideMakeFolder()
                }
            })
        findViewById<TextView>(R.id.uiSettingTvCreateNewFolder).setOnCustomTouchViewScaleNotOther(
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    val mNewFolder =
                        findViewById<AppCompatEditText>(R.id.uiSettingEditTextCreateFolder).text.toString()
                    // Only an empty string is rejected, and the name is not trimmed. A name
                    // containing slashes becomes nested folders, since mkdirs creates every
                    // missing parent.
                    if (mNewFolder.isEmpty()) {
                        Toast.makeText(
                            mActivity,
                            mActivity.resources.getString(R.string.setting_no_name_folder),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        val mFile = File("$mPathSaveFolder/$mNewFolder")
                        if (!mFile.exists()) {
                            try {
                                // A false from mkdirs is turned into an IOException so that it
                                // shares the error toast. On success the browser moves into the
                                // new folder, and the panel closes and clears its text.
                                if (!mFile.mkdirs()) throw IOException()
                                mPathSaveFolder = mFile.absolutePath
                                getAllFileInPath(mPathSaveFolder)
                                hideMakeFolder()
                            } catch (e: IOException) {
                                Toast.makeText(
                                    mActivity,
                                    mActivity.resources.getString(R.string.setting_folder_error),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            Toast.makeText(
                                mActivity,
                                mActivity.resources.getString(R.string.setting_folder_exists),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            })
    }

    /**
     * The two panels are swapped by visibility, and onBackClick checks the new-folder panel's
     * visibility to know which one is open.
     */
    private fun showMakeFolder() {
        findViewById<LinearLayout>(R.id.uiSettingLayoutListFolderRoot).visibility = View.GONE
        findViewById<LinearLayout>(R.id.uiSettingLayoutNewFolder).visibility = View.VISIBLE
    }

    private fun hideMakeFolder() {
        findViewById<LinearLayout>(R.id.uiSettingLayoutListFolderRoot).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.uiSettingLayoutNewFolder).visibility = View.GONE
        findViewById<AppCompatEditText>(R.id.uiSettingEditTextCreateFolder).setText("")
    }


    /**
     * Receives the chosen absolute folder path each time save is tapped.
     */
    interface ListFolderSaveListener {
        fun onPathSave(path: String)
    }
}
