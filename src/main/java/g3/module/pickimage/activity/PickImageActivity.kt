/*
 * Lets the user pick gallery images, or take a photo, and hands the result back to the calling
 * screen through setResult and finish. Once storage permission is granted, it loads photo folders
 * through MediaLoader, shows one folder in a grid, and adds tapped images to one of two places: a
 * selection strip for multi-pick mode, or a TemplateAdapter for template mode. mListAllFolder is
 * shared by both folder adapters, and index 0 is always a combined folder. mListImage is shared
 * with the grid adapter, and mListSaveImage with the strip adapter. The order of steps matters:
 * onCreate initialises Hawk, calls setMaxImage and requests permission. The grant callback runs
 * initView, or opens the camera once the camera button has changed CODE_PERMISSION.
 */
package g3.module.pickimage.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.github.florent37.viewanimator.ViewAnimator
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk

import g3.bip.liblanguage.BaseLanguageActivity
import g3.module.cropmagic.bean.CropItem
import g3.module.cropmagic.ui.listener.ICropListenner
import g3.module.cropmagic.ui.view.CropMagicView
import g3.module.pickimage.R
import g3.module.pickimage.adapter.FolderAdapter
import g3.module.pickimage.adapter.FolderSelectAdapter
import g3.module.pickimage.adapter.ImageAdapter
import g3.module.pickimage.adapter.ImageSaveAdapter
import g3.module.pickimage.adapter.TemplateAdapter
import g3.module.pickimage.appinterface.OnCustomClickListener
import g3.module.pickimage.appinterface.PickImageClickInterface
import g3.module.pickimage.entities.CacheImageFolder
import g3.module.pickimage.entities.ListTemplateModel
import g3.module.pickimage.entities.MyImageModel
import g3.module.pickimage.entities.MyPhotoFolderModel
import g3.module.pickimage.utils.ImageUtil
import g3.module.pickimage.utils.PickImageUtils
import g3.module.pickimage.utils.UiHomeAppUtils
import g3.module.pickimage.utils.UtilsLibAnimKotlin
import g3.videoeditor.activity.MainPickImageActivity
import g3.videov2.module.medialoader.MediaLoader
import g3.videov2.module.medialoader.bean.PhotoItem
import g3.videov2.module.medialoader.bean.PhotoResult
import g3.videov2.module.medialoader.callback.OnPhotoLoaderCallBack
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity

/**
 * Subclasses supply setMaxImage, which runs in onCreate before anything can be picked, and
 * permissionSuccess, which runs on every grant just before initView or openCamera.
 */
abstract class PickImageActivity : BaseLanguageActivity() {
    private val tag = "PickImageActivity"

    /**
     * Backs the grid. ImageAdapter holds this same list object, so it is always cleared and
     * refilled in place, then the adapter is notified.
     */
    private var mListImage = ArrayList<MyImageModel>()
    /**
     * Rebuilt on every MediaLoader result, with GIF paths dropped and empty folders left out.
     * Index 0 then holds a combined folder of every kept folder's items, so adapter positions
     * index this list directly.
     */
    private var mListAllFolder = ArrayList<MyPhotoFolderModel>()
    /**
     * Picks in multi-photo mode, shown by ImageSaveAdapter. Grid taps and whole-folder adds check
     * mMaxImage before adding. The camera button checks it before launching, but the capture
     * result itself is added without a new check.
     */
    val mListSaveImage = ArrayList<MyImageModel>()
    private var mImageAdapter: ImageAdapter? = null
    private var mSaveImageAdapter: ImageSaveAdapter? = null
    private var mFolderAdapter: FolderAdapter? = null
    private var folderSelectAdapter: FolderSelectAdapter? = null
    /**
     * True while the vertical folder list is shown. The folder header click reads it to decide
     * whether to open or close the list.
     */
    var mIsStartAnimation = false
    /**
     * Mode taken from the KEY_PICK_IMAGE extra. Only PICK_MULTIPLE_PHOTO, PICK_A_PHOTO and
     * PICK_MULTIPLE_PHOTO_FOR_TEMPLATE make grid taps or camera results do anything.
     */
    private var mIntentFromSelectImage: String? = null
    var mListImageOfFolder = ArrayList<MyImageModel>()

    /**
     * Cap on picks, 10 unless setMaxImage changes it. It is also formatted into the string_warning
     * toast.
     */
    var mMaxImage = 10

