/*
 * Runs the home screen on top of UiHomeActivity. It turns each home, gallery and settings callback
 * into analytics events, popups or picker launches, and sends their results on through
 * onActivityResult by request code: 110 for image picks, 4001 for video picks, 951 for camera
 * capture and REQUEST_TOOL_VIDEO for finished tools. A video tool is chosen in two steps: the tool
 * is stored in mTypeToolVideoSelected before the picker opens, and startToolVideo reads it once
 * paths come back. Remote config is cached in Hawk and then applied to AdsManager. Templates are
 * downloaded, unzipped and parsed from define.json before the photo picker opens in template mode.
 */
package g3.videov2.direct.activity

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.orhanobut.hawk.Hawk

import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifFileUtils
import g3.gifphoto.view.apputils.UIHomeConstantUtil
import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.ListTemplateModel
import g3.module.pickimage.entities.TypeTemplateModel
import g3.moduleadsmanager.AdsManager
import g3.moduleadsmanager.AppOpenManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.music.FileAudioHandle
import g3.version2.notification.LocalNotification
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemPhotoData
import g3.version2.saveproject.objectData.VideoData
import g3.version2.text.font.TextOnDownloadFile
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.InApp
import g3.videoeditor.MyEventFirebase
import g3.videoeditor.R
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.database.APIFactory
import g3.videoeditor.popup.PopupBackMenu
import g3.videoeditor.popup.PopupConfirmGoOut
import g3.videoeditor.popup.PopupLoading
import g3.videoeditor.popup.PopupVip
import g3.videoeditor.util.AppUtil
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
import g3.videov2.module.libcheckinternet.network.AppExecutors
import g3.videov2.module.libcheckinternet.network.NetworkConnectivity
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.appinterface.OnHomeListener
import g3.videov2.module.uihome.dialog.SettingDialog
import g3.videov2.module.uihome.entities.HomeProject
import g3.videov2.module.uihome.entities.ListPhoto
import g3.videov2.module.uihome.entities.TopAppDataModel
import g3.videov2.module.uihome.entities.UIHomeDataModel
import g3.videov2.module.uihome.entities.UIHomeResponseModel
import g3.videov2.module.uihome.utils.Constants

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar

import kotlin.jvm.internal.Ref

import lib.myfirebase.MyFirebase
import lib.myfirebase.OnFetch

import mylibsutil.util.UtilLib

/**
 * Most moves to another screen pass through InstanceConnectLibWithAds.showInterstitialWithTime,
 * with the navigation given as a lambda. The lambda's captured state, such as mCurrentListPhoto or
 * mCurrentBannerMode, is read when that lambda runs.
 */
class DirectUiHomeActivity : UiHomeActivity() {
    /**
     * Written by pickVideoWidthTool, nextToCreateGif and the 951 result branch, and read later by
     * startToolVideo. Its value must still be correct when the 4001 result arrives. Only JOINER
     * changes how many videos are picked and how paths are passed.
     */
    var mTypeToolVideoSelected: TypeToolVideo = TypeToolVideo.TRIMMER
    /**
     * MediaStore row that initCameraVideoToGif inserts before capture. The 951 result turns it
     * into a file path on success and deletes it on cancel.
     */
    var mVideoUri: Uri? = null
    var mPopupVip : PopupVip? = null

    /**
     * Set only by onClickItemListApp. The next image-pick result uses it once for its funtion and
     * cate, then clears it so later picks open the editor without them.
     */
    private var mCurrentListPhoto: ListPhoto? = null
    var managerData: ManagerData?=null

    /**
     * When true, a 4001 result opens the main editor instead of a video tool. It is cleared after
     * the first non-empty pick.
     */
    private var isPickVideoStartMaker = false

    var popupBackMenu : PopupBackMenu?=null
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private val timeDelay=24*60*60*1000
    /**
     * Evaluated once, when the activity object is built. For example, if it is created at time T,
     * the alarm set in onDestroy targets T plus one day, however long the screen stayed open.
     */
    private val timeStart= Calendar.getInstance().timeInMillis + timeDelay
    private var localNotification: LocalNotification?=null

    var popupLoading: PopupLoading? = null
    /**
     * Data folder of the last downloaded template. It is kept here because the editor needs it
     * only after the picker returns to request 110.
     */
    var pathTemplate: String=""
    /**
     * Banner function name for the next image-pick result. Empty means a plain editor launch. It
     * is reset right after it is used.
     */
    private var mCurrentBannerMode: String = ""
    /**
     * Both folder paths are recomputed on every downloadTemplate call.
     */
    var mPathFolderDownload = ""
    var mPathFolderExtract = ""
    var count = 0

    private var typeAds = "ADMOB"
    /**
     * Rebuilt from scratch by getListProject each time it runs.
     */
    private val listProject = ArrayList<HomeProject>()

