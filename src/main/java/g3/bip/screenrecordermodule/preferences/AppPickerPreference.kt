package g3.bip.screenrecordermodule.preferences

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.hawk.Hawk

import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.adapter.Apps
import g3.bip.screenrecordermodule.ui.ScreenRecorderActivity

/**
 * Lists the launchable apps; the one tapped is stored under preference_app_chooser_key (its
 * package) and is opened when a recording starts with "target app" on.
 */
class AppPickerPreference(private val mActivity: ScreenRecorderActivity) :
    Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    interface AppPickerPreferenceCallback {
        fun onAppSelected(app: Apps)
    }

    private var callback: AppPickerPreferenceCallback? = null

    fun setCallbackAppPickerCallback(callback: AppPickerPreferenceCallback) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.drawable.mylibsutil_bg_null)
        setContentView(R.layout.layout_resolution_screen_record)
        findViewById<TextView?>(R.id.titleDialog)?.text =
            mActivity.getString(R.string.preference_app_chooser_title)
        findViewById<TextView?>(R.id.btnCancelDialog)?.setOnClickListener { dismiss() }
        findViewById<View?>(R.id.btnSaveDialog)?.visibility = View.GONE
        findViewById<RelativeLayout?>(R.id.rootViewDialog)?.setOnClickListener { dismiss() }
        findViewById<View?>(R.id.appsProgressBar)?.visibility = View.GONE
        val recyclerView = findViewById<RecyclerView>(R.id.appsRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = AppAdapter(loadApps())
    }

    private fun loadApps(): List<Apps> {
        val pm = mActivity.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return pm.queryIntentActivities(launcher, 0)
            .map { Apps(it.loadLabel(pm).toString(), it.activityInfo.packageName, it.loadIcon(pm)) }
            .filter { it.data != mActivity.packageName }
            .distinctBy { it.data }
            .sortedBy { it.item.lowercase() }
    }

    private inner class AppAdapter(private val apps: List<Apps>) :
        RecyclerView.Adapter<AppAdapter.AppHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolder {
            return AppHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_app_screen_record, parent, false)
            )
        }

        override fun onBindViewHolder(holder: AppHolder, position: Int) {
            val app = apps[position]
            holder.icon.setImageDrawable(app.appIcon)
            holder.name.text = app.item
            holder.itemView.setOnClickListener {
                Hawk.put(mActivity.getString(R.string.preference_app_chooser_key), app.data)
                callback?.onAppSelected(app)
                dismiss()
            }
        }

        override fun getItemCount(): Int = apps.size

        inner class AppHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icon: ImageView = itemView.findViewById(R.id.imgItemApp)
            val name: TextView = itemView.findViewById(R.id.tvItemApp)
        }
    }
}
