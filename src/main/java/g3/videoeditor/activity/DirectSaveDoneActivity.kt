/*
 * Fills in the behaviour of the after-save screen inherited from SaveDoneActivityV2 by supplying
 * its button callbacks. Pickers are started with request codes that onActivityResult routes: 4001
 * passes picked videos to startToolVideo, which opens the tool named by mTypeToolVideoSelected
 * under 5001, and a 5001 result reopens this activity with the tool's output. Camera capture
 * stores its media store Uri in mVideoUri and reads it back on 951. Both fields must be set before
 * the matching result arrives. The companion object builds the intents that open this screen.
 */
package g3.videoeditor.activity

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifFileUtils
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.MyEventFirebase
import g3.videoeditor.R
import g3.videoeditor.popup.PopupBackSaveDone
import g3.videoeditor.popup.PopupConfirmGoOut
import g3.videoeditor.popup.PopupRate
import g3.videoeditor.popup.PopupVip
import g3.videoeditor.util.AppUtil
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.direct.activity.gif.PickGifActivity
import g3.videov2.direct.activity.tool.DirectAdjustmentVideoActivity
import g3.videov2.direct.activity.tool.DirectConvertVideoToGifActivity
import g3.videov2.direct.activity.tool.DirectConvertVideoToMp3Activity
import g3.videov2.direct.activity.tool.DirectCropVideoActivity
import g3.videov2.direct.activity.tool.DirectFASVideoActivity
import g3.videov2.direct.activity.tool.DirectFilterVideoActivity
import g3.videov2.direct.activity.tool.DirectFormatVideoActivity
import g3.videov2.direct.activity.tool.DirectMergeVideoActivity
import g3.videov2.direct.activity.tool.DirectRecordScreenActivity
import g3.videov2.direct.activity.tool.DirectRemoveAudioVideoActivity
import g3.videov2.direct.activity.tool.DirectReplaceAudioVideoActivity
import g3.videov2.direct.activity.tool.DirectReverseVideoActivity
import g3.videov2.direct.activity.tool.DirectRotateVideoActivity
import g3.videov2.direct.activity.tool.DirectSnapVideoActivity
import g3.videov2.direct.activity.tool.DirectTrimmerActivity
import g3.videov2.direct.activity.tool.DirectVideoToGifActivity
import g3.videov2.module.uihome.activity.SaveDoneActivityV2
import g3.videov2.module.uihome.appinterface.OnSaveDoneInterface

import java.io.FileNotFoundException
import java.io.IOException

import lib.myfirebase.MyFirebase
import mylibsutil.util.UtilLib

/**
 * Reuses the parent's screen and overrides only its hooks: mOnSaveDoneInterface and showPopupRate.
 */
class DirectSaveDoneActivity : SaveDoneActivityV2() {

    /**
     * Names the tool that startToolVideo opens after a video pick. The choice is held in
     * mTypeToolVideoSelected between launching the picker and getting its result. Only JOINER
     * changes how the paths are sent: as a whole list rather than a single path.
     */
    enum class TypeToolVideo {
        TRIMMER,
        JOINER,
        VIDEO_TO_MP3,
        CROP_VIDEO,
        FILTER_VIDEO,
        ROTATE_VIDEO,
        ADD_AUDIO,
        ADJUST_VIDEO,
        FORMAT_VIDEO,
        REVERSE_VIDEO,
        VIDEO_TO_GIF,
        VIDEO_TO_GIF_FOR_MAIN,
        FAST_AND_SLOW_VIDEO,
        SNAP_VIDEO,
        RESIZE_VIDEO,
        REMOVE_AUDIO_VIDEO,
    }

