/*
 * Lets the user pick device photos, leaving out any path containing .gif, and hands the picked
 * list to a listener so a GIF can be built from it. After the permission helper calls initData,
 * the activity loads the stored settings, sets up four adapters and asks MediaLoader for photo
 * folders. The result fills three companion lists shared by every instance, and the tap handlers
 * keep those lists in step with the per-instance save list. Each image model carries idFolder, an
 * index into mListAllFolder, which is how image, folder and save-list taps find the folder whose
 * selected flag to update. The Next button passes the save list on only when its size lies between
 * 2 and the stored frame limit.
 */
package g3.gifphoto.view.activity.image

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.jiajunhui.xapp.medialoader.MediaLoader
import com.jiajunhui.xapp.medialoader.bean.PhotoItem
import com.jiajunhui.xapp.medialoader.bean.PhotoResult
import com.jiajunhui.xapp.medialoader.callback.OnPhotoLoaderCallBack
import com.orhanobut.hawk.Hawk
import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.adapter.G3GifModuleListPhotovideogifAllFileAdapter
import g3.gifphoto.view.adapter.G3GifModuleListPhotovideogifImageAllAdapter
import g3.gifphoto.view.adapter.G3GifModuleListPhotovideogifImageSaveAdapter
import g3.gifphoto.view.adapter.G3GifModuleListPhotovideogifItemAllFolderAdapter
import g3.gifphoto.view.appinterface.G3GifModuleListPhotovideogifOnListenerImageInterface
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifPermissionApp
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyImageModel
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyPhotoFolderModel
import g3.gifphoto.view.entities.UIHomeSettingModel

class G3GifModuleListPhotovideogifImageActivity : AppCompatActivity() {
    /**
     * Index into mListItemAllFolder of the entry last shown through the dropdown. It starts at -1,
     * so the first pick always rebuilds the grid, even for entry 0.
     */
    var mPosFolder = -1

    /**
     * True while the folder dropdown is open. The title tap toggles it, and the background tap and
     * dropdown picks reset it to false along with the arrow rotation.
     */
    var mIsCheckOnClick = false
    /**
     * Built in onCreate with initData as its callback, and permission results are forwarded to it.
     */
    private var mG3GifModuleListPhotovideogifPermissionApp: G3GifModuleListPhotovideogifPermissionApp? = null

    lateinit var mG3GifModuleListPhotovideogifImageAdapter: G3GifModuleListPhotovideogifImageAllAdapter
    lateinit var mG3GifModuleListPhotovideogifAllFileAdapter: G3GifModuleListPhotovideogifAllFileAdapter
    private lateinit var mG3GifModuleListPhotovideogifSaveImageAdapter: G3GifModuleListPhotovideogifImageSaveAdapter
    private lateinit var mG3GifModuleListPhotovideogifItemAllFolderAdapter: G3GifModuleListPhotovideogifItemAllFolderAdapter
    /**
     * Receives the save list from the Next button. It is set through setOnListener and must be set
     * before a valid Next tap, because the call forces it non-null.
     */
    private var mG3GifModuleListPhotovideogifOnListenerImageInterface: G3GifModuleListPhotovideogifOnListenerImageInterface? = null