    /**
     * The order matters here. initRemoteData applies any cached remote config synchronously before
     * setTab reads adsControl, and managerData exists before onResume calls getListProject.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only sends an analytics event. Tab names other than these four send nothing.
        onTabSelectedListener = { tab ->
            when (tab) {
                "TAB_ME" -> MyFirebase.sendEvent(this, "CLICK_TAB_SETTING")
                "TAB_GALLERY" -> MyFirebase.sendEvent(this, "CLICK_TAB_GALLERY")
                "TAB_HOME" -> MyFirebase.sendEvent(this, "CLICK_TAB_HOME")
                "TAB_DISCOVER_GIF" -> MyFirebase.sendEvent(this, "CLICK_TAB_DISCOVER_GIF")
            }
        }
        // Built once and reused by the VIP button, the VIP template click and the settings path.
        mPopupVip=PopupVip(this,this)
        localNotification = LocalNotification(this)
        // Applies the cached config right away and starts a fetch whose result is applied again
        // when it arrives.
        initRemoteData()
        initBack()

        // If adsControl is null, toString on the null result passes the text "null" to setTab.
        setTab(AdsManager.getInstance1().adsControl?.tabHomeVideo.toString())
        managerData=ManagerData(this)
        // Starts loading the four native ad slots early so they can fill while the home screen
        // shows.
        menuLoadAdsForRecyclerView()
        mOnHomeListener = (object : OnHomeListener {
            override fun onClickBtnSetting() {
                MyFirebase.sendEvent(this@DirectUiHomeActivity, "CLICK_ICON_SETTING")
                val dialog = SettingDialog(this@DirectUiHomeActivity, InApp.isVip)
                dialog.setOnSettingInterface(SettingDialogCallback(dialog, this@DirectUiHomeActivity))
                dialog.show()
            }

            override fun onClickShareDiscover(path: String) {
                AppUtil.shareMore(this@DirectUiHomeActivity, path)
            }

            override fun onClickTemplateUser(
                linkData: String,
                name: String
            ) {
                super.onClickTemplateUser(linkData, name)
                // A cached template returns at once without the network. The empty failure lambda
                // leaves the toast and hiding the popup to downloadTemplate itself.
                downloadTemplate(linkData, name, { path ->
                    pathTemplate = path
                    pickPhotoForTemplate(path)
                }, {})
            }

            override fun onGifToPhoto() {
                super.onGifToPhoto()
                // The four gif tools that go through PickGifActivity all send CONSTANT_VALUE_FRAG
                // 2. Only the CONSTANT_VALUE_GIF number differs between them.
                val listProjectIntent = Intent(this@DirectUiHomeActivity, PickGifActivity::class.java)
                listProjectIntent.putExtra("CONSTANT_VALUE_FRAG", 2)
                listProjectIntent.putExtra("CONSTANT_VALUE_GIF", 4)
                startActivity(listProjectIntent)
            }

            override fun onGifToVideo() {
                super.onGifToVideo()
                val listProjectIntent = Intent(this@DirectUiHomeActivity, PickGifActivity::class.java)
                listProjectIntent.putExtra("CONSTANT_VALUE_FRAG", 2)
                listProjectIntent.putExtra("CONSTANT_VALUE_GIF", 3)
                startActivity(listProjectIntent)
            }

            override fun onEditGif() {
                super.onEditGif()
                val listProjectIntent = Intent(this@DirectUiHomeActivity, PickGifActivity::class.java)
                listProjectIntent.putExtra("CONSTANT_VALUE_FRAG", 2)
                listProjectIntent.putExtra("CONSTANT_VALUE_GIF", 5)
                startActivity(listProjectIntent)
            }

            override fun onCompressGif() {
                super.onCompressGif()
                val listProjectIntent = Intent(this@DirectUiHomeActivity, PickGifActivity::class.java)
                listProjectIntent.putExtra("CONSTANT_VALUE_FRAG", 2)
                listProjectIntent.putExtra("CONSTANT_VALUE_GIF", 22)
                startActivity(listProjectIntent)
            }

            override fun onRecorderGif() {
                super.onRecorderGif()
                // Started without a result code. A finished recording comes back through the
                // SCREEN_RECORDING_CONST_KEY_PATH extra that checkDataScreenRecord reads.
                val intent = Intent(this@DirectUiHomeActivity, DirectRecordScreenActivity::class.java)
                startActivity(intent)
            }

            override fun onCropGif() {
                super.onCropGif()
                val listProjectIntent = Intent(this@DirectUiHomeActivity, PickGifActivity::class.java)
                listProjectIntent.putExtra("CONSTANT_VALUE_FRAG", 2)
                listProjectIntent.putExtra("CONSTANT_VALUE_GIF", 21)
                startActivity(listProjectIntent)
            }

            override fun onPhotoToGif() {
                super.onPhotoToGif()
                MyFirebase.sendEvent(this@DirectUiHomeActivity, MyEventFirebase.CLICK_BUTTON_PHOTO_TO_GIF)
                // Goes through choosePhoto and pickImages, so the editor opens from the 110 result
                // branch.
                nextActivityMainEditor(false)
            }

            override fun onVideoToGif() {
                // Same tool as onClickBtnVideoToGif: the picked video goes to
                // DirectConvertVideoToGifActivity.
                pickVideoWidthTool(TypeToolVideo.VIDEO_TO_GIF)
            }

            override fun onCameraGif() {
                super.onCameraGif()
                // Captures a new video. The 951 result then sends it to the video-to-gif tool.
                initCameraVideoToGif()
            }

            override fun onClickBtnVip() {
                mPopupVip?.show()
            }

            override fun onClickBtnTrimmer() {
                // Each tool button only records its tool and opens the video picker. The tool
                // activity starts from the 4001 result.
                pickVideoWidthTool(TypeToolVideo.TRIMMER)
            }

            override fun onClickBtnJoiner() {
                // JOINER makes pickVideoWidthTool ask the picker for mode 2 instead of 1.
                pickVideoWidthTool(TypeToolVideo.JOINER)
            }

            override fun onClickBtnVideoMp3() {
                pickVideoWidthTool(TypeToolVideo.VIDEO_TO_MP3)
            }

            override fun onClickBtnCropVideo() {
                pickVideoWidthTool(TypeToolVideo.CROP_VIDEO)
            }

            override fun onClickBtnFilterVideo() {
                pickVideoWidthTool(TypeToolVideo.FILTER_VIDEO)
            }

            override fun onClickBtnRotateVideo() {
                pickVideoWidthTool(TypeToolVideo.ROTATE_VIDEO)
            }

            override fun onClickBtnAddAudio() {
                pickVideoWidthTool(TypeToolVideo.ADD_AUDIO)
            }

            override fun onClickBtnAdjustVideo() {
                pickVideoWidthTool(TypeToolVideo.ADJUST_VIDEO)
            }

            override fun onClickBtnFormatVideo() {
                pickVideoWidthTool(TypeToolVideo.FORMAT_VIDEO)
            }

            override fun onClickBtnReverseVideo() {
                pickVideoWidthTool(TypeToolVideo.REVERSE_VIDEO)
            }

            override fun onClickBtnVideoToGif() {
                pickVideoWidthTool(TypeToolVideo.VIDEO_TO_GIF)
            }

            override fun onClickBtnFastAndSlow() {
                pickVideoWidthTool(TypeToolVideo.FAST_AND_SLOW_VIDEO)
            }

            override fun onClickBtnSnapVideo() {
                pickVideoWidthTool(TypeToolVideo.SNAP_VIDEO)
            }

            override fun onClickBtnResizeVideo() {
            }

            override fun onClickBtnRemoveAudioVideo() {
                pickVideoWidthTool(TypeToolVideo.REMOVE_AUDIO_VIDEO)
            }

            override fun onClickBtnVideoMaker() {
                MyFirebase.sendEvent(this@DirectUiHomeActivity, "CLICK_BUTTON_VIDEO_MAKER")
                nextActivityMainEditor(false)
            }

            override fun onClickBtnRateUs() {
                MyFirebase.sendEvent(this@DirectUiHomeActivity, "CLICK_BUTTON_RATE")
                // The rate action is passed to PopupConfirmGoOut as its callback, not run
                // directly.
                PopupConfirmGoOut(this@DirectUiHomeActivity) {
                    RateUsAction(this@DirectUiHomeActivity)()
                }.show()
            }

            override fun onClickTopApp(topApp: TopAppDataModel) {
                UtilLib.getInstance().showDetailApp(
                    this@DirectUiHomeActivity,
                    topApp.topAppPackageName
                )
            }

            override fun onClickItemListApp(listPhoto: ListPhoto) {
                // Remembered here and read when the image picker returns to request 110.
                mCurrentListPhoto=listPhoto
                nextActivityMainEditor(false)
            }

            override fun onClickViewAllProject() {
                super.onClickViewAllProject()
                MyFirebase.sendEvent(this@DirectUiHomeActivity, "CLICK_BUTTON_VIEW_ALL_PROJECT")
            }

            override fun onClickVipTmp() {
                super.onClickVipTmp()
                mPopupVip?.show()

            }

            override fun onClickFeedBack() {
                AppUtil.feedBack(
                    this@DirectUiHomeActivity,
                    resources.getString(R.string.email),
                    packageName,
                    ""
                )
            }

            override fun onClickCheckUpdate() {
                PopupConfirmGoOut(this@DirectUiHomeActivity) {
                    RateUsAction(this@DirectUiHomeActivity)()
                }.show()
            }

            override fun onClickPolicy() {
                PopupConfirmGoOut(this@DirectUiHomeActivity) {
                    PolicyAction(this@DirectUiHomeActivity)()
                }.show()
            }

            override fun onClickRestore() {
                if (!InApp.isVip) {
                    // All three result callbacks tell the outcome and re-run checkShowAdsPayPremium so
                    // ads hide as soon as VIP is restored.
                    val activity = this@DirectUiHomeActivity
                    InApp().init(activity, RestoreNoopAction,
                        { RestoreFailToastAction(activity)(); checkShowAdsPayPremium() },
                        { RestoreOwnedToastAction(activity)(); checkShowAdsPayPremium() },
                        { RestoreNotOwnedToastAction(activity)(); checkShowAdsPayPremium() })
                } else {
                    // Tells a VIP user there is nothing to restore, without starting the purchase
                    // flow.
                    runOnUiThread {
                        Toast.makeText(
                            this@DirectUiHomeActivity,
                            resources.getString(R.string.message_you_already_owned),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onClickShareApp() {
                AppUtil.shareMore(this@DirectUiHomeActivity)
            }


            // Both reloads are flagged before the tab changes. setPathSave must run after
            // setFolderSave, because it copies the folders from ConfigCameraG.
            override fun onClickSaveInFolder(path: String) {
                setReloadGallery()
                setReloadListItemMe()

                selectTabHome()
                ConfigCameraG.setFolderSave(path)
                setPathSave()
            }

            override fun onClickItemProject(item: HomeProject) {
                super.onClickItemProject(item)
                MyFirebase.sendEvent(this@DirectUiHomeActivity, "CLICK_ITEM_PROJECT")

                // The project is opened by ProjectItemClickAction, run through the timed
                // interstitial.
                InstanceConnectLibWithAds.showInterstitialWithTime(
                    ProjectItemClickAction(this@DirectUiHomeActivity, item), InstanceConnectLibWithAds.time30s
                )
            }


            // Opens the same image-pick flow as onPhotoToGif, but logs the banner event instead.
            override fun onClickCreateNow() {
                super.onPhotoToGif()
                MyFirebase.sendEvent(this@DirectUiHomeActivity, "CLICK_BANNER_PHOTO_TO_GIF")
                nextActivityMainEditor(false)
            }

            override fun onClickBannerGifTransition() {
                super.onClickBannerGifTransition()
                // This banner does not go through nextActivityMainEditor. choosePhotoTransition
                // asks for at least two images, and the mode is applied on the 110 result.
                mCurrentBannerMode = "GIF_TRANSITION"
                MyFirebase.sendEvent(this@DirectUiHomeActivity, "CLICK_BANNER_GIF_TRANSITION")
                choosePhotoTransition()
            }

            override fun onClickBannerGifAddText() {
                super.onClickBannerGifAddText()
                mCurrentBannerMode = "GIF_TEXT"
                MyFirebase.sendEvent(this@DirectUiHomeActivity, "CLICK_BANNER_GIF_ADD_TEXT")
                nextActivityMainEditor(false)
            }

            override fun onClickBannerGifTranform() {
                super.onClickBannerGifTranform()
                mCurrentBannerMode = "GIF_TRANFORM"
                MyFirebase.sendEvent(this@DirectUiHomeActivity, "CLICK_BANNER_GIF_TRANSFORM")
                nextActivityMainEditor(false)
            }

            // When an interstitial is loaded, showSplash runs as its callback. Otherwise it runs
            // at once.
            override fun onCheckInterstitialAds() {
                super.onCheckInterstitialAds()
                if (AdsManager.getInstance()!!.isInterstitialLoaded()) {
                    InstanceConnectLibWithAds.showInterstitial { showSplash() }
                } else {
                    showSplash()
                }
            }

            // On first launch the branches are checked in order: both ads ready, only the
            // interstitial, only the open ad, then timeout. Later launches go to checkAdsOpenApp.
            override fun checkLoadOpenAdsAndInter(isFinish: Boolean, isFirstTime: Boolean) {
                super.checkLoadOpenAdsAndInter(isFinish, isFirstTime)
                if (isFirstTime) {
                    if (isFinish) {
                        // A finished timer is cancelled before any ad choice, whichever branch
                        // follows.
                        cancelTimeOpenIntro()
                    }
                    if (AdsManager.getInstance() != null && AdsManager.getInstance()!!.isInterstitialLoaded() && AppOpenManager.getInstance() != null && AppOpenManager.getInstance()!!.isAdAvailable()) {
                        cancelTimeOpenIntro()
                        Log.d("checkLoadOpenAdsAndInter", "1")

                        // A tie goes to the interstitial. For example, interstitial 3 against open
                        // ad 2 shows the intro with the interstitial, while 1 against 2 shows the
                        // open ad and hides the intro when it is dismissed.
                        if (AppOpenManager.getInstance() != null && AdsManager.getInstance()!!.typeEcpmInterstitial >= AppOpenManager.getInstance()!!.typeEcpmOpenAds) {
                            Log.d("checkLoadOpenAdsAndInter", "1-1")
                            showIntro(AdsManager.getInstance()!!.isInterstitialLoaded(), false)
                        } else {
                            showAdsOpen { hideIntro() }
                        }
                    } else if (AdsManager.getInstance() != null && AdsManager.getInstance()!!.isInterstitialLoaded()) {
                        Log.d("checkLoadOpenAdsAndInter", "2")
                        cancelTimeOpenIntro()
                        showIntro(AdsManager.getInstance()!!.isInterstitialLoaded(), false)
                    } else if (AppOpenManager.getInstance() != null && AppOpenManager.getInstance()!!.isAdAvailable()) {
                        Log.d("checkLoadOpenAdsAndInter", "3")
                        cancelTimeOpenIntro()
                        showAdsOpen { hideIntro() }
                    } else if (isFinish) {
                        Log.d("checkLoadOpenAdsAndInter", "4")
                        // Reached only on timeout with neither ad ready at the earlier checks, so
                        // the interstitial flag passed here was false then.
                        showIntro(AdsManager.getInstance()!!.isInterstitialLoaded(), false)

                    }
                } else {
                    // Later launches consider only the open ad.
                    checkAdsOpenApp(isFinish)
                }
            }

            override fun OnItemDownload() {

            }

            override fun OnItemClick(position: Int) {

            }

            override fun onClickUIHomeApp(itemUiHome: UIHomeDataModel) {

            }

            override fun onShowUIHome(uiHome: UIHomeResponseModel) {

            }

        })

        mOnGalleryInterface = (object : OnGalleryInterface {
            override fun onClickItem(path: String) {
                // The extension test is case-sensitive, so a name ending in ".PNG" takes the video
                // branch below.
                if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")
                ) {
                    // The photo save screen takes a list, so a single path is wrapped in one.
                    val listPath = java.util.ArrayList<String>().also {
                        it.add(path)
                    }
                    InstanceConnectLibWithAds.showInterstitialWithTime(
                        {
                            DirectSaveDoneActivity.startActivitySaveDoneWithPhoto(
                                this@DirectUiHomeActivity, listPath, 2
                            )
                        },
                        InstanceConnectLibWithAds.time30s
                    )
                } else {
                    InstanceConnectLibWithAds.showInterstitialWithTime(
                        {
                            DirectSaveDoneActivity.startActivitySaveDoneFromMenu(
                                this@DirectUiHomeActivity, path
                            )
                        },
                        InstanceConnectLibWithAds.time30s
                    )
                }
            }
        })


        // Runs last so the listeners and ad state are set before a recorded video is sent to a
        // tool.
        checkDataScreenRecord()
    }

    private fun resetModeBanner() {
        mCurrentBannerMode = ""
    }

    /**
     * If AppOpenManager has no instance, nothing is shown and dismiss never runs.
     */
    private fun showAdsOpen(dismiss: () -> Unit) {
        AppOpenManager.getInstance()?.showAdIfAvailable { dismiss() }
    }

