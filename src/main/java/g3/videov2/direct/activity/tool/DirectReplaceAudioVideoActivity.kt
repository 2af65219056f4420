/*
 * Extends the replace-audio screen with a native ad, and for non-VIP users it sets the ad
 * container height to 50 or 90 dp. It sets timestamped output paths and an FFmpeg listener that
 * returns the result path after an interstitial. When the base asks for audio, a pick-audio dialog
 * offers two routes. The first goes to the music library or sound-effect screens through
 * resultLauncher. The second picks a video (request 4001), which DirectConvertVideoToMp3Activity
 * then converts (REQUEST_TOOL_VIDEO). Both routes end in pickAudioSuccess with the chosen audio
 * path.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import g3.moduleadsmanager.AdsManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.music.view.fragment.ViewPickAudioDialogFragment
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.InApp
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.activity.SoundEffectActivity
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.module.toolsvideo.activity.ReplaceAudioVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectReplaceAudioVideoActivity : ReplaceAudioVideoActivity() {

    /**
     * Assigned in onCreate, and the dialog handlers dereference it with !!, so they depend on
     * onCreate having run first.
     */
    var resultLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(
                mReplaceAudioVideoLayoutAds, InstanceConnectLibWithAds.native50dp)
        } else {
            InstanceConnectLibWithAds.loadAdsNative(
                mReplaceAudioVideoLayoutAds, InstanceConnectLibWithAds.nativeSmall)
        }
        // The container is given a fixed height only for non-VIP users, so it matches the ad size
        // picked above: 50 dp for native50dp, otherwise 90 dp.
        if (!InApp.isVip()) {
            if (ToolsVideoUtils.isSmallDevice()) {
                ToolsVideoUtils.resizeViewHeightByPixel(mReplaceAudioVideoLayoutAds,
                    ToolsVideoUtils.dpToPx(50f, this).toInt())
            } else {
                ToolsVideoUtils.resizeViewHeightByPixel(mReplaceAudioVideoLayoutAds,
                    ToolsVideoUtils.dpToPx(90f, this).toInt())
            }
        }

        mPathOut = ConfigCameraG.fullPathFolderGalleryApp + "/Direct_ReplaceAudio_" + System.currentTimeMillis() + ".mp4"
        mPathTemp = ConfigCameraG.fullPathFolderTemp + "/Direct_ReplaceAudio_" + System.currentTimeMillis() + ".mp4"
        // The base class calls this listener; onChooseAudio is the entry point into the pick-audio
        // flow below.
        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onSuccessSplitPhoto(s: String) {
                super.onSuccessSplitPhoto(s)
            }

            override fun onSuccessFFMPEG(pathOut: String) {
                runOnUiThread {
                    InstanceConnectLibWithAds.showInterstitial {
                        val data = Intent()
                        setResult(RESULT_OK, data)
                        // The extra is added to the Intent already given to setResult, so the
                        // caller still receives the path.
                        data.putExtra("INTENT_SUCCESS_VIDEO_PATH", pathOut)
                        finish()
                    }
                }
            }

            override fun onChooseAudio() {
                showPickAudio()
            }
        }

        // The androidx result API requires registration while the activity is being created, so it
        // happens here rather than in the dialog handlers that launch it.
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                try {
                    // All three extras are required; a missing one aborts silently
                    val pathName = result.data!!.extras?.getString("KEY_DOWNLOAD_MP3")!!
                    val pathSave = result.data!!.extras?.getString("KEY_PATH_SAVE_MP3")!!
                    val chooseMp3 = result.data!!.extras?.getString("KEY_PATH_NAME_MP3")!!
                    // Only the save path is passed on. The other two values serve only to make the
                    // block throw when they are absent.
                    pickAudioSuccess(pathSave)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Results from the plain startActivityForResult calls (the video picker and the converter)
     * arrive here, separate from resultLauncher.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onResult(requestCode, resultCode, data)
    }

    /**
     * Only the first selected path is converted. onResult calls this only with a non-empty list.
     */
    private fun startToolVideo(arrayPath: ArrayList<String>) {
        val data = Intent(this, DirectConvertVideoToMp3Activity::class.java)
        data.putExtra("INTENT_VIDEO_PATH", arrayPath[0])
        data.putExtra("CALL_FROM_MAIN_EDITOR", true)
        startActivityForResult(data, ToolsVideoConstant.REQUEST_TOOL_VIDEO)
    }

    private fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 4001 is the request code used by pickVideo.
        if (requestCode == 4001) {
            try {
                val mArrPath = data?.extras?.getStringArrayList("KEY_SELECT_TO_VIDEO")
                if (mArrPath?.isNotEmpty() == true) {
                    startToolVideo(mArrPath)
                }
            } catch (_: java.lang.Exception) {
            }
        }

        // The converter reports its MP3 under INTENT_SUCCESS_VIDEO_PATH, and that path is used as
        // the picked audio.
        if (requestCode == ToolsVideoConstant.REQUEST_TOOL_VIDEO) {
            try {
                val mPathVideo = data?.extras?.getString("INTENT_SUCCESS_VIDEO_PATH")
                if (!mPathVideo.isNullOrEmpty()) {
                    pickAudioSuccess(mPathVideo)
                }
            } catch (_: java.lang.Exception) {
            }
        }
    }

    /**
     * Replaced on every openChooseMusic call, so it refers to the most recently built dialog.
     */
    private var viewPickAudioDialogFragment: ViewPickAudioDialogFragment? = null

    private fun openChooseMusic() {
        viewPickAudioDialogFragment = ViewPickAudioDialogFragment(this)
        // The item listener is attached before the dialog is shown by showPickAudio.
        listenerDialogPickAudio()
        viewPickAudioDialogFragment?.setCallbackExit(object :
            ViewPickAudioDialogFragment.DialogConfirmExitListener {
            override fun onDiaLogInit() {
                // Move the native ad into the dialog while it is shown
                if (!AdsManager.getInstance().isPremium && mReplaceAudioVideoLayoutAds.childCount > 0) {
                    // The first child is taken and then detached by removeAllViews, so the ad view
                    // has no parent when the dialog adds it, because a view can belong to only one
                    // parent.
                    val child = mReplaceAudioVideoLayoutAds.getChildAt(0)
                    mReplaceAudioVideoLayoutAds.removeAllViews()
                    viewPickAudioDialogFragment?.showAds(child)
                }
            }

            // The dialog hands the ad view back here. If it still has a parent, addView throws
            // IllegalStateException, which is ignored, and the ad is then not restored.
            override fun onViewAds(view: View) {
                try {
                    mReplaceAudioVideoLayoutAds.addView(view)
                } catch (_: java.lang.IllegalStateException) {
                }
            }

            override fun onFinish() {
            }
        })
    }

    private fun listenerDialogPickAudio() {
        viewPickAudioDialogFragment?.setOnItemClickListener(object :
            ViewPickAudioDialogFragment.ItemClickListener {

            override fun onPickOnline() {
                LibraryMusicActivity.startActivityLibraryMusicFromHome(
                    this@DirectReplaceAudioVideoActivity,
                    resultLauncher!!,
                    "KEY_ONLINE"
                )
                // The dialog closes right after the library screen is launched, and the pick
                // arrives later through resultLauncher.
                hidePickAudio()
            }

            override fun onPickOnDevice() {
                LibraryMusicActivity.startActivityLibraryMusicFromHome(
                    this@DirectReplaceAudioVideoActivity,
                    resultLauncher!!,
                    "KEY_OFFLINE"
                )
                hidePickAudio()
            }

            override fun onClickMyRecorder() {

            }

            override fun onPickSoundEffect() {
                super.onPickSoundEffect()
                // Unlike the online and device options, this path runs through
                // showInterstitialWithTime, so the screen opens and the dialog closes only when
                // the passed callback runs.
                InstanceConnectLibWithAds.showInterstitialWithTime(
                    {
                        SoundEffectActivity.startActivityLibraryMusicFromHome(
                            this@DirectReplaceAudioVideoActivity,
                            resultLauncher!!,
                            "KEY_ONLINE"
                        )
                        hidePickAudio()
                    }, InstanceConnectLibWithAds.time30s)
            }

            override fun onPickAudioFromVideo() {
                super.onPickAudioFromVideo()
                InstanceConnectLibWithAds.showInterstitialWithTime(
                    {
                        // This starts the video route, whose results come back through
                        // onActivityResult with request code 4001.
                        pickVideoWidthTool()
                        hidePickAudio()
                    }, InstanceConnectLibWithAds.time30s)
            }
        })
    }

    fun pickVideoWidthTool() {
        // Type 1 is sent to the picker as the KEY_SELECT_TO_VIDEO extra.
        pickVideo(1)
    }

    private fun pickVideo(typeChooseVideo: Int) {
        val intent = Intent(this, DirectPickVideoActivity::class.java)
        intent.putExtra("KEY_SELECT_TO_VIDEO", typeChooseVideo)
        startActivityForResult(intent, 4001)
    }

    private fun showPickAudio() {
        // Each call builds and wires a new dialog before showing it.
        openChooseMusic()
        viewPickAudioDialogFragment?.showDialog()
    }

    fun hidePickAudio() {
        // Does nothing if no dialog has been built yet.
        viewPickAudioDialogFragment?.dismiss()
    }
}