    /**
     * A minimum is enforced on Start only when mMinImagePick is greater than this value.
     */
    private var DEFAULT_MIN_IMAGE = 0

    /**
     * Read from KEY_MIN_IMAGE_PICK in initView. The value 1 hides imgPickFolder in every place
     * that toggles that button.
     */
    var mMinImagePick = DEFAULT_MIN_IMAGE
    /**
     * Index of the folder chosen in the vertical list. Its initial value of -1 matches no
     * position, so the first tap on any folder loads it.
     */
    var mPosFolder = -1
    /**
     * The grant callbacks compare this field, not the request code. A value of 2001 leads to
     * initView. The camera button sets 2003, and it then stays 2003, so later grants and returns
     * from settings take the openCamera path.
     */
    var CODE_PERMISSION = 2001
    var LIST_PERMISSION = PermissionConstants.listPermissionsStorage
    var mPickImageClickInterface: PickImageClickInterface? = null
    /**
     * MediaStore row inserted by openCamera. onActivityResult resolves it to a path on success or
     * deletes it when the capture is cancelled.
     */
    var mImageUri: Uri? = null
    var mNameFolderSelect = ""
    /**
     * Paths sent back under KEY_GET_IMAGE. They are appended just before doneCollage.
     */
    var mListPathImage = ArrayList<String>()

    private var templateAdapter: TemplateAdapter? = null
    /**
     * Template slots decoded from the JSON that Hawk stores under
     * PICK_MULTIPLE_PHOTO_FOR_TEMPLATE. TemplateAdapter edits them, and they are written back to
     * Hawk on Start.
     */
    private var listDataTemplate = ListTemplateModel()
    /**
     * Set only when template mode starts with non-empty stored JSON. It redirects Delete All and
     * Start to templateAdapter instead of mListSaveImage.
     */
    var isPickTemplate = false

    companion object {
        const val REQUEST_PICK_IMAGE = 110
        const val REQUEST_TAKE_PICTURE_MANAGER = 234
        const val REQUEST_PICK_IMAGE_BODY = 111

        const val PICK_MULTIPLE_PHOTO = "PICK_MULTIPLE_PHOTO"
        const val PICK_A_PHOTO = "PICK_A_PHOTO"
        const val KEY_GET_IMAGE = "KEY_GET_IMAGE"
        const val KEY_PICK_IMAGE = "KEY_PICK_IMAGE"
        const val KEY_MIN_IMAGE_PICK = "KEY_MIN_IMAGE_PICK"
        const val PICK_MULTIPLE_PHOTO_FOR_TEMPLATE = "PICK_MULTIPLE_PHOTO_FOR_TEMPLATE"

        /**
         * Uses a plain startActivity with no extras and no request code, so any result set by the
         * started screen is not delivered to this activity.
         */
        fun startActivityPickImage(activity: Activity) {
            val intent = Intent(activity, MainPickImageActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * History of the folders opened, persisted under the Hawk key LIST_IMAGE. Each folder switch
     * appends an entry, and loadDataFolder restores the grid from the last one.
     */
    var mListCache = ArrayList<CacheImageFolder>()
    /**
     * requestWindowFeature has to come before setContentView, and Hawk.init before any Hawk read.
     * initView is deliberately absent here: it runs only after the storage grant.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.layout_pickimage_activity_main)
        Hawk.init(this).build()
        setMaxImage()
        requestMultiplePermissionWithListener(CODE_PERMISSION, LIST_PERMISSION)
        onClick()
    }

    private fun showLoading() {
        this.findViewById<RelativeLayout>(R.id.mgLayoutLoadingImage).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        this.findViewById<RelativeLayout>(R.id.mgLayoutLoadingImage).visibility = View.GONE
    }

    /**
     * Runs once from onCreate, before permission is granted. Handlers can therefore fire before
     * the adapters exist; the ?. calls skip adapters that are still null, and the folder toggle
     * stays inert while mListAllFolder is empty.
     */
    private fun onClick() {
        findViewById<View>(R.id.mgImageLayoutListFolderImageVertical)?.setOnClickListener {
            onBackPressed()
        }
        UtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.mgTvDeleteAll),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // In template mode the slots are reset through the adapter. Otherwise every
                    // pick is dropped and the strip is hidden.
                    if (isPickTemplate) {
                        templateAdapter?.clearToReset()
                    } else {
                        mListSaveImage.clear()
                        mSaveImageAdapter?.notifyDataSetChanged()
                        showListSave()
                    }

                }
            })

        UtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.mgImageLayoutAllFolder),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // Size above 1 means at least one real folder exists besides the combined one
                    // at index 0.
                    if (mListAllFolder.size > 1) {
                        if (!mIsStartAnimation) {
                            visibleListFolderVertical()
                            findViewById<ImageView>(R.id.mgImageIvArrow).rotation = 180f
                        } else {
                            goneListFolderVertical()
                        }
                    }
                }
            })
        UtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.mgImageImgCamera),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // The check uses >=, so with mMaxImage 10 and 10 picks the warning shows
                    // instead of the camera.
                    if (mListSaveImage.size >= mMaxImage) {
                        var s = resources.getString(R.string.string_warning)
                        s = String.format(s, mMaxImage)
                        PickImageUtils.showToast(this@PickImageActivity, s)
                    } else {
                        // Switches the grant branch from initView to openCamera before asking for
                        // storage permissions again.
                        CODE_PERMISSION = 2003
                        LIST_PERMISSION = PermissionConstants.listPermissionsStorage
                        requestMultiplePermissionWithListener(CODE_PERMISSION, LIST_PERMISSION)
                    }
                }
            })
        UtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.imgPickFolder),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    showViewPickFolder(true)
                }
            })
        UtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.imgSelectPickImage),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    showViewPickFolder(false)
                }
            })
        UtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.mgImageImgBack),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    onBackPressed()
                }
            })
        UtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.txtTryAgain),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    loadDataFolder()
                }
            })
        UtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.mgLayoutStart),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // Proceeds only when the adapter allows it. The edited slots travel back
                    // through Hawk as JSON; the extra only carries the key name as a flag.
                    if (isPickTemplate) {
                        templateAdapter?.apply {
                            if (this.isAllowNextActivity()) {
                                Hawk.put(
                                    PICK_MULTIPLE_PHOTO_FOR_TEMPLATE,
                                    Gson().toJson(templateAdapter?.getData())
                                )

                                val returnIntent = Intent()
                                setResult(Activity.RESULT_OK, returnIntent)
                                returnIntent.putExtra(
                                    PICK_MULTIPLE_PHOTO_FOR_TEMPLATE,
                                    PICK_MULTIPLE_PHOTO_FOR_TEMPLATE
                                )
                                finish()
                            }
                        }
                    } else {
                        // Example: with mMinImagePick 3 and 2 picks, the warning shows and the
                        // screen stays open. With 3 picks, each path is collected and returned. A
                        // null pathImage throws at the !!.
                        if (mMinImagePick > DEFAULT_MIN_IMAGE && mListSaveImage.size < mMinImagePick)
                            Toast.makeText(
                                this@PickImageActivity,
                                String.format(
                                    resources.getString(R.string.string_warning_minimum_pick_image),
                                    mMinImagePick
                                ),
                                Toast.LENGTH_SHORT
                            ).show()
                        else {
                            for (media in mListSaveImage) {
                                mListPathImage.add(media.pathImage!!)
                            }
                            doneCollage(mListPathImage)
                        }
                    }
                }
            })
    }

    /**
     * Shows or hides the whole-folder picker overlay rlViewFolder and swaps the toolbar icons to
     * match.
     */
    private fun showViewPickFolder(isShow: Boolean) {
        if (isShow) {
            findViewById<RelativeLayout>(R.id.rlViewFolder).visibility = View.VISIBLE
            changerTextToolbarFolder(true)
        } else {
            findViewById<RelativeLayout>(R.id.rlViewFolder).visibility = View.GONE
            changerTextToolbarFolder(false)
        }
    }

    /**
     * While the folder picker is shown, only the select icon stays visible. When it is hidden, the
     * camera button and folder header return, and imgPickFolder returns too unless mMinImagePick
     * is 1.
     */
    private fun changerTextToolbarFolder(isShowListFolder: Boolean) {
        if (isShowListFolder) {
            // -> hiện cho phép chọn
            findViewById<ImageView>(R.id.imgSelectPickImage).visibility =
                View.VISIBLE
            findViewById<ImageView>(R.id.mgImageImgCamera).visibility =
                View.GONE
            findViewById<ImageView>(R.id.imgPickFolder).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.mgImageLayoutAllFolder).visibility =
                View.GONE
        } else {
            findViewById<ImageView>(R.id.imgPickFolder).visibility =
                if (mMinImagePick == 1) View.GONE else View.VISIBLE
            findViewById<LinearLayout>(R.id.mgImageLayoutAllFolder).visibility =
                View.VISIBLE
            findViewById<ImageView>(R.id.mgImageImgCamera).visibility =
                View.VISIBLE
            findViewById<ImageView>(R.id.imgSelectPickImage).visibility =
                View.GONE
        }
    }

    abstract fun setMaxImage()
    /**
     * Runs on the storage grant. loadDataFolder starts before any adapter is built; its callback
     * reaches adapters only through ?. and fills the grid only if the cache left mListImage empty.
     */
    private fun initView() {
        mIntentFromSelectImage = intent.getStringExtra(KEY_PICK_IMAGE)
        mMinImagePick =
            intent.getIntExtra(KEY_MIN_IMAGE_PICK, DEFAULT_MIN_IMAGE)
        if (mMinImagePick == 1) findViewById<ImageView>(R.id.imgPickFolder).visibility =
            View.GONE
        loadDataFolder()
        initViewImageAdapter()
        initViewListFolder()
        initViewPickListFolder()

        // In template mode with no stored JSON, neither the template adapter nor the save adapter
        // is created, so the selection strip gets no adapter.
        if (mIntentFromSelectImage == PICK_MULTIPLE_PHOTO_FOR_TEMPLATE) {
            val json = Hawk.get(PICK_MULTIPLE_PHOTO_FOR_TEMPLATE, "")
            if (json.isNotEmpty()) {
                isPickTemplate = true
                // Start stays dimmed at 0.5 alpha until updateButtonStart reports true.
                findViewById<TextView>(R.id.mgLayoutStart).alpha = 0.5f
                findViewById<LinearLayout>(R.id.layoutTv).visibility = View.GONE
                Log.d(tag, "PICK_MULTIPLE_PHOTO_FOR_TEMPLATE json = $json")
                listDataTemplate = Gson().fromJson(json, ListTemplateModel::class.java)

                initAdapterTemplate()
                findViewById<RelativeLayout>(R.id.mgLayoutViewSave).visibility = View.VISIBLE
            }
        } else {
            initSaveAdapter()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initViewListFolder() {
        // Tapping a folder always closes the list, but it rebuilds the grid only for a different
        // index; tapping folder 2 twice reloads it once.
        mFolderAdapter =
            FolderAdapter(mListAllFolder,
                listener = { posFolder ->
                    goneListFolderVertical()
                    if (mPosFolder != posFolder) {
                        mPosFolder = posFolder
                        // Cleared in place because ImageAdapter and the grid hold this same list
                        // object.
                        mListImage.clear()
                        mListImageOfFolder.clear()
                        findViewById<RecyclerView>(R.id.mgImageRcvImage).smoothScrollToPosition(
                            0
                        )
                        showTextNoImage()
                        // A null folder name leaves the title blank and keeps the previous
                        // mNameFolderSelect.
                        if (mListAllFolder[posFolder].name != null) {
                            findViewById<TextView>(R.id.mgImageTvName).text =
                                mListAllFolder[posFolder].name.toString()
                            mNameFolderSelect = mListAllFolder[posFolder].name.toString()
                        } else
                            findViewById<TextView>(R.id.mgImageTvName).text =
                                ""
                        // Each model is given the id "<index>_<name>", for example "2_X" for
                        // folder 2 named X. A null name is interpolated as the text "null".
                        for (i in mListAllFolder[posFolder].items.indices) {
                            val myImageModel = MyImageModel(
                                posFolder,
                                "${posFolder}_${mListAllFolder[posFolder].name}",
                                mListAllFolder[posFolder].items[i].path
                            )
                            mListImage.add(myImageModel)
                        }
                        // Each switch appends an entry rather than replacing one, so the cache
                        // grows. loadDataFolder reads only the last entry.
                        mListCache.add(
                            CacheImageFolder(
                                mListAllFolder[posFolder].name,
                                posFolder,
                                mListImage
                            )
                        )
                        Hawk.put("LIST_IMAGE", mListCache)
                        showTextNoImage()
                        mImageAdapter?.notifyDataSetChanged()
                        mFolderAdapter?.notifyDataSetChanged()
                    }
                })

        findViewById<RecyclerView>(R.id.mgImageRcvListFolder).adapter = mFolderAdapter
    }

    /**
     * Adds a whole folder to the picks in order until mMaxImage is reached, with no duplicate
     * check. Example: with max 10, 7 already picked and a 5-image folder, it adds 3, warns once,
     * then stops.
     */
    private fun initViewPickListFolder() {
        folderSelectAdapter =
            FolderSelectAdapter(
                mListAllFolder,
                UiHomeAppUtils().getScreenWidth(this@PickImageActivity)
            ) { posFolder: Int ->
                for (item in mListAllFolder[posFolder].items) {
                    if (mListSaveImage.size < mMaxImage) {
                        val mediaModel = MyImageModel(
                            posFolder,
                            "${posFolder}_${mListAllFolder[posFolder].name}", item.path
                        )
                        mListSaveImage.add(mediaModel)
                    } else {
                        var s =
                            resources.getString(R.string.string_warning)
                        s = String.format(s, mMaxImage)
                        Toast.makeText(this@PickImageActivity, s, Toast.LENGTH_SHORT)
                            .show()
                        break
                    }
                }

                findViewById<RecyclerView>(R.id.recyclerViewListImageSelected).smoothScrollToPosition(
                    mListSaveImage.size
                )
                showListSave()
                // The counter text and adapter refresh run even when nothing was added.
                findViewById<TextView>(R.id.mgTvSelectSize).text = "${mListSaveImage.size}"
                mSaveImageAdapter?.notifyDataSetChanged()
            }
        findViewById<RecyclerView>(R.id.rcViewFolder).adapter = folderSelectAdapter
    }

    /**
     * What a grid tap does depends on the mode. Multi-pick mode adds the image up to the cap.
     * Single-pick mode returns immediately with that one path. Template mode passes the path to
     * templateAdapter. Any other mode ignores the tap.
     */
    private fun initViewImageAdapter() {
        mImageAdapter = ImageAdapter(
            mListImage
        ) { imageModel, pos ->
            when (mIntentFromSelectImage) {
                PICK_MULTIPLE_PHOTO -> {
                    if (mListSaveImage.size >= mMaxImage) {
                        var s =
                            resources.getString(
                                R.string.string_warning
                            )
                        s = String.format(s, mMaxImage)
                        Toast.makeText(this@PickImageActivity, s, Toast.LENGTH_SHORT).show()
                    } else {
                        mListSaveImage.add(imageModel)
                        findViewById<RecyclerView>(R.id.recyclerViewListImageSelected).smoothScrollToPosition(
                            mListSaveImage.size
                        )
                        showListSave()
                        findViewById<TextView>(R.id.mgTvSelectSize).text = "${mListSaveImage.size}"
                        mSaveImageAdapter?.notifyDataSetChanged()
                    }

                }

                PICK_A_PHOTO -> {
                    mListPathImage.add(imageModel.pathImage!!)
                    doneCollage(mListPathImage)
                }

                PICK_MULTIPLE_PHOTO_FOR_TEMPLATE -> {
                    templateAdapter?.addPath(imageModel.pathImage!!)
                }
            }
        }
        findViewById<RecyclerView>(R.id.mgImageRcvImage).adapter = mImageAdapter
        mImageAdapter?.notifyDataSetChanged()
    }

    /**
     * Fills the grid from the combined folder. It is called only from the loader callback after
     * index 0 has been inserted, so mListAllFolder[0] exists.
     */
    private fun loadDataImage() {
        mListImage.clear()
        for (i in mListAllFolder[0].items.indices) {
            val imageModel =
                MyImageModel(0, "0_${mListAllFolder[0].name}", mListAllFolder[0].items[i].path)
            mListImage.add(imageModel)
        }
        showTextNoImage()
        if (mListImage.size > 0) {
            hideLoading()
        }
        mImageAdapter?.notifyDataSetChanged()
    }

    /**
     * First restores the last cached folder into the grid, then asks MediaLoader for all photos.
     * The callback clears mListAllFolder before rebuilding it, so Try Again reloads without
     * duplicating folders.
     */
    private fun loadDataFolder() {
        mListCache =
            Hawk.get("LIST_IMAGE", ArrayList<CacheImageFolder>())
        if (mListCache.isNotEmpty()) {
            mListImage.clear()
            findViewById<TextView>(R.id.mgImageTvName).text =
                mListCache[mListCache.size - 1].mNameFolder
            // A non-empty restore makes the callback skip loadDataImage, so the grid keeps showing
            // the cached folder.
            mListImage.addAll(mListCache[mListCache.size - 1].mListImageCache)
            hideLoading()
        }
        showLoading()
        MediaLoader.getLoader().loadPhotos(this, object : OnPhotoLoaderCallBack {
            override fun onResult(result: PhotoResult?) {
                // A null result leaves the folder list empty and skips every hideLoading call
                // inside the callback.
                mListAllFolder.clear()
                result?.let {
                    for (folders in it.folders) {
                        val photoFolder = MyPhotoFolderModel()
                        val listPhotoFolder: List<PhotoItem> = folders.items
                        val listItems = ArrayList<PhotoItem>()
                        for (photoItem in listPhotoFolder) {
                            val path = photoItem.path
                            // This is a substring test, so any path containing ".gif" anywhere is
                            // dropped, not only paths ending in it.
                            if (!path.contains(".gif")) listItems.add(photoItem)
                        }
                        if (listItems.size > 0) {
                            for (i in listItems.indices) {
                                photoFolder.items.add(listItems[i])
                            }
                            photoFolder.cover = folders.cover
                            photoFolder.name = folders.name
                            mListAllFolder.add(photoFolder)
                        }
                    }
                    // The combined folder is built after the loop, so it concatenates the kept
                    // folders' items in their order. Inserting it at 0 shifts every real folder's
                    // index up by one.
                    val photoFolder = MyPhotoFolderModel()
                    photoFolder.name = getString(R.string.allimage)
                    for (folder in mListAllFolder) {
                        photoFolder.items.addAll(folder.items)
                    }
                    mListAllFolder.add(0, photoFolder)
                    mFolderAdapter?.notifyDataSetChanged()
                    folderSelectAdapter?.notifyDataSetChanged()
                    if (mListImage.isEmpty()) {
                        loadDataImage()
                    }
                    hideLoading()
                }
            }
        })
    }

    /**
     * A remove tap deletes the pick by position, then refreshes the strip, the counter and the
     * strip's visibility.
     */
    private fun initSaveAdapter() {
        mSaveImageAdapter = ImageSaveAdapter(mListSaveImage) { pos, imagemedia ->
            mListSaveImage.removeAt(pos)
            mSaveImageAdapter?.notifyDataSetChanged()
            findViewById<TextView>(R.id.mgTvSelectSize).text = "${mListSaveImage.size}"
            showListSave()
        }
        findViewById<RecyclerView>(R.id.recyclerViewListImageSelected).adapter =
            mSaveImageAdapter
    }

    /**
     * Shows the empty message only for an empty grid. It always hides the loading view, even when
     * called while a load is still running.
     */
    private fun showTextNoImage() {
        if (mListImage.size == 0) {
            findViewById<LinearLayout>(R.id.llViewNoImage).visibility = View.VISIBLE
        } else {
            hideTextNoImage()
        }
        hideLoading()
    }

    /**
     * Fades the list in over 200 ms and makes it visible when the animation starts. The camera and
     * folder buttons become INVISIBLE, so they keep their layout space.
     */
    private fun visibleListFolderVertical() {
        mIsStartAnimation = true
        ViewAnimator.animate(findViewById<View>(R.id.mgImageLayoutListFolderImageVertical))
            .alpha(0f, 1f).duration(200)
            .onStart { findViewById<View>(R.id.mgImageLayoutListFolderImageVertical).visibility = View.VISIBLE }
            .start()
        findViewById<ImageView>(R.id.mgImageImgCamera)?.visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.imgPickFolder)?.visibility = View.INVISIBLE
    }

    /**
     * The view is set to GONE only when the fade ends, so for 200 ms it still reads VISIBLE to
     * onBackPressed.
     */
    private fun goneListFolderVertical() {
        mIsStartAnimation = false
        findViewById<ImageView>(R.id.mgImageIvArrow).rotation = 0F
        ViewAnimator.animate(findViewById<View>(R.id.mgImageLayoutListFolderImageVertical))
            .alpha(1f, 0f).duration(200)
            .onStop { findViewById<View>(R.id.mgImageLayoutListFolderImageVertical).visibility = View.GONE }
            .start()
        findViewById<ImageView>(R.id.mgImageImgCamera)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imgPickFolder)?.visibility =
            if (mMinImagePick == 1) View.GONE else View.VISIBLE
    }

    /**
     * Inserts an empty MediaStore row first so the camera writes into a known URI through
     * EXTRA_OUTPUT. onActivityResult then resolves that URI or deletes the row.
     */
    fun openCamera() {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "MyPicture")
        values.put(
            MediaStore.Images.Media.DESCRIPTION,
            "Photo taken on " + System.currentTimeMillis()
        )
        mImageUri = contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values
        )
        val intent =
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)
        startActivityForResult(intent, REQUEST_TAKE_PICTURE_MANAGER)
    }

    /**
     * Cancelling either dialog closes the activity. On a grant, the branch is chosen from
     * CODE_PERMISSION rather than requestCode, so callers set that field before calling.
     */
    private fun requestMultiplePermissionWithListener(
        requestCode: Int,
        permissions: Array<String>
    ) {
        requestPermissionsActivity(this, permissions, requestCode,
            object : RequestPermissionListener {
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(
                        this@PickImageActivity,
                        { requestPermission() },
                        doCancel = {
                            finish()
                        })
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(
                        this@PickImageActivity,
                        { openAppSetting() },
                        doCancel = {
                            finish()
                        })
                }

                override fun onPermissionGranted() {
                    permissionSuccess()
                    if (CODE_PERMISSION == 2001) {
                        initView()
                    } else {
                        openCamera()
                    }
                }
            })
    }

    abstract fun permissionSuccess()
    /**
     * Passes the system result to handleOnRequestPermissionResult, with CODE_PERMISSION as the
     * expected code. Any refusal here finishes the activity; a grant takes the same branch as the
     * listener above.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(
            requestCode, permissions, grantResults
        )
        handleOnRequestPermissionResult(
            this,
            CODE_PERMISSION, requestCode, permissions, grantResults,
            object : PermissionResultListener {
                override fun onPermissionRationaleShouldBeShown() {
                    finish()
                }

                override fun onPermissionPermanentlyDenied() {
                    finish()
                }

                override fun onPermissionGranted() {
                    permissionSuccess()
                    if (CODE_PERMISSION == 2001) {
                        initView()
                    } else {
                        openCamera()
                    }
                }

            })
    }

    /**
     * A camera result resolves mImageUri to a file path and routes it by mode. Any exception on
     * the way, including a null URI or path at !!, only shows the pick_image_error_capture toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PICTURE_MANAGER) {
                try {
                    val imageUtil = ImageUtil()
                    val dataImage = imageUtil.getPath(this, mImageUri!!)
                    val imageOTG = MyImageModel(
                        0,
                        System.currentTimeMillis().toString(),
                        dataImage!!
                    )

                    // The captured photo is not added to the grid's list; only the empty message
                    // is hidden.
                    hideTextNoImage()
                    when (mIntentFromSelectImage) {
                        PICK_MULTIPLE_PHOTO -> {
                            mListSaveImage.add(imageOTG)
                            findViewById<RecyclerView>(R.id.recyclerViewListImageSelected).smoothScrollToPosition(
                                mListSaveImage.size
                            )
                            showListSave()
                            findViewById<TextView>(R.id.mgTvSelectSize).text =
                                "${mListSaveImage.size}"
                            mSaveImageAdapter?.notifyDataSetChanged()
                        }
                        // doneCollage calls finish, but the method keeps running, so onClickSelect
                        // still receives the picked model.
                        PICK_A_PHOTO -> {
                            mListPathImage.add(imageOTG.pathImage!!)
                            doneCollage(mListPathImage)
                            mPickImageClickInterface?.onClickSelect(imageOTG)
                        }
                        PICK_MULTIPLE_PHOTO_FOR_TEMPLATE -> {
                            templateAdapter?.addPath(dataImage)
                        }
                    }
                } catch (e: Exception) {
                    PickImageUtils.showToast(this, resources.getString(R.string.pick_image_error_capture))
                }
            }
            // 3001: return from the app settings screen
            if (requestCode == 3001) {
                requestMultiplePermissionWithListener(CODE_PERMISSION, LIST_PERMISSION)
            }
        } else {
            // A cancelled capture deletes the placeholder row that openCamera inserted, then
            // forgets its URI.
            if (requestCode == REQUEST_TAKE_PICTURE_MANAGER) {
                mImageUri?.let { contentResolver.delete(it, null, null) }
                mImageUri = null
            }
            // Returning from the settings screen asks again whatever the result code, using the
            // current CODE_PERMISSION.
            if (requestCode == 3001) {
                requestMultiplePermissionWithListener(CODE_PERMISSION, LIST_PERMISSION)
            }
        }
    }

    private fun hideTextNoImage() {
        findViewById<LinearLayout>(R.id.llViewNoImage).visibility = View.GONE
    }

    private fun showListSave() {
        if (mListSaveImage.size > 0) {
            findViewById<RelativeLayout>(R.id.mgLayoutViewSave).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.mgLayoutViewSave).visibility = View.GONE
        }
    }

    /**
     * Back closes the topmost overlay first, in this order: the crop view, the vertical folder
     * list, then the folder picker. The activity finishes only when none of them is visible.
     */
    override fun onBackPressed() {
        if (findViewById<CropMagicView>(R.id.cropMagicView).visibility == View.VISIBLE) {
            findViewById<CropMagicView>(R.id.cropMagicView).visibility = View.GONE
        } else if (findViewById<View>(R.id.mgImageLayoutListFolderImageVertical).visibility == View.VISIBLE) {
            goneListFolderVertical()
        } else if (findViewById<RelativeLayout>(R.id.rlViewFolder).visibility == View.VISIBLE) {
            showViewPickFolder(false)
        } else {
            finish()
        }
    }

    /**
     * Returns RESULT_OK with the collected paths under KEY_GET_IMAGE, then closes the screen.
     */
    private fun doneCollage(listString: ArrayList<String>) {
        val returnIntent = Intent()
        setResult(RESULT_OK, returnIntent)
        returnIntent.putStringArrayListExtra(
            KEY_GET_IMAGE,
            listString
        )
        finish()
    }

    /**
     * The template adapter takes over the selection strip in place of the save adapter. Its
     * callbacks set Start's alpha, open the crop view only for slots that already hold a file, and
     * scroll the strip to a slot.
     */
    private fun initAdapterTemplate() {
        Log.d(tag, "initAdapterTemplate")
        templateAdapter = TemplateAdapter(listDataTemplate)
        templateAdapter?.updateButtonStart = { isChecked ->
            if (isChecked) {
                findViewById<TextView>(R.id.mgLayoutStart).alpha = 1f
            } else {
                findViewById<TextView>(R.id.mgLayoutStart).alpha = 0.5f
            }
        }
        templateAdapter?.onItemSelect = { item, position ->
            if (item.pathFile.isNotEmpty()) {
                showCrop(item.pathFile)
            }
        }
        templateAdapter?.onScrollTo = { position ->
            findViewById<RecyclerView>(R.id.recyclerViewListImageSelected).scrollToPosition(
                position
            )
        }
        findViewById<RecyclerView>(R.id.recyclerViewListImageSelected).adapter = templateAdapter

    }

    /**
     * Decodes the full file; if decoding returns null, nothing opens. When the crop view finishes
     * loading, it applies the current slot's ratio and saved rect, which uses templateAdapter with
     * !!.
     */
    private fun showCrop(path: String) {
        val bitmap = BitmapFactory.decodeFile(path)
        if (bitmap != null) {
            val bitmapRs = ImageUtil().autoRotateBitmapNoHandle(bitmap, path)
            findViewById<CropMagicView>(R.id.cropMagicView).visibility = View.VISIBLE

            // Registered before setPathImage, so the callback is already in place when loading
            // ends.
            findViewById<CropMagicView>(R.id.cropMagicView).setOnLoadingHide {
                val item = CropItem()
                item.point =
                    templateAdapter!!.getRatioItemCurrent()
                findViewById<CropMagicView>(R.id.cropMagicView).changeRatioCrop(item)
                findViewById<CropMagicView>(R.id.cropMagicView).setRect(templateAdapter!!.getItemCurrent().rect)
            }
            findViewById<CropMagicView>(R.id.cropMagicView).setPathImage(
                bitmapRs,
                this@PickImageActivity,
                false
            )
            findViewById<CropMagicView>(R.id.cropMagicView).setCropListener(object :
                ICropListenner {
                // Apply stores the new rect ratio on the selected slot and closes the view. Close
                // discards the change and ignores the old rect it receives.
                override fun onApplyCrop(magicImage: Bitmap, rectRatio: Rect) {
                    templateAdapter?.updateRectForItemSelected(rectRatio)
                    findViewById<CropMagicView>(R.id.cropMagicView).visibility = View.GONE
                }

                override fun onClose(rectRatioOld: Rect) {
                    findViewById<CropMagicView>(R.id.cropMagicView).visibility = View.GONE
                }
            })
        }
    }
}