    /**
     * With no network the intro hides at once. With no ad and no timeout yet, nothing happens and
     * a later call decides.
     */
    private fun checkAdsOpenApp(isTimeOut: Boolean) {
        if (!UtilLib.getInstance().haveNetworkConnection(this)) {
            hideIntro()
        } else {
            // A null manager leaves the intro as it is, even on timeout.
            if (AppOpenManager.getInstance() != null) {
                if (AppOpenManager.getInstance()?.isAdAvailable() == true) {
                    cancelTimeOpenIntro()
                    showAdsOpen {
                        hideIntro()
                    }
                } else if (isTimeOut) {
                    hideIntro()
                }
            }
        }
    }

    private fun menuLoadAdsForRecyclerView() {
        // Each of the four slots gets a loading placeholder first, then a native ad load into the
        // same container with its own layout.
        val layoutAds1 = View.inflate(this, R.layout.layout_l, null) as LinearLayout
        layoutAds1.addView(View.inflate(this, R.layout.loading_ad_lager_for_admob_facebook, null))
        InstanceConnectLibWithAds.loadAdsNative(
            R.layout.admob_native_ad_lager_layout_1,
            layoutAds1,
            InstanceConnectLibWithAds.nativeLager
        )
        val layoutAds2 = View.inflate(this, R.layout.layout_l, null) as LinearLayout
        layoutAds2.addView(View.inflate(this, R.layout.loading_ad_lager_for_admob_facebook, null))
        InstanceConnectLibWithAds.loadAdsNative(
            R.layout.admob_native_ad_lager_layout_2,
            layoutAds2,
            InstanceConnectLibWithAds.nativeLager
        )
        val layoutAds3 = View.inflate(this, R.layout.layout_l, null) as LinearLayout
        layoutAds3.addView(View.inflate(this, R.layout.loading_ad_lager_for_admob_facebook, null))
        InstanceConnectLibWithAds.loadAdsNative(
            R.layout.admob_native_ad_lager_layout_3,
            layoutAds3,
            InstanceConnectLibWithAds.nativeLager
        )
        val layoutAds4 = View.inflate(this, R.layout.layout_l, null) as LinearLayout
        layoutAds4.addView(View.inflate(this, R.layout.loading_ad_lager_for_admob_facebook, null))
        InstanceConnectLibWithAds.loadAdsNative(
            R.layout.admob_native_ad_lager_layout_4,
            layoutAds4,
            InstanceConnectLibWithAds.nativeLager
        )

        // The VIP flag is passed along with the four containers.
        setAdsVip(layoutAds1, layoutAds2, layoutAds3, layoutAds4, InApp.isVip)
    }