    var mSelectNext = 0
    /**
     * Loaded from Hawk in initData. Its mNumberOfFrameSettings is both the largest selection Next
     * accepts and the limit shown on screen.
     */
    private var mUIHomeSettingModel: UIHomeSettingModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, or the framework throws. The
        // fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.g3_gif_module_listphotovideogif_fragment_image)
        // initData is not called here but handed to the helper, so the lateinit adapters and the
        // settings model stay unset until the helper invokes it.
        mG3GifModuleListPhotovideogifPermissionApp = G3GifModuleListPhotovideogifPermissionApp(this) {
            initData()
        }
        requestPermission()
        // Listeners are attached at once, without waiting for permission. They start with the
        // dropdown, the save panel and the empty-text hidden.
        listener()
    }

    fun setOnListener(callback: G3GifModuleListPhotovideogifOnListenerImageInterface) {
        mG3GifModuleListPhotovideogifOnListenerImageInterface = callback
    }

    private fun initData() {
        // Hawk returns the model stored under this key, or the fresh default when nothing is
        // stored, so the forced non-null reads of this field that follow hold once this has run.
        mUIHomeSettingModel = Hawk.get(
            "setting_model", UIHomeSettingModel()
        )
        val tvSizeListMax = findViewById<TextView>(R.id.g3MainGifLayoutManagerImageTvSizeListMax)
        tvSizeListMax.text = mUIHomeSettingModel!!.mNumberOfFrameSettings.toString()
        // All four adapters must exist before loadDataAllFolder, because its result callback
        // notifies the image, folder and dropdown adapters.
        initAdapter()
        initFolderAdapter()
        initSaveAdapter()
        initItemAllFolderAdapter()
        loaddataSaveImage()
        loadDataAllFolder()
    }

    private fun listener() {
        findViewById<View>(R.id.g3FragentImageItemAllFolder).visibility = View.GONE
        findViewById<LinearLayout>(R.id.g3FragmentImageViewsave).visibility = View.GONE
        findViewById<TextView>(R.id.g3FRagmentImageTvNoImage).visibility = View.GONE
        // Tapping the dim background behind the dropdown closes it and resets the arrow and the
        // open flag.
        findViewById<View>(R.id.g3BgAllFolderVideoViewClickVideo).setOnClickListener {
            findViewById<View>(R.id.g3FragentImageItemAllFolder).visibility = View.GONE
            findViewById<ImageView>(R.id.g3FragmentImageIvArrow).rotation = 0f
            mIsCheckOnClick = false
        }
        findViewById<RelativeLayout>(R.id.g3FragmentImageRlTitleAllImage).setOnClickListener {
            findViewById<RelativeLayout>(R.id.g3FragmentImageRlTitleAllImage).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.g3_gif_module_listphotovideogif_animation
                )
            )
            // While the folder grid is showing, the title tap does nothing. Otherwise it toggles
            // the dropdown and flips the arrow between 0 and 180 degrees.
            if (findViewById<RecyclerView>(R.id.g3AllFileImageRcvAllFolder).visibility == View.VISIBLE) {
                // nothing
            } else {
                if (mIsCheckOnClick) {
                    mIsCheckOnClick = false
                    findViewById<View>(R.id.g3FragentImageItemAllFolder).visibility = View.GONE
                    findViewById<ImageView>(R.id.g3FragmentImageIvArrow).rotation = 0f
                } else {
                    mIsCheckOnClick = true
                    findViewById<View>(R.id.g3FragentImageItemAllFolder).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.g3FragmentImageIvArrow).rotation = 180f
                }
            }
        }
        findViewById<ImageView>(R.id.g3FragmentImageIvNext).setOnClickListener {
            findViewById<ImageView>(R.id.g3FragmentImageIvNext).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.g3_gif_module_listphotovideogif_animation
                )
            )

            // Example: with a frame limit of 10, one pick shows the too-few toast, 11 picks show
            // the too-many toast, and 2 to 10 picks go to the listener.
            if (mListSaveImage.size < 2) {
                Toast.makeText(
                    this,
                    getString(R.string.g3_gif_module_listphotovideo_msg_choose_less_2_image),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (mListSaveImage.size > mUIHomeSettingModel!!.mNumberOfFrameSettings) {
                Toast.makeText(
                    this,
                    getString(R.string.g3_gif_module_listphotovideo_msg_choose_max),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Passes the save list object itself, so it holds the entries in the order they
                // were picked.
                mG3GifModuleListPhotovideogifOnListenerImageInterface!!.onImageClick(mListSaveImage)
            }
        }
        findViewById<ImageView>(R.id.g3FragmentVideoBack).setOnClickListener {
            findViewById<ImageView>(R.id.g3FragmentVideoBack).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.g3_gif_module_listphotovideogif_animation
                )
            )
            // Back first leaves the folder grid and restores the image grid header and arrow. Only
            // when the folder grid is hidden does it clear the selection and close the screen.
            if (findViewById<RecyclerView>(R.id.g3AllFileImageRcvAllFolder).visibility == View.VISIBLE) {
                findViewById<RecyclerView>(R.id.g3AllFileImageRcvAllFolder).visibility = View.GONE
                findViewById<ImageView>(R.id.g3FragmentImageIvImageFile).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.g3FragmentImageIvFolderToImage).visibility =
                    View.GONE
                findViewById<TextView>(R.id.g3FragmentVideoTvName).text =
                    getString(R.string.g3_gif_module_listphotovideogif_title_name)
                findViewById<ImageView>(R.id.g3FragmentImageIvArrow).visibility = View.VISIBLE
            } else {
                mListSaveImage.clear()
                finish()

            }
        }

        // Switches to the folder grid. It hides the dropdown and arrow, shows the folder-to-image
        // button in place of this one, and retitles the header.
        findViewById<ImageView>(R.id.g3FragmentImageIvImageFile).setOnClickListener {
            findViewById<ImageView>(R.id.g3FragmentImageIvImageFile).startAnimation(
                AnimationUtils.loadAnimation(
                    this, R.anim.g3_gif_module_listphotovideogif_animation
                )
            )
            findViewById<View>(R.id.g3FragentImageItemAllFolder).visibility = View.GONE
            findViewById<RecyclerView>(R.id.g3AllFileImageRcvAllFolder).visibility =
                View.VISIBLE
            findViewById<ImageView>(R.id.g3FragmentImageIvImageFile).visibility = View.GONE
            findViewById<ImageView>(R.id.g3FragmentImageIvFolderToImage).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.g3FragmentVideoTvName).text =
                getString(R.string.g3_gif_module_listphotovideogif_title_name_folder)
            findViewById<ImageView>(R.id.g3FragmentImageIvArrow).visibility = View.GONE
        }

        // Reverses the handler above: it returns to the image grid, its title and the dropdown
        // arrow.
        findViewById<ImageView>(R.id.g3FragmentImageIvFolderToImage).setOnClickListener {
            findViewById<ImageView>(R.id.g3FragmentImageIvFolderToImage).startAnimation(
                AnimationUtils.loadAnimation(
                    this, R.anim.g3_gif_module_listphotovideogif_animation
                )
            )
            findViewById<View>(R.id.g3FragentImageItemAllFolder).visibility = View.GONE
            findViewById<ImageView>(R.id.g3FragmentImageIvImageFile).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.g3AllFileImageRcvAllFolder).visibility =
                View.GONE
            findViewById<ImageView>(R.id.g3FragmentImageIvFolderToImage).visibility =
                View.GONE
            findViewById<TextView>(R.id.g3FragmentVideoTvName).text =
                getString(R.string.g3_gif_module_listphotovideogif_title_name)
            findViewById<ImageView>(R.id.g3FragmentImageIvArrow).visibility = View.VISIBLE
        }

        // Shows the starting count, which is 0 because mListSaveImage is empty when the activity
        // is created.
        findViewById<TextView>(R.id.g3MainGifLayoutManagerImageTvSizeList).text =
            mListSaveImage.size.toString()

    }

    /**
     * Runs before any photos load, so the empty-text here reflects whatever the shared
     * mListAllImage already holds, which may be left over from an earlier instance.
     */
    private fun initAdapter() {
        showTextNoImage()
        // A tap on the image grid toggles one image in or out of the save list. It then recomputes
        // the selected flag of that image's folder, found through idFolder.
        mG3GifModuleListPhotovideogifImageAdapter = G3GifModuleListPhotovideogifImageAllAdapter(
            mListAllImage
        ) { data, pos ->
            mListAllImage[pos].isSelect = !mListAllImage[pos].isSelect
            mG3GifModuleListPhotovideogifImageAdapter.notifyItemChanged(pos)


            // After the toggle, true means this tap selected the image.
            if (mListAllImage[pos].isSelect) {
                mListSaveImage.add(data)
                mG3GifModuleListPhotovideogifImageAdapter.notifyItemChanged(pos)
                findViewById<RecyclerView>(R.id.g3FragmentImageRcvSave).smoothScrollToPosition(
                    mListSaveImage.size
                )

            } else {
                // Removes the first save entry with the same path, falling back to data itself. If
                // neither is present, the list is left unchanged.
                mListSaveImage.remove(mListSaveImage.firstOrNull { it.pathImage == data.pathImage } ?: data)
                mG3GifModuleListPhotovideogifImageAdapter.notifyItemChanged(pos)
            }
            showListSave()
            findViewById<TextView>(R.id.g3MainGifLayoutManagerImageTvSizeList).text =
                mListSaveImage.size.toString()
            mG3GifModuleListPhotovideogifSaveImageAdapter.notifyDataSetChanged()
            mG3GifModuleListPhotovideogifAllFileAdapter.notifyItemRemoved(pos)
            // idFolder indexes mListAllFolder, so the folder flag is cleared first and recomputed
            // below.
            mListAllFolder[data.idFolder].isSelected = false
            mG3GifModuleListPhotovideogifAllFileAdapter.notifyDataSetChanged()

            // the folder counts as selected only while all of its images are in the save list
            var isSelect = true
            for (i in mListAllFolder[data.idFolder].items) {
                // The test is a substring search for each folder path in the save list's string
                // form, not a comparison with pathImage. Example: a folder holding a, b and c,
                // with a and b saved, stays unselected until c is also picked.
                if (!mListSaveImage.toString().contains(i.path)) {
                    isSelect = false
                    break
                }
            }
            mListAllFolder[data.idFolder].isSelected = isSelect
        }
        val rcvImage = findViewById<RecyclerView>(R.id.g3FragmentImageRcvImage)
        rcvImage.adapter = mG3GifModuleListPhotovideogifImageAdapter
    }


    private fun initFolderAdapter() {
        // A tap on the folder grid selects or deselects every image of that folder at once.
        mG3GifModuleListPhotovideogifAllFileAdapter = G3GifModuleListPhotovideogifAllFileAdapter(
            mListAllFolder
        ) { it, pos ->
            mListAllFolder[pos].isSelected = !mListAllFolder[pos].isSelected
            mG3GifModuleListPhotovideogifAllFileAdapter.notifyItemChanged(
                pos
            )

            // This string snapshot is taken once before the loop, so images added during the loop
            // are not in it.
            val list = mListSaveImage.toString()
            if (mListAllFolder[pos].isSelected) {
                if (it.items.size > 0) {
                    for (index in it.items) {
                        if (list.contains(index.path)) {
                            continue
                        } else {
                            // The new entry's idFolder is pos, the folder's index in
                            // mListAllFolder. Its name is pos, an underscore and the folder name;
                            // for example, folder 1 named Album gives 1_Album.
                            val idFolder = pos
                            val nameFolder =
                                pos.toString() + "_" +mListAllFolder[pos].name
                            val pathImage = index.path
                            val data = G3GifModuleListPhotovideogifMyImageModel(
                                idFolder,
                                nameFolder,
                                pathImage
                            )
                            mListSaveImage.add(data)
                            // Marks the first grid entry with that path, if the grid holds it at
                            // all. The grid may be showing only one folder.
                            for (i in mListAllImage.indices) {
                                if (mListAllImage[i].pathImage == data.pathImage) {
                                    mListAllImage[i].isSelect = true
                                    break
                                }
                            }
                        }
                    }
                }

            } else {
                if (it.items.size > 0) {
                    for (item in it.items) {
                        // Looks for the first save entry whose path equals this folder image's
                        // path.
                        for (item2 in mListSaveImage) {
                            if (item2.pathImage == item.path) {
                                mListSaveImage.remove(item2)
                                for (i in mListAllImage.indices) {
                                    if (mListAllImage[i].pathImage == item2.pathImage) {
                                        mListAllImage[i].isSelect = false
                                        break
                                    }
                                }
                                // Leaving the inner loop right after remove is required, because
                                // going on iterating mListSaveImage after changing it would throw
                                // ConcurrentModificationException. It also means each folder image
                                // removes at most one save entry.
                                break
                            }
                        }
                    }
                }

            }
            // All three adapters are fully refreshed, because one folder tap can change any number
            // of rows.
            showListSave()
            mG3GifModuleListPhotovideogifAllFileAdapter.notifyDataSetChanged()
            mG3GifModuleListPhotovideogifImageAdapter.notifyDataSetChanged()
            mG3GifModuleListPhotovideogifSaveImageAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.g3MainGifLayoutManagerImageTvSizeList).text =
                mListSaveImage.size.toString()
        }
        val rcvImage = findViewById<RecyclerView>(R.id.g3AllFileImageRcvAllFolder)
        rcvImage.adapter = mG3GifModuleListPhotovideogifAllFileAdapter
    }


    private fun initSaveAdapter() {
        // A tap on a row of the save strip removes that position from the selection and unmarks
        // the same path in the grid.
        mG3GifModuleListPhotovideogifSaveImageAdapter = G3GifModuleListPhotovideogifImageSaveAdapter(
            mListSaveImage
        ) { pos, data ->
            mListSaveImage.removeAt(pos)
            mG3GifModuleListPhotovideogifSaveImageAdapter.notifyDataSetChanged()
            // pathImage is nullable on the model and is forced here. The callback runs at most
            // once, for the first grid entry with that path, and not at all when the grid does not
            // hold it.
            checkItemPosition(data.pathImage!!) {
                mListAllImage[it].isSelect = false
                mG3GifModuleListPhotovideogifImageAdapter.notifyItemChanged(it)
            }
            // Removing any one image clears its folder's flag, since the folder is no longer fully
            // saved.
            mListAllFolder[data.idFolder].isSelected = false
            mG3GifModuleListPhotovideogifAllFileAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.g3MainGifLayoutManagerImageTvSizeList).text =
                mListSaveImage.size.toString()
            showListSave()
        }
        val rcvSave = findViewById<RecyclerView>(R.id.g3FragmentImageRcvSave)
        rcvSave.adapter = mG3GifModuleListPhotovideogifSaveImageAdapter
    }

   /**
    * Asks the save adapter to redraw its last row, at index size minus one.
    */
   private fun loaddataSaveImage() {
        mG3GifModuleListPhotovideogifSaveImageAdapter.notifyItemChanged(mListSaveImage.size - 1)
    }

    /**
     * Photos arrive through MediaLoader's callback, and everything derived from them is rebuilt
     * inside onResult.
     */
    private fun loadDataAllFolder() {
        MediaLoader.getLoader().loadPhotos(
            this,
            object : OnPhotoLoaderCallBack() {
                override fun onResult(result: PhotoResult?) {
                    // The shared lists are emptied even when result is null. In that case the
                    // loading animation stays visible and no adapter is notified.
                    mListAllImage.clear()
                    mListAllFolder.clear()
                    mListItemAllFolder.clear()
                    if (result != null) {
                        for (index in result.folders.indices) {
                            val model = G3GifModuleListPhotovideogifMyPhotoFolderModel()
                            val listOfImagesNotGif = arrayListOf<PhotoItem>()
                            val itemsImageOfTypeNotGif =
                                result.folders[index].items // list all image type
                            for (photo in itemsImageOfTypeNotGif) {
                                // Any path containing .gif as a substring is dropped. The test is
                                // case-sensitive, so a path ending in .GIF is kept.
                                if (!photo.path.contains(".gif")) {
                                    listOfImagesNotGif.add(photo)
                                }
                            }
                            // Folders left empty by the filter are skipped, so an index in
                            // mListAllFolder need not equal the folder's index in result.folders.
                            if (listOfImagesNotGif.size > 0) {
                                for (i in listOfImagesNotGif.indices) {
                                    model.items.add(listOfImagesNotGif[i])
                                }
                                model.cover = result.folders[index].cover
                                model.name = result.folders[index].name
                                mListAllFolder.add(model)
                            }

                        }
                        findViewById<LottieAnimationView>(R.id.g3FragmentVideoIvloading).visibility =
                            View.GONE
                        /*create all folder*/
                        val itemAllFolder = G3GifModuleListPhotovideogifMyPhotoFolderModel()
                        // The combined entry holding every filtered image goes first.
                        // mListItemAllFolder therefore has it at index 0 and mListAllFolder[k] at
                        // index k + 1, which the dropdown handler relies on.
                        itemAllFolder.name = this@G3GifModuleListPhotovideogifImageActivity.getString(R.string.allimage)
                        for (items in mListAllFolder) {
                            itemAllFolder.items.addAll(items.items)
                        }
                        mListItemAllFolder.add(itemAllFolder)
                        for (items in mListAllFolder) {
                            mListItemAllFolder.add(items)
                        }
                        Log.e(
                            "Chieu",
                            "onResult: " + mListItemAllFolder[0].items.size + " -- " + mListAllFolder.size
                        )
                        mG3GifModuleListPhotovideogifAllFileAdapter.notifyDataSetChanged()
                        // The dropdown gets the combined list, while the folder grid reads
                        // mListAllFolder directly.
                        mG3GifModuleListPhotovideogifItemAllFolderAdapter.setList(mListItemAllFolder)

                        // The grid starts with every image, using idFolder i and the name
                        // i_foldername. For example, the second image of folder 0 named A becomes
                        // (0, 0_A, its path). isSelect is not set here, even for paths still in
                        // mListSaveImage.
                        for (i in mListAllFolder.indices) {
                            for (j in mListAllFolder[i].items.indices) {
                                mListAllImage.add(
                                    G3GifModuleListPhotovideogifMyImageModel(
                                        i,
                                        i.toString() + "_" + mListAllFolder[i].name,
                                        mListAllFolder[i].items[j].path
                                    )
                                )
                            }
                        }
                        showTextNoImage()
                        mG3GifModuleListPhotovideogifImageAdapter.notifyDataSetChanged()
                    }
                }
            })
    }

    private fun initItemAllFolderAdapter() {
        // A dropdown pick closes the dropdown and, for a new entry, refills the grid list with
        // that entry's images.
        mG3GifModuleListPhotovideogifItemAllFolderAdapter =
            G3GifModuleListPhotovideogifItemAllFolderAdapter {pos ->
                findViewById<ImageView>(R.id.g3FragmentImageIvArrow).rotation = 0f
                findViewById<View>(R.id.g3FragentImageItemAllFolder).visibility = View.GONE
                mIsCheckOnClick = false
                // Picking the entry already shown only closes the dropdown.
                if (mPosFolder != pos) {
                    mPosFolder = pos
                    // The grid is rebuilt from the chosen entry of mListItemAllFolder. Here
                    // idFolder is the index in mListAllFolder of the image's own folder.
                    mListAllImage.clear()
                    // Scrolls back to the top, since the list is about to be replaced.
                    findViewById<RecyclerView>(R.id.g3FragmentImageRcvImage).smoothScrollToPosition(
                        0
                    )
                    if (mListItemAllFolder[pos].name != null) {
                        findViewById<TextView>(R.id.g3FragmentVideoTvName).text =
                            mListItemAllFolder[pos].name.toString()
                    } else {
                        findViewById<TextView>(R.id.g3FragmentVideoTvName).text = ""
                    }
                    // For entry 0, the owner of each path comes from a map of path to folder
                    // index, and when two folders share a path, toMap keeps the later folder. For
                    // any other entry the owner is pos - 1, so pos 3 maps to mListAllFolder[2].
                    val folderOfPath = if (pos == 0) mListAllFolder.indices.flatMap { f -> mListAllFolder[f].items.map { it.path to f } }.toMap() else null
                    for (i in mListItemAllFolder[pos].items.indices) {
                        val path = mListItemAllFolder[pos].items[i].path
                        val idFolder = folderOfPath?.get(path) ?: (pos - 1)
                        val data = G3GifModuleListPhotovideogifMyImageModel(
                            idFolder,
                            pos.toString() + "_" + mListItemAllFolder[pos].name,
                            mListItemAllFolder[pos].items[i].path
                        )
                        if (mListSaveImage.size > 0) {
                            for (item in mListSaveImage) {
                                // Selection is restored by comparing paths while ignoring case,
                                // unlike the exact comparisons used by the tap handlers.
                                if (data.pathImage.equals(item.pathImage, true)) {
                                    data.isSelect = true
                                    break
                                }
                            }
                        }
                        mListAllImage.add(data)

                    }

                    // One full refresh after the whole list is rebuilt.
                    mG3GifModuleListPhotovideogifImageAdapter.notifyDataSetChanged()
                }

            }
        val rcvAllFolder = findViewById<RecyclerView>(R.id.g3BgItemNameAllFileRcvAllFile)
        rcvAllFolder.adapter = mG3GifModuleListPhotovideogifItemAllFolderAdapter
    }

    /**
     * Shows the no-image text only when the grid list is empty.
     */
    private fun showTextNoImage() {
        if (mListAllImage.size == 0) {
            findViewById<TextView>(R.id.g3FRagmentImageTvNoImage).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.g3FRagmentImageTvNoImage).visibility = View.GONE
        }
    }

    /**
     * The save panel is visible exactly while at least one image is picked.
     */
    fun showListSave() {
        if (mListSaveImage.size > 0) {
            findViewById<LinearLayout>(R.id.g3FragmentImageViewsave).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.g3FragmentImageViewsave).visibility = View.GONE
        }
    }

    /**
     * A linear search of the grid list. It calls position with the first matching index only, and
     * does nothing when no entry has the path.
     */
    private fun checkItemPosition(path: String, position: (Int) -> Unit) {
        for (i in mListAllImage.indices) {
            if (path == mListAllImage[i].pathImage) {
                position(i)
                break
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is passed on to the helper, which decides whether to run the initData
        // callback.
        mG3GifModuleListPhotovideogifPermissionApp?.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this@G3GifModuleListPhotovideogifImageActivity
        )
    }

    fun requestPermission() {
        // Starts the permission request through the helper created in onCreate. Nothing loads
        // until the helper calls back.
        mG3GifModuleListPhotovideogifPermissionApp?.requestPermission(this)
    }

    /**
     * These lists live as long as the process and are shared by every instance of this activity.
     * They are rebuilt only when a photo load result arrives.
     */
    companion object {
        val mListAllImage = arrayListOf<G3GifModuleListPhotovideogifMyImageModel>()
        val mListAllFolder = arrayListOf<G3GifModuleListPhotovideogifMyPhotoFolderModel>()
        val mListItemAllFolder = arrayListOf<G3GifModuleListPhotovideogifMyPhotoFolderModel>()
    }

    /**
     * The per-instance selection, in the order the images were picked. The save strip shows it,
     * and its entries are matched to grid and folder entries by path.
     */
    val mListSaveImage = arrayListOf<G3GifModuleListPhotovideogifMyImageModel>()
    /**
     * Closes the screen and drops the selection without calling super.
     */
    override fun onBackPressed() {
        finish()
        mListSaveImage.clear()
    }
}
