/*
 * Base screen for picking videos from the device's media store, either one at a time or several at
 * once, with a folder filter and a camera shortcut. On creation it asks for the storage
 * permissions; once they are granted, loadDataVideo fills mListFolderVideo and mListVideo. The
 * adapters hold those same list instances, so every change mutates the lists in place and then
 * calls notifyDataSetChanged. Choosing a folder copies that folder's items into mListVideo, and
 * tapping a video either hands it to mPickVideoListener or appends it to mListVideoSave, which the
 * next button then passes on. A video recorded with the camera is inserted first in folder 0 and
 * treated as if it had been tapped, while subclasses supply permissionSuccess and set
 * mPickVideoListener.
 */
package g3.videov2.module.selectvideo.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View

import com.github.florent37.viewanimator.ViewAnimator

import g3.bip.liblanguage.BaseLanguageActivity
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.medialoader.MediaLoader
import g3.videov2.module.medialoader.bean.VideoFolder
import g3.videov2.module.medialoader.bean.VideoItem
import g3.videov2.module.medialoader.bean.VideoResult
import g3.videov2.module.medialoader.callback.OnVideoLoaderCallBack
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import g3.videov2.module.selectvideo.R
import g3.videov2.module.selectvideo.adapter.FolderVideoAdapter
import g3.videov2.module.selectvideo.adapter.VideoAdapter
import g3.videov2.module.selectvideo.adapter.VideoSaveAdapter
import g3.videov2.module.selectvideo.appinterface.PickVideoListener
import g3.videov2.module.selectvideo.utils.BaseRx
import g3.videov2.module.selectvideo.utils.PickVideoUtils

import io.reactivex.ObservableEmitter

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

import kotlinx.android.synthetic.main.layout_select_video_activity.*

@Suppress("SameParameterValue")
abstract class PickVideoActivity : BaseLanguageActivity() {
    // Receives the picked videos; while it is null, selections change the screen but are delivered
    // nowhere.
    var mPickVideoListener: PickVideoListener? = null
    // Index into mListFolderVideo of the folder whose items fill mListVideo; the folder adapter
    // compares against it so that picking the same folder again skips the reload.
    private var mPositionFolderVideo: Int = 0
    // Built in initView around mListVideo itself, so it shows every in-place change once
    // notifyDataSetChanged runs.
    internal var mVideoAdapter: VideoAdapter? = null
    private var mVideoSaveAdapter: VideoSaveAdapter? = null
    // Videos of the folder on screen. This instance is kept because the adapter holds it;
    // assigning a new list instead of clearing and refilling this one would leave the adapter on
    // old data.
    internal val mListVideo = arrayListOf<VideoItem>()
    // Videos chosen in multi mode, in tap order, shown by mVideoSaveAdapter and handed on by the
    // next button.
    private val mListVideoSave = arrayListOf<VideoItem>()
    // Index 0 is the "all videos" entry created by loadDataVideo or onActivityResult, and the
    // loader's folders follow it.
    internal val mListFolderVideo = arrayListOf<VideoFolder>()
    // Assigned in initView, so reading it before initView has run throws.
    internal lateinit var mFolderVideoAdapter: FolderVideoAdapter
    // 1 means single pick and 2 means multi pick; onCreate reads it from the intent with 1 as
    // default, and any other value makes video taps and the next button do nothing.
    var mViewSelectToVideo = 1
    // Decides whether a permission grant loads the gallery or opens the camera; after onCreate
    // only the camera button sets it, to TAG_CAMERA.
    var mTagPermission: TAG_PERMISSION = TAG_PERMISSION.TAG_STORAGE
    // Tracks whether the folder panel is open; visibleListFolderVertical and
    // goneListFolderVertical flip it, and the folder button reads it to toggle.
    var isShowListFolder: Boolean = false

    companion object {}

    enum class TAG_PERMISSION {
        TAG_STORAGE,
        TAG_CAMERA
    }