    /**
     * Created once in onCreate and reused by every VIP press. Before onCreate it is null, and the
     * safe call where it is shown tolerates that.
     */
    var mPopupVip: PopupVip? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPopupVip = PopupVip(this, this)
        // Assigning this object is what gives the parent's buttons their behaviour. Inside it,
        // plain `this` is the anonymous object, so `this@DirectSaveDoneActivity` is used wherever
        // a Context or activity is needed.
        mOnSaveDoneInterface = (object : OnSaveDoneInterface {
            override fun onClickHome() {
                clickHome()
            }

            override fun onClickBtnRateUs() {
                super.onClickBtnRateUs()
                // Leaving for the store page needs a second confirmation. showDetailApp runs only
                // from the popup's callback, with this app's own packageName.
                val confirmGoOut = PopupConfirmGoOut(this@DirectSaveDoneActivity) {
                    UtilLib.getInstance().showDetailApp(this@DirectSaveDoneActivity, packageName)
                }
                confirmGoOut.show()
            }

            override fun onClickBtnVip() {
                super.onClickBtnVip()
                mPopupVip?.show()
            }

            // Each share callback passes the path it receives straight to the matching AppUtil
            // helper, with no checks here.
            override fun onClickShareFb(path: String) {
                AppUtil.shareFacebook(this@DirectSaveDoneActivity, path)
            }

            override fun onClickShareInstagram(path: String) {
                AppUtil.shareInstagram(this@DirectSaveDoneActivity, path)
            }

            override fun onClickShareTwitter(path: String) {
                AppUtil.shareTwitter(this@DirectSaveDoneActivity, path)
            }

            override fun onClickShareMessage(path: String) {
                AppUtil.shareFbMessages(this@DirectSaveDoneActivity, path)
            }

            override fun onClickSharePinterest(path: String) {
                AppUtil.sharePinterest(this@DirectSaveDoneActivity, path)
            }

            override fun onClickShareMore(path: String) {
                AppUtil.shareMore(this@DirectSaveDoneActivity, path)
            }

            // The back popup gets its own listener whose home action reuses clickHome. As a
            // result, both routes home show the interstitial and clear the task in the same way.
            override fun onShowPopupBackSave() {
                val popupBackSaveDone = PopupBackSaveDone(this@DirectSaveDoneActivity)
                popupBackSaveDone.setOnPopupBackSaveDoneListener(object : PopupBackSaveDone.OnPopupBackSaveDoneListener {
                    override fun onClickHome() {
                        clickHome()
                    }
                })
                popupBackSaveDone.show()
            }

            // Every PickGifActivity launch in this object sends CONSTANT_VALUE_FRAG 2 and differs
            // only in its CONSTANT_VALUE_GIF number. They use startActivity, so no result returns
            // to onActivityResult.
            override fun onGifToPhoto() {
                super.onGifToPhoto()
                val intent = Intent(this@DirectSaveDoneActivity, PickGifActivity::class.java)
                intent.putExtra("CONSTANT_VALUE_FRAG", 2)
                intent.putExtra("CONSTANT_VALUE_GIF", 4)
                startActivity(intent)
            }

            override fun onGifToVideo() {
                super.onGifToVideo()
                val intent = Intent(this@DirectSaveDoneActivity, PickGifActivity::class.java)
                intent.putExtra("CONSTANT_VALUE_FRAG", 2)
                intent.putExtra("CONSTANT_VALUE_GIF", 3)
                startActivity(intent)
            }

            override fun onEditGif() {
                super.onEditGif()
                val intent = Intent(this@DirectSaveDoneActivity, PickGifActivity::class.java)
                intent.putExtra("CONSTANT_VALUE_FRAG", 2)
                intent.putExtra("CONSTANT_VALUE_GIF", 5)
                startActivity(intent)
            }

            override fun onCompressGif() {
                super.onCompressGif()
                val intent = Intent(this@DirectSaveDoneActivity, PickGifActivity::class.java)
                intent.putExtra("CONSTANT_VALUE_FRAG", 2)
                intent.putExtra("CONSTANT_VALUE_GIF", 22)
                startActivity(intent)
            }

            // Opens the screen recorder directly, with no picker step and no extras.
            override fun onRecorderGif() {
                super.onRecorderGif()
                val intent = Intent(this@DirectSaveDoneActivity, DirectRecordScreenActivity::class.java)
                startActivity(intent)
            }

            override fun onCropGif() {
                super.onCropGif()
                val intent = Intent(this@DirectSaveDoneActivity, PickGifActivity::class.java)
                intent.putExtra("CONSTANT_VALUE_FRAG", 2)
                intent.putExtra("CONSTANT_VALUE_GIF", 21)
                startActivity(intent)
            }

            // Logs the analytics event before picking. nextActivityMainEditor(false) ends in
            // pickImages, whose reply comes back as request 110.
            override fun onPhotoToGif() {
                super.onPhotoToGif()
                MyFirebase.sendEvent(
                    this@DirectSaveDoneActivity, MyEventFirebase.CLICK_BUTTON_PHOTO_TO_GIF
                )
                nextActivityMainEditor(false)
            }

            // Records VIDEO_TO_GIF as the pending tool, so the 4001 result opens
            // DirectConvertVideoToGifActivity.
            override fun onVideoToGif() {
                pickVideoWidthTool(TypeToolVideo.VIDEO_TO_GIF)
            }

            // The capture result arrives as request 951. That branch sets the tool to VIDEO_TO_GIF
            // itself.
            override fun onCameraGif() {
                super.onCameraGif()
                initCameraVideoToGif()
            }
        })

