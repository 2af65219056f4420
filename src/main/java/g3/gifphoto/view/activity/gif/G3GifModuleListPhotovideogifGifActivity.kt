/*
 * Shows the GIF files found by a MediaLoader photo scan, grouped into folders, and hands the GIF
 * the user taps to a host callback picked by the integer intent extra "CONSTANT_VALUE_GIF".
 * onCreate builds a permission helper whose grant callback runs initDataGit, which creates both
 * adapters and then calls loadDataGif. The loader's onResult rebuilds mListGif and
 * mListFolderContainerGif, with an "all" entry at index 0. Picking a folder in the slide-in panel
 * calls replaceFolder. For some modes, splitImageFromGif first runs FFmpeg on a worker thread to
 * write PNG frames into filesDir/Split, then passes that folder path to the listener.
 */
package g3.gifphoto.view.activity.gif

import android.database.Cursor
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.github.florent37.viewanimator.ViewAnimator
import com.jiajunhui.xapp.medialoader.MediaLoader
import com.jiajunhui.xapp.medialoader.bean.PhotoItem
import com.jiajunhui.xapp.medialoader.bean.PhotoResult
import com.jiajunhui.xapp.medialoader.callback.OnPhotoLoaderCallBack

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.adapter.G3GifModuleListPhotovideogifFolderAllGifAdapter
import g3.gifphoto.view.adapter.G3GifModuleListPhotovideogifGifAdapter
import g3.gifphoto.view.appinterface.G3GifModuleListPhotovideogifOnListenerGifInterface
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifAppFileUtils
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifPermissionApp
import g3.gifphoto.view.dialog.G3GifModuleListPhotovideogifDiaLogSaveTrimVideo
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyFolderGifModel
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyGifModel
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

import java.io.File

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * The listener must be set through setOnListener before any GIF is tapped, because every dispatch
 * below dereferences it with !! and throws NullPointerException when it is null.
 */
open class G3GifModuleListPhotovideogifGifActivity : AppCompatActivity() {
    var mG3GifModuleListPhotovideogifOnDemoListenerGifInterface: G3GifModuleListPhotovideogifOnListenerGifInterface? =
        null

    private var mG3GifModuleListPhotovideogifPermissionApp: G3GifModuleListPhotovideogifPermissionApp? =
        null
    private lateinit var mLayoutFolderArrow: LinearLayout
    private lateinit var mLoadAllG3GifModuleListPhotovideogifFolderGif: G3GifModuleListPhotovideogifFolderAllGifAdapter
    private lateinit var mloadG3GifModuleListPhotovideogifGifAdapter: G3GifModuleListPhotovideogifGifAdapter
    /**
     * Mode code read from the intent, defaulting to 0. Values 21, 22 and 3 go straight to the
     * listener; any other value splits frames first. After a split, 4, 5, 105 and 106 dispatch,
     * while other values such as 0 only close the progress dialog.
     */
    private var mGifPosition: Int? = null

    private var mProcessDialog: G3GifModuleListPhotovideogifDiaLogSaveTrimVideo? =
        null

    /**
     * The list the GIF adapter displays; setList receives this same instance, and replaceFolder
     * refills it in place.
     */
    private val mListGif: ArrayList<G3GifModuleListPhotovideogifMyGifModel> =
        ArrayList()
    /**
     * Scratch list for the folder being scanned: it is cleared at the start of each folder and
     * copied into that folder's entry on its last item.
     */
    private val mListGifCache: ArrayList<G3GifModuleListPhotovideogifMyGifModel> =
        ArrayList()
    /**
     * Index 0 always holds the "all" entry with an empty path; each later entry is a scanned
     * folder that has at least one GIF.
     */
    private val mListFolderContainerGif: ArrayList<G3GifModuleListPhotovideogifMyFolderGifModel> =
        ArrayList()
    var mListFolderDump: ArrayList<String> = ArrayList()
    /**
     * -1 means no folder has been chosen yet, so the first replaceFolder call reloads even for
     * position 0.
     */
    var mPosFolderCurrent = -1

