/*
 * Binds one home-screen banner row, showing either a still image through Glide or a looping video
 * through ExoPlayer depending on the item's type_photo suffix. containerBanner picks the branch,
 * and each branch switches which layouts are visible. Each branch also sets a tap handler that
 * calls the hosting UiHomeActivity's mOnHomeListener according to the item's funtion string, and
 * builds the media URL by plain concatenation. The video branch plays a copy under the app's
 * filesDir if one exists; otherwise it streams the URL and downloads it to that path. One player
 * is built lazily per holder and reused across binds, with its event listener swapped on each
 * bind.
 */
package g3.videov2.module.uihome.adapter.home.holder

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.downloader.OnDownloadListener
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.entities.UIHomeDataModel
import g3.videov2.module.uihome.entities.UIHomeResponseModel
import g3.videov2.module.uihome.utils.Constants
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import kotlinx.android.extensions.LayoutContainer

class BannerHolder : RecyclerView.ViewHolder, LayoutContainer {

    /**
     * Null until the first video bind, then kept for the life of the holder; image binds only stop
     * it, so a recycled holder can switch back to video without building a new player.
     */
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Compared by exact string equality in containerBanner, so a suffix matching neither constant
     * (for example ".jpg" or ".PNG") binds nothing and leaves the views as the previous bind left
     * them.
     */
    private val TYPE_PHOTO by lazy {
        ".png"
    }
    private val TYPE_MP4 by lazy {
        ".mp4"
    }

    private var playbackPosition: Long = 0
    private var cacheDataSourceFactory: DataSource.Factory? = null
    private var playerListener: Player.EventListener? = null
    var mCurrentVideo: Long = 0

    /**
     * position indexes data.listUIHome directly, so an index outside the list throws before any
     * view is touched.
     */
    fun containerBanner(data: UIHomeResponseModel, position: Int) {
        val item = data.listUIHome[position]
        if (item.property.type_photo == TYPE_PHOTO) {
            loadViewImage(item, data)
        } else if (item.property.type_photo == TYPE_MP4) {
            loadViewVideo(item, data)
            Log.d("LOC_VP_TEST", "BannerHolder")
        }
    }

    constructor(itemView: View) : super(itemView)

    override val containerView: View
        get() = itemView

    /**
     * Stopping the shared player first keeps a recycled holder's earlier video from playing on
     * behind the image. Only two funtion values install a tap handler here; any other value
     * installs none.
     */
    private fun loadViewImage(item: UIHomeDataModel, data: UIHomeResponseModel) {
        hintLayoutVideo()
        mSimpleExoPlayer?.stop()
        when (item.property.funtion) {
            "VIDEO_TO_GIF" -> {
                LibClickAnimUtils.setOnCustomTouchViewAlphaNotOther(
                    containerView.findViewById(R.id.layoutHomeBanner),
                    object :
                        OnCustomClickListener {
                        override fun onCustomClick(v: View?, event: MotionEvent?) {
                            (itemView?.context as UiHomeActivity).mOnHomeListener?.onVideoToGif()
                        }
                    })
            }
            "EDIT_GIF" -> {
                LibClickAnimUtils.setOnCustomTouchViewAlphaNotOther(
                    containerView.findViewById(R.id.layoutHomeBanner),
                    object :
                        OnCustomClickListener {
                        override fun onCustomClick(v: View?, event: MotionEvent?) {
                            (itemView?.context as UiHomeActivity).mOnHomeListener?.onEditGif()
                        }
                    })
            }
        }

        // With no separators added, start_link and folder must carry their own slashes: start_link
        // "S/", folder "F/", prefix "P" and type ".png" give "S/F/P.png".
        val urlBanner = data.start_link +
                item.property.folder +
                item.property.prefix +
                item.property.type_photo

        // Images are cached on disk but not in memory, and RGB_565 decoding uses 2 bytes per pixel
        // instead of ARGB_8888's 4, trading alpha and colour depth for memory.
        Glide.with(itemView.context)
            .load(urlBanner)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .format(DecodeFormat.PREFER_RGB_565)
            .into(containerView.findViewById<ImageView>(R.id.playerBanner))
    }

