/*
 * Shows a full-screen list of setting choices that a subclass supplies, tracks which one is
 * chosen, and reports it through IBaseDialogCallback. onCreate calls getData and getTitleDialog,
 * takes the pre-selected item as the current choice, and then init wires the buttons and the
 * RecyclerView adapter. Tapping an item replaces the current choice and reports it at once through
 * onItemSelected. Save passes the choice to saveData and then closes. Subclasses override saveData
 * to store the value first and then call super, which sends onSaveData.
 */
package g3.bip.screenrecordermodule.preferences

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.adapter.BaseStringAdapter
import g3.bip.screenrecordermodule.model.SettingScreenRecordModel
import g3.bip.screenrecordermodule.ui.ScreenRecorderActivity
import g3.bip.screenrecordermodule.utils.ScreenRecordingUtils

import java.util.ArrayList

abstract class BaseScreenRecordDialog(private val mActivity: ScreenRecorderActivity) :
    Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    /**
     * Every call through callback is null-safe, so events are dropped when no callback was set,
     * either here or through setCallbackDialog.
     */
    var callback: IBaseDialogCallback? = null
    private var recyclerView: RecyclerView? = null
    private var progressBar: View? = null
    /**
     * Starts as the pre-selected item from getData, or null if none is selected. Each item tap
     * replaces it, and Save hands it to saveData.
     */
    private var mCurrentData: SettingScreenRecordModel? = null
    private var listData: ArrayList<SettingScreenRecordModel>? = null
    private var title: String = ""
    fun setCallbackDialog(callback: IBaseDialogCallback) {
        this.callback = callback
    }

    abstract fun getData(): ArrayList<SettingScreenRecordModel>
    abstract fun getTitleDialog(): String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundTrans()
        setContentView(R.layout.layout_resolution_screen_record)
        progressBar = findViewById(R.id.appsProgressBar)
        recyclerView = findViewById(R.id.appsRecyclerView)
        // getData and getTitleDialog run from onCreate, not the constructor, so subclass
        // properties such as mActivity are already initialized.
        listData = getData()
        // The last item marked as selected becomes the current choice
        listData?.let {
            // If no item is selected, mCurrentData stays null, and pressing Save without tapping
            // an item stores and reports nothing.
            for (i in it) {
                if (i.isSelected) {
                    mCurrentData = i
                }
            }
        }
        this.title = getTitleDialog()
        init()
    }

    /**
     * requestWindowFeature must come before setContentView, because Android rejects window feature
     * requests once content is added, so onCreate calls this first.
     */
    private fun setBackgroundTrans() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = window
        window?.setBackgroundDrawableResource(R.drawable.mylibsutil_bg_null)
        setCancelable(true)
    }

    private fun init() {
        findViewById<TextView?>(R.id.titleDialog)?.text = this.title
        findViewById<TextView?>(R.id.btnCancelDialog)?.setOnClickListener { closeDialog() }
        // saveData runs before closeDialog, so the value is stored and the callback fires while
        // the dialog is still showing.
        findViewById<TextView?>(R.id.btnSaveDialog)?.setOnClickListener {
            saveData(mCurrentData)
            closeDialog()
        }

        // This path calls dismiss directly, so an override of closeDialog does not run when the
        // root view is tapped.
        findViewById<RelativeLayout?>(R.id.rootViewDialog)?.setOnClickListener {
            dismiss()
        }
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
        // The layout must contain appsRecyclerView, or the non-null assertion throws here.
        recyclerView!!.layoutManager = layoutManager
        // The progress bar is hidden right away because getData has already returned the list
        // synchronously.
        hideProcessBar()
        val adapter: BaseStringAdapter? =
            listData?.let { BaseStringAdapter(data = it) }
        recyclerView!!.adapter = adapter
        // A tap only reports the choice; nothing is stored until Save.
        adapter?.setOnClick(object : BaseStringAdapter.OnItemClicked {
            override fun onItemClick(item: SettingScreenRecordModel) {
                mCurrentData = item
                if (mCurrentData != null) {
                    callback?.onItemSelected(setting = mCurrentData!!)
                }
            }
        })
    }

    protected open fun closeDialog() {
        dismiss()
    }

    /**
     * Only a non-null choice is forwarded to onSaveData.
     */
    protected open fun saveData(mCurrentData: SettingScreenRecordModel?) {
        mCurrentData?.let { callback?.onSaveData(it) }
    }

    private fun hideProcessBar() {
        if (progressBar != null) {
            progressBar!!.visibility = View.GONE
        }
        findViewById<RelativeLayout?>(R.id.viewBtn)?.visibility = View.VISIBLE
    }

    /**
     * getRealMetrics gives the full display size without subtracting system decorations such as
     * the navigation bar.
     */
    open fun getRealDisplayMetrics(): DisplayMetrics {
        val dm = DisplayMetrics()
        val windowManager = mActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getRealMetrics(dm)
        return dm
    }

    open fun getScreenWidth(dm: DisplayMetrics): Int {
        return dm.widthPixels
    }

    /**
     * A real width of 1080 pixels yields "1080".
     */
    open fun getNativeRes(): String {
        return getScreenWidth(getRealDisplayMetrics()).toString()
    }


    /**
     * Delegates to ScreenRecordingUtils.getValue, and the result takes the type of nativeRes, so
     * passing a String literal returns a String.
     */
    open fun <T> getValue(key: String, nativeRes: T): T {
        return ScreenRecordingUtils.getValue(key, nativeRes)
    }


    /**
     * onItemSelected fires on each item tap, while onSaveData fires only on Save with a non-null
     * choice.
     */
    interface IBaseDialogCallback {
        fun onItemSelected(setting: SettingScreenRecordModel)
        fun onSaveData(setting: SettingScreenRecordModel)
    }
}
