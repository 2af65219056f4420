/*
 * Runs the settings screen for screen recording and starts recording from it. Saved settings are
 * read from Hawk into the rows on screen, changed through dialogs and written back to Hawk. Before
 * a capture request, the chosen resolution and frame rate are checked against the device's H.264
 * encoder. The capture result is then passed to RecorderService. Runtime permission results and
 * overlay-settings results both reach onPermissionResult through mPermissionResultListener, which
 * initView sets to this activity. Hawk.init must run before any stored value is read.
 */
package g3.bip.screenrecordermodule.ui

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaFormat
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.orhanobut.hawk.Hawk

import g3.bip.liblanguage.BaseLanguageActivity
import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.adapter.Apps
import g3.bip.screenrecordermodule.interfaces.PermissionResultListener
import g3.bip.screenrecordermodule.model.SettingScreenRecordModel
import g3.bip.screenrecordermodule.preferences.AppPickerPreference
import g3.bip.screenrecordermodule.preferences.BaseScreenRecordDialog
import g3.bip.screenrecordermodule.preferences.DialogAlert
import g3.bip.screenrecordermodule.preferences.ScreenRecordBitRateDialog
import g3.bip.screenrecordermodule.preferences.ScreenRecordFramesPerSecondsDialog
import g3.bip.screenrecordermodule.preferences.ScreenRecordOrientationDialog
import g3.bip.screenrecordermodule.preferences.ScreenRecordResolutionDialog
import g3.bip.screenrecordermodule.preferences.SeekBarPreference
import g3.bip.screenrecordermodule.services.RecorderService
import g3.bip.screenrecordermodule.utils.G3RecorderCodecInfo
import g3.bip.screenrecordermodule.utils.ScreenRecordingUtils

import java.io.File
import java.util.Locale

/**
 * Open so that subclasses can override the permission and resolution hooks, register a result
 * callback or set the home class. The activity itself implements PermissionResultListener so that
 * every permission path ends in one handler.
 */
open class ScreenRecorderActivity : BaseLanguageActivity(), PermissionResultListener {
    private var mProjectionManager: MediaProjectionManager? = null
    private var mMediaProjection: MediaProjection? = null
    /**
     * Mirrors the floating-control toggle stored in Hawk. It is kept in step by
     * setCheckedFloatingControl, so a click can flip it without reading storage again.
     */
    private var isCheckFloatingControl: Boolean = false
    /**
     * Mirrors the target-app toggle. Only setCheckedTargetApp writes it, and the row click reads
     * it to decide which way to flip.
     */
    private var isCheckEnabledTargetApp: Boolean = false
    private var mWindow: WindowManager? = null
    /**
     * Encoder capability lookup that isValidOk uses for its MIME, size and frame-rate checks.
     */
    private var mCodeInfo: G3RecorderCodecInfo = G3RecorderCodecInfo()
    private var dialogError: DialogAlert? = null
    private var mPermissionResultListener: PermissionResultListener? = null
    /**
     * Reused buffer. isValidOk refills it with the real display metrics on every validation, so
     * the width and aspect ratio follow the current screen.
     */
    private var mDisplayMetrics: DisplayMetrics = DisplayMetrics()
    private var callbackScreenRecorder: IScreenRecorderCallback? = null
    /**
     * Class name passed to RecorderService as the recorder_intent_home_app extra. It stays empty
     * unless setClassHome is called before recording starts.
     */
    private var homeAppClass: String = ""
    companion object {
        /**
         * Creates the g3screenrecord folder under the external storage root, but only when that
         * storage is mounted and the folder is not already a directory. The mkdirs result is not
         * checked. It is called after the write-storage permission is granted.
         */
        fun createDir() {
            val mFolder =
                File(Environment.getExternalStorageDirectory().toString() + File.separator + "g3screenrecord")
            val isSDPresent = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

            if (isSDPresent) {
                if (!mFolder.isDirectory) {
                    mFolder.mkdirs()
                }
            }
        }
    }


    /**
     * Protected so that a subclass can register before super.onCreate runs. Otherwise the field is
     * still null when onCreate looks for the path extra, and onSuccess is not called.
     */
    protected fun setCallback(callback: IScreenRecorderCallback) {
        callbackScreenRecorder = callback
    }