    // Hook the subclass runs on each grant, whether from the first request or from the system
    // result, before the gallery loads or the camera opens.
    abstract fun permissionSuccess()

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PickVideoUtils.requestFullScreen(this@PickVideoActivity)
        // The layout must be set before initView and onClick reach its views through the synthetic
        // accessors.
        setContentView(R.layout.layout_select_video_activity)
        mViewSelectToVideo = intent.getIntExtra("KEY_SELECT_TO_VIDEO", 1)
        // Starting with TAG_STORAGE means the first grant leads to loadDataVideo.
        mTagPermission = TAG_PERMISSION.TAG_STORAGE
        requestMultiplePermissionWithListener()
        initView()
        onClick()
    }

    override fun onBackPressed() {
        // The panel counts as open while it is VISIBLE: it becomes visible when its fade-in starts
        // but only goes GONE when the 200 ms fade-out stops, so a back press during a fade-out
        // starts another close instead of finishing.
        if (this.uiVideoSelectLayoutListFolderVertical.visibility == View.VISIBLE
        ) {
            goneListFolderVertical()
        } else {
            finish()
        }
    }

    /**
     * Khởi tạo view select video
     */
    @SuppressLint("WrongConstant")
    private fun initView() {
        // Tapping this layout runs onBackPressed, which closes the folder panel when it is open.
        this.root_view_layout_list_folder?.setOnClickListener { onBackPressed() }
        // The adapter's click gives a position that indexes mListVideo directly, since the adapter
        // wraps that list.
        mVideoAdapter = VideoAdapter(mListVideo) { position ->
            when (mViewSelectToVideo) {
                // select one video
                1 -> {
                    mPickVideoListener?.let {
                        it.onClickSelectOneVideo(mListVideo[position])
                    }
                }

                // select many videos
                2 -> {
                    // Each tap appends another entry, so the same video can appear in the tray
                    // more than once.
                    addVideoToListSave(mListVideo[position])
                }
            }
        }
        mVideoSaveAdapter =
            VideoSaveAdapter(mListVideoSave) { position ->
                removeVideoInListSave(position)
            }
        // Picking a folder always closes the panel, and it reloads the videos only when the
        // position differs from mPositionFolderVideo.
        mFolderVideoAdapter =
            FolderVideoAdapter(mListFolderVideo) { position ->
                goneListFolderVertical()
                if (mPositionFolderVideo != position) {
                    changeFolderVideo(position)
                }
            }
        this.uiVideoSelectRcvListVideo.apply {
            this.adapter = mVideoAdapter
            mVideoAdapter?.notifyDataSetChanged()
        }
        this.pickVideoRcvSave.apply {
            this.adapter = mVideoSaveAdapter
            mVideoSaveAdapter?.notifyDataSetChanged()
        }
        this.uiVideoSelectRcvListFolderVertical.apply {
            this.adapter = mFolderVideoAdapter
            mFolderVideoAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Thêm video được chọn và danh sách lưu được chọn
     */
    internal fun addVideoToListSave(videoItem: VideoItem) {
        // Example: with two saved videos, a third tap makes the size 3, showListSave writes "3" on
        // the counter, and the tray scrolls to position 3.
        mListVideoSave.add(videoItem)
        showListSave()
        this.pickVideoRcvSave.smoothScrollToPosition(mListVideoSave.size)
        mVideoSaveAdapter?.notifyDataSetChanged()
    }

    /**
     * Loại bỏ video trong danh sách lưu sau khi đã chọn
     * @param position : vị trí đại diện cho video trong danh sách lưu
     */
    private fun removeVideoInListSave(position: Int) {
        // The position comes from mVideoSaveAdapter, which wraps mListVideoSave, so it indexes the
        // same list; removing the last entry hides the tray through showListSave.
        mListVideoSave.removeAt(position)
        showListSave()
        this.pickVideoRcvSave.smoothScrollToPosition(mListVideoSave.size)
        mVideoSaveAdapter?.notifyDataSetChanged()
    }

    /**
     * Thay đổi thư mục video được chọn
     * @param position : vị trí đại diện cho thư mục video
     */
    internal fun changeFolderVideo(position: Int) {
        // Refills mListVideo in place from the chosen folder's items, so the screen shows the
        // folder's contents as they are at this moment, and later additions to the folder need
        // another call.
        mPositionFolderVideo = position
        mListVideo.clear()
        mListVideo.addAll(mListFolderVideo[position].items)
        // checkListVideo writes either the empty text or the "all videos" text, and the folder
        // name written next replaces it when the folder has videos, so this order has to stay.
        checkListVideo()
        if (mListVideo.size > 0) {
            this.uiVideoSelectTvNameFolderSelect.text =
                mListFolderVideo[mPositionFolderVideo].name.toString()
        }
        showTextNoVideo()
        mVideoAdapter?.notifyDataSetChanged()
    }

    private fun onClick() {
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(this.uiVideoSelectButtonSelectFolder, object :
            OnCustomClickListener {
            override fun onCustomClick(view: View, event: MotionEvent) {
                // The toggle only works with at least two entries, that is, the "all videos" entry
                // plus at least one loaded folder.
                if (mListFolderVideo.size > 1) {
                    if (!isShowListFolder) {
                        visibleListFolderVertical()
                    } else {
                        goneListFolderVertical()
                    }
                }
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(this.uiVideoSelectImgCamera, object :
            OnCustomClickListener {
            override fun onCustomClick(view: View, event: MotionEvent) {
                // The camera button also goes through the storage permission request; only the tag
                // changes, so a grant opens the camera instead of reloading the gallery.
                mTagPermission = TAG_PERMISSION.TAG_CAMERA
                requestMultiplePermissionWithListener()
            }

        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(this.uiVideoSelectImgBack, object :
            OnCustomClickListener {
            override fun onCustomClick(view: View, event: MotionEvent) {
                onBackPressed()
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(this.uiVideoSelectTvDeleteAll, object :
            OnCustomClickListener {
            override fun onCustomClick(view: View, event: MotionEvent) {
                // Empties the whole multi-pick tray, and showListSave then hides it because the
                // size is 0.
                mListVideoSave.clear()
                mVideoSaveAdapter?.notifyDataSetChanged()
                showListSave()
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(this.g3FragmentVideoIvNext, object :
            OnCustomClickListener {
            override fun onCustomClick(view: View, event: MotionEvent) {
                // Mode 1 passes the save list on when it holds at least one video, while mode 2
                // needs at least two; for example, one saved video in mode 2 shows the
                // pick_more_video toast and passes nothing.
                when (mViewSelectToVideo) {
                    // select one video
                    1 -> {
                        if (mListVideoSave.size > 0) {
                            mPickVideoListener?.let {
                                it.onClickSelectManyVideo(mListVideoSave)
                            }
                        }
                    }

                    // select many videos
                    2 -> {
                        if (mListVideoSave.size > 1) {
                            mPickVideoListener?.let {
                                it.onClickSelectManyVideo(mListVideoSave)
                            }
                        } else {
                            val toast = resources.getString(R.string.pick_more_video)
                            PickVideoUtils.showToast(this@PickVideoActivity, toast)
                        }
                    }
                }

            }
        })
        // Tapping the panel background closes the panel.
        this.uiVideoSelectLayoutListFolderVertical.setOnClickListener {
            goneListFolderVertical()
        }
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(this.txtTryAgain, object :
            OnCustomClickListener {
            override fun onCustomClick(view: View, event: MotionEvent) {
                // Retries the gallery load without asking for permissions again.
                loadDataVideo()
            }

        })
    }
    fun openCamera() {
        // Request code 3002 is matched in onActivityResult to pick up the recorded video.
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        startActivityForResult(intent, 3002)
    }

    private fun loadDataVideo() {
        // The loading view stays up until the success or error branch hides it.
        showLoading()
        try {
            // The catch only covers exceptions thrown by the loadVideos call itself; the result is
            // handled later inside onResult.
            MediaLoader.getLoader().loadVideos(this, object : OnVideoLoaderCallBack {
                override fun onResult(result: VideoResult?) {
                    val rx = BaseRx()
                    rx.observableCreate({ observableEmitter: ObservableEmitter<String> ->
                        mListFolderVideo.clear()
                        mListVideo.clear()
                        result?.let {

                            val activity = this@PickVideoActivity
                            for (item in it.items) {
                                // From Android Q the loader's duration is used as is; on older
                                // versions the duration is measured from the file at item.path.
                                val duration: Long = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    item.duration
                                } else {
                                    PickVideoUtils.getMediaDuration(activity, File(item.path))
                                }

                                // Videos whose duration comes out as zero or negative stay out of
                                // mListVideo; for example, a 0 ms item is skipped, while a 5000 ms
                                // item is kept with that value written back.
                                if (duration > 0L) {
                                    item.duration = duration
                                    activity.mListVideo.add(item)
                                }
                            }
                            // The "all videos" folder is added first so that it sits at index 0,
                            // which matches the starting value of mPositionFolderVideo and the
                            // index onActivityResult writes into.
                            val item = VideoFolder()
                            item.name = activity.getString(R.string.pick_video_all_video)
                            activity.mListFolderVideo.add(item)
                            activity.mListFolderVideo.addAll(it.folders)
                            activity.mListFolderVideo[0].items.addAll(it.items)
                        }
                        // One value is emitted so that the success branch runs; a null result
                        // still reaches it with both lists empty, which shows the no-video
                        // warning.
                        observableEmitter.onNext("mListBitmap")
                    }, { _: String ->
                        runOnUiThread {
                            mVideoAdapter?.notifyDataSetChanged()
                            mFolderVideoAdapter.notifyDataSetChanged()
                            // Sets the header to the "all videos" text or the no-folder text,
                            // depending on whether mListVideo is empty.
                            checkListVideo()
                            showTextNoVideo()
                            hideLoading()
                        }
                    }, { _: Throwable ->
                        runOnUiThread {
                            mVideoAdapter?.notifyDataSetChanged()
                            mFolderVideoAdapter.notifyDataSetChanged()
                            // The error path shows the no-video view directly, whatever the lists
                            // hold, and leaves the header unchanged.
                            this@PickVideoActivity.llViewNoVideo.visibility = View.VISIBLE
                            hideLoading()
                        }
                    })
                }


            })
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Hiển thị view loading
     */
    private fun showLoading() {
        pickVideoLayoutLoading.visibility = View.VISIBLE
    }

    /**
     * ẩn view loading
     */
    internal fun  hideLoading() {
        pickVideoLayoutLoading.visibility = View.GONE
    }

    /**
     * Kiểm tra danh sách video
     */
    fun checkListVideo() {
        // The header text only tells an empty list from a non-empty one; changeFolderVideo then
        // replaces it with the folder name.
        if (mListVideo.size == 0) {
            this.uiVideoSelectTvNameFolderSelect.text =
                getString(R.string.pick_video_no_folder)
        } else {
            this.uiVideoSelectTvNameFolderSelect.text =
                getString(R.string.pick_video_all_video)
        }
    }

    /**
     * Hiển thị đưa ra cảnh báo không tìm thấy bất kì video nào
     */
    internal fun showTextNoVideo() {
        // Uses the same emptiness test as checkListVideo, on the same list.
        if (mListVideo.size == 0) {
            this.llViewNoVideo.visibility = View.VISIBLE
        } else {
            hideTextNoVideo()
        }
    }

    /**
     * ẩn cảnh báo không tìm thấy bất kì video nào
     */
    internal fun hideTextNoVideo() {
        this.llViewNoVideo.visibility = View.GONE
    }

    /**
     * Hiển thị danh sách video được chọn
     */
    private fun showListSave() {
        // Tray visibility follows the size of the save list; the counter is left unchanged when
        // the list empties, because the tray is hidden then.
        if (mListVideoSave.size > 0) {
            actSelectVideoViewSave.visibility = View.VISIBLE
            uiVideoSelectTvSizeList.text = mListVideoSave.size.toString()
        } else {
            actSelectVideoViewSave.visibility = View.GONE
        }

    }

    private fun visibleListFolderVertical() {
        // The panel is made visible at the start of a 200 ms fade-in, so the fade can be seen.
        ViewAnimator
            .animate(this.uiVideoSelectLayoutListFolderVertical)
            .alpha(0F, 1F)
            .duration(200L)
            .onStart {
                this.uiVideoSelectLayoutListFolderVertical.visibility =
                    View.VISIBLE
            }.start()
        isShowListFolder = true
        // The arrow is turned 180 degrees while the panel is open and set back to 0 when it
        // closes.
        this.uiVideoSelectImgArrow.rotation = 180F
    }

    private fun goneListFolderVertical() {
        // The panel is set GONE only when the 200 ms fade-out ends, while the flag and the arrow
        // change at once.
        ViewAnimator
            .animate(this.uiVideoSelectLayoutListFolderVertical)
            .alpha(1F, 0F)
            .duration(200L)
            .onStop {
                this.uiVideoSelectLayoutListFolderVertical.visibility =
                    View.GONE
            }.start()
        isShowListFolder = false
        this.uiVideoSelectImgArrow.rotation = 0F
    }

    /**
     * Yêu cầu danh sách các quyền và xử lý phản hồi khi người dùng cấp hoặc từ chối sử dụng
     * (1) - Nếu được cho phép: tải danh sách video hoặc mở camera
     * (2) Nếu chưa được cho phép, mở hộp thoại yêu cầu cho phép.
     *               nếu quyền bị từ chối vĩnh viễn, hộp thoại sẽ điều hướng người dùng đến Cài đặt hệ thống để cấp quyền.
     *               nếu người dùng hủy hộp thoại thì đóng màn hình.
     */

    private fun requestMultiplePermissionWithListener() {
        // Both the gallery flow and the camera flow request
        // PermissionConstants.listPermissionsStorage under code 2003, the same code
        // onRequestPermissionsResult passes to its handler.
        requestPermissionsActivity(
            this, PermissionConstants.listPermissionsStorage, 2003,
            object : RequestPermissionListener {
                // Rationale dialog: allowing runs the given callback to ask again, and cancelling
                // closes the screen.
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(this@PickVideoActivity, {
                        requestPermission()
                    }, {
                        finish()
                    })
                }

                // Permanent denial: the dialog either opens the app settings or closes the screen.
                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(this@PickVideoActivity, {
                        openAppSetting()
                    }, {
                        finish()
                    })
                }

                // Runs when the permissions are granted, and the tag picks the next step.
                override fun onPermissionGranted() {
                    permissionSuccess()
                    when (mTagPermission) {
                        TAG_PERMISSION.TAG_STORAGE -> {
                            loadDataVideo()
                        }
                        TAG_PERMISSION.TAG_CAMERA -> {
                            openCamera()
                        }
                    }
                }

            })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The code 2003 here ties this system result to the request made in
        // requestMultiplePermissionWithListener.
        handleOnRequestPermissionResult(this, 2003, requestCode, permissions, grantResults,
            object : PermissionResultListener {
                // Unlike the first request, a refusal at this point closes the screen without
                // showing a dialog.
                override fun onPermissionRationaleShouldBeShown() {
                    finish()
                }

                override fun onPermissionPermanentlyDenied() {
                    finish()
                }

                override fun onPermissionGranted() {
                    permissionSuccess()
                    when (mTagPermission) {
                        TAG_PERMISSION.TAG_STORAGE -> {
                            loadDataVideo()
                        }
                        TAG_PERMISSION.TAG_CAMERA -> {
                            openCamera()
                        }
                    }
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 3001 runs the permission request again, whatever the result code is.
        if (requestCode == 3001) {
            requestMultiplePermissionWithListener()
        } else {
            if (resultCode == RESULT_OK) {
                // Only a successful capture that returns data is handled; a cancelled capture
                // changes nothing.
                if (requestCode == 3002 && data != null) {
                    try {
                        // The returned URI is turned into a file path, and the item is built
                        // inside the scanFileMedia callback from that file's name, size and
                        // measured duration.
                        data.data?.let { uri ->
                            PickVideoUtils.getPath(this, uri)?.let { storedPath ->
                                PickVideoUtils.scanFileMedia(this@PickVideoActivity, storedPath) { _, _ ->
                                    val item = VideoItem(0,
                                        PickVideoUtils.getNameFile(storedPath),
                                        storedPath,
                                        PickVideoUtils.getSizeFile(storedPath),
                                        0L,
                                        PickVideoUtils.getMediaDuration(this, File(storedPath)))
                                    // View updates are posted to the main thread, since the scan
                                    // callback may arrive on another thread.
                                    runOnUiThread {
                                        hideTextNoVideo()
                                        // When the gallery load has not run or found nothing, an
                                        // "all videos" folder is created so that index 0 exists.
                                        if (mListFolderVideo.isEmpty()) {
                                            val folder = VideoFolder()
                                            folder.name = getString(R.string.pick_video_all_video)
                                            mListFolderVideo.add(folder)
                                        }
                                        // Inserting at index 0 and then calling
                                        // changeFolderVideo(0) refills mListVideo from folder 0,
                                        // so the new video shows first, mListVideo[0] is this
                                        // item, and the screen switches to folder 0 even if
                                        // another folder was shown.
                                        mListFolderVideo[0].items.add(0, item)
                                        changeFolderVideo(0)
                                        mVideoAdapter?.notifyDataSetChanged()
                                        when (mViewSelectToVideo) {
                                            // select one video
                                            1 -> {
                                                mPickVideoListener?.let {
                                                    it.onClickSelectOneVideo(mListVideo[0])
                                                }
                                            }
                                            // select many videos
                                            2 -> {
                                                // In multi mode the new video goes into the tray
                                                // just like a tapped one.
                                                addVideoToListSave(item)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }

    }
}
