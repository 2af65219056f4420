/*
 * Shows a full-screen picker of device videos grouped by folder, and hands the chosen video's path
 * to a registered listener. onCreate builds a permission helper whose callback runs initData, so
 * videos are only queried once that helper calls back. loadDataVideo fills the shared lists
 * mListFolderVideo and mListVideo, and the two adapters read from them. A title tap toggles a
 * folder panel. Picking a folder swaps the contents of mListVideo, and picking a video reports the
 * path by index into that same list.
 */
package g3.gifphoto.view.activity.video

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.jiajunhui.xapp.medialoader.MediaLoader
import com.jiajunhui.xapp.medialoader.bean.VideoFolder
import com.jiajunhui.xapp.medialoader.bean.VideoItem
import com.jiajunhui.xapp.medialoader.bean.VideoResult
import com.jiajunhui.xapp.medialoader.callback.OnVideoLoaderCallBack

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.adapter.G3GifModuleListPhotovideogifFolderVideoAdapter
import g3.gifphoto.view.adapter.G3GifModuleListPhotovideogifVideoAdapter
import g3.gifphoto.view.appinterface.G3GifModuleListPhotovideogifOnListenerVideoInterface
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifPermissionApp

class G3GifModuleListPhotovideogifVideoActivity : AppCompatActivity() {

    private lateinit var loadG3GifModuleListPhotovideogifVideoAdapter: G3GifModuleListPhotovideogifVideoAdapter
    private lateinit var loadG3GifModuleListPhotovideogifFolderVideoAdapter: G3GifModuleListPhotovideogifFolderVideoAdapter
    private var mG3GifModuleListPhotovideogifPermissionApp: G3GifModuleListPhotovideogifPermissionApp? = null

    /**
     * Shared list backing the video grid. It is cleared and refilled in place on folder change, so
     * the index the adapter reports always refers to the folder now shown.
     */
    private val mListVideo = ArrayList<VideoItem>()
    /**
     * Index 0 is a synthetic folder named with R.string.allvideo that holds every video. The
     * loader's real folders follow from index 1.
     */
    private val mListFolderVideo = ArrayList<VideoFolder>()

    var mG3GifModuleListPhotovideogifOnDemoListenerVideoInterface: G3GifModuleListPhotovideogifOnListenerVideoInterface? =
        null
    /**
     * Set from the intent in onCreate. Because getIntExtra defaults to 0, this is not null after
     * onCreate, and an absent extra is treated as 0.
     */
    private var mVideoPosition: Int? = null

