package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import g3.version2.CustomTimelineVideo
import g3.version2.editor.EditorOverlay
import g3.version2.editor.ManagerEditor
import g3.version2.effects.ManagerEffects
import g3.version2.frames.ManagerFrames
import g3.version2.sticker.ManagerSticker
import g3.version2.text.ManagerText
import g3.version2.tutorial.TutorialMainEditView
import g3.videoeditor.R
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.sticker.ItemStickerData
import g3.videoeditor.util.AppUtil

class MainEditorActivity : AppCompatActivity() {

    private var mCurrentModulePick: String? = null
    private var mCurrentCatePick: String? = null

    private var managerEditor: ManagerEditor? = null
    private var managerText: ManagerText? = null
    private var managerSticker: ManagerSticker? = null
    private var managerFrames: ManagerFrames? = null
    private var managerEffects: ManagerEffects? = null
    private var editorOverlay: EditorOverlay? = null
    private var customTimelineVideo: CustomTimelineVideo? = null
    private var isCheckTransition = false


    private fun changeRatioText() {
        val listData: ArrayList<ItemStickerData> = ArrayList()
        findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.listItemSticker.forEach {
            // Copies each item's data before the loop below deletes the stickers, so the list can
            // be re-added afterwards.
            listData.add(it.itemStickerData.clone() as ItemStickerData)
        }
        // Removes index 0 until the list is empty instead of iterating, because each delete
        // shrinks the list. Each returned id also removes the matching timeline item. An empty
        // list skips the loop.
        while (findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.listItemSticker.size != 0) {
            val id = findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.deleteSticker(0)
            managerText?.managerCustomViewItemInTimeLine?.deleteItemWithID(id)
        }
        // The pool is released only after every text sticker has been removed.
        findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.bitmapPoolPro?.release()
        Log.d("updateFollowRatio", "listSticker.size = ${listData.size}")
        managerText?.addListItemStickerData(listData) {
            Log.d("updateFollowRatio", "changeRatioText done")
            // The flag is set before the other flag is checked, so whichever of the text and
            // sticker callbacks finishes second sends the notify.
            isChangeRatioTextDone = true
            // Wakes the thread waiting on waitSticker once text and stickers are both re-added
            if (isChangeRatioStickerDone) {
                // The notify runs later on the main thread. It must hold the waitSticker monitor,
                // or Java throws IllegalMonitorStateException.
                Handler(Looper.getMainLooper()).post {
                    synchronized(waitSticker) {
                        try {
                            (waitSticker as java.lang.Object).notify()
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * This mirrors changeRatioText for controllerSticker, sharing the waitSticker handshake.
     */
    private fun changeRatioSticker() {
        val listData: ArrayList<ItemStickerData> = ArrayList()
        findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.listItemSticker.forEach {
            listData.add(it.itemStickerData.clone() as ItemStickerData)
        }
        while (findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.listItemSticker.size != 0) {
            val id = findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.deleteSticker(0)
            managerSticker?.managerCustomViewItemInTimeLine?.deleteItemWithID(id)
        }
        findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.bitmapPoolPro?.release()
        Log.d("updateFollowRatio", "listSticker.size = ${listData.size}")
        managerSticker?.addListItemStickerData(listData) {
            Log.d("updateFollowRatio", "changeRatioSticker done")
            isChangeRatioStickerDone = true
            // Wakes the thread waiting on waitSticker once text and stickers are both re-added
            if (isChangeRatioTextDone) {
                Handler(Looper.getMainLooper()).post {
                    synchronized(waitSticker) {
                        try {
                            (waitSticker as java.lang.Object).notify()
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    fun initModuleAndCate() {
        // A null or empty module opens nothing. Values not matched below also do nothing.
        if (mCurrentModulePick.isNullOrEmpty()) return
        when (mCurrentModulePick) {
            "GIF_TEXT" -> {
                managerText?.show()
            }
            "GIF_STICKER" -> {
                managerSticker?.show()
                managerSticker?.showLibrary(mCurrentCatePick)
            }
            "GIF_TRANFORM" -> {
                managerEditor?.show()
                managerEditor?.showEditorTransform()
                findViewById<TutorialMainEditView>(R.id.tutorialMainEditView).show(true, "TUTORIAL_TOUCH_TO_MOVE")
            }
            "GIF_TRANSITION" -> {
                try {
                    val controllerPhotos = customTimelineVideo?.managerPhotos?.controllerPhotos
                    controllerPhotos?.setOnItemPhotoCurrentChange {
                        // The listener fires on every photo change, but this guard lets the body
                        // run only once per activity instance.
                        if (!isCheckTransition) {
                            isCheckTransition = true
                            AppUtil.delayTime(
                                {},
                                200
                            )
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            "GIF_FRAME" -> {
                managerFrames?.show(mCurrentCatePick) {}
            }
            "GIF_FILTER" -> {
                editorOverlay?.show(mCurrentCatePick)
            }
            "GIF_EFFECT" -> {
                managerEffects?.show(mCurrentCatePick)
            }
        }
    }

    companion object {
        var isBtnPlayClick = false
        /**
         * This is lateinit, so reading it before assignment throws
         * UninitializedPropertyAccessException.
         */
        lateinit var onStartLibrary: ((() -> Unit) -> Unit)

        /**
         * Module and cate default to empty, which makes initModuleAndCate return early unless a
         * caller passes them.
         */
        fun startActivityMainEditor(
            activity: Activity,
            listPathFile: ArrayList<String>,
            keyProject: String,
            pathFolderTemplate: String = "",
            module: String = "",
            cate: String = ""
        ) {
            val intent = createIntent(activity)
            intent.putExtra("KEY_LIST_PATH_FILE", listPathFile)
            intent.putExtra("KEY_PROJECT", keyProject)
            intent.putExtra("KEY_TEMPLATE", pathFolderTemplate)
            intent.putExtra("KEY_TEMPLATE", pathFolderTemplate)

            intent.putExtra("KEY_MODULE", module)
            intent.putExtra("KEY_MODULE_CATE", cate)

            activity.startActivity(intent)
        }

        var onCloseAdjustOfContainer: () -> Unit = {}

        private fun createIntent(activity: Activity): Intent {
            return Intent(activity, MainEditorActivity::class.java)
        }
    }
}