    companion object {
        const val REQUEST_CODE_EDIT = "REQUEST_CODE_EDIT"
        const val TYPE_GIF = "gif"

    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.g3_gif_module_listphotovideogif_fragment_gif)

        // The lateinit adapters are created only inside this grant callback. Until permission is
        // granted, no list is built.
        mG3GifModuleListPhotovideogifPermissionApp =
            G3GifModuleListPhotovideogifPermissionApp(this) {
                initData()
            }

        InstanceConnectLibWithAds.loadAdsNative(
            findViewById(R.id.g3GifLayoutAds),
            InstanceConnectLibWithAds.native180
        )

        listener()

        requestPermission()
        // The item-click lambda reads mGifPosition only when a GIF is tapped, so reading the extra
        // after requestPermission still takes effect, even if the grant callback has already run.
        mGifPosition = intent.getIntExtra("CONSTANT_VALUE_GIF", 0)

    }


    private fun initData() {
        initDataGit()
    }


    fun setOnListener(callback: G3GifModuleListPhotovideogifOnListenerGifInterface) {
        mG3GifModuleListPhotovideogifOnDemoListenerGifInterface = callback
    }


    /**
     * Wires the views. The panel overlay's own click goes through onBackPressed, so tapping
     * outside the list closes the panel instead of leaving the activity.
     */
    private fun listener() {
        findViewById<View>(R.id.g3FragmentGifFragmentAllFolderGif)?.setOnClickListener {
            onBackPressed()
        }
        mLayoutFolderArrow = findViewById(R.id.g3FragmentGifLayoutFolder)
        mLayoutFolderArrow.setOnClickListener {
            // The panel opens only when there is at least one real folder besides the "all" entry.
            // The arrow rotates to 180 while the panel is open and back to 0 when it closes.
            if (mListFolderContainerGif.size > 1) {
                mLayoutFolderArrow.startAnimation(
                    AnimationUtils.loadAnimation(
                        this@G3GifModuleListPhotovideogifGifActivity,
                        R.anim.g3_gif_module_listphotovideogif_animation
                    )
                )
                if (findViewById<View>(R.id.g3FragmentGifFragmentAllFolderGif).isVisible) {
                    resetLayoutFolder()
                } else {
                    ViewAnimator
                        .animate(findViewById(R.id.g3FragmentGifFragmentAllFolderGif))
                        .alpha(0f, 1f).duration(200)
                        .onStart { findViewById<View>(R.id.g3FragmentGifFragmentAllFolderGif).visibility = View.VISIBLE }
                        .start()
                    findViewById<ImageView>(R.id.g3FragmentGifIvArrowGif).rotation = 180f
                }
            }
        }
        findViewById<TextView>(R.id.g3FragmentVideoTvName).text =
            getString(R.string.g3_gif_module_listphotovideogif_title_name_gif)
        // The panel starts hidden, so the first tap on the folder row opens it.
        findViewById<View>(R.id.g3FragmentGifFragmentAllFolderGif).visibility =
            View.GONE

        // The progress dialog is created once and reused for every split.
        if (mProcessDialog == null) {
            mProcessDialog = G3GifModuleListPhotovideogifDiaLogSaveTrimVideo(this@G3GifModuleListPhotovideogifGifActivity)
        }

        findViewById<ImageView>(R.id.g3FragmentVideoBack).setOnClickListener {
            findViewById<View>(R.id.g3FragmentVideoBack).startAnimation(
                AnimationUtils.loadAnimation(
                    this@G3GifModuleListPhotovideogifGifActivity,
                    R.anim.g3_gif_module_listphotovideogif_animation
                )
            )
            clickBack()
        }

        val mTryAgain = findViewById<TextView>(R.id.txtTryAgain)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            mTryAgain,
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View, event: MotionEvent) {
                    // Reloads the scan without recreating the adapters, which initDataGit has
                    // already set up.
                    loadDataGif()
                }
            })

    }



    /**
     * Forwarded to the helper so that it can fire its grant callback (initData).
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mG3GifModuleListPhotovideogifPermissionApp?.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    fun requestPermission() {
        mG3GifModuleListPhotovideogifPermissionApp?.requestPermission(this)
    }

    /**
     * Visibility becomes GONE only in onStop, so the view stays visible while it fades. The
     * isVisible checks in the click handler and clickBack see it as open until the fade ends.
     */
    private fun resetLayoutFolder() {
        ViewAnimator
            .animate(findViewById(R.id.g3FragmentGifFragmentAllFolderGif))
            .alpha(1f, 0f).duration(200)
            .onStop {
                findViewById<View>(R.id.g3FragmentGifFragmentAllFolderGif).visibility =
                    View.GONE
            }
            .start()
        findViewById<ImageView>(R.id.g3FragmentGifIvArrowGif).rotation = 0f
    }

    /**
     * Runs once per permission grant. It builds the GIF adapter with the mode-based tap handler,
     * builds the folder adapter, and starts the first scan.
     */
    private fun initDataGit() {
        mloadG3GifModuleListPhotovideogifGifAdapter =
            G3GifModuleListPhotovideogifGifAdapter { item ->
                when (mGifPosition) {
                    21  //GIF Crop
                    -> {
                        mG3GifModuleListPhotovideogifOnDemoListenerGifInterface!!.onClickCropGif(item.pathMyGif.toString())
                    }
                    22  //GIF Compress
                    -> {
                        mG3GifModuleListPhotovideogifOnDemoListenerGifInterface!!.onClickCompressGif(item.pathMyGif.toString())
                    }
                    3   //GifToVideo
                    -> {
                        mG3GifModuleListPhotovideogifOnDemoListenerGifInterface!!.onClickGifToVideo(
                            item.pathMyGif.toString()
                        )
                    }
                    else -> {
                        // size in MB; larger GIFs ask for confirmation before splitting
                        val sizeFile =
                            (File(item.pathMyGif).length() / 1024 / 1024).toInt()
                        if (sizeFile > 30) {
                            showSizeGifDialog()
                            // setOnClickListener replaces any earlier listener, so each tap
                            // rebinds the OK button to the GIF just tapped.
                            findViewById<View>(R.id.viewSize).setOnClickListener {
                                dismissSizeGifDialog()
                            }
                            findViewById<Button>(R.id.g3DiaLogprocessingTvOk)?.setOnClickListener {
                                dismissSizeGifDialog()
                                splitImageFromGif(item.pathMyGif.toString())
                            }
                            findViewById<Button>(R.id.g3DiaLogprocessingTvCancel)?.setOnClickListener {
                                dismissSizeGifDialog()
                            }
                        } else {
                            splitImageFromGif(item.pathMyGif.toString())
                        }
                    }
                }
            }

        findViewById<RecyclerView>(R.id.g3FragmentGifRcvListGif).adapter =
            mloadG3GifModuleListPhotovideogifGifAdapter
        // Choosing a folder first fades the panel out, then swaps the grid contents.
        mLoadAllG3GifModuleListPhotovideogifFolderGif =
            G3GifModuleListPhotovideogifFolderAllGifAdapter { position ->
                resetLayoutFolder()
                replaceFolder(position)
            }
        findViewById<RecyclerView>(R.id.g3BgAllFolderRcvAllFolderGif).adapter =
            mLoadAllG3GifModuleListPhotovideogifFolderGif
        loadDataGif()
    }

    /**
     * The loading overlay is hidden in onResult whether or not the result is null.
     */
    private fun loadDataGif() {
        showLoading()
        MediaLoader
            .getLoader()
            .loadPhotos(this, object : OnPhotoLoaderCallBack() {
                override fun onLoadFinish(loader: Loader<Cursor>, data: Cursor) {
                    super.onLoadFinish(loader, data)
                    Log.d("LOC_VP_SIZE", "result=$data")
                }
                override fun onResult(result: PhotoResult?) {
                    Log.d("LOC_VP_SIZE", "result=${result?.folders.toString()}")

                    // Cleared before the null check, so a null result leaves the grid list empty
                    // while the folder list keeps its previous entries.
                    mListGif.clear()
                    result?.let {
                        // The folder list is rebuilt from scratch on every scan, so rerunning
                        // through "try again" does not duplicate entries.
                        mListFolderContainerGif.clear()
                        val itemAllGIFFolder = G3GifModuleListPhotovideogifMyFolderGifModel()
                        itemAllGIFFolder.nameFolderContainerGif =
                            getString(R.string.allgif)
                        itemAllGIFFolder.pathFolderContainerGif = ""
                        mListFolderContainerGif.add(itemAllGIFFolder)

                        for (folder in it.folders) {
                            val items = folder.items
                            var isFirst = true
                            val listPhotoItem = ArrayList<PhotoItem>()
                            mListGifCache.clear()

                            for (i in 0 until items.size) {
                                val item = items[i]

                                item?.let {
                                    // Case-sensitive substring test on the whole path: ".GIF" does
                                    // not match, while any path containing ".gif" anywhere does.
                                    if (it.path.contains(".gif")) {
                                        val oFile = File(it.path)
                                        // skip missing or empty files
                                        if (oFile.exists() && oFile.length() != 0L) {
                                            listPhotoItem.add(it)
                                            val itemGif = G3GifModuleListPhotovideogifMyGifModel()
                                            itemGif.typeMyGif = TYPE_GIF
                                            itemGif.nameMyGif = item.displayName
                                            itemGif.pathMyGif = item.path
                                            mListGif.add(itemGif)
                                            mListGifCache.add(itemGif)
                                            // The first valid GIF in a folder creates that
                                            // folder's entry. Its path is the GIF path with the
                                            // display name removed; for example,
                                            // "/sdcard/Pics/a.gif" with "a.gif" gives
                                            // "/sdcard/Pics/". replace removes every occurrence of
                                            // the name.
                                            if (isFirst) {
                                                val pathContainer = item.path
                                                isFirst = false
                                                val itemGiffolderGif = G3GifModuleListPhotovideogifMyFolderGifModel()
                                                itemGiffolderGif.nameFolderContainerGif = folder.name
                                                val pathTemp = item.displayName
                                                val pathFolderContainer =
                                                    pathContainer.replace(pathTemp, "")
                                                itemGiffolderGif.pathFolderContainerGif =
                                                    pathFolderContainer
                                                mListFolderContainerGif.add(itemGiffolderGif)
                                            }
                                        }
                                    }
                                }
                                // This check runs on the folder's last index even when that item
                                // is null or not a GIF. The copy goes into the most recently added
                                // entry, which is this folder's entry because isFirst is false.
                                if (i == items.size - 1 && !isFirst) {
                                    mListFolderContainerGif[mListFolderContainerGif.size - 1].listGifInFolderG3GifModuleListPhotovideogif.addAll(
                                        mListGifCache
                                    )
                                }
                            }
                        }
                        mloadG3GifModuleListPhotovideogifGifAdapter.setList(mListGif)

                        // The "all" entry receives every GIF collected across all folders.
                        mListFolderContainerGif[0].listGifInFolderG3GifModuleListPhotovideogif.addAll(
                            mListGif
                        )
                        mLoadAllG3GifModuleListPhotovideogifFolderGif.setList(
                            mListFolderContainerGif
                        )

                        // Shows the empty-state view when the scan yielded no GIFs.
                        showTextNoData()


                    }
                    hideLoading()

                }
            })
    }

    private fun hideLoading() {
        findViewById<RelativeLayout>(R.id.g3LayoutTRimGifProgeressBarLoadingView).visibility =
            View.GONE
    }

    private fun showLoading() {
        findViewById<RelativeLayout>(R.id.g3LayoutTRimGifProgeressBarLoadingView).visibility =
            View.VISIBLE
    }


    private fun showTextNoData() {
        if (mListGif.isEmpty()) {
            findViewById<View>(R.id.llViewNoGif).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.llViewNoGif).visibility = View.GONE
        }
    }


    /**
     * The file work and FFmpeg run on a plain thread because FFmpeg.execute blocks until
     * conversion ends. UI changes are posted back with runOnUiThread.
     */
    private fun splitImageFromGif(pathCut: String) {
        showSaveTrimDialog()
        val thr = Thread {
            val filePart = File(filesDir, "Split")
            // Deleting and recreating the folder keeps frames from an earlier GIF out of the new
            // set. mkdirs runs on both branches.
            G3GifModuleListPhotovideogifAppFileUtils.deleteFolder(filePart)
            if (filePart.exists()) {
                filePart.mkdirs()
            } else filePart.mkdirs()
            // FFmpeg's image pattern numbers the output frames img000000001.png, img000000002.png,
            // and so on.
            val fullPath =
                filePart.absolutePath + File.separator + "img%09d.png"
            val file = File(pathCut)
            val duration = G3GifModuleListPhotovideogifAppFileUtils.getGifDuration(file)
            val length = duration.toFloat()
            try {
                Config.enableStatisticsCallback { newStatistics ->
                    runOnUiThread {
                        // Progress is elapsed statistics time over the GIF duration. For example,
                        // 1500 over 3000 gives 0.5, which becomes 50. coerceAtMost keeps overshoot
                        // at 100. A zero duration gives Infinity, which becomes 100, or NaN, which
                        // becomes 0.
                        val totalProgress: Float = newStatistics.time / length
                        val progressInPercentage =
                            (totalProgress * 100).toInt()
                                .coerceAtMost(100)

                        mProcessDialog?.updateTextProgress(progressInPercentage)
                    }
                }
                // "-q:v 2" asks for high quality, and "-vsync 0" passes frames through with their
                // timestamps, without duplicating or dropping any.
                val pathConvert = arrayOf("-i", pathCut, "-q:v", "2", "-vsync", "0", fullPath)
                // mobile-ffmpeg returns 0 on success and 255 on cancel. Both cancel and every
                // other code lead to the same error path.
                val rc = FFmpeg.execute(pathConvert)
                when (rc) {
                    0 -> runOnUiThread {
                        // The statistics callback is cleared on success, before the listener is
                        // called.
                        Config.enableStatisticsCallback(null)
                        dismissSaveTrimDialog()
                        // Modes 105 and 106 both open the edit manager on the frames folder.
                        when (mGifPosition) {
                            4 //                        GifToImageJpg()
                            -> {
                                mG3GifModuleListPhotovideogifOnDemoListenerGifInterface!!.onClickGifToImage(
                                    filePart.absolutePath
                                )
                            }
                            5 //                        GifToGifEffect()
                            -> {
                                mG3GifModuleListPhotovideogifOnDemoListenerGifInterface!!.onClickEditGif(
                                    filePart.absolutePath
                                )
                            }
                            106 //                        GifAdvance()
                            -> {
                                mG3GifModuleListPhotovideogifOnDemoListenerGifInterface!!.onClickEditGifManager(
                                    filePart.absolutePath
                                )
                            }
                            105 //                        GifToVideoEffect()
                            -> {
                                mG3GifModuleListPhotovideogifOnDemoListenerGifInterface!!.onClickEditGifManager(
                                    filePart.absolutePath
                                )
                            }
                        }
                    }
                    255 -> {
                        runOnUiThread {
                            errorCutOrSplitVideo()
                        }
                    }
                    else -> {
                        runOnUiThread {
                            errorCutOrSplitVideo()
                        }
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    errorCutOrSplitVideo()
                }
            }

        }
        thr.start()
    }

    /**
     * Drops folder entries whose GIF lists are empty and keeps the rest in their order. It then
     * appends each kept folder's GIFs to mListGif without clearing it first.
     */
    private fun checkItemInArrayHasGif() {
        val listTemp = ArrayList<G3GifModuleListPhotovideogifMyFolderGifModel>()
        listTemp.addAll(mListFolderContainerGif)
        mListFolderContainerGif.clear()
        for (item in listTemp) {
            if (item.listGifInFolderG3GifModuleListPhotovideogif.isNotEmpty()) {
                mListFolderContainerGif.add(item)
            }
        }
        for (item in mListFolderContainerGif) {
            mListGif.addAll(item.listGifInFolderG3GifModuleListPhotovideogif)
        }
    }

    /**
     * Builds one folder entry for each path in mListFolderDump. listFiles returns null for a path
     * that is not a readable directory, so such paths are skipped. A readable directory gets an
     * entry even when it holds no GIFs.
     */
    private fun checkGifFromFolder() {

        for (path in mListFolderDump) {
            val mFile = File((path))
            val arrFile = mFile.listFiles()
            if (arrFile != null) {
                val item = G3GifModuleListPhotovideogifMyFolderGifModel()
                item.nameFolderContainerGif = mFile.name
                item.pathFolderContainerGif = mFile.absolutePath

                val listGifInFolder = ArrayList<G3GifModuleListPhotovideogifMyGifModel>()
                for (currentPath in arrFile) {
                    if (currentPath.name.endsWith(".gif")) {
                        val modelGif = G3GifModuleListPhotovideogifMyGifModel()
                        // The display name drops every ".gif" in the file name; for example,
                        // "cat.gif" becomes "cat".
                        modelGif.nameMyGif = currentPath.name.replace(".gif", "")
                        modelGif.typeMyGif = TYPE_GIF
                        modelGif.pathMyGif = currentPath.absolutePath
                        listGifInFolder.add(modelGif)
                    }
                }
                item.listGifInFolderG3GifModuleListPhotovideogif.addAll(listGifInFolder)
                mListFolderContainerGif.add(item)

            }
        }
    }


    /**
     * Tapping the current folder again does nothing. Otherwise the grid list is refilled in place,
     * the title shows the folder name, and the adapter gets the same list.
     */
    private fun replaceFolder(po: Int) {
        if (mPosFolderCurrent != po) {
            mPosFolderCurrent = po
            mListGif.clear()
            mListGif.addAll(mListFolderContainerGif[mPosFolderCurrent].listGifInFolderG3GifModuleListPhotovideogif)
            findViewById<TextView>(R.id.g3FragmentVideoTvName).text =
                mListFolderContainerGif[mPosFolderCurrent].nameFolderContainerGif.toString()
            mloadG3GifModuleListPhotovideogifGifAdapter.setList(mListGif)
        }
    }

    /**
     * Shared failure path for FFmpeg errors and exceptions: it closes the progress dialog and
     * shows a short toast.
     */
    private fun errorCutOrSplitVideo() {
        dismissSaveTrimDialog()
        Toast.makeText(
            this,
            resources.getString(R.string.g3_gif_module_listphotovideogif_error_cut_or_split),
            Toast.LENGTH_SHORT
        )
            .show()
    }

    private fun showSaveTrimDialog() {
        if (mProcessDialog != null) {
            mProcessDialog!!.showDialog()
        }
    }

    /**
     * The size prompt is a pair of views in the layout, shown and hidden by visibility rather than
     * as a Dialog.
     */
    private fun showSizeGifDialog() {
        findViewById<View>(R.id.viewSize).visibility = View.VISIBLE
        findViewById<View>(R.id.dialogSizeGif).visibility = View.VISIBLE
    }

    private fun dismissSaveTrimDialog() {
        if (mProcessDialog != null) {
            mProcessDialog!!.dismiss()
        }
    }

    private fun dismissSizeGifDialog() {
        findViewById<View>(R.id.viewSize).visibility = View.GONE
        findViewById<View>(R.id.dialogSizeGif).visibility = View.GONE
    }

    /**
     * Back first closes an open folder panel; only when the panel is hidden does it finish the
     * activity.
     */
    private fun clickBack() {
        if (findViewById<View>(R.id.g3FragmentGifFragmentAllFolderGif).isVisible) {
            resetLayoutFolder()

        } else {
            finish()
        }
    }

    /**
     * Routes the system back action through the same panel-first logic.
     */
    override fun onBackPressed() {
        clickBack()
    }

    /**
     * Collects absolute paths of the plain files directly inside path, skipping subdirectories, in
     * the order listFiles gives. The !! throws NullPointerException when path is not a readable
     * directory.
     */
    private fun getListPathImageFromFile(path: String): ArrayList<String> {
        val list = ArrayList<String>()
        val f = File(path)
        val files = f.listFiles()
        for (file in files!!) {
            if (file.isFile) {
                list.add(file.absolutePath)
            }
        }
        return list
    }


}