    /**
     * Starts at -1 so that the first folder pick, even index 0, differs and refreshes the grid.
     */
    var mPositionFolderVideo = -1
    /**
     * Tracks whether the folder panel is open, so the title tap toggles between opening and
     * closing it.
     */
    var mIsCheckOnClick = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, which comes a few lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.g3_gif_module_listphotovideogif_fragment_video)
        //INIT permissionApp
        mG3GifModuleListPhotovideogifPermissionApp =
            G3GifModuleListPhotovideogifPermissionApp(this) {
                initData()
            }
        // The click handlers are attached here, before permission is requested.
        listener()
        requestPermission()
        // Read after requestPermission. It is only consulted when a video is tapped, so the order
        // does not matter for the selection routing.
        mVideoPosition = intent.getIntExtra("CONSTANT_IMAGE_MANAGER", 0)
    }

    /**
     * Must be called before the user taps a video, because the selection handler dereferences this
     * listener with !!.
     */
    fun setOnListener(callback: G3GifModuleListPhotovideogifOnListenerVideoInterface) {
        mG3GifModuleListPhotovideogifOnDemoListenerVideoInterface =
            callback
    }

    private fun listener() {
        findViewById<View>(R.id.g3BgAllFolderVideoViewClickVideo).setOnClickListener {
            findViewById<View>(R.id.g3FragmentVideoFragmentListFolderVideo).visibility =
                View.GONE
            resetLayoutFolder()
        }
        // The folder panel starts hidden, which matches mIsCheckOnClick = false.
        findViewById<View>(R.id.g3FragmentVideoFragmentListFolderVideo).visibility =
            View.GONE
        findViewById<RelativeLayout>(R.id.g3FragentVideoRlTitleAllVideo).setOnClickListener {
            findViewById<RelativeLayout>(R.id.g3FragentVideoRlTitleAllVideo).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.g3_gif_module_listphotovideogif_animation)
            )
            findViewById<View>(R.id.g3FragmentVideoFragmentListFolderVideo).visibility =
                View.VISIBLE
            // The branch decides the final state: an open panel closes with the arrow at 0°, and a
            // closed one opens with the arrow at 180°.
            if (mIsCheckOnClick) {
                mIsCheckOnClick = false
                findViewById<View>(R.id.g3FragmentVideoFragmentListFolderVideo).visibility =
                    View.GONE
                findViewById<ImageView>(R.id.g3FragmentVideoIvArrowVideo).rotation = 0f
            } else {
                mIsCheckOnClick = true
                findViewById<View>(R.id.g3FragmentVideoFragmentListFolderVideo).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.g3FragmentVideoIvArrowVideo).rotation = 180f
            }
        }
        findViewById<TextView>(R.id.g3FragmentVideoTvName).text =
            getString(R.string.g3_gif_module_listphotovideogif_title_name_video)
        findViewById<ImageView>(R.id.g3FragmentVideoBack).setOnClickListener {
            findViewById<ImageView>(R.id.g3FragmentVideoBack).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.g3_gif_module_listphotovideogif_animation)
            )
            clickBackVideo()
        }
    }

    /**
     * Back first closes an open folder panel. Only when the panel is already hidden does it finish
     * the activity.
     */
    private fun clickBackVideo() {
        if (findViewById<View>(R.id.g3FragmentVideoFragmentListFolderVideo).visibility == View.VISIBLE) {
            resetLayoutFolder()
        } else {
            finish()
        }
    }


    /**
     * This also resets mIsCheckOnClick, so after the panel closes the next title tap
     * opens it again.
     */
    private fun resetLayoutFolder() {
        findViewById<View>(R.id.g3FragmentVideoFragmentListFolderVideo).visibility =
            View.GONE
        findViewById<ImageView>(R.id.g3FragmentVideoIvArrowVideo).rotation = 0f
        mIsCheckOnClick = false
    }


    /**
     * The onResult callback uses both adapters, so they must have been assigned by
     * initVideoAdapter before that callback runs.
     */
    private fun initData() {
        loadDataVideo()
        initVideoAdapter()
    }

    private fun loadDataVideo() {
        MediaLoader.getLoader().loadVideos(this, object : OnVideoLoaderCallBack {
            override fun onResult(result: VideoResult?) {
                // A null result is ignored, which leaves the loading animation visible.
                result?.also {
                    findViewById<LottieAnimationView>(R.id.g3FragmentVideoIvloading).visibility =
                        View.GONE
                    VideoFolder().also { allFolder ->
                        allFolder.name = getString(R.string.allvideo)
                        mListFolderVideo.add(allFolder)
                    }
                    mListFolderVideo.addAll(it.folders)
                    mListVideo.addAll(it.items)
                    // Fills the synthetic "all" folder with every item, so choosing it shows the
                    // same set as the initial grid.
                    mListFolderVideo[0].items.addAll(it.items)
                    // The video adapter is given the mListVideo instance itself, so later
                    // clear/addAll calls on that list change what it shows.
                    loadG3GifModuleListPhotovideogifVideoAdapter.setList(mListVideo)
                    loadG3GifModuleListPhotovideogifFolderVideoAdapter.submitList(mListFolderVideo)
                }
            }
        })
    }

    private fun initVideoAdapter() {
        loadG3GifModuleListPhotovideogifVideoAdapter =
            G3GifModuleListPhotovideogifVideoAdapter(onSelectVideo = { it ->
                // Callers opened with 108 or 1105 get the manager callback instead of the plain one
                if (mVideoPosition == null || mVideoPosition != 108) {
                    // Routing example: a value of 108 or 1105 calls onClickVideoManager. Any other
                    // value, including the default 0, calls onVideoListener with
                    // mListVideo[it].path.
                    if (mVideoPosition == null || mVideoPosition != 1105) {
                        mG3GifModuleListPhotovideogifOnDemoListenerVideoInterface!!.onVideoListener(
                            mListVideo[it].path
                        )
                    } else {
                        mG3GifModuleListPhotovideogifOnDemoListenerVideoInterface!!.onClickVideoManager(
                            mListVideo[it].path
                        )

                    }
                } else {
                    mG3GifModuleListPhotovideogifOnDemoListenerVideoInterface!!.onClickVideoManager(
                        mListVideo[it].path
                    )
                }
            })
        loadG3GifModuleListPhotovideogifFolderVideoAdapter =
            G3GifModuleListPhotovideogifFolderVideoAdapter(selectFolderVideo = {
                findViewById<View>(R.id.g3FragmentVideoFragmentListFolderVideo).visibility =
                    View.GONE
                findViewById<ImageView>(R.id.g3FragmentVideoIvArrowVideo).rotation = 0f
                mIsCheckOnClick = false
                if (mPositionFolderVideo != it) {
                    // Choosing a different folder replaces the grid contents and sets the title to
                    // that folder's name. Choosing the current folder again only closes the panel.
                    mPositionFolderVideo = it
                    mListVideo.clear()
                    findViewById<TextView>(R.id.g3FragmentVideoTvName).text =
                        mListFolderVideo[it].name.toString()
                    mListVideo.addAll(mListFolderVideo[it].items)
                    loadG3GifModuleListPhotovideogifVideoAdapter.setList(mListVideo)
                }
            })
        findViewById<RecyclerView>(R.id.g3BgItemNameAllFileRcvAllFile).adapter =
            loadG3GifModuleListPhotovideogifFolderVideoAdapter
        findViewById<RecyclerView>(R.id.g3FragmentVideoRcvVideo).adapter =
            loadG3GifModuleListPhotovideogifVideoAdapter
        // Refreshes the grid after the adapters are attached to their RecyclerViews.
        loadG3GifModuleListPhotovideogifVideoAdapter.notifyDataSetChanged()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is forwarded to the permission helper along with this activity. That helper
        // decides whether to invoke the initData callback.
        mG3GifModuleListPhotovideogifPermissionApp?.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    /**
     * Asks the helper for permission. Its callback given in onCreate is what starts loading
     * videos.
     */
    fun requestPermission() {
        mG3GifModuleListPhotovideogifPermissionApp?.requestPermission(this)
    }


}