    /**
     * When the launching intent carries a recording path, it is handed to the callback before any
     * window setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent != null && intent.hasExtra("SCREEN_RECORDING_CONST_KEY_PATH")) {
            val pathRecorder = intent.getStringExtra("SCREEN_RECORDING_CONST_KEY_PATH")
            pathRecorder?.let { callbackScreenRecorder?.onSuccess(it) }
        }
        // The window feature and flags must be set before setContentView, which is why they come
        // before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_recorder_activity_layout)
        // Must come before initDefaultData, because every update method reads its value through
        // Hawk.
        Hawk.init(this).build()
        mProjectionManager =
            getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // Only logs. The record button checks the service state again each time it is clicked.
        if (isServiceRunning(RecorderService::class.java)) {
            Log.d("G3_SCREEN_RECORDING", "service is running")
        }
        showInforTest()
        mWindow = (getSystemService(Context.WINDOW_SERVICE)) as WindowManager
        // Fills every settings row from storage before initView attaches the click handlers.
        initDefaultData()
        initView()
    }

    /**
     * Each update reads one stored key and refreshes its row. updateShowCameraOverlay can start a
     * camera permission request while the screen is being built.
     */
    private fun initDefaultData() {
        updateResolution()
        updateFramesPerseconds()
        updateBitrate()
        updateOrientation()
        updateFloatControl()
        updateShowCameraOverlay()
        updateEnabledTargetApp()
        updateChooseApp()
    }

    /**
     * With no app given, the icon is restored from the stored package name, and "none" clears it.
     * With an app given, that app's icon is shown directly without being stored here.
     */
    private fun updateChooseApp(app: Apps? = null) {
        when (app) {
            null -> {
                val keyChooseApp =
                    getString(R.string.preference_app_chooser_key)
                // pkg to open
                val pkg: String = getValue(keyChooseApp, "none")
                if (pkg != "none") {
                    val pm = this.packageManager
                    val packs = pm.getInstalledPackages(0)
                    // The loop stops at the launchable installed package whose name matches the
                    // stored one. If no package qualifies, the icon is left as it was.
                    for (pi in packs) {
                        if (pkg != pi.packageName) {
                            continue
                        }
                        if (pm.getLaunchIntentForPackage(pi.packageName) == null) {
                            continue
                        }
                        pi.packageName = pkg
                        // If the package manager lookup throws, the icon is loaded from the
                        // installed package's ApplicationInfo instead.
                        val img =
                            try {
                                pm.getApplicationIcon(pkg)
                            } catch (e: Exception) {
                                pi.applicationInfo.loadIcon(packageManager)
                            }
                        findViewById<ImageView>(R.id.imgAppChoose)?.setImageDrawable(null)
                        findViewById<ImageView>(R.id.imgAppChoose)?.setImageDrawable(img)
                        return
                    }
                } else {
                    findViewById<ImageView>(R.id.imgAppChoose)?.setImageDrawable(null)
                }
            }
            else -> {
                findViewById<ImageView>(R.id.imgAppChoose)?.setImageDrawable(app.appIcon)
            }
        }
    }


    private fun updateEnabledTargetApp() {
        val appItem =
            getValue(getString(R.string.preference_enable_target_app_key),false)
        setCheckedTargetApp(appItem)
    }

    /**
     * A stored true is not trusted as it is: the camera permission is checked again, and only that
     * path marks the row checked. A stored false just unticks the row.
     */
    private fun updateShowCameraOverlay() {
        val cameraOverlayItem =
            getValue(getString(R.string.preference_camera_overlay_key), false)
        if(cameraOverlayItem) {
            requestCameraPermission()
        } else {
            setCheckedCamera(cameraOverlayItem)
        }
    }

    private fun updateFloatControl() {
        val flatCotrolItem =
            getValue(getString(R.string.preference_floating_control_key), false)
        setCheckedFloatingControl(flatCotrolItem)
    }


