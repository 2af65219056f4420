/*
 * Lets the user pick photos from device storage and returns their paths to the calling screen.
 * MediaLoader fills a folder list and a flat list of photos asynchronously, and the user's picks
 * collect in a save list shown as a strip. The grid, folder tiles, save strip and folder dropdown
 * each have an adapter, and every click handler updates the shared lists and then notifies each
 * affected adapter by hand. The Next button sends the picked paths back under
 * "INTENT_ADD_IMAGE_MANAGER_VALUE" with RESULT_OK, but only if the picks plus the caller's
 * existing count stay within the frame limit stored in Hawk. In mode 2, tapping one photo returns
 * it at once.
 */
package g3.gifphoto.view.activity.image

import android.os.Bundle
import android.view.View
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
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyImageModel
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyPhotoFolderModel
import g3.gifphoto.view.entities.UIHomeSettingModel

class G3GifModuleListPGVImageManagerActivity : AppCompatActivity() {
    companion object {
        /**
         * Folders that hold at least one non-GIF photo, in MediaLoader order; the index here is
         * the idFolder stored in every image model, and the loops below index this list with it.
         */
        val mListAllFolderManager = ArrayList<G3GifModuleListPhotovideogifMyPhotoFolderModel>()
        /**
         * Picked photos in the order they were chosen. As a companion member it outlives the
         * activity, so it is emptied on back and on a successful Next.
         */
        val mListSaveImageManager = ArrayList<G3GifModuleListPhotovideogifMyImageModel>()
        /**
         * Contents of the photo grid: every photo from every folder after loading, then only the
         * photos of whichever dropdown entry was last chosen.
         */
        val mListAllImageManager = ArrayList<G3GifModuleListPhotovideogifMyImageModel>()
        /**
         * Dropdown entries: index 0 is a built "all images" folder, and entry k+1 is
         * mListAllFolderManager[k]; the dropdown handler relies on this offset of one.
         */
        val mListItemAllFolderManager = ArrayList<G3GifModuleListPhotovideogifMyPhotoFolderModel>()
    }

