/*
 * Loads the frame and mask bitmaps for photo transitions from disk into a BitmapPoolPro keyed by
 * folder path, and hands them out again. The public loadListBitmap resolves the folder, which for
 * template projects means unpacking a zip next to the template. It skips the work if the pool
 * already reports that folder as cached, and otherwise loads on a GlobalScope coroutine or on the
 * caller's thread, calling onLoadDone on every path. The private loadListBitmap picks which files
 * to read from the mask flag and draw mode.
 */
package g3.version2.photos.transition

import android.graphics.Bitmap
import android.util.Log

import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.photos.transition.utils.ExtractFile
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.util.AppUtil
import g3.videoeditor.util.BitmapPoolPro

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import mylibsutil.util.UtilLib

class ManagerListBitmapTransition(val mainEditorActivity: MainEditorActivity) {
    /**
     * Shared cache for all transitions; frame lists are stored under pathFolderOfTransition and
     * mask lists under pathFolderMask.
     */
    var bitmapPoolPro = BitmapPoolPro()
    var tag = "ManagerListBitmapTransition"
    fun loadListBitmap(
        itemDataTransition: ItemDataTransition,
        mainEditorActivity: MainEditorActivity,
        isShowLoading: Boolean = true,
        isRunDoBackground:Boolean = true,
        onLoadDone: (() -> Unit)? = null
    ) {
        var pathFolder = itemDataTransition.pathFolderOfTransition

        if(mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE){
            //Check if pathFolderZipOfTransition is empty
            Log.d(tag,"itemDataTransition.pathFolderZipOfTransition = ${itemDataTransition.pathFolderZipOfTransition}")
            // Both early returns still call onLoadDone, so a caller waiting on it is called back.
            if(itemDataTransition.pathFolderZipOfTransition.isEmpty()){
                onLoadDone?.invoke()
                return
            }

            val pathFileZipTransition = AppUtil.getFullPath(mainEditorActivity.pathFolderTemplateCurrent,itemDataTransition.pathFolderZipOfTransition)
            if(!File(pathFileZipTransition).exists()){
                onLoadDone?.invoke()
                return
            }
            //Extract to folder

            val nameFolderMD5 = UtilLib.getInstance().md5(itemDataTransition.pathFolderZipOfTransition)
            // The zip is unpacked into a folder inside the current template folder, named by the
            // MD5 of the zip's relative path. Extraction runs only when that folder does not exist
            // yet, and the folder is created before unzipping.
            pathFolder = mainEditorActivity.pathFolderTemplateCurrent+"/"+nameFolderMD5
            Log.d(tag,"pathFileZipTransition = $pathFileZipTransition pathFolder = $pathFolder")
            val checkoutFolder = File(pathFolder)
            if(!checkoutFolder.exists()){
                checkoutFolder.mkdirs()
                ExtractFile{
                    Log.d(tag,"Unzip done")
                }.unzip(pathFileZipTransition, pathFolder )
            }

            // Frames are then read from a subfolder named by whatever AppUtil.getNameOfFile
            // returns for the zip path.
            pathFolder = pathFolder+"/"+AppUtil.getNameOfFile(itemDataTransition.pathFolderZipOfTransition)
        }
        Log.d(tag,"Check pathFolder = $pathFolder")
        if (pathFolder.isEmpty()){
            onLoadDone?.invoke()
            return
        }
        if (!isCache(pathFolder)) {
            if (isShowLoading) {
                mainEditorActivity.showLoading(true)
            }
            if (isRunDoBackground) {
                // In this mode the method returns before loading finishes, and hideLoading and
                // onLoadDone run inside the coroutine on the Default dispatcher rather than on the
                // caller's thread.
                GlobalScope.launch {
                    loadListBitmap(
                        pathFolder,
                        itemDataTransition,
                        mainEditorActivity
                    )
                    if (isShowLoading) {
                        mainEditorActivity.hideLoading()
                    }
                    onLoadDone?.invoke()
                }
            } else {
                // Blocks the calling thread until every file is read and scaled.
                loadListBitmap(pathFolder, itemDataTransition, mainEditorActivity)
                if (isShowLoading) {
                    mainEditorActivity.hideLoading()
                }
                onLoadDone?.invoke()
            }
        } else {
            onLoadDone?.invoke()
        }
    }

