/*
 * Shows the image files found in one folder as a selectable grid, and lets the user pick some of
 * them into a second strip of chosen frames. onCreate reads an integer mode from the launching
 * intent. The mode decides which extra supplies the folder, which save button is shown, and what
 * result the activity later returns. mListGifToPhoto holds every frame and mListSaveGifToPhoto
 * holds the picked ones in pick order; both adapters and the counter text read these lists, so
 * each selection change must update the model's isSelected flag and the picked list, and notify
 * both adapters. Picks are either returned to the caller as a list of paths in the result intent,
 * or saved as PNG files on background threads, with progress shown in DialogRender and the
 * finished list sent to the registered listener.
 */
package g3.gifphoto.view.activity.gif

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.adapter.G3GifModuleListPhotovideogifGifToPhotoAdapter
import g3.gifphoto.view.adapter.G3GifModuleListPhotovideogifSaveGifToPhotoAdapter
import g3.gifphoto.view.appinterface.G3ListPhotoOnListenerSaveGifToImage
import g3.gifphoto.view.apputils.ToolsVideoUtils
import g3.gifphoto.view.apputils.UIHomeConstantUtil
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifGitToPhotoModel
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.dialog.DialogRender

import java.io.File
import java.util.Arrays

import kotlinx.android.synthetic.main.g3_gif_module_listphotovideogif_gif_to_photo.*

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * The save-as-images flow reports its output only through mOnListenerSaveGifToImage, so if
 * setOnListener was never called the files are written but no one is notified.
 */
open class G3GifModuleListPhotovideogifGifToPhotoActivity : AppCompatActivity() {

    /**
     * Every frame of the loaded folder, in sorted file order; each model's isSelected flag mirrors
     * whether it is present in mListSaveGifToPhoto.
     */
    val mListGifToPhoto: ArrayList<G3GifModuleListPhotovideogifGitToPhotoModel> = ArrayList()
    /**
     * Picked frames in the order they were picked; entries are matched back to grid rows by path,
     * see positionRemove and checkItemPosition.
     */
    val mListSaveGifToPhoto: ArrayList<G3GifModuleListPhotovideogifGitToPhotoModel> = ArrayList()

    lateinit var mG3GifModuleListPhotovideogifGifToPhotoAdapter: G3GifModuleListPhotovideogifGifToPhotoAdapter
    private lateinit var mG3GifModuleListPhotovideogifSaveGifToPhotoAdapter: G3GifModuleListPhotovideogifSaveGifToPhotoAdapter