    /**
     * Read from "INTENT_KEY_SCREEN". A value of 2 makes one grid tap return a single photo; any
     * other value gives multi-select, and both Next branches behave the same.
     */
    var mDirectWithType: Int = 0
    lateinit var mG3GifModuleListPhotovideogifAllFileManagerAdapter: G3GifModuleListPhotovideogifAllFileAdapter
    lateinit var mG3GifModuleListPhotovideogifImageManagerAdapter: G3GifModuleListPhotovideogifImageAllAdapter
    private lateinit var mG3GifModuleListPhotovideogifItemAllFolderManagerAdapter: G3GifModuleListPhotovideogifItemAllFolderAdapter
    private lateinit var mG3GifModuleListPhotovideogifSaveImageManagerAdapter: G3GifModuleListPhotovideogifImageSaveAdapter
    var mIsCheckOnClick = false
    /**
     * Number of frames the caller already holds. The limit rule is picks + mListSizeNow <=
     * mNumberOfFrameSettings; with a limit of 10 and 7 held, the label shows 3 and picking 4 shows
     * the toast.
     */
    var mListSizeNow = 0
    var mSelectNext = 0
    private var mUIHomeSettingModel: UIHomeSettingModel? = null
    /**
     * -1 means no dropdown entry has been chosen yet, so the first tap on any entry, even entry 0,
     * rebuilds the grid.
     */
    var mPosFolder = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.g3_gif_module_listphotovideogif_fragment_image)
        mDirectWithType = intent.getIntExtra("INTENT_KEY_SCREEN", 0)
        mListSizeNow = intent.getIntExtra("INTENT_NUMBER_IMAGE_NOW", 0)
        // initData must run first: it creates every adapter before loadDataAllFolder, whose
        // callback notifies them. listener then hides the no-image text that showTextNoImage made
        // visible for the still-empty list, and the load callback sets that text again once
        // results arrive.
        initData()
        listener()
    }

    private fun initData() {
        // Hawk returns the supplied default model when "setting_model" has never been stored, so
        // the result is not null.
        mUIHomeSettingModel = Hawk.get("setting_model", UIHomeSettingModel())
        // Remaining slots are computed once here and are not refreshed as the selection changes.
        findViewById<TextView>(R.id.g3MainGifLayoutManagerImageTvSizeListMax).text =
            (mUIHomeSettingModel!!.mNumberOfFrameSettings - mListSizeNow).toString()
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
        // Tapping the backdrop behind the open dropdown closes it and resets the toggle flag and
        // the arrow.
        findViewById<View>(R.id.g3BgAllFolderVideoViewClickVideo).setOnClickListener {
            findViewById<View>(R.id.g3FragentImageItemAllFolder).visibility = View.GONE
            findViewById<ImageView>(R.id.g3FragmentImageIvArrow).rotation = 0f
            mIsCheckOnClick = false
        }
        findViewById<RelativeLayout>(R.id.g3FragmentImageRlTitleAllImage).setOnClickListener {
            // The dropdown toggles only while the folder-tile grid is hidden; in folder view the
            // title does nothing.
            if (findViewById<RecyclerView>(R.id.g3AllFileImageRcvAllFolder).visibility != View.VISIBLE) {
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
            val animation = AnimationUtils.loadAnimation(this, R.anim.g3_gif_module_listphotovideogif_animation)
            findViewById<ImageView>(R.id.g3FragmentImageIvNext).startAnimation(animation)
            val list = ArrayList<String>()
            for (data: G3GifModuleListPhotovideogifMyImageModel in mListSaveImageManager) {
                // Throws if any picked model has a null path.
                list.add(data.pathImage!!)
            }
            if (mDirectWithType == 1) {
                // The incoming intent is reused as the result, so the caller's own extras come
                // back along with the path list.
                val mMain = intent
                // Example: limit 10, 2 already held and 9 picked gives 11 > 10, so the toast shows
                // and the activity stays open with the selection kept.
                if (list.size + mListSizeNow > mUIHomeSettingModel!!.mNumberOfFrameSettings) {
                    Toast.makeText(
                        this,
                        getString(R.string.g3_gif_module_listphotovideo_msg_choose_max),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Cleared before finishing because the companion list would otherwise carry
                    // these picks into the next launch.
                    mListSaveImageManager.clear()
                    mMain.putStringArrayListExtra(
                        "INTENT_ADD_IMAGE_MANAGER_VALUE",
                        list
                    )
                    setResult(AppCompatActivity.RESULT_OK, mMain)
                    finish()
                }
            } else {
                val mMain = intent
                if (list.size + mListSizeNow > mUIHomeSettingModel!!.mNumberOfFrameSettings) {
                    Toast.makeText(
                        this,
                        getString(R.string.g3_gif_module_listphotovideo_msg_choose_max),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    mListSaveImageManager.clear()
                    mMain.putStringArrayListExtra(
                        "INTENT_ADD_IMAGE_MANAGER_VALUE",
                        list
                    )
                    setResult(AppCompatActivity.RESULT_OK, mMain)
                    finish()


                }
            }
        }
        findViewById<ImageView>(R.id.g3FragmentVideoBack).setOnClickListener {
            findViewById<ImageView>(R.id.g3FragmentVideoBack).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.g3_gif_module_listphotovideogif_animation
                )
            )
            // Back first leaves the folder-tile view and restores the photo-grid title and
            // controls; only from the photo grid does it drop the selection and close.
            if (findViewById<RecyclerView>(R.id.g3AllFileImageRcvAllFolder).visibility == View.VISIBLE) {
                findViewById<RecyclerView>(R.id.g3AllFileImageRcvAllFolder).visibility = View.GONE
                findViewById<ImageView>(R.id.g3FragmentImageIvImageFile).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.g3FragmentImageIvFolderToImage).visibility = View.GONE
                findViewById<TextView>(R.id.g3FragmentVideoTvName).text =
                    getString(R.string.g3_gif_module_listphotovideogif_title_name)
                findViewById<ImageView>(R.id.g3FragmentImageIvArrow).visibility = View.VISIBLE
            } else {
                mListSaveImageManager.clear()
                finish()
            }
        }
        findViewById<ImageView>(R.id.g3FragmentImageIvImageFile).setOnClickListener {
            findViewById<ImageView>(R.id.g3FragmentImageIvImageFile).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.g3_gif_module_listphotovideogif_animation
                )
            )
            // Switching to folder tiles also closes the dropdown, and the arrow is hidden because
            // the dropdown is disabled in this view.
            findViewById<View>(R.id.g3FragentImageItemAllFolder).visibility = View.GONE
            findViewById<RecyclerView>(R.id.g3AllFileImageRcvAllFolder).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.g3FragmentImageIvImageFile).visibility = View.GONE
            findViewById<ImageView>(R.id.g3FragmentImageIvFolderToImage).visibility = View.VISIBLE
            findViewById<TextView>(R.id.g3FragmentVideoTvName).text =
                getString(R.string.g3_gif_module_listphotovideogif_title_name_folder)
            findViewById<ImageView>(R.id.g3FragmentImageIvArrow).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.g3FragmentImageIvFolderToImage).setOnClickListener {
            findViewById<ImageView>(R.id.g3FragmentImageIvFolderToImage).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.g3_gif_module_listphotovideogif_animation
                )
            )
            findViewById<View>(R.id.g3FragentImageItemAllFolder).visibility = View.GONE
            findViewById<ImageView>(R.id.g3FragmentImageIvImageFile).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.g3AllFileImageRcvAllFolder).visibility = View.GONE
            findViewById<ImageView>(R.id.g3FragmentImageIvFolderToImage).visibility = View.GONE
            findViewById<TextView>(R.id.g3FragmentVideoTvName).text =
                getString(R.string.g3_gif_module_listphotovideogif_title_name)
            findViewById<ImageView>(R.id.g3FragmentImageIvArrow).visibility = View.VISIBLE

        }
        // Starts from the size of the companion save list, which can already hold items when the
        // activity opens.
        findViewById<TextView>(R.id.g3MainGifLayoutManagerImageTvSizeList).text = mListSaveImageManager.size.toString()
    }

    private fun initAdapter() {
        showTextNoImage()
        mG3GifModuleListPhotovideogifImageManagerAdapter =
            G3GifModuleListPhotovideogifImageAllAdapter(mListAllImageManager) { data: G3GifModuleListPhotovideogifMyImageModel, i: Int ->
                if (mDirectWithType == 2) {
                    val listPath = ArrayList<String>()
                    listPath.add(data.pathImage!!)
                    val mMain = intent
                    mMain.putStringArrayListExtra(
                        "INTENT_ADD_IMAGE_MANAGER_VALUE",
                        listPath
                    )
                    setResult(AppCompatActivity.RESULT_OK, mMain)
                    finish()
                } else {
                    // Toggles the tapped cell and adds it to, or removes it from, the save list to
                    // match the new state.
                    mListAllImageManager[i].isSelect = !mListAllImageManager[i].isSelect
                    mG3GifModuleListPhotovideogifImageManagerAdapter.notifyItemChanged(i)
                    if (mListAllImageManager[i].isSelect) {
                        mListSaveImageManager.add(data)
                        findViewById<RecyclerView>(R.id.g3FragmentImageRcvSave).smoothScrollToPosition(mListSaveImageManager.size)
                    } else {
                        // Removal matches by path because a picked model may have been built by
                        // the folder-tile handler and be a different object from this grid cell;
                        // the tapped model itself is the fallback.
                        mListSaveImageManager.remove(mListSaveImageManager.firstOrNull { it.pathImage == data.pathImage } ?: data)
                    }
                    showListSave()
                    findViewById<TextView>(R.id.g3MainGifLayoutManagerImageTvSizeList).text = mListSaveImageManager.size.toString()
                    mG3GifModuleListPhotovideogifSaveImageManagerAdapter.notifyDataSetChanged()
                    mG3GifModuleListPhotovideogifAllFileManagerAdapter.notifyItemRemoved(i)
                    // The flag is cleared here and then recomputed below from the save list.
                    mListAllFolderManager[data.idFolder].isSelected = false
                    mG3GifModuleListPhotovideogifAllFileManagerAdapter.notifyDataSetChanged()
                    // The folder counts as selected only while every one of its photos is in the save list
                    val folderOfImage = mListAllFolderManager[data.idFolder]
                    var isAllSelected = true
                    for (data1 in folderOfImage.items) {
                        // Each folder photo path is checked as a substring of the whole save
                        // list's string form instead of being compared with each saved path.
                        if (!mListSaveImageManager.toString().contains(data1.path)) {
                            isAllSelected = false
                            break
                        }
                    }
                    // Example: a folder of 3 photos with 2 picked stays unselected; picking the
                    // third sets it to true.
                    mListAllFolderManager[data.idFolder].isSelected = isAllSelected

                }
            }

        findViewById<RecyclerView>(R.id.g3FragmentImageRcvImage).adapter = mG3GifModuleListPhotovideogifImageManagerAdapter
    }

    private fun showTextNoImage() {
        if (mListAllImageManager.size == 0) {
            findViewById<TextView>(R.id.g3FRagmentImageTvNoImage).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.g3FRagmentImageTvNoImage).visibility = View.GONE
        }

    }

    private fun initFolderAdapter() {
        mG3GifModuleListPhotovideogifAllFileManagerAdapter =
            G3GifModuleListPhotovideogifAllFileAdapter(mListAllFolderManager) { folder: G3GifModuleListPhotovideogifMyPhotoFolderModel, i: Int ->
                mListAllFolderManager[i].isSelected = !mListAllFolderManager[i].isSelected
                mG3GifModuleListPhotovideogifAllFileManagerAdapter.notifyItemChanged(i)
                // Snapshot taken once before the loop, so it reflects the save list before this
                // tap's additions.
                val listIndex = mListSaveImageManager.toString()
                if (mListAllFolderManager[i].isSelected) {
                    if (folder.items.size > 0) {
                        for (data in folder.items) {
                            if (!listIndex.contains(data.path)) {
                                // The tile position i doubles as idFolder because the tile adapter
                                // is built on mListAllFolderManager itself.
                                val model = G3GifModuleListPhotovideogifMyImageModel(i, "${i}_${mListAllFolderManager[i].name}", data.path)
                                mListSaveImageManager.add(model)
                                // Marks the first grid cell with the same path, if the folder's
                                // photos are currently in the grid.
                                for (ij in mListAllImageManager) {
                                    if (ij.pathImage.equals(model.pathImage)) {
                                        ij.isSelect = true
                                        break
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (folder.items.size > 0) {
                        for (data in folder.items) {
                            for (dataa in mListSaveImageManager) {
                                if (dataa.pathImage.equals(data.path)) {
                                    // Removing from the list being iterated is followed at once by
                                    // break, so the loop never advances over the changed list.
                                    mListSaveImageManager.remove(dataa)
                                    for (ik in mListAllImageManager) {
                                        if (ik.pathImage.equals(dataa.pathImage)) {
                                            ik.isSelect = false
                                            break
                                        }
                                    }
                                    break
                                }
                            }
                        }
                    }
                }
                showListSave()
                mG3GifModuleListPhotovideogifAllFileManagerAdapter.notifyDataSetChanged()
                mG3GifModuleListPhotovideogifImageManagerAdapter.notifyDataSetChanged()
                mG3GifModuleListPhotovideogifSaveImageManagerAdapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.g3MainGifLayoutManagerImageTvSizeList).text = mListSaveImageManager.size.toString()
            }
        findViewById<RecyclerView>(R.id.g3AllFileImageRcvAllFolder).adapter = mG3GifModuleListPhotovideogifAllFileManagerAdapter
    }

    private fun initSaveAdapter() {
        mG3GifModuleListPhotovideogifSaveImageManagerAdapter =
            G3GifModuleListPhotovideogifImageSaveAdapter(mListSaveImageManager) { i: Int, data: G3GifModuleListPhotovideogifMyImageModel ->
                mListSaveImageManager.removeAt(i)
                mG3GifModuleListPhotovideogifSaveImageManagerAdapter.notifyDataSetChanged()
                // This only searches the photos currently shown in the grid. If the removed photo
                // belongs to a folder not on screen, the callback never runs and only the grid
                // mark is skipped.
                checkItemPosition(data.pathImage!!) { posImage: Int ->
                    mListAllImageManager[posImage].isSelect = false
                    mG3GifModuleListPhotovideogifImageManagerAdapter.notifyItemChanged(posImage)
                }
                // The photo's folder can no longer be fully picked, so its tile is unselected
                // without a recount.
                mListAllFolderManager[data.idFolder].isSelected = false
                mG3GifModuleListPhotovideogifAllFileManagerAdapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.g3MainGifLayoutManagerImageTvSizeList).text = mListSaveImageManager.size.toString()
                showListSave()
            }
        findViewById<RecyclerView>(R.id.g3FragmentImageRcvSave).adapter = mG3GifModuleListPhotovideogifSaveImageManagerAdapter
    }

    private fun loaddataSaveImage() {
        // Refreshes only the last item of any save list kept from an earlier visit; with an empty
        // list the position passed is -1.
        mG3GifModuleListPhotovideogifSaveImageManagerAdapter.notifyItemChanged(mListSaveImageManager.size - 1)
    }

    private fun loadDataAllFolder() {
        // The callback runs later, so everything it fills, counts and shows happens after onCreate
        // has returned.
        MediaLoader.getLoader().loadPhotos(this, object : OnPhotoLoaderCallBack() {
            override fun onResult(result: PhotoResult?) {
                // The save list is not cleared here, so picks survive a reload.
                mListAllImageManager.clear()
                mListAllFolderManager.clear()
                mListItemAllFolderManager.clear()
                // With a null result the lists stay empty and the loading animation stays visible.
                if (result != null) {
                    for (data in result.folders) {
                        val folder = G3GifModuleListPhotovideogifMyPhotoFolderModel()
                        val list = ArrayList<PhotoItem>()
                        // GIF files are left out of the picker
                        for (photo in data.items) {
                            // This filter tests the full path and is case-sensitive; the dropdown
                            // handler filters on displayName instead.
                            if (!photo.path.contains(".gif")) {
                                list.add(photo)
                            }
                        }
                        if (list.size > 0) {
                            for (item in list) {
                                folder.items.add(item)
                            }
                            folder.cover = data.cover
                            folder.name = data.name
                            mListAllFolderManager.add(folder)
                        }
                    }
                    findViewById<LottieAnimationView>(R.id.g3FragmentVideoIvloading).visibility = View.GONE
                    // The "all images" entry concatenates every folder's photos in folder order,
                    // and folderIndexOfAll walks that same order.
                    val allData = G3GifModuleListPhotovideogifMyPhotoFolderModel()
                    allData.name = getString(R.string.allimage)
                    var i = 0
                    while (i < mListAllFolderManager.size) {
                        val folder = mListAllFolderManager[i]
                        allData.items.addAll(folder.items)
                        i++
                    }
                    mListItemAllFolderManager.add(allData)
                    mListItemAllFolderManager.addAll(mListAllFolderManager)
                    mG3GifModuleListPhotovideogifAllFileManagerAdapter.notifyDataSetChanged()
                    mG3GifModuleListPhotovideogifItemAllFolderManagerAdapter.setList(mListItemAllFolderManager)
                    // Builds the initial grid with each photo's folder index as idFolder and
                    // "index_name" as the second argument.
                    for (folderIndex in 0 until mListAllFolderManager.size) {
                        for (j in 0 until mListAllFolderManager[folderIndex].items.size) {
                            val mGifModuleListPhotovideogifMyImageModel =
                                G3GifModuleListPhotovideogifMyImageModel(folderIndex, "${folderIndex}_${mListAllFolderManager[folderIndex].name}", mListAllFolderManager[folderIndex].items[j].path)
                            mListAllImageManager.add(mGifModuleListPhotovideogifMyImageModel)
                        }
                    }
                    showTextNoImage()
                    mG3GifModuleListPhotovideogifImageManagerAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Choosing a dropdown entry closes the dropdown and fills the grid with that entry's photos.
     */
    private fun initItemAllFolderAdapter() {
        mG3GifModuleListPhotovideogifItemAllFolderManagerAdapter =
            G3GifModuleListPhotovideogifItemAllFolderAdapter { i: Int ->
                findViewById<ImageView>(R.id.g3FragmentImageIvArrow).rotation = 0f
                findViewById<View>(R.id.g3FragentImageItemAllFolder).visibility = View.GONE
                mIsCheckOnClick = false
                // Tapping the entry already shown only closes the dropdown; the grid is not
                // rebuilt.
                if (mPosFolder != i) {
                    mPosFolder = i
                    mListAllImageManager.clear()
                    findViewById<RecyclerView>(R.id.g3FragmentImageRcvImage).smoothScrollToPosition(0)
                    findViewById<TextView>(R.id.g3FragmentVideoTvName).text = mListItemAllFolderManager[i].name.toString()
                    for (ii in 0 until mListItemAllFolderManager[i].items.size) {
                        if (!mListItemAllFolderManager[i].items[ii].displayName.contains(".gif")) {
                            val mGifModuleListPhotovideogifMyImageModel = G3GifModuleListPhotovideogifMyImageModel(
                                if (i > 0) i - 1 else folderIndexOfAll(ii), "${i}_${mListItemAllFolderManager[i].name}",
                                mListItemAllFolderManager[i].items[ii].path
                            )
                            // Photos already in the save list show as selected, using a
                            // case-insensitive path compare.
                            if (mListSaveImageManager.size > 0) {
                                for (data in mListSaveImageManager) {
                                    if (mGifModuleListPhotovideogifMyImageModel.pathImage.equals(data.pathImage, true)) {
                                        mGifModuleListPhotovideogifMyImageModel.isSelect = true
                                        break
                                    }
                                }
                            }
                            mListAllImageManager.add(mGifModuleListPhotovideogifMyImageModel)
                        }
                    }
                    mG3GifModuleListPhotovideogifImageManagerAdapter.notifyDataSetChanged()
                }
            }
        findViewById<RecyclerView>(R.id.g3BgItemNameAllFileRcvAllFile).adapter =
            mG3GifModuleListPhotovideogifItemAllFolderManagerAdapter
    }

    /**
     * Maps a position in the concatenated "all images" list to the index of the folder that holds
     * it. With folder sizes 3 and 5, positions 0–2 give 0, positions 3–7 give 1, and position 8
     * runs past the end and falls back to 0.
     */
    private fun folderIndexOfAll(pos: Int): Int {
        var rest = pos
        for (index in 0 until mListAllFolderManager.size) {
            if (rest < mListAllFolderManager[index].items.size) return index
            rest -= mListAllFolderManager[index].items.size
        }
        return 0
    }

    /**
     * The save strip is visible only while at least one photo is picked.
     */
    fun showListSave() {
        if (mListSaveImageManager.size > 0) {
            findViewById<LinearLayout>(R.id.g3FragmentImageViewsave).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.g3FragmentImageViewsave).visibility = View.GONE
        }
    }

    /**
     * Linear search of the current grid; the callback runs at most once, for the first path match,
     * and not at all if the path is absent.
     */
    private fun checkItemPosition(path: String, position: (posImage: Int) -> Unit) {
        for (index in 0 until mListAllImageManager.size) {
            if (path == mListAllImageManager[index].pathImage) {
                position(index)
                break
            }
        }
    }

    /**
     * finish only schedules the close, so the clear after it still runs and empties the companion
     * selection list before the next launch.
     */
    override fun onBackPressed() {
        finish()
        mListSaveImageManager.clear()
    }
}