    private fun loadListBitmap(
        pathFolder: String,
        itemDataTransition: ItemDataTransition,
        mainEditorActivity: MainEditorActivity
    ) {
        var listImage = ArrayList<Bitmap>()

        // No mask and no draw mode means PNG frames; a mask means PNG masks from the Mask folder
        // plus JPG photos; a draw mode without a mask means JPG photos only.
        if (!itemDataTransition.isMask && itemDataTransition.modeDraw.isEmpty()) {
            listImage = AppUtil.loadAllPhoto(
                pathFolder,
                "png"
            )
        } else if (itemDataTransition.isMask) {
            //First Photo is mask
            //load list Mask image
            var pathFolderMask = itemDataTransition.pathFolderMask
            if (mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE) {
                // For template projects the masks are read from under the resolved, unpacked
                // folder rather than from pathFolderOfTransition.
                pathFolderMask = pathFolder + "/Mask"
            }
            val listMask = AppUtil.loadAllPhoto(
                pathFolderMask,
                "png"
            )
            if (listMask.isNotEmpty()) {
                val listMaskH2 =
                    AppUtil.scaleListBitmap(listMask)
                // Scaled masks are stored under pathFolderMask even when they were read from the
                // template path.
                bitmapPoolPro.putList(itemDataTransition.pathFolderMask, listMaskH2)
            }
            listImage =
                AppUtil.loadAllPhoto(
                    pathFolder,
                    "jpg"
                )
        } else if (!itemDataTransition.isMask && itemDataTransition.modeDraw.isNotEmpty()) {
            listImage =
                AppUtil.loadAllPhoto(
                    pathFolder,
                    "jpg"
                )
        }
        // An empty result stores nothing, so the folder stays uncached and a later call tries to
        // load it again.
        if (listImage.isNotEmpty()) {
            val listImageH2 =
                AppUtil.scaleListBitmap(listImage)
            bitmapPoolPro.putList(itemDataTransition.pathFolderOfTransition, listImageH2)
        }
    }

    private fun isCache(pathFolder: String?): Boolean {
        if (pathFolder.isNullOrEmpty()) return false
        return bitmapPoolPro.isCache(pathFolder)
    }

    fun getListBitmap(pathFolder: String): ArrayList<Bitmap>? {
        return if (isCache(pathFolder)) {
            // Returns null when the folder is not cached or the pool returns no list for it.
            bitmapPoolPro.getList(pathFolder) ?: return null
        } else {
            null
        }
    }

    /**
     * Frees both the frame list and the mask list of the item, since they live under separate
     * keys.
     */
    fun removeItemDataTransition(itemDataTransition: ItemDataTransition){
        Log.d(tag,"removeItemDataTransition itemDataTransition.pathFolderOfTransition = ${itemDataTransition.pathFolderOfTransition}")
        release(itemDataTransition.pathFolderOfTransition)
        release(itemDataTransition.pathFolderMask)
    }
    fun release(pathFolder: String){
        bitmapPoolPro.removeList(pathFolder)
    }


    fun updateTransitionWhenRatioVideoChange() {
        // Every cached list is dropped first, so the loop below rebuilds the lists it reaches
        // through the normal loading path.
        bitmapPoolPro.release()

        val listItemPhoto =
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)
                ?.managerPhotos?.controllerPhotos?.listItemPhoto
        if (listItemPhoto != null) {
            // Visits every photo but the last: with 4 photos the indices are 0, 1 and 2, and an
            // empty list gives an empty range.
            for (i in 0 until listItemPhoto.size - 1) {
                listItemPhoto[i].itemPhotoData.itemDataTransition?.let {
                    if (it.typeTransition is TypeTransition.SEVER && it.typeTransition != TypeTransition.NONE(
                            TypeTransitionNONE.NONE
                        )
                    ) {
                        // Reloads without the loading dialog, on a background coroutine, since
                        // isRunDoBackground keeps its default.
                        loadListBitmap(it, mainEditorActivity, false)
                    }
                }
            }
        }
    }

}