        // Loads a small native ad into layoutAdsSaveDone. This class sets no layout of its own, so
        // that view must come from the parent's layout.
        InstanceConnectLibWithAds.loadAdsNative(
            findViewById<LinearLayout>(R.id.layoutAdsSaveDone),
            InstanceConnectLibWithAds.nativeSmall
        )
    }

    /**
     * Holds the entry created for a camera capture between initCameraVideoToGif and the 951
     * result. It is read there to resolve the recorded file's path, or deleted there if the
     * capture is cancelled. A second capture overwrites it.
     */
    var mVideoUri: Uri? = null

    // Records a video with the camera app into a new media store entry
    fun initCameraVideoToGif() {
        // The entry is inserted before the camera starts so the camera app can write into it
        // through EXTRA_OUTPUT. The description embeds the current time in milliseconds.
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "MyVideo")
        values.put(
            MediaStore.Images.Media.DESCRIPTION,
            "Video taken on " + System.currentTimeMillis()
        )
        // Kept in a field rather than a local because onActivityResult needs it after the camera
        // returns.
        mVideoUri = contentResolver
            .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        val intentVideo = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        intentVideo.putExtra(MediaStore.EXTRA_OUTPUT, mVideoUri)
        // 951 is matched in onActivityResult both for a successful capture and for the cleanup
        // after a cancel.
        startActivityForResult(intentVideo, 951)
    }

    private fun nextActivityMainEditor(isVideo: Boolean) {
        choosePhoto(isVideo)
    }

    /**
     * Creates the app folder through ConfigCameraG.initFolder before any picker opens. It then
     * opens the video picker in single mode (1) or the image picker.
     */
    private fun choosePhoto(isVideo: Boolean) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            ConfigCameraG.initFolder(this)
            if (isVideo) {
                pickVideo(1)
            } else {
                pickImages()
            }
        } else {
            ConfigCameraG.initFolder(this)
            if (isVideo) {
                pickVideo(1)
            } else {
                pickImages()
            }
        }
    }

    /**
     * Asks for several photos. Request 110 then either opens the editor with the picked list or,
     * when the reply carries the template marker, opens it with an empty list and pathTemplate.
     */
    private fun pickImages() {
        val intent = Intent(this@DirectSaveDoneActivity, MainPickImageActivity::class.java)
        intent.putExtra("KEY_PICK_IMAGE", "PICK_MULTIPLE_PHOTO")
        startActivityForResult(intent, 110)
    }

    /**
     * When true, the next 4001 result opens the main editor with the picked videos instead of a
     * tool. The flag is cleared only once a non-empty list arrives.
     */
    private var isPickVideoStartMaker = false

    /**
     * Defaults to TRIMMER, so a 4001 result with no earlier tool choice opens the trimmer.
     */
    var mTypeToolVideoSelected: TypeToolVideo = TypeToolVideo.TRIMMER

    // The joiner tool picks several videos, every other tool a single one
    private fun pickVideoWidthTool(typeTool: TypeToolVideo) {
        // Stored before launching because the choice must last until onActivityResult. For
        // example, JOINER here makes startToolVideo put the whole list under
        // INTENT_LIST_VIDEO_PATH.
        mTypeToolVideoSelected = typeTool
        if (typeTool == TypeToolVideo.JOINER) {
            pickVideo(2)
        } else {
            pickVideo(1)
        }
    }

    /**
     * typeChooseVideo is sent as KEY_SELECT_TO_VIDEO: 1 for a single video, 2 for the joiner's
     * pick. The chosen paths come back under that same key, as a string list, with request 4001.
     */
    private fun pickVideo(typeChooseVideo: Int) {
        val intent = Intent(this@DirectSaveDoneActivity, DirectPickVideoActivity::class.java)
        intent.putExtra("KEY_SELECT_TO_VIDEO", typeChooseVideo)
        startActivityForResult(intent, 4001)
    }


    /**
     * Navigation runs only inside the interstitial callback, so it waits for the ad helper.
     * CLEAR_TASK together with NEW_TASK drops the whole task stack, and finish also ends this
     * instance.
     */
    fun clickHome() {
        InstanceConnectLibWithAds.showInterstitial {
            val intent = Intent(this@DirectSaveDoneActivity, DirectUiHomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * Nothing is shown unless PopupRate.isShowPopupRate() allows it. The store page opens only
     * from PopupRate's callback, and only after a further confirm popup.
     */
    override fun showPopupRate() {
        if (PopupRate.isShowPopupRate()) {
            val popupRate = PopupRate(this) {
                val confirmGoOut =
                    PopupConfirmGoOut(this@DirectSaveDoneActivity) {
                        UtilLib.getInstance()
                            .showDetailApp(
                                this@DirectSaveDoneActivity,
                                packageName
                            )
                    }
                confirmGoOut.show()
            }
            popupRate.show()
        }
    }

    /**
     * Each TypeToolVideo value has a branch, so intent is non-null by the time of the !! calls
     * below.
     */
    private fun startToolVideo(arrayPath: ArrayList<String>) {
        var intent: Intent? = null
        when (mTypeToolVideoSelected) {
            TypeToolVideo.TRIMMER -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectTrimmerActivity::class.java)
            }
            TypeToolVideo.JOINER -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectMergeVideoActivity::class.java)
            }
            TypeToolVideo.VIDEO_TO_MP3 -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectConvertVideoToMp3Activity::class.java)
            }
            TypeToolVideo.CROP_VIDEO -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectCropVideoActivity::class.java)
            }
            TypeToolVideo.FILTER_VIDEO -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectFilterVideoActivity::class.java)
            }
            TypeToolVideo.ROTATE_VIDEO -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectRotateVideoActivity::class.java)
            }
            TypeToolVideo.ADD_AUDIO -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectReplaceAudioVideoActivity::class.java)
            }
            TypeToolVideo.ADJUST_VIDEO -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectAdjustmentVideoActivity::class.java)
            }
            TypeToolVideo.FORMAT_VIDEO -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectFormatVideoActivity::class.java)
            }
            TypeToolVideo.REVERSE_VIDEO -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectReverseVideoActivity::class.java)
            }
            TypeToolVideo.VIDEO_TO_GIF -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectConvertVideoToGifActivity::class.java)
            }
            TypeToolVideo.VIDEO_TO_GIF_FOR_MAIN -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectVideoToGifActivity::class.java)
            }
            TypeToolVideo.FAST_AND_SLOW_VIDEO -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectFASVideoActivity::class.java)
            }
            TypeToolVideo.SNAP_VIDEO -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectSnapVideoActivity::class.java)
            }
            TypeToolVideo.RESIZE_VIDEO -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectSnapVideoActivity::class.java)
            }
            TypeToolVideo.REMOVE_AUDIO_VIDEO -> {
                intent =
                    Intent(this@DirectSaveDoneActivity, DirectRemoveAudioVideoActivity::class.java)
            }
        }
        // Only JOINER sends the whole list; every other tool gets arrayPath[0]. An empty list
        // would throw there, so callers either check for non-empty (4001) or add exactly one path
        // (951).
        if (mTypeToolVideoSelected == TypeToolVideo.JOINER) {
            intent!!.putStringArrayListExtra(
                "INTENT_LIST_VIDEO_PATH",
                arrayPath
            )
        } else {
            intent!!.putExtra(
                "INTENT_VIDEO_PATH",
                arrayPath[0]
            )
        }
        // 5001 brings back the tool's output video or photos, which onActivityResult turns into a
        // new save-done screen.
        startActivityForResult(intent, 5001)
    }

    /**
     * Sent to the editor as its template argument when the 110 reply carries the template marker.
     */
    private var pathTemplate = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled. Cancelled or failed returns from any of the
        // launched screens are ignored, except that a cancelled camera capture removes its
        // pre-inserted entry.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Images picked for the editor
                110 -> if (data != null) {
                    // The template marker is checked before the image list, so a reply carrying
                    // both opens the editor with no images.
                    val templateImageResult =
                        data.extras?.getString("PICK_MULTIPLE_PHOTO_FOR_TEMPLATE")
                    if (templateImageResult == "PICK_MULTIPLE_PHOTO_FOR_TEMPLATE") {
                        // Each editor or tool launch in this method is wrapped in
                        // showInterstitialWithTime with time30s. The launch happens only when the
                        // ad helper runs the lambda.
                        InstanceConnectLibWithAds.showInterstitialWithTime({
                            MainEditorActivity.startActivityMainEditor(
                                this@DirectSaveDoneActivity,
                                ArrayList(),
                                "",
                                pathTemplate
                            )
                        }, InstanceConnectLibWithAds.time30s)
                    } else {
                        val arrImage = data.extras?.getStringArrayList("KEY_GET_IMAGE")
                        if (!arrImage.isNullOrEmpty()) {
                            InstanceConnectLibWithAds.showInterstitialWithTime({
                                MainEditorActivity.startActivityMainEditor(
                                    this@DirectSaveDoneActivity,
                                    arrImage,
                                    "",
                                    ""
                                )
                            }, InstanceConnectLibWithAds.time30s)
                        }
                    }
                }
                // Videos picked for a tool
                4001 -> try {
                    // Both the editor path and the tool path need a non-empty list; a missing or
                    // empty list does nothing. Any exception thrown in this branch is caught and
                    // dropped.
                    val pathVideo = data?.extras?.getStringArrayList("KEY_SELECT_TO_VIDEO")
                    if (isPickVideoStartMaker) {
                        if (!pathVideo.isNullOrEmpty()) {
                            isPickVideoStartMaker = false
                            InstanceConnectLibWithAds.showInterstitialWithTime({
                                MainEditorActivity.startActivityMainEditor(
                                    this@DirectSaveDoneActivity,
                                    pathVideo,
                                    "",
                                    ""
                                )
                            }, InstanceConnectLibWithAds.time30s)
                        }
                        // Returns even when the list is empty, so a pick made for the editor never
                        // falls through to a tool.
                        return
                    }
                    if (!pathVideo.isNullOrEmpty()) {

                        InstanceConnectLibWithAds.showInterstitialWithTime({
                            startToolVideo(pathVideo)
                        }, InstanceConnectLibWithAds.time30s)
                    }
                } catch (e: Exception) {

                }
                // A tool finished with a video or with photos
                5001 -> {
                    try {
                        // A video path takes priority. When it is present, a new instance of this
                        // screen opens with call-from code 2 and the method returns, so the photo
                        // list is never read.
                        val path = data?.extras?.getString("INTENT_SUCCESS_VIDEO_PATH")
                        if (!path.isNullOrEmpty()) {
                            Log.e("TAG", " path video success = $path")
                            startActivitySaveDoneFromMenu(this, path)
                            return
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    try {
                        val mListPhotoPath =
                            data?.extras?.getStringArrayList("INTENT_SUCCESS_PHOTOS_PATH")
                        if (!mListPhotoPath.isNullOrEmpty()) {
                            // Photos produced by a tool reopen this screen with KEY_PATH_PHOTO and
                            // call-from code 2.
                            startActivitySaveDoneWithPhoto(
                                this@DirectSaveDoneActivity,
                                mListPhotoPath,
                                2
                            )
                        }
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                    }
                }
                // Camera recording done, convert it to a GIF
                951 -> try {
                    // The recording always goes to the converter: the pending tool is overwritten
                    // with VIDEO_TO_GIF, whatever was chosen earlier. The path resolved from
                    // mVideoUri becomes the single element that startToolVideo reads as
                    // arrayPath[0].
                    val arrPath = ArrayList<String>()
                    mTypeToolVideoSelected = TypeToolVideo.VIDEO_TO_GIF
                    val mG3GifModuleListPhotovideogifFileUtils = G3GifModuleListPhotovideogifFileUtils(
                        this
                    )
                    arrPath.add(mG3GifModuleListPhotovideogifFileUtils.getPath(mVideoUri))
                    startToolVideo(arrPath)
                } catch (e: FileNotFoundException) {
                    Log.e("TAG", "onActivityResult FileNotFoundException $e")
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }
            }
        } else if (requestCode == 951) {
            // A cancelled capture leaves the entry inserted for it empty, so it is removed.
            mVideoUri?.let { contentResolver.delete(it, null, null) }
            // Cleared so a later cancel with no new capture finds null and deletes nothing.
            mVideoUri = null
        }
    }

    companion object {

        /**
         * Call-from code 1 marks a launch from the main editor and 2 a launch from a menu tool.
         * Both go through startActivitySaveDone.
         */
        fun startActivitySaveDoneFromMainEditor(activity: Activity, pathVideo: String) {
            startActivitySaveDone(activity, pathVideo, 1)
        }

        fun startActivitySaveDoneFromMenu(activity: Activity, pathVideo: String) {
            startActivitySaveDone(activity, pathVideo, 2)
        }

        /**
         * Starts a new instance with plain startActivity each time. The caller stays on the back
         * stack unless it finishes itself.
         */
        private fun startActivitySaveDone(
            activity: Activity,
            pathVideo: String,
            callFrom: Int
        ) {
            val intent = Intent(activity, DirectSaveDoneActivity::class.java)
            intent.putExtra("KEY_PATH_VIDEO", pathVideo)
            intent.putExtra("KEY_CALL_FROM", callFrom)
            activity.startActivity(intent)
        }

        /**
         * Sends the photo list under KEY_PATH_PHOTO instead of a video path, together with the
         * caller's code. The 5001 branch above passes 2.
         */
        fun startActivitySaveDoneWithPhoto(
            activity: Activity,
            listPhoto: ArrayList<String>,
            callFrom: Int
        ) {
            val intent = Intent(activity, DirectSaveDoneActivity::class.java)
            intent.putStringArrayListExtra("KEY_PATH_PHOTO", listPhoto)
            intent.putExtra("KEY_CALL_FROM", callFrom)
            activity.startActivity(intent)
        }
    }
}