    private fun initView() {
        dialogError = DialogAlert(this@ScreenRecorderActivity)
        // A capture request is made only when the input is valid, no projection is held and
        // RecorderService is not running. If the service is running, a toast is shown. An invalid
        // setting shows the error message from isValidOk in the dialog.
        findViewById<ImageView>(R.id.btnRecordingNow)?.setOnClickListener {
            val (checkValid, message) = isValidOk()
            if (checkValid) {
                if (mMediaProjection == null && !isServiceRunning(RecorderService::class.java)) {
                    // screen capture request
                    startActivityForResult(
                        mProjectionManager!!.createScreenCaptureIntent(),
                        ShortcutActionActivity.REQUEST_CAPTURE
                    )
                } else if (isServiceRunning(RecorderService::class.java)) {
                    Toast.makeText(
                        this,
                        getString(R.string.txt_screen_record_running),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                showAlertDialogError(this@ScreenRecorderActivity, message)
            }
        }
        findViewById<ImageView>(R.id.btnRecordingNow)?.setOnLongClickListener {
            Toast.makeText(this, R.string.fab_record_hint, Toast.LENGTH_SHORT).show()
            return@setOnLongClickListener true
        }
        findViewById<LinearLayout>(R.id.viewChooseAnApp)?.setOnClickListener {
            showDialogChooseApp()
        }
        findViewById<RelativeLayout>(R.id.viewResolution)?.setOnClickListener {
            showDialogResolution()
        }
        findViewById<RelativeLayout>(R.id.viewFramesPerSecond)?.setOnClickListener {
            showDialogFps()
        }
        findViewById<RelativeLayout>(R.id.viewBitRate)?.setOnClickListener {
            showDialogBitrate()
        }
        findViewById<RelativeLayout>(R.id.viewOrientation)?.setOnClickListener {
            showDialogOrientation()
        }
        findViewById<LinearLayout>(R.id.viewFloatingControl)?.setOnClickListener {
            viewFloatingClick()
        }
        findViewById<LinearLayout>(R.id.viewFloatingControlSize)?.setOnClickListener {
            // A new size dialog is built on every click. The row is enabled only while the
            // floating control is checked.
            val seekBar = SeekBarPreference(this)
            seekBar.show()
        }
        findViewById<LinearLayout>(R.id.viewShowCameraOverlay)?.setOnClickListener {
            // Clicking while checked just unticks the row. Otherwise it asks for the camera
            // permission, then the overlay permission with code 1007. The overlay request does
            // nothing if that permission is already held.
            val isCameraOverlay = getValue(getString(R.string.preference_camera_overlay_key), false)
            if (isCameraOverlay) {
                setCheckedCamera(!isCameraOverlay)
            } else {
                requestCameraPermission()
                requestSystemWindowsPermission(1007)
            }
        }
        findViewById<LinearLayout>(R.id.viewTargetApp)?.setOnClickListener {
            if (isCheckEnabledTargetApp) {
                setCheckedTargetApp(false)
            } else {
                setCheckedTargetApp(true)
            }
        }
        findViewById<ImageView>(R.id.uiScreenRecordBack)?.setOnClickListener {
            onBackPressed()
        }
        setPermissionResultListener(this)
    }

    /**
     * Returns (true, "") or (false, message to show). The stored resolution is a width as a digit
     * string, defaulting to the real display width. updateResolution runs first in onCreate and
     * replaces any "WxH" value, so parseInt here gets a plain number. The height is the closest
     * one for the screen's aspect ratio. For example, a stored "720" on a 1080-wide screen checks
     * 720 by the height that ScreenRecordingUtils derives from that ratio.
     */
    private fun isValidOk(): Pair<Boolean, String> {
        val defaultDisplay = mWindow?.defaultDisplay
        defaultDisplay?.getRealMetrics(mDisplayMetrics)
        // resolution
        val displayWidth = mDisplayMetrics.widthPixels
        val res = getValue(getString(R.string.res_key), displayWidth.toString())
        val width = Integer.parseInt(res)

        val ratio = ScreenRecordingUtils.getAspectRatio(mDisplayMetrics)
        val height = ScreenRecordingUtils.calculateClosestHeight(width, ratio)
        // fps
        val fpsValue = getValue(getString(R.string.fps_key), "30")
        val fps = Integer.parseInt(fpsValue)

        //Check for H264 capabilities
        if (mCodeInfo.isMimeTypeSupported(MediaFormat.MIMETYPE_VIDEO_AVC)) {

            //Check is H264 supported for the chosen resolution
            val isH264Supported = mCodeInfo.isSizeSupported(width, height, MediaFormat.MIMETYPE_VIDEO_AVC)

            if (!isH264Supported) {
                val message = getString(R.string.txt_alert_error_record_resolution)
                return Pair(isH264Supported, message)
            } else {
                //Check is H264 supported @ res and @ fps
                val isH264Res_FPS_Supported = mCodeInfo.isSizeAndFramerateSupported(
                    width,
                    height,
                    fps,
                    MediaFormat.MIMETYPE_VIDEO_AVC, 1
                )
                if (!isH264Res_FPS_Supported) {
                    val message = getString(R.string.txt_alert_error_record_res_frame)
                    return Pair(isH264Res_FPS_Supported, message)
                }
            }
            return Pair(true, "")
        } else {
            Log.e("HBRecorderCodecInfo", "MimeType not supported")
            val message = getString(R.string.txt_mime_type_not_support)
            return Pair(false, message)
        }
    }

    /**
     * The title is set only when the dialog exists. After onDestroy clears dialogError, the calls
     * below do nothing.
     */
    private fun showAlertDialogError(context: Context, message: String) {
        dialogError.apply {
            if (this != null) {
                val title = getString(R.string.txt_alert)
                setTitleDialog(title)
            }
        }
        dialogError?.setMessageDialog(message)
        dialogError?.showDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        dialogError = null
    }

    /**
     * The picked app's icon is shown right away through updateChooseApp(app).
     */
    private fun showDialogChooseApp() {
        val dialog = AppPickerPreference(this)
        dialog.setCallbackAppPickerCallback(object :
            AppPickerPreference.AppPickerPreferenceCallback {
            override fun onAppSelected(app: Apps) {
                updateChooseApp(app)
            }
        })
        dialog.show()
    }

    private fun showDialogResolution() {
        val dialog = ScreenRecordResolutionDialog(this)
        dialog.setCallbackDialog(object : BaseScreenRecordDialog.IBaseDialogCallback {
            override fun onItemSelected(setting: SettingScreenRecordModel) {
                Log.d("TTTT", "onItemSelected: " + setting.item)
            }

            // The dialog saves the value itself. This only re-reads storage to refresh the row
            // text.
            override fun onSaveData(setting: SettingScreenRecordModel) {
                updateResolution()
            }
        })
        dialog.show()
    }

    private fun showDialogFps() {
        val dialog = ScreenRecordFramesPerSecondsDialog(this)
        dialog.setCallbackDialog(object : BaseScreenRecordDialog.IBaseDialogCallback {
            override fun onItemSelected(setting: SettingScreenRecordModel) {
                Log.d("TTTT", "onItemSelected: " + setting.item)
            }

            override fun onSaveData(setting: SettingScreenRecordModel) {
                updateFramesPerseconds()
            }
        })
        dialog.show()
    }

    private fun showDialogBitrate() {
        val dialog = ScreenRecordBitRateDialog(this)
        dialog.setCallbackDialog(object : BaseScreenRecordDialog.IBaseDialogCallback {
            override fun onItemSelected(setting: SettingScreenRecordModel) {
                // setting.data is taken as bits per second. Dividing by 1048576 turns 12582912
                // into exactly 12, and only values above that show the high-bitrate warning toast.
                if (bitsToMb(setting.data.toFloat()) > 12) {
                    Toast.makeText(
                        this@ScreenRecorderActivity,
                        R.string.toast_message_bitrate_high_warning,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onSaveData(setting: SettingScreenRecordModel) {
                updateBitrate()
            }
        })
        dialog.show()
    }

    private fun showDialogOrientation() {
        val dialog = ScreenRecordOrientationDialog(this)
        dialog.setCallbackDialog(object : BaseScreenRecordDialog.IBaseDialogCallback {
            override fun onItemSelected(setting: SettingScreenRecordModel) {
                Log.d("TTTT", "onItemSelected: " + setting.item)
            }

            override fun onSaveData(setting: SettingScreenRecordModel) {
                updateOrientation()
            }
        })
        dialog.show()
    }

    /**
     * Toggling needs the overlay permission. Without it, the system overlay settings open with
     * code 1002, and the result comes back through onActivityResult and onPermissionResult.
     */
    private fun viewFloatingClick() {
        if (Settings.canDrawOverlays(this)) {
            if (isCheckFloatingControl) {
                //uncheck
                setCheckedFloatingControl(false)
            } else {
                //Check
                setCheckedFloatingControl(true)
            }
        } else {
            requestSystemWindowsPermission(1002)
        }
    }

    /**
     * arrayListOf wraps each string array as the single element of a list, which is why both are
     * read at index 0. The label is found at the index where the stored value matches an entry in
     * bitratesValue. With no match, the txt_bitrate_5 label stays.
     */
    private fun updateBitrate() {
        val bitrateArray = arrayListOf(resources.getStringArray(R.array.bitrateArray))
        val items = arrayListOf(resources.getStringArray(R.array.bitratesValue))
        val bItem = getString(R.string.bitrate_key)
        val bitrate = getValue(bItem, "7130317")
        var content = getString(R.string.txt_bitrate_5)
        items[0].forEachIndexed { i, item ->
            if (item == bitrate) {
                val contentRatio = bitrateArray[0][i]
                content = contentRatio.toString()
            }
        }
        findViewById<TextView>(R.id.tvContentBitRate)?.setText("$content")
    }

    /**
     * Stored values other than the three known ones are shown as auto.
     */
    private fun updateOrientation() {
        val orientation =
            getValue(getString(R.string.orientation_key), "auto")
        val content = when (orientation) {
            "auto" -> {
                getString(R.string.txt_auto)
            }
            "portrait" -> {
                getString(R.string.txt_portrait)
            }
            "landscape" -> {
                getString(R.string.txt_landscape)
            }
            else -> {
                getString(R.string.txt_auto)
            }
        }
        findViewById<TextView>(R.id.tvContentOrientation)?.setText("$content")
    }

    /**
     * Open hook so that subclasses can change how the camera permission is requested. The default
     * either marks the camera checked or asks with code 1006.
     */
    open fun requestCameraPermission() {
        requestPermissionCamera()
    }


    /**
     * The fps is stored as a string and shown as it is, with "30" when nothing is stored.
     */
    private fun updateFramesPerseconds() {
        val fps =
            getValue(getString(R.string.fps_key), "30")
        findViewById<TextView>(R.id.tvContentFramesPerSecond)?.setText(fps)
    }

    /**
     * Reads the real metrics of the default display into a new object on each call, separate from
     * the shared mDisplayMetrics field.
     */
    open fun getRealDisplayMetrics(): DisplayMetrics {
        val dm = DisplayMetrics()
        val windowManager = (getSystemService(Context.WINDOW_SERVICE)) as WindowManager
        windowManager.defaultDisplay.getRealMetrics(dm)
        return dm
    }
    open fun getScreenWidth(dm: DisplayMetrics): Int {
        return dm.widthPixels
    }
    open fun getNativeRes(): String {
        val width = getScreenWidth(getRealDisplayMetrics())
        return width.toString()
    }
    /**
     * Makes sure the stored resolution is a plain width. For example, a stored "1280x720" contains
     * an x, so it is replaced by the native width, such as "1080". That value is stored back and
     * shown as "1080P". isValidOk depends on this before it calls parseInt.
     */
    open fun updateResolution() {
        // stored resolution, native width by default
        var nativeres = getValue(getString(R.string.res_key), getNativeRes())
        // a "WxH" value falls back to the native width
        if (nativeres.lowercase(Locale.getDefault()).contains("x")) {
            nativeres = getNativeRes()
        }
        // store it
        Hawk.put(getString(R.string.res_key), nativeres)
        findViewById<TextView>(R.id.tvContentResolution)?.setText(nativeres + "P")
    }

    /**
     * Generic wrapper around Hawk. The type of the default fixes T, so each key must always be
     * stored with the type it is read as, such as Boolean for toggles and String for resolution,
     * fps and bitrate.
     */
    private fun <T> getValue(key: String, defaultValue: T): T {
        return Hawk.get<T>(key, defaultValue)
    }

    /**
     * Compares the fully qualified class name with each running service the ActivityManager
     * reports. Int.MAX_VALUE removes any cap on how many are listed.
     */
    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = (getSystemService(Context.ACTIVITY_SERVICE)) as ActivityManager
        val runningServices = manager.getRunningServices(Int.MAX_VALUE)
        for (runningServiceInfo in runningServices) {
            if (serviceClass.getName().equals(runningServiceInfo.service.className)) {
                return true
            }
        }

        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This reads the Intent that launched the activity. The local intent declared below hides
        // the name only after this line.
        val action = intent.action
        // Codes 1002 and 1007 come back from the overlay settings screen. Every other code is
        // treated as the screen-capture reply.
        if (requestCode != 1002 && requestCode != 1007) {
            //Handle Media Projection services
            if (resultCode == Activity.RESULT_CANCELED && requestCode == ShortcutActionActivity.REQUEST_CAPTURE) {
                Toast.makeText(
                    this,
                    getString(R.string.screen_recording_permission_denied),
                    Toast.LENGTH_SHORT
                ).show()
                // When the activity was opened from the app shortcut action, it closes after the
                // capture request, whether it was denied or started.
                if(action != null && action == getString(R.string.app_shortcut_action)) {
                    finish()
                }
                return
            }

            // The projection grant is not used here. The result code and data go to
            // RecorderService, which starts recording from them, together with the home class
            // name.
            val intent = Intent(this, RecorderService::class.java)
            intent.action = "g3.bip.screenrecordermodule.services.action.startrecording"
            intent.putExtra("recorder_intent_data", data)
            intent.putExtra("recorder_intent_result", resultCode)
            intent.putExtra("recorder_intent_home_app", homeAppClass)
            this.startService(intent)

            if(action != null && action == getString(R.string.app_shortcut_action)) {
                finish()
            }
        } else {
            // Handle System Overlays services
            setSystemWindowsPermissionResult(requestCode)
        }
    }

    fun setClassHome(nameClass: String) {
        homeAppClass = nameClass
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it shows a
     * non-cancelable explanation dialog, returns false at once, and the real answer arrives later
     * in onRequestPermissionsResult with code 1000.
     */
    fun requestPermissionStorage() : Boolean {
        var havePermission = false
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            AlertDialog.Builder(this@ScreenRecorderActivity)
                .setTitle(getString(R.string.storage_permission_request_title))
                .setMessage(getString(R.string.storage_permission_request_summary))
                .setNeutralButton(getString(R.string.ok)) { dialogInterface: DialogInterface, i: Int ->

                    ActivityCompat.requestPermissions(
                        this@ScreenRecorderActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1000
                    )
                }
                .setCancelable(false)
                .create()
                .show()
        } else {
            //Permission Granted
            havePermission = true
        }
        return havePermission
    }
    /**
     * Opens the overlay settings for this package with the given code. If the permission is
     * already held, nothing starts, so no result comes back for that code.
     */
    fun requestSystemWindowsPermission(code: Int) {
        if (!Settings.canDrawOverlays(this)) {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + this.packageName)
            )
            this.startActivityForResult(intent, code)
        }
    }

    /**
     * The settings screen returns no grant array, so the permission is checked again. A
     * one-element result is built for the listener, shaped like a runtime permission reply.
     */
    private fun setSystemWindowsPermissionResult(requestCode: Int) {
        if (Settings.canDrawOverlays(this)) {
            mPermissionResultListener?.onPermissionResult(
                requestCode,
                arrayOf("System Windows Permission"),
                intArrayOf(PackageManager.PERMISSION_GRANTED)
            )
        } else {
            mPermissionResultListener?.onPermissionResult(
                requestCode,
                arrayOf("System Windows Permission"),
                intArrayOf(PackageManager.PERMISSION_DENIED)
            )
        }
    }

    /**
     * If the camera permission is already granted, the row is marked checked at once. Otherwise
     * the reply arrives as code 1006.
     */
    fun requestPermissionCamera() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                1006
            )
        } else {
            setCheckedCamera(true)
        }
    }

    /**
     * Nothing happens if the audio permission is already held. The reply is passed on with the
     * caller's code, which must match a branch in onPermissionResult to be acted on.
     */
    fun requestPermissionAudio(requestCode: Int) {

        if ((ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.RECORD_AUDIO
                ),
                requestCode
            )
        }
    }


    /**
     * Code 1000 is handled here. A denial disables the record button, and a grant creates the
     * recording folder. Every code, 1000 included, is then passed on to the listener.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // storage permission
        if (requestCode == 1000) {
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.d("G3_SCREEN_RECORDING", "write storage Permission Denied")
                findViewById<ImageView>(R.id.btnRecordingNow)?.isEnabled = false
            } else {
                Log.d("G3_SCREEN_RECORDING", "write storage Permission granted")
                createDir()
            }
        }

        mPermissionResultListener?.onPermissionResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    fun setPermissionResultListener(permissionResult: PermissionResultListener?) {
        this.mPermissionResultListener = permissionResult
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
    /**
     * Receives both runtime permission replies and the grant arrays built in
     * setSystemWindowsPermissionResult. Both sources pass a non-null array, which the !! below
     * relies on.
     */
    override fun onPermissionResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {
        when (requestCode) {
            // overlay permission for the floating control
            1002 -> {
                // For 1002, an empty array counts as denied, so the floating control is unticked.
                if (grantResults!!.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setCheckedFloatingControl(true)
                } else {
                    setCheckedFloatingControl(false)
                }
            }

            // camera permission
            1006 -> {
                // Granting the camera leads on to the overlay request. The camera overlay is
                // marked checked when the 1007 result arrives, or here if the overlay is already held.
                if (grantResults!!.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Settings.canDrawOverlays(this)) setCheckedCamera(true) else requestSystemWindowsPermission(1007)
                } else {
                    setCheckedCamera(false)
                }
                Log.d(
                    "G3_SCREEN_RECORDING",
                    "Unknown permission request with request code: $requestCode"
                )
            }

            // overlay permission for the camera overlay
            1007 -> {
                // For 1007, the camera permission must be held as well as the overlay permission,
                // because the 234 click asks for both and either one can be refused.
                if (grantResults!!.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                ) {
                    setCheckedCamera(true)
                } else {
                    setCheckedCamera(false)
                }
            }

            else -> {
                Log.d(
                    "G3_SCREEN_RECORDING",
                    "Unknown permission request with request code: $requestCode"
                )
            }
        }
    }

    private fun getResourcePick(): Int {
        return R.drawable.ic_record_tick
    }
    private fun getResourceUnPick(): Int {
       return R.drawable.ic_recording_no_pick
    }

    /**
     * Updates the tick icon and saves the state. It is the only place that writes the camera
     * overlay key.
     */
    private fun setCheckedCamera(pick: Boolean) {
        if(pick) {
            findViewById<ImageView>(R.id.imgShowCameraOverlay)?.setImageResource(getResourcePick())
        } else {
            findViewById<ImageView>(R.id.imgShowCameraOverlay)?.setImageResource(getResourceUnPick())
        }
        Hawk.put(getString(R.string.preference_camera_overlay_key), pick)
    }

    /**
     * When off, the choose-app row is dimmed to half alpha and disabled, so the app picker cannot
     * be opened. The state is kept in the field and in Hawk.
     */
    private fun setCheckedTargetApp(pick: Boolean) {
        if(pick) {
            findViewById<ImageView>(R.id.imgTargetApp)?.setImageResource(getResourcePick())
            findViewById<LinearLayout>(R.id.viewChooseAnApp)?.setAlpha(1f)
        } else {
            findViewById<ImageView>(R.id.imgTargetApp)?.setImageResource(getResourceUnPick())
            findViewById<LinearLayout>(R.id.viewChooseAnApp)?.setAlpha(0.5f)
        }
        isCheckEnabledTargetApp = pick
        findViewById<LinearLayout>(R.id.viewChooseAnApp)?.isEnabled = pick
        Hawk.put(getString(R.string.preference_enable_target_app_key), pick)
    }

    /**
     * Also enables or disables the floating-control size row, so its size dialog opens only while
     * the control is on.
     */
    private fun setCheckedFloatingControl(pick: Boolean) {
        if(pick) {
            findViewById<ImageView>(R.id.imgFloatingControl)?.setImageResource(getResourcePick())
        } else {
            findViewById<ImageView>(R.id.imgFloatingControl)?.setImageResource(getResourceUnPick())
        }
        isCheckFloatingControl = pick
        findViewById<LinearLayout>(R.id.viewFloatingControlSize)?.isEnabled = pick
        Hawk.put(getString(R.string.preference_floating_control_key), pick)
    }

    /**
     * onSuccess receives the recording path that onCreate reads from the launching intent.
     */
    interface IScreenRecorderCallback {
        fun onSuccess(pathVideo: String)
        fun onFail(error: String)
    }

    /**
     * Divides by 1048576 (2^20). For example, 7340032 bps gives 7.0.
     */
    private fun bitsToMb(bps: Float): Float {
        return bps / 1048576
    }

    private fun showInforTest() {
    }

}