    /**
     * Image mode shows the banner image and its layout and removes the player layout with GONE, so
     * it takes no space.
     */
    private fun hintLayoutVideo() {
        containerView.findViewById<ImageView>(R.id.playerBanner).visibility = View.VISIBLE
        containerView.findViewById<ConstraintLayout>(R.id.layoutHomeBanner).visibility = View.VISIBLE
        containerView.findViewById<ConstraintLayout>(R.id.layoutHomePlayerView).visibility = View.GONE
    }


    /**
     * In video mode the tap handler goes on the PlayerView rather than the banner layout, and six
     * funtion values are recognised, each mapped to a different listener callback.
     */
    private fun loadViewVideo(item: UIHomeDataModel, data: UIHomeResponseModel) {
        hintLayoutImageBanner()
        when (item.property.funtion) {
            "VIDEO_TO_GIF" -> {
                LibClickAnimUtils.setOnCustomTouchViewAlphaNotOther(
                    containerView.findViewById(R.id.uiHomePlayerView), object :
                        OnCustomClickListener {
                        override fun onCustomClick(v: View?, event: MotionEvent?) {
                            (itemView?.context as UiHomeActivity).mOnHomeListener?.onVideoToGif()
                        }
                    })
            }
            "EDIT_GIF" -> {
                LibClickAnimUtils.setOnCustomTouchViewAlphaNotOther(
                    containerView.findViewById(R.id.uiHomePlayerView), object :
                        OnCustomClickListener {
                        override fun onCustomClick(v: View?, event: MotionEvent?) {
                            (itemView?.context as UiHomeActivity).mOnHomeListener?.onEditGif()
                        }
                    })
            }
            "PHOTO_TO_GIF" -> {
                LibClickAnimUtils.setOnCustomTouchViewAlphaNotOther(
                    containerView.findViewById(R.id.uiHomePlayerView), object :
                        OnCustomClickListener {
                        override fun onCustomClick(v: View?, event: MotionEvent?) {
                            (itemView?.context as UiHomeActivity).mOnHomeListener?.onClickCreateNow()
                        }
                    })
            }
            "GIF_TRANSITION" -> {
                LibClickAnimUtils.setOnCustomTouchViewAlphaNotOther(
                    containerView.findViewById(R.id.uiHomePlayerView), object :
                        OnCustomClickListener {
                        override fun onCustomClick(v: View?, event: MotionEvent?) {
                            (itemView?.context as UiHomeActivity).mOnHomeListener?.onClickBannerGifTransition()
                        }
                    })
            }
            "GIF_TRANFORM" -> {
                LibClickAnimUtils.setOnCustomTouchViewAlphaNotOther(
                    containerView.findViewById(R.id.uiHomePlayerView), object :
                        OnCustomClickListener {
                        override fun onCustomClick(v: View?, event: MotionEvent?) {
                            (itemView?.context as UiHomeActivity).mOnHomeListener?.onClickBannerGifTranform()
                        }
                    })
            }
            "GIF_TEXT" -> {
                LibClickAnimUtils.setOnCustomTouchViewAlphaNotOther(
                    containerView.findViewById(R.id.uiHomePlayerView), object :
                        OnCustomClickListener {
                        override fun onCustomClick(v: View?, event: MotionEvent?) {
                            (itemView?.context as UiHomeActivity).mOnHomeListener?.onClickBannerGifAddText()
                        }
                    })
            }
        }

        val urlBanner = data.start_link +
                item.property.folder +
                item.property.prefix +
                item.property.type_photo
        Log.d("URLVIDEO", "urlBanner ${urlBanner}")
        // Example: folder "F/", prefix "P", type ".mp4" give nameDownload "P.mp4", path
        // "<filesDir>/F/P.mp4" and download folder "<filesDir>/F/", so a finished download lands
        // exactly where checkFileExits looks next time.
        val nameDownload = item.property.prefix + item.property.type_photo
        val folder = item.property.folder
        val relativePath: String = folder + nameDownload
        val path = itemView.context.filesDir.absoluteFile.toString() + "/" + relativePath
        val setFolderToDownload = itemView.context.filesDir.absoluteFile.toString() + "/" + folder
        // Play the cached copy if present, otherwise stream it and cache it for next time
        when {
            Constants.checkFileExits(path) -> {
                loadVideoByExo(path)
            }
            else -> {
                // Streaming starts at once while the download runs alongside. Its progress, error
                // and completion callbacks are empty, so this bind keeps streaming and only later
                // binds pick up the local file.
                loadVideoByExo(urlBanner)
                UiHomeAppUtils().downloadFile(
                    urlDownload = urlBanner,
                    folderToSave = setFolderToDownload,
                    fileName = nameDownload,
                    onDownloadUpdateProgress = {
                    },
                    onDownloadListener = object : OnDownloadListener {
                        override fun onError(error: com.downloader.Error?) {
                        }

                        override fun onDownloadComplete() {
                        }
                    })
            }
        }
    }