    /**
     * Read once from the "CONSTANT_IMAGE_MANAGER" extra, then used again by selectAll (the pick
     * limit applies in mode 8) and by the manager save button (which result key to use).
     */
    private var mEditGifPosition = 0
    var mDialogRender: DialogRender? = null
    var mOnListenerSaveGifToImage: G3ListPhotoOnListenerSaveGifToImage? = null
    /**
     * Paths collected for the PNG save; cleared on each save click and when back finishes the
     * activity.
     */
    private var mListStringImage = ArrayList<String>()
    /**
     * Paths handed back to the caller in the result intent.
     */
    private var mListStringEditImage = ArrayList<String>()
    /**
     * Toggle state of the select-all control; the clear button resets it to false.
     */
    private var isSelectAll = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.g3_gif_module_listphotovideogif_gif_to_photo)
        // The default of 0 matches no branch of the when below, so no folder is loaded and the
        // grid stays empty.
        mEditGifPosition = intent.getIntExtra("CONSTANT_IMAGE_MANAGER", 0)
        // Both adapters must exist before loadData and loadDataSaveGifTo, which notify them.
        initItemAdapter()
        initSaveGifToPhotoAdapter()
        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        mDialogRender?.setTypeRender(1)
        // Going back from the render dialog only resets progress and dismisses it; it does not
        // stop save threads already started in loadBitmap.
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                try {
                    dismissRender()
                } catch (e: Exception) {
                }
            }
        })
        // Each mode reads a folder path from its own extra and shows one of three buttons; the !!
        // throws if that extra is missing. Modes 10, 1105 and 105 behave identically here, and
        // only modes 8 and 4 set the title.
        when (mEditGifPosition) {
            8 -> {
                g3GifToPhotoTvSaveGiftoPhotoEditGif.visibility = View.VISIBLE
                g3GifToPhotoTvTile.text = getString(R.string.g3_gif_module_listphotovideogif_title_gif_to_photo_edit)
                val path = intent.getStringExtra("path_edit_gif")!!
                loadData(path)
            }
            9 -> {
                g3GifToPhotoTvSaveGiftoPhotoEditManagerGif.visibility = View.VISIBLE
                val path = intent.getStringExtra("path_edit_gif")!!
                loadData(path)
            }
            10 -> {
                g3GifToPhotoTvSaveGiftoPhotoEditManagerGif.visibility = View.VISIBLE
                val path = intent.getStringExtra("path_edit_video_manager")!!
                loadData(path)
            }
            1105 -> {
                g3GifToPhotoTvSaveGiftoPhotoEditManagerGif.visibility = View.VISIBLE
                val path = intent.getStringExtra("path_edit_video_manager")!!
                loadData(path)
            }
            105 -> {
                g3GifToPhotoTvSaveGiftoPhotoEditManagerGif.visibility = View.VISIBLE
                val path = intent.getStringExtra("path_edit_video_manager")!!
                loadData(path)
            }
            4 -> {
                g3GifToPhotoTvSaveGiftoPhoto.visibility = View.VISIBLE
                g3GifToPhotoTvTile.text = getString(R.string.g3_gif_module_listphotovideogif_title_gif_to_photo_home)
                val path = intent.getStringExtra("path_gif")!!
                loadData(path)
            }
        }
        // Runs after loadData, so the counter shows 0 picked out of the loaded frame count.
        loadDataSaveGifTo()
        listener()
        InstanceConnectLibWithAds.loadAdsNative(
                g3GifLayoutAds,
                InstanceConnectLibWithAds.nativeSmall)
    }

    /**
     * Registers the receiver of the saved PNG paths; the callback fires on the UI thread once the
     * saved count reaches the number of picked images.
     */
    fun setOnListener(callback: G3ListPhotoOnListenerSaveGifToImage) {
        mOnListenerSaveGifToImage = callback
    }

    /**
     * Progress is reset before dismissing so the next showDialog starts from zero; any exception
     * is swallowed.
     */
    private fun dismissRender() {
        try {
            mDialogRender?.setProgress(0)
            mDialogRender?.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * The first back press closes the zoomed preview if it is open and restores the select-all bar
     * and the picked strip; only a later press clears mListStringImage and finishes without
     * setting a result.
     */
    override fun onBackPressed() {
        if (g3GifToPhotoIvZoomImage.visibility == View.VISIBLE) {
            val anim = AnimationUtils.loadAnimation(this, R.anim.g3_gif_module_listphotovideogif_blink_hide)
            g3GifToPhotoIvZoomImage.startAnimation(anim)
            g3GifToPhotoIvZoomImage.visibility = View.GONE
            llSelectAllItem.visibility = View.VISIBLE
            checkSelect(true)
        } else {
            mListStringImage.clear()
            finish()
        }
    }

    private fun listener() {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(g3GifToPhotoTvTileGifToPhoto, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                // The picked list is emptied before the loop, so the counter text set inside the
                // loop always reads 0 picked out of the total.
                mListSaveGifToPhoto.clear()
                isSelectAll = false
                checkSelect(false)
                // Only rows whose flag actually changes are rebound here; the strip is then
                // rebound in full.
                for (index in 0 until mListGifToPhoto.size) {
                    if (mListGifToPhoto[index].isSelected) {
                        mListGifToPhoto[index].isSelected = false
                        mG3GifModuleListPhotovideogifGifToPhotoAdapter.notifyItemChanged(index)
                        g3GifToPhotoTvSizeListGifToPhoto.text = getString(
                                R.string.g3_gif_module_listphotovideogif_da_chon1,
                                mListSaveGifToPhoto.size, mListGifToPhoto.size)
                    }
                }
                mG3GifModuleListPhotovideogifSaveGifToPhotoAdapter.notifyDataSetChanged()
            }
        })
        // Select-all resets every flag and empties the picked list first, so selectAll rebuilds
        // the list in grid order with no duplicates; because selectAll toggles isSelectAll, a
        // second tap deselects everything.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(llSelectAllItem, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                mListGifToPhoto.forEach { it.isSelected = false }
                mListSaveGifToPhoto.clear()
                selectAll()
            }
        })
        g3GifToPhotoLlTitle.setOnClickListener {
            onBackPressed()
        }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(g3GifToPhotoTvSaveGiftoPhoto, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                if (mListSaveGifToPhoto.size < 1) {
                    Toast.makeText(this@G3GifModuleListPhotovideogifGifToPhotoActivity,
                            getString(R.string.g3_gif_module_listphotovideogif_warning_1),
                            Toast.LENGTH_SHORT).show()
                } else {
                    // The first picked frame becomes the cover image of the render dialog.
                    val strPath = mListSaveGifToPhoto[0].path
                    if (strPath != null) {
                        mDialogRender?.setBitmapCoverRenderWithPathGif(strPath)
                    }
                    mDialogRender?.showDialog()
                    mListStringImage.clear()
                    for (model in mListSaveGifToPhoto) {
                        // The !! throws if a picked model has no path; models built by
                        // getListPathImageFromFile always have one.
                        mListStringImage.add(model.path!!)
                    }
                    loadBitmap(mListStringImage)
                }
            }
        })
        // Mode 8 button: returns the picked paths, in pick order, under "INTENT_EDIT_IMAGE_VALUE".
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(g3GifToPhotoTvSaveGiftoPhotoEditGif, object : OnCustomClickListener {
            override fun OnCustomClick(view: View?, event: MotionEvent?) {
                if (mListSaveGifToPhoto.size < 1) {
                    Toast.makeText(this@G3GifModuleListPhotovideogifGifToPhotoActivity,
                            getString(R.string.g3_gif_module_listphotovideogif_warning_1),
                            Toast.LENGTH_SHORT).show()
                } else {
                    mListStringEditImage.clear()
                    for (model in mListSaveGifToPhoto) {
                        mListStringEditImage.add(model.path!!)
                    }
                    // The launching intent is reused as the result, so its original extras, the
                    // mode and the folder path, go back to the caller as well.
                    val mIntent = intent
                    mIntent.putStringArrayListExtra("INTENT_EDIT_IMAGE_VALUE", mListStringEditImage)
                    setResult(RESULT_OK, mIntent)
                    finish()
                }
            }
        })
        // Shared by modes 9, 10, 1105 and 105. Mode 9 returns the paths under the image key and
        // the other three under the video key; for any other mode the paths are collected and
        // nothing else happens.
        g3GifToPhotoTvSaveGiftoPhotoEditManagerGif.setOnClickListener {
            if (mListSaveGifToPhoto.size < 1) {
                Toast.makeText(this@G3GifModuleListPhotovideogifGifToPhotoActivity,
                        getString(R.string.g3_gif_module_listphotovideogif_warning_1),
                        Toast.LENGTH_SHORT).show()
            } else {
                mListStringEditImage.clear()
                for (model in mListSaveGifToPhoto) {
                    mListStringEditImage.add(model.path!!)
                }
                when (mEditGifPosition) {
                    9 -> {
                        val mIntent = intent
                        mIntent.putStringArrayListExtra("INTENT_EDIT_IMAGE_VALUE", mListStringEditImage)
                        setResult(RESULT_OK, mIntent)
                        finish()
                    }
                    10 -> {
                        val mIntent = intent
                        mIntent.putStringArrayListExtra("INTENT_EDIT_VIDEO_IMAGE_VALUE", mListStringEditImage)
                        setResult(RESULT_OK, mIntent)
                        finish()
                    }
                    1105 -> {
                        val mIntent = intent
                        mIntent.putStringArrayListExtra("INTENT_EDIT_VIDEO_IMAGE_VALUE", mListStringEditImage)
                        setResult(RESULT_OK, mIntent)
                        finish()
                    }
                    105 -> {
                        val mIntent = intent
                        mIntent.putStringArrayListExtra("INTENT_EDIT_VIDEO_IMAGE_VALUE", mListStringEditImage)
                        setResult(RESULT_OK, mIntent)
                        finish()
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private fun selectAll() {
        // When selecting, frames are picked in grid order. In mode 8 the loop stops and warns once
        // UIHomeConstantUtil.maxSizeImage is reached. For example, with a limit of 10 and 15
        // frames, frames 0 to 9 are picked and the toast is shown once.
        if (!isSelectAll) {
            isSelectAll = true
            txtSelectAllItem.setTextColor(Color.parseColor("#FFFFFF"))
            imgSelectAllItem.setImageResource(R.drawable.g3_module_listphotovideo_ic_pick_select_all)
            for (index in mListGifToPhoto.indices) {
                // Only this mode limits how many images can be picked
                if (mEditGifPosition == 8) {
                    // The limit is checked before each add, so the list never grows past it; with
                    // fewer frames than the limit the toast never appears.
                    if (mListSaveGifToPhoto.size >= UIHomeConstantUtil.maxSizeImage) {
                        val warring = resources.getString(R.string.limit_image)
                        val warring1 = String.format(warring, UIHomeConstantUtil.maxSizeImage)
                        Toast.makeText(this, warring1, Toast.LENGTH_SHORT).show()
                        break
                    } else {
                        val model = mListGifToPhoto[index]
                        model.isSelected = true
                        mListSaveGifToPhoto.add(model)
                    }
                } else {
                    val model = mListGifToPhoto[index]
                    model.isSelected = true
                    mListSaveGifToPhoto.add(model)
                }
            }
        } else {
            // Deselecting restores the grey style, then clears every flag and empties the picked
            // list.
            txtSelectAllItem.setTextColor(Color.parseColor("#959595"))
            imgSelectAllItem.setImageResource(R.drawable.g3_module_listphotovideo_ic_no_pick_select_all)

            for (index in mListGifToPhoto.indices) {
                mListGifToPhoto[index].isSelected = false
            }

            isSelectAll = false
            mListSaveGifToPhoto.clear()

        }
        // Any number of rows may have changed, so both lists are refreshed in full.
        mG3GifModuleListPhotovideogifGifToPhotoAdapter.notifyDataSetChanged()
        mG3GifModuleListPhotovideogifSaveGifToPhotoAdapter.notifyDataSetChanged()
        checkSelect(mListSaveGifToPhoto.isNotEmpty())
    }

    /**
     * Updates the "picked of total" counter. viewSelectImage is shown only when status is true and
     * something is picked; passing false hides it regardless, which is how the open zoom preview
     * hides it.
     */
    @SuppressLint("SetTextI18n")
    private fun checkSelect(status: Boolean) {
        g3GifToPhotoTvSizeListGifToPhoto.text = getString(R.string.g3_gif_module_listphotovideogif_da_chon1,
                mListSaveGifToPhoto.size, mListGifToPhoto.size)
        if (status && mListSaveGifToPhoto.size > 0) {
            viewSelectImage.visibility = View.VISIBLE
        } else {
            viewSelectImage.visibility = View.GONE
        }
    }

    /**
     * Saves each picked image as a PNG under UIHomeConstantUtil.pathPhoto. Glide decodes every
     * path with both caches disabled, and each decoded bitmap is written on its own new thread, so
     * the files can finish in any order.
     */
    private fun loadBitmap(mListStringImage: ArrayList<String>) {
        val mPathFolder = ArrayList<String>()
        mPathFolder.clear()

        // Shared by all save threads; it is only read and written while holding the lock on
        // mPathFolder.
        var count = 0f
        // Progress step added for each saved image
        val valueSize = (100f / mListStringImage.size)

        for (i in mListStringImage.indices) {
            Glide.with(this@G3GifModuleListPhotovideogifGifToPhotoActivity)
                    .asBitmap().load(mListStringImage[i])
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            Thread {
                                try {
                                    // The index keeps names distinct within one save, and the
                                    // timestamp keeps them distinct between saves.
                                    val nameFile = "Img_${i}_${System.currentTimeMillis()}.png"
                                    val fileName = UIHomeConstantUtil.pathPhoto + "/" + nameFile
                                    // mPathFolder serves as the lock for both the counter and the
                                    // list, because several threads run this block at once.
                                    val progress = synchronized(mPathFolder) {
                                        count += valueSize
                                        count
                                    }
                                    runOnUiThread {
                                        mDialogRender?.setProgress(progress)
                                    }
                                    // When the write returns false, the frame is left out of
                                    // mPathFolder and no error is shown.
                                    val mCheck = ToolsVideoUtils.saveBitmapToPNG(resource, fileName)
                                    if (mCheck) {
                                        // The add and the size check happen under the same lock,
                                        // so exactly one thread sees the count reach the total and
                                        // fires the callback.
                                        val isDone = synchronized(mPathFolder) {
                                            mPathFolder.add(fileName)
                                            mPathFolder.size == mListStringImage.size
                                        }
                                        if (isDone) {
                                            runOnUiThread {
                                                // Runs on the UI thread after the last file is
                                                // written, passing the full list of new file paths.
                                                mOnListenerSaveGifToImage?.onSelectSaveDone(mPathFolder)
                                                mDialogRender?.dismiss()
                                            }
                                        }
                                    }
                                } catch (e: java.lang.Exception) {
                                    // Any exception while saving closes the dialog and resets its
                                    // progress.
                                    runOnUiThread { dismissRender() }
                                }
                            }.start()
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {

                        }
                    })
        }
    }

    /**
     * The grid adapter receives two callbacks: a tap toggles selection, and the second opens a
     * zoomed preview of the frame.
     */
    @SuppressLint("SetTextI18n")
    private fun initItemAdapter() {
        mG3GifModuleListPhotovideogifGifToPhotoAdapter = G3GifModuleListPhotovideogifGifToPhotoAdapter(mListGifToPhoto, { position, item ->
            mListGifToPhoto[position].isSelected = !mListGifToPhoto[position].isSelected
            mG3GifModuleListPhotovideogifGifToPhotoAdapter.notifyItemChanged(position)
            if (mListGifToPhoto[position].isSelected) {
                mListSaveGifToPhoto.add(item)
                mG3GifModuleListPhotovideogifSaveGifToPhotoAdapter.notifyItemInserted(mListSaveGifToPhoto.size - 1)
                g3GifToPhotoRcvSaveGifToPhoto.smoothScrollToPosition(mListSaveGifToPhoto.size)
            } else {
                // The entry is found by path because strip order follows pick order, not grid
                // order.
                val removeIndex = positionRemove(item)
                mListSaveGifToPhoto.removeAt(removeIndex)
                mG3GifModuleListPhotovideogifSaveGifToPhotoAdapter.notifyItemRemoved(removeIndex)
            }
            checkSelect(mListSaveGifToPhoto.isNotEmpty())

        }, {
            // The preview hides the select-all bar and the picked strip, then loads the full image
            // without caching; tapping the preview closes it the same way the back button does.
            g3GifToPhotoIvZoomImage.visibility = View.VISIBLE
            llSelectAllItem.visibility = View.GONE
            checkSelect(status = false)
            Glide.with(this).load(it.path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(g3GifToPhotoIvZoomImage)
            g3GifToPhotoIvZoomImage.setOnClickListener {
                checkSelect(status = true)
                val anim = AnimationUtils.loadAnimation(this, R.anim.g3_gif_module_listphotovideogif_blink_hide)
                g3GifToPhotoIvZoomImage.startAnimation(anim)
                g3GifToPhotoIvZoomImage.visibility = View.GONE
                llSelectAllItem.visibility = View.VISIBLE
            }
        })
        g3GifToPhotoRCvGifToImage.adapter = mG3GifModuleListPhotovideogifGifToPhotoAdapter
    }

    /**
     * Linear search by path over the picked list; returns -1 when no entry matches.
     */
    private fun positionRemove(item: G3GifModuleListPhotovideogifGitToPhotoModel): Int {
        for (i in mListSaveGifToPhoto.indices) {
            val isSamePath = item.path == mListSaveGifToPhoto[i].path
            if (isSamePath) {
                return i
            }
        }
        return -1
    }

    /**
     * Builds the strip adapter; onCreate calls it right after initItemAdapter, so both adapters
     * exist before either callback can fire.
     */
    private fun initSaveGifToPhotoAdapter() {
        // Removing a frame from the save strip also clears the selected flag on the grid item with
        // the same path. The frame is removed as itself: the position bound to its row goes stale
        // once a grid tap removes an earlier frame, and would remove a neighbour instead.
        mG3GifModuleListPhotovideogifSaveGifToPhotoAdapter = G3GifModuleListPhotovideogifSaveGifToPhotoAdapter(mListSaveGifToPhoto, { position, item ->
            try {
                // A full refresh is used because the index of the removed row is not computed
                // here.
                mListSaveGifToPhoto.remove(item)
                mG3GifModuleListPhotovideogifSaveGifToPhotoAdapter.notifyDataSetChanged()
                // Clears the flag on the grid row with the same path and rebinds that row; if no
                // row matches, the grid is left unchanged.
                checkItemPosition(item) {
                    mListGifToPhoto[it].isSelected = false
                    mG3GifModuleListPhotovideogifGifToPhotoAdapter.notifyItemChanged(it)
                    g3GifToPhotoTvSizeListGifToPhoto.text = getString(R.string.g3_gif_module_listphotovideogif_da_chon1,
                            mListSaveGifToPhoto.size, mListGifToPhoto.size)
                }
                // Exceptions from the removal or the notifications are swallowed.
                checkSelect(status = mListSaveGifToPhoto.isNotEmpty())
            } catch (e: Exception) {
            }
        })
        g3GifToPhotoRcvSaveGifToPhoto.adapter = mG3GifModuleListPhotovideogifSaveGifToPhotoAdapter
    }

    /**
     * Called once from onCreate after the folder is loaded, so the counter shows 0 picked out of
     * the loaded total.
     */
    @SuppressLint("SetTextI18n")
    private fun loadDataSaveGifTo() {
        g3GifToPhotoTvSizeListGifToPhoto.text = getString(R.string.g3_gif_module_listphotovideogif_da_chon1,
                mListSaveGifToPhoto.size, mListGifToPhoto.size)
        mG3GifModuleListPhotovideogifSaveGifToPhotoAdapter.notifyItemChanged(mListSaveGifToPhoto.size - 1)
    }

    /**
     * Calls position with the first grid index whose path matches, then stops; if nothing matches,
     * it is never called.
     */
    private fun checkItemPosition(item: G3GifModuleListPhotovideogifGitToPhotoModel, position: (position: Int) -> Unit) {
        for (i in mListGifToPhoto.indices) {
            if (item.path == mListGifToPhoto[i].path) {
                position.invoke(i)
                break
            }
        }
    }

    /**
     * Replaces the grid contents with the folder's files; the picked list is left as it is.
     */
    private fun loadData(path: String) {
        mListGifToPhoto.clear()
        val mData = getListPathImageFromFile(path)
        mListGifToPhoto.addAll(mData)
        mG3GifModuleListPhotovideogifGifToPhotoAdapter.notifyDataSetChanged()
    }

    /**
     * Returns the folder's direct files, skipping subfolders, sorted by File's natural path-name
     * order, which compares characters rather than numbers. For example, names f1, f10 and f2 come
     * back in that order. When listFiles returns null, as for a missing folder or a non-directory
     * path, the result is an empty list.
     */
    fun getListPathImageFromFile(path: String): ArrayList<G3GifModuleListPhotovideogifGitToPhotoModel> {
        val mData = ArrayList<G3GifModuleListPhotovideogifGitToPhotoModel>()
        val f = File(path)
        val files = f.listFiles() ?: return mData
        if (files.isEmpty()) return mData
        Arrays.sort(files)
        for (file in files) {
            if (file.isFile) {
                // Logs each accepted file name at error level under the tag "TAG".
                Log.e("TAG", file.name)
                val gImage = G3GifModuleListPhotovideogifGitToPhotoModel()
                gImage.path = file.absolutePath
                mData.add(gImage)
            }

        }
        return mData
    }
}