    /**
     * A null path does nothing. The tool is set before startToolVideo, because that method reads
     * it to pick the activity.
     */
    private fun nextToCreateGif(pathVideo: String?) {
        mTypeToolVideoSelected = TypeToolVideo.VIDEO_TO_GIF
        val listPath = ArrayList<String>()
        if (pathVideo != null) {
            listPath.add(pathVideo)
            startToolVideo(listPath)
        }
    }

    private fun checkDataScreenRecord() {
        if (intent != null) {
            // A screen recording is handed in as this extra and goes straight to the video-to-gif
            // tool.
            if (intent.hasExtra("SCREEN_RECORDING_CONST_KEY_PATH")) {
                val path = intent.getStringExtra("SCREEN_RECORDING_CONST_KEY_PATH")
                Log.d("TTTT", "DirectHome: path video record screen = $path")
                nextToCreateGif(path)
            }
        }
    }

    /**
     * Called from setStringUrlAndPath, so it runs on every onResume. Any failure is only printed.
     */
    private fun loadAudioDevice() {
        try {
            FileAudioHandle.instance.onCreate(this, application)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initBack(){
        // The popup hands back a view. It is put back into the home slot only when that slot is
        // empty.
        popupBackMenu= PopupBackMenu(this){
            try {
                // addView throws IllegalStateException if the view still has a parent. That case
                // is ignored, and the slot stays as it is.
                if(mUiHomeLayoutAds2.childCount == 0) mUiHomeLayoutAds2.addView(it)
            } catch (e: IllegalStateException) {}
        }
    }

    private fun initRemoteData() {
        MyFirebase.initFirebaseRemote(
            this@DirectUiHomeActivity,
            R.xml.remote_config_defaults,
            getString(R.string.key_remote_firebase),
            false,
            object : OnFetch {
                // The raw config is cached in Hawk first, so the apply step below and later
                // launches read the same value.
                override fun OnSuccess(data: String) {
                    Hawk.put("KEY_SAVE_DATA_REMOTE_CONFIG_V23",data)
                    Log.d("LOC_VP_FIREBASE","data=$data")
                    applyAdsControlFromFirebase()
                }

                // On failure the cached value from an earlier success stays in use.
                override fun OnFail() {
                }
            }
        )

        applyAdsControlFromFirebase()
    }

    /**
     * Reads only the Hawk cache and never the network. An empty cache leaves adsControl unchanged.
     */
    fun applyAdsControlFromFirebase() {
        Log.e("LOC_VP_FIREBASE","applyAdsControlFromFirebase")
        val s: String = Hawk.get("KEY_SAVE_DATA_REMOTE_CONFIG_V23", "")
        Log.e("LOC_VP_FIREBASE","applyAdsControlFromFirebase data = $s")
        if (s.isNotEmpty()) {
            try {
                // A new config replaces the current one only when none is set or the current one
                // allows remote priority. If that flag is null, the !! throws, and the catch below
                // logs it, so nothing is applied.
                if (AdsManager.getInstance1().adsControl == null || AdsManager.getInstance1().adsControl?.priorityFirebaseRemoteConfig!!) {
                    Log.d("LOC_VP_FIREBASE","initRemoteData GlobalApplication.adsControl=${AdsManager.getInstance1().adsControl}")
                    AdsManager.getInstance1().setAdsControl(s)
                }
            } catch (e: Exception) {
                Log.e("LOC_VP_FIREBASE","initRemoteData $e")
            }
        }
    }

    /**
     * Returns pathBitmap values in list order. An empty input gives an empty list.
     */
    internal fun getListPathPhoto(listItemPhotoData: ArrayList<ItemPhotoData>): ArrayList<String> {
        val listPath = ArrayList<String>()
        val size = listItemPhotoData.size
        for (i in 0 until size) {
            listPath.add(listItemPhotoData[i].pathBitmap)
        }
        return listPath
    }

    internal fun getListProject() {
        // Runs on the UI thread because it ends by handing the list to the home view through
        // setListKeyProject.
        runOnUiThread {
            listProject.clear()
            var check=false
            val listKey = managerData?.getManagerListKeyProjectFromCache()?.listKeyProject
            Log.e("removeProject"," listKey= ${listKey!!.size}")
            if (listKey.isNotEmpty()) {
                for (i in listKey.indices) {
                    // Projects without any photo items are left out, since their first photo
                    // becomes the thumbnail.
                    check = managerData?.getVideoData(listKey[i])?.editor?.listItemPhotoData?.isNotEmpty() == true
                    if (check) {
                        val imgFile = managerData?.getVideoData(listKey[i])?.editor!!.listItemPhotoData[0].pathBitmap
                        // Each HomeProject is built from the key, the first photo's path, the
                        // name, the duration formatted by formatSeconds and the formatted
                        // last-update time.
                        listProject.add(
                            HomeProject(
                                listKey[i], imgFile,
                                managerData?.getVideoData(listKey[i])?.nameVideo.toString(),
                                AppUtil.formatSeconds(
                                    managerData?.getVideoData(listKey[i])?.durationVideo!!.toLong()
                                ),
                                AppUtil.getData_yyyy_MM_dd_hh_mm_ss(managerData?.getVideoData(listKey[i])?.timeLastUpdate!!).toString()
                            )
                        )
                    }
                }
            }
            Log.e("removeProject"," 2= ${listProject.size}")
            // Reversed, so the last key in the cached key list appears first on screen.
            listProject.reverse()
            Log.e("removeProject"," managerData size= ${listProject.size}")

            setListKeyProject(listProject)
        }
    }

    /**
     * initFolder runs first, so the ConfigCameraG paths read after it point at existing folders.
     * Called from onResume, it refreshes the URLs and paths each time the screen returns.
     */
    override fun setStringUrlAndPath() {
        ConfigCameraG.initFolder(this)
        BASE_URL_TOP_APP = APIFactory(this).baseUrlApi
        URL_TOP_APP_ONLINE = APIFactory(this).getLinkTopApp()
        BASE_URL_UI_HOME_APP = APIFactory(this).baseUrlApi
        URL_UI_HOME_APP = APIFactory(this).getLinkHomeApp()
        setPathSave()
        // The gallery module gets the root folder, with photos under the photo subfolder and
        // videos under the root.
        UIHomeConstantUtil.putPathFolderRoot(ConfigCameraG.fullPathFolderGalleryApp)
        UIHomeConstantUtil.pathPhoto = ConfigCameraG.fullPathFolderGalleryAppPhoto
        UIHomeConstantUtil.pathVideo = ConfigCameraG.fullPathFolderGalleryApp


        loadAudioDevice()
    }

    /**
     * Copies the current save folders from ConfigCameraG into the base class's gallery paths. It
     * must be rerun after setFolderSave.
     */
    fun setPathSave() {
        mPathGalleryVideo = ConfigCameraG.fullPathFolderGalleryApp
        mPathGalleryMusic = ConfigCameraG.fullPathFolderGalleryAppMusic
        mPathGalleryPhoto = ConfigCameraG.fullPathFolderGalleryAppPhoto
    }

    override fun callAdsInHome() {
        InstanceConnectLibWithAds.loadAdsNative(mGalleryLayoutAds, InstanceConnectLibWithAds.native180)
    }

    /**
     * Delete-selection mode takes back presses first. Otherwise backHome runs the lambda, which
     * goes to the home tab before showing the back menu.
     */
    override fun onBackPressed() {
        if (checkShowLayoutDeleteWhenBack()) {
            backSelect()
        } else {
            backHome{
                if(mTabSelect != "TAB_HOME")setTab("TAB_HOME")
                else {
                    popupBackMenu?.show()
                    // Move the home native ad into the back menu popup
                    if(mUiHomeLayoutAds2 != null && !AdsManager.getInstance1().isPremium && mUiHomeLayoutAds2.childCount>0){
                        val viewAds=mUiHomeLayoutAds2.getChildAt(0)
                        mUiHomeLayoutAds2.removeAllViews()
                        popupBackMenu?.showAds(viewAds)
                    }
                }
            }
        }
    }

    /**
     * Runs on every return to this screen. Ad state is checked first, then the project list is
     * rebuilt, then the VIP flag and paths are refreshed.
     */
    override fun onResume() {
        super.onResume()
        checkShowAdsPayPremium()
        getListProject()
        Constants.setVip1(InApp.isVip)
        setStringUrlAndPath()
    }

    /**
     * The list is rebuilt after removal only when check is true, so batch deletes can refresh once
     * at the end.
     */
    override fun removeProject(key: String,check:Boolean) {
        managerData?.removeItem(key,
            { if (check) getListProject() }
        )
    }

    /**
     * A VIP user's ad containers are hidden. Everyone else gets a fresh native ad load into the
     * home slot.
     */
    private fun checkShowAdsPayPremium() {
        if (InApp.isVip) {
            hideAds()
        } else {
            mUiHomeLayoutAds2.requestLayout()
            InstanceConnectLibWithAds.loadAdsNative(mUiHomeLayoutAds2, InstanceConnectLibWithAds.nativeLager)
        }
    }

    private fun hideAds() {
        mUiHomeLayoutAds2.visibility = View.GONE
        mGalleryLayoutAds.visibility = View.GONE
    }

    /**
     * True would open the video picker under request 4001. Every caller shown passes false, which
     * leads to the image picker under request 110.
     */
    private fun nextActivityMainEditor(isVideo: Boolean) {
        choosePhoto(isVideo)
    }

    private fun choosePhoto(isVideo: Boolean) {
        // Same flow whether or not the permission is granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            ConfigCameraG.initFolder(this)
            if (isVideo) pickVideo(1) else pickImages()
        } else {
            ConfigCameraG.initFolder(this)
            if (isVideo) pickVideo(1) else pickImages()
        }
    }

    private fun choosePhotoTransition() {
        ConfigCameraG.initFolder(this)
        pickImagesTransition()
    }

    /**
     * Opens the picker in multi-photo mode. The result arrives under request 110.
     */
    private fun pickImages() {
        val i = Intent(this, MainPickImageActivity::class.java)
        i.putExtra("KEY_PICK_IMAGE", "PICK_MULTIPLE_PHOTO")
        startActivityForResult(i, 110)
    }

    /**
     * Same request code as pickImages, with a minimum of two images.
     */
    private fun pickImagesTransition() {
        val i = Intent(this, MainPickImageActivity::class.java)
        i.putExtra("KEY_PICK_IMAGE", "PICK_MULTIPLE_PHOTO")
        i.putExtra("KEY_MIN_IMAGE_PICK", 2)
        startActivityForResult(i, 110)
    }

    /**
     * VIP users skip this. Otherwise two placeholder containers get item-size native ads and go to
     * loadAdsUi.
     */
    private fun loadAdsGallery() {
        if (!InApp.isVip) {
            val layoutAds1 = View.inflate(this, R.layout.layout_l, null) as LinearLayout
            layoutAds1.addView(View.inflate(this, R.layout.loading_ad_180_for_admob_facebook, null))
            InstanceConnectLibWithAds.loadAdsNative(layoutAds1, InstanceConnectLibWithAds.nativeLagerItem)
            val layoutAds2 = View.inflate(this, R.layout.layout_l, null) as LinearLayout
            layoutAds2.addView(View.inflate(this, R.layout.loading_ad_180_for_admob_facebook, null))
            InstanceConnectLibWithAds.loadAdsNative(layoutAds2, InstanceConnectLibWithAds.nativeLagerItem)
            loadAdsUi(layoutAds1, layoutAds2)
        }
    }

    /**
     * A missing or unreadable template does nothing, and no picker opens. Otherwise its photo and
     * sticker slots are stored as JSON in Hawk, for the picker opened in template mode to read.
     */
    fun pickPhotoForTemplate(pathTemplate: String) {
        val videoData = getVideoData(pathTemplate)
        if (videoData != null) {
            val listItemPhotoData = videoData.editor.listItemPhotoData
            val tmpListTemplate = ListTemplateModel()
            for (itemPhotoData in listItemPhotoData) {
                val itemTemplateModel = ItemTemplateModel()
                // Only locked photos carry a resolved file path, built against the template
                // folder.
                if(itemPhotoData.isLocked){
                    val fullPathFile = AppUtil.getFullPath(
                        pathTemplate,
                        itemPhotoData.pathBitmap
                    )
                    itemTemplateModel.pathFile = fullPathFile
                }
                itemTemplateModel.duration = itemPhotoData.duration
                itemTemplateModel.widthBitmap = itemPhotoData.widthBitmap
                itemTemplateModel.heightBitmap = itemPhotoData.heightBitmap
                itemTemplateModel.typeTemplateModel = TypeTemplateModel.PHOTO
                // The MD5 of the template's own path lets that slot be matched later.
                itemTemplateModel.md5PathFileOld = UtilLib.getInstance().md5(itemPhotoData.pathBitmap)
                itemTemplateModel.isLocked = itemPhotoData.isLocked

                tmpListTemplate.list.add(itemTemplateModel)
            }

            var countSticker = 0
            for (itemSticker in videoData.sticker.listItemStickerData) {
                // Remote stickers and gif stickers are skipped, but countSticker still advances.
                // indexSticker therefore stays the position in the full sticker list. For example,
                // with stickers local, http, local, the entries get indexes 0 and 2.
                if (!itemSticker.pathFolder.startsWith("http") && !itemSticker.pathFolder.endsWith("gif")) {
                    val itemTemplateModel = ItemTemplateModel()
                    itemTemplateModel.indexSticker = countSticker
                    itemTemplateModel.duration = itemSticker.duration
                    itemTemplateModel.widthBitmap = itemSticker.widthBitmap
                    itemTemplateModel.heightBitmap = itemSticker.heightBitmap

                    itemTemplateModel.typeTemplateModel = TypeTemplateModel.STICKER
                    itemTemplateModel.md5PathFileOld =
                        UtilLib.getInstance().md5(itemSticker.pathFolder)//md5 path folder of sticker
                    tmpListTemplate.list.add(itemTemplateModel)
                }
                countSticker++
            }

            // Built with ManagerData's Gson, the same one getVideoData uses to read templates.
            val jsonDataListImages = ManagerData.buildGson().toJson(tmpListTemplate)
            Hawk.put("PICK_MULTIPLE_PHOTO_FOR_TEMPLATE", jsonDataListImages)

            val i = Intent(this, MainPickImageActivity::class.java)
            i.putExtra("KEY_PICK_IMAGE", "PICK_MULTIPLE_PHOTO_FOR_TEMPLATE")
            startActivityForResult(i, 110)
        }
    }

    /**
     * JOINER asks the picker for mode 2, and every other tool for mode 1. The tool is stored first
     * so the 4001 result can route the videos.
     */
    private fun pickVideoWidthTool(typeTool: TypeToolVideo) {
        mTypeToolVideoSelected = typeTool
        if (mTypeToolVideoSelected === TypeToolVideo.JOINER) pickVideo(2) else pickVideo(1)
    }

    private fun pickVideo(typeChooseVideo: Int) {
        // Results come back under request 4001 as a string list keyed KEY_SELECT_TO_VIDEO.
        val i = Intent(this, DirectPickVideoActivity::class.java)
        i.putExtra("KEY_SELECT_TO_VIDEO", typeChooseVideo)
        startActivityForResult(i, 4001)
    }

    private fun startToolVideo(arrayPath: ArrayList<String>) {
        // This when is used as an expression over the enum, so it must cover every TypeToolVideo
        // constant. A new constant needs its own branch here.
        val intent: Intent = when (mTypeToolVideoSelected) {
            TypeToolVideo.TRIMMER -> Intent(this, DirectTrimmerActivity::class.java)

            TypeToolVideo.JOINER -> Intent(this, DirectMergeVideoActivity::class.java)

            TypeToolVideo.VIDEO_TO_MP3 -> Intent(
                this,
                DirectConvertVideoToMp3Activity::class.java
            )

            TypeToolVideo.CROP_VIDEO -> {
                Intent(this, DirectCropVideoActivity::class.java)
            }

            TypeToolVideo.FILTER_VIDEO -> Intent(this, DirectFilterVideoActivity::class.java)

            TypeToolVideo.ROTATE_VIDEO ->
                Intent(
                    this,
                    DirectRotateVideoActivity::class.java
                )

            TypeToolVideo.ADD_AUDIO ->
                Intent(this, DirectReplaceAudioVideoActivity::class.java)

            TypeToolVideo.ADJUST_VIDEO ->
                Intent(this, DirectAdjustmentVideoActivity::class.java)

            TypeToolVideo.FORMAT_VIDEO -> Intent(
                this,
                DirectFormatVideoActivity::class.java
            )

            TypeToolVideo.REVERSE_VIDEO -> Intent(
                this,
                DirectReverseVideoActivity::class.java
            )

            TypeToolVideo.VIDEO_TO_GIF -> Intent(this, DirectConvertVideoToGifActivity::class.java)

            TypeToolVideo.VIDEO_TO_GIF_FOR_MAIN -> Intent(this, DirectVideoToGifActivity::class.java)

            TypeToolVideo.FAST_AND_SLOW_VIDEO -> Intent(
                this,
                DirectFASVideoActivity::class.java
            )

            TypeToolVideo.SNAP_VIDEO -> Intent(this, DirectSnapVideoActivity::class.java)
            TypeToolVideo.RESIZE_VIDEO -> Intent(this, DirectSnapVideoActivity::class.java)
            TypeToolVideo.REMOVE_AUDIO_VIDEO -> Intent(
                this,
                DirectRemoveAudioVideoActivity::class.java
            )
        }
        // The merge tool gets the whole path list. Every other tool gets only the first path, so
        // callers pass at least one path.
        if (mTypeToolVideoSelected === TypeToolVideo.JOINER) intent.putStringArrayListExtra(
            "INTENT_LIST_VIDEO_PATH",
            arrayPath
        )
        else intent.putExtra("INTENT_VIDEO_PATH", arrayPath[0])
        // The tool's output returns under REQUEST_TOOL_VIDEO.
        startActivityForResult(intent, ToolsVideoConstant.REQUEST_TOOL_VIDEO)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for every request code, including cancelled
        // picks, except that a cancelled camera capture removes its pre-inserted entry.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A single output video takes precedence and returns. Otherwise a list of output
                // photos opens the photo save screen.
                ToolsVideoConstant.REQUEST_TOOL_VIDEO -> {
                    try {
                        val stringPath =
                            data?.extras?.getString("INTENT_SUCCESS_VIDEO_PATH")
                        if (!stringPath.isNullOrEmpty()) {
                            Log.e("TAG", " path video success = $stringPath")
                            DirectSaveDoneActivity.startActivitySaveDoneFromMenu(this, stringPath)
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        val listPathVideo =
                            data?.extras?.getStringArrayList("INTENT_SUCCESS_PHOTOS_PATH")
                        if (listPathVideo != null && listPathVideo.isNotEmpty()) {
                            DirectSaveDoneActivity.startActivitySaveDoneWithPhoto(this, listPathVideo, 2)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Used by both pickVideo callers. The flag decides between the main editor and the
                // stored tool. An empty pick does nothing.
                4001 -> {
                    try {
                        val listPathVideo =
                            data?.extras?.getStringArrayList("KEY_SELECT_TO_VIDEO")

                        if (isPickVideoStartMaker) {
                            if (listPathVideo != null && listPathVideo.isNotEmpty()) {
                                isPickVideoStartMaker = false
                                InstanceConnectLibWithAds.showInterstitialWithTime(
                                    {
                                        MainEditorActivity.startActivityMainEditor(
                                            this@DirectUiHomeActivity,
                                            listPathVideo,
                                            "",
                                            ""
                                        )
                                    },
                                    InstanceConnectLibWithAds.time30s
                                )
                            }
                            return
                        }


                        if (listPathVideo != null && listPathVideo.isNotEmpty()) {
                            InstanceConnectLibWithAds.showInterstitialWithTime(
                                { startToolVideo(listPathVideo) },
                                InstanceConnectLibWithAds.time30s
                            )
                        }
                    } catch (e: Exception) {
                    }
                }
                // Converts the captured MediaStore URI to a file path and sends it to the
                // video-to-gif tool. The row stays in MediaStore.
                951 -> {
                    try {
                        val listPath = ArrayList<String>()
                        mTypeToolVideoSelected = TypeToolVideo.VIDEO_TO_GIF
                        val real_path =
                            G3GifModuleListPhotovideogifFileUtils(this).getPath(mVideoUri)
                        listPath.add(real_path)
                        startToolVideo(listPath)
                    } catch (e: FileNotFoundException) {
                        Log.e("TAG", "onActivityResult FileNotFoundException $e")
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                // A template pick is marked by the returned extra equal to its own key, and opens
                // the editor with pathTemplate and no image list. Otherwise the editor gets the
                // images, with list-app options first, then banner mode, then a plain launch.
                110 -> {

                    val tmp = data?.extras?.getString("PICK_MULTIPLE_PHOTO_FOR_TEMPLATE")
                    if (tmp != null && tmp == "PICK_MULTIPLE_PHOTO_FOR_TEMPLATE") {
                        InstanceConnectLibWithAds.showInterstitialWithTime(
                            {
                                MainEditorActivity.startActivityMainEditor(
                                    this@DirectUiHomeActivity,
                                    ArrayList<String>(), "", pathTemplate
                                )
                            }, InstanceConnectLibWithAds.time30s
                        )
                    } else {
                        val listImage = data?.extras?.getStringArrayList("KEY_GET_IMAGE")
                        if (listImage != null && listImage.isNotEmpty()) {
                            InstanceConnectLibWithAds.showInterstitialWithTime(
                                {
                                    // Read inside the ad lambda, so it is cleared only after that
                                    // lambda runs.
                                    if (mCurrentListPhoto != null) {
                                        val func = mCurrentListPhoto!!.funtion
                                        val cate = mCurrentListPhoto!!.cate
                                        MainEditorActivity.startActivityMainEditor(
                                            this@DirectUiHomeActivity, listImage, "", "", func, cate
                                        )
                                        mCurrentListPhoto = null
                                    } else {
                                        if (mCurrentBannerMode.isNotEmpty()) {
                                            MainEditorActivity.startActivityMainEditor(
                                                this@DirectUiHomeActivity,
                                                listImage,
                                                "",
                                                "",
                                                mCurrentBannerMode,
                                                ""
                                            )
                                            resetModeBanner()
                                        } else {
                                            MainEditorActivity.startActivityMainEditor(
                                                this@DirectUiHomeActivity,
                                                listImage,
                                                "",
                                                ""
                                            )
                                        }
                                    }
                                }, InstanceConnectLibWithAds.time30s
                            )
                        }
                    }
                }
            }
        } else if (requestCode == 951) {
            // A cancelled capture leaves the entry inserted for it empty, so it is removed.
            mVideoUri?.let { contentResolver.delete(it, null, null) }
            // Cleared after deletion so a later result cannot reuse the removed row.
            mVideoUri = null
        }
    }

    override fun onDestroy() {
        // Schedules the local notification for timeStart, a fixed point one day after this
        // activity was constructed, before the audio handler and base class are torn down.
        localNotification?.startAlarm(timeStart, "Ring tone","I miss you!",R.drawable.icon_app,R.drawable.icon_app)
        try {
            // Pairs with loadAudioDevice. Failures are only printed, so super.onDestroy still
            // runs.
            FileAudioHandle.instance.onDestroy(application)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
    /**
     * Private app storage. The folder is created on first use and reused afterwards.
     */
    private fun createSaveFolderTemplateExtract(mAct: Activity): String {
        val path = File(mAct.filesDir, "FolderExtractTemplate")
        if (!path.exists()) path.mkdirs()
        return path.absolutePath
    }
    private fun createSaveFolderTemplateDownload(mAct: Activity): String {
        val path = File(mAct.filesDir, "FolderDownTemplate")
        if (!path.exists()) path.mkdirs()
        return path.absolutePath
    }

    /**
     * A folder already extracted under this name counts as cached, and success runs at once with
     * its data subfolder. For example, nameFolder "abc" gives
     * filesDir/FolderExtractTemplate/abc/data with no network call. Otherwise the loading popup
     * shows during the connectivity check.
     */
    private fun downloadTemplate(
        linkDownloadFull: String,
        nameFolder: String,
        onSuccess: (String) -> Unit,
        onFail: () -> Unit
    ) {
        mPathFolderDownload = createSaveFolderTemplateDownload(this)
        mPathFolderExtract = createSaveFolderTemplateExtract(this)


        var currentPathFolderExtract = "$mPathFolderExtract/$nameFolder"
        if (File(currentPathFolderExtract).exists()) {
            onSuccess("$currentPathFolderExtract/data")
            return
        }

        val pathFolderDownload = mPathFolderDownload
        showLoading()
        // The connectivity result may arrive off the main thread, so all handling is moved to the
        // UI thread.
        mNetworkConnectivity.checkInternetConnection { internetAvailable ->
            runOnUiThread {
                if (internetAvailable) {
                    // Callbacks are success, progress, then failure. Success and failure both hide
                    // the loading popup before calling the caller's handler.
                    // The finished zip is unzipped into the template's folder before its data
                    // folder is handed on.
                    val pathFileUnZip = Ref.ObjectRef<String>().also { it.element = currentPathFolderExtract }
                    TextOnDownloadFile.downloadFileFromServer(
                        linkDownloadFull, pathFolderDownload,
                        nameFolder, ".zip",
                        DownloadTemplateUnzipCallback(pathFileUnZip, onSuccess, this, DownloadTemplateFailCallback(this, onFail)),
                        DownloadTemplateProgressCallback(this),
                        DownloadTemplateFailCallback(this, onFail)
                    )
                } else {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.general_util_no_internet),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    // With no connection the loading popup shown above is hidden and the
                    // caller's onFail runs.
                    hideLoading()
                    onFail()
                }
            }
        }
    }


    /**
     * Dismisses the popup if one exists. It is safe to call from any thread because it posts to
     * the UI thread.
     */
    fun hideLoading() {
        runOnUiThread {
            popupLoading?.dismiss()
        }
    }

    fun updateMessagePopupLoading(message: String){
        runOnUiThread {
            popupLoading?.updateMessage(message)
        }
    }
    /**
     * The popup is created on first use and reused afterwards, so repeated calls only re-show it
     * with new options.
     */
    fun showLoading(isTrans: Boolean = false, message: String = "") {
        runOnUiThread {
            if (popupLoading == null) {
                popupLoading = PopupLoading(this) {}
            }
            popupLoading?.show(isTrans, message)
        }
    }
    /**
     * The empty MediaStore row is inserted first so the camera writes into it through
     * EXTRA_OUTPUT. The 951 result then converts or deletes it.
     */
    fun initCameraVideoToGif() {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "MyVideo")
        values.put(MediaStore.Images.Media.DESCRIPTION, "Video taken on " + System.currentTimeMillis())
        mVideoUri =
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mVideoUri)
        startActivityForResult(intent, 951)
    }

    /**
     * Each constant maps to a tool activity in startToolVideo. JOINER is the only one that picks
     * and passes several videos.
     */
    enum class TypeToolVideo {
        TRIMMER, JOINER, VIDEO_TO_MP3, CROP_VIDEO, FILTER_VIDEO, ROTATE_VIDEO, ADD_AUDIO, ADJUST_VIDEO, FORMAT_VIDEO, REVERSE_VIDEO, VIDEO_TO_GIF, VIDEO_TO_GIF_FOR_MAIN, FAST_AND_SLOW_VIDEO, SNAP_VIDEO, RESIZE_VIDEO, REMOVE_AUDIO_VIDEO
    }

    private val ADMOB_ADS = "ADMOB"

    /**
     * Created once per activity and used only by downloadTemplate's internet check.
     */
    private val mNetworkConnectivity = NetworkConnectivity(AppExecutors(), this)


    companion object {
        // Returns null for an empty path, a missing folder, a missing or empty define.json, or
        // JSON that Gson cannot parse. Lines are joined without separators, which JSON whitespace
        // rules allow.
        fun getVideoData(pathTemplate: String): VideoData? {
            if(pathTemplate.isEmpty()) return null
            if (!File(pathTemplate).exists()) return null
            val fileDefineJson = File("$pathTemplate/define.json")
            if (!fileDefineJson.exists()) return null

            var dataString = ""
            fileDefineJson.forEachLine {
                dataString+=it
            }
            if(dataString.isEmpty()) return null

            return try {
                ManagerData.buildGson().fromJson(dataString,
                    VideoData::class.java)
            }catch (e:Exception){
                null
            }
        }
    }
}