    /**
     * The progress row is shown on every video bind and hidden again by the player listener once
     * playback reaches STATE_READY.
     */
    private fun hintLayoutImageBanner() {
        containerView.findViewById<ConstraintLayout>(R.id.layoutHomeBanner).visibility = View.GONE
        containerView.findViewById<LinearLayout>(R.id.llProgress).visibility = View.VISIBLE
        containerView.findViewById<ConstraintLayout>(R.id.layoutHomePlayerView).visibility = View.VISIBLE
    }

    /**
     * initializePlayer must run first, because buildMediaSource dereferences mSimpleExoPlayer with
     * !! and would throw on a holder's first video bind otherwise.
     */
    private fun loadVideoByExo(path: String) {
        initializePlayer()
        val mUri = Uri.parse(path)
        buildMediaSource(mUri)
    }

    /**
     * Only the first call builds the player and attaches it to the PlayerView. Later calls are
     * no-ops, so every bind reuses one player instance.
     */
    private fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            mSimpleExoPlayer = SimpleExoPlayer.Builder(itemView.context).build()
            playbackPosition = mSimpleExoPlayer!!.currentPosition
            containerView.findViewById<PlayerView>(R.id.uiHomePlayerView).player = mSimpleExoPlayer
        }
    }

    /**
     * A plain absolute path parses to a URI without a scheme, which ExoPlayer's default data
     * source reads as a local file, while http(s) URLs go over the network. This lets one method
     * serve both the cached and streamed cases.
     */
    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()

        val dataSourceFactory = DefaultDataSourceFactory(itemView.context,
            Util.getUserAgent(itemView.context, this.toString()), bandwidthMeter)

        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(mUri)

        // Preparing with a new source replaces whatever the player held from an earlier bind, and
        // resumePlayer then rewinds it to the start.
        mSimpleExoPlayer!!.prepare(videoSource)
        resumePlayer()
        // The previous bind's listener is removed before a new one is added. Without this, each
        // rebind would stack another listener, and STATE_ENDED would trigger several restarts.
        playerListener?.let { mSimpleExoPlayer!!.removeListener(it) }
        playerListener = object : Player.EventListener {
            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int
            ) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        // Hiding the progress row 300 ms after READY rather than immediately. The
                        // posted runnable looks the view up again when it fires, so it acts on
                        // whatever this holder shows at that moment.
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            containerView.findViewById<LinearLayout>(R.id.llProgress).visibility =
                                View.GONE
                        }, 300)
                    }
                    // Reaching the end rewinds to 0 with playWhenReady still true, so the banner
                    // video loops indefinitely.
                    Player.STATE_ENDED -> {
                        resumePlayer()
                    }
                }
            }

            // Playback failures only raise a toast. The progress row stays visible because READY
            // is never reached.
            override fun onPlayerError(error: ExoPlaybackException) {
                ToolsVideoUtils.showToast(itemView.context, "error")
            }
        }
        mSimpleExoPlayer!!.addListener(playerListener!!)


    }

    /**
     * Seeks to position 0 and requests play-when-ready, so playback begins as soon as the prepared
     * source buffers. When the player is null, nothing happens.
     */
    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.seekTo(0)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState
        }
    }
}
