/*
 * Shows a full-screen, non-cancelable progress dialog with a Lottie animation, a percentage text,
 * a cover image and an ad slot. Callers set the type, listeners and cover, then call showDialog.
 * showDialog fills the ad slot if it is empty, resets progress, hides the confirmation panel and
 * shows the dialog on the UI thread. setProgress posts its work through runOnUiThread, so worker
 * threads can call it. The on-screen back button slides up a confirmation panel, and confirming
 * calls OnRenderListener.onBack. Once progress reaches 100, the back button is hidden and the
 * display stays at 99.
 */
package g3.videov2.module.toolsvideo.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.florent37.viewanimator.ViewAnimator

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DialogRender(private val mAct: Activity) :
    Dialog(mAct, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    /**
     * Only checkTitle reads this, and checkTitle runs only from showDialog, so setTypeRender must
     * be called before showDialog to change the title.
     */
    private var typeRender = TYPE_VIDEO

    var mOnRenderListener: OnRenderListener? = null
    var mOnLoadAdsInRenderListener: OnLoadAdsInRenderListener? = null

    init {
        ToolsVideoUtils.setBgDialogTransparent(this)
        setContentView(R.layout.render_activity_main)
        findViewById<RelativeLayout>(R.id.renderLayoutBack).apply {
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                this,
                object : OnCustomClickListener {
                    override fun onCustomClick(
                        v: View?,
                        event: MotionEvent?
                    ) {
                        // The panel starts parked 200dp down by hideLayoutSure, so making it
                        // visible and animating translationY to 0 slides it up over 200 ms.
                        this@DialogRender.findViewById<View>(R.id.renderDialogSureLayoutRoot).visibility =
                            View.VISIBLE
                        ViewAnimator.animate(this@DialogRender.findViewById<LinearLayout>(R.id.renderDialogSureLayoutDialog))
                            .translationY(0f).duration(
                                200
                            ).start()
                    }
                })
        }
        findViewById<TextView>(R.id.renderDialogSureBtnOk).apply {
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                this,
                object : OnCustomClickListener {
                    override fun onCustomClick(
                        v: View?,
                        event: MotionEvent?
                    ) {
                        // The dialog is not dismissed here; closing it is left to the onBack
                        // handler.
                        mOnRenderListener?.onBack()
                        hideLayoutSure()
                    }
                })
        }
        findViewById<TextView>(R.id.renderDialogSureBtnCancel).apply {
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                this,
                object : OnCustomClickListener {
                    override fun onCustomClick(
                        v: View?,
                        event: MotionEvent?
                    ) {
                        hideLayoutSure()
                    }
                })
        }
        // With cancelable false, the system back key and outside touches do nothing, so leaving
        // goes only through the on-screen back button and its confirmation.
        resetDialog()
        setCancelable(false)
    }

    fun setTypeRender(type: Int) {
        typeRender = type
    }

    private fun checkTitle() {
        if (typeRender == TYPE_VIDEO) {
            findViewById<TextView>(R.id.tvTitleRender)
                ?.text = mAct.getString(R.string.render_title)
        } else {
            findViewById<TextView>(R.id.tvTitleRender)
                ?.text = mAct.getString(R.string.render_title_gif)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Parks the panel 200dp below its place, which gives the back button's slide-up animation its
     * starting point.
     */
    fun hideLayoutSure() {
        findViewById<View>(R.id.renderDialogSureLayoutRoot).visibility = View.GONE
        findViewById<LinearLayout>(R.id.renderDialogSureLayoutDialog).translationY =
            ToolsVideoUtils.dpToPx(200f, mAct)
    }

    fun setListener(callback: OnRenderListener) {
        this.mOnRenderListener = callback
    }

    fun setListenerLoadAds(callback: OnLoadAdsInRenderListener) {
        this.mOnLoadAdsInRenderListener = callback
    }

    fun setProgress(percent: Int) {
        return setProgress(percent.toFloat())
    }

    /**
     * The percentage is cut to at most five characters, so 37.123456 becomes "37.12", and the
     * Lottie progress becomes 0.37 with the max frame capped at 37. At 0 both branches run, so the
     * hidden text ends up as "0.0" instead of "0".
     */
    fun setProgress(percent: Float) {
        mAct.runOnUiThread {
            if (percent <= 0f) {
                findViewById<TextView>(R.id.renderTvProgress).text = "0"
                findViewById<LottieAnimationView>(R.id.renderAnimationView).progress = 0f
                findViewById<TextView>(R.id.renderTvProgress).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.renderTvProgress).visibility = View.VISIBLE
            }
            if (percent < 100f) {
                findViewById<LottieAnimationView>(R.id.renderAnimationView).progress =
                    percent / 100f
                findViewById<LottieAnimationView>(R.id.renderAnimationView).setMaxFrame(
                    percent.toInt())
                val strPercent = String.format("%.5s", percent.toString())
                findViewById<TextView>(R.id.renderTvProgress).text = strPercent
                findViewById<TextView>(R.id.renderTvState).text =
                    mAct.resources.getText(R.string.render_converting)
            } else {
                // At 100 or more, the back button is hidden and the display is pinned at 99, and
                // the confirmation panel is closed so onBack can no longer be triggered.
                findViewById<RelativeLayout>(R.id.renderLayoutBack).visibility = View.INVISIBLE
                findViewById<LottieAnimationView>(R.id.renderAnimationView).progress = 99 / 100f
                findViewById<LottieAnimationView>(R.id.renderAnimationView).setMaxFrame(
                    99)
                findViewById<TextView>(R.id.renderTvProgress).text = "99"
                findViewById<TextView>(R.id.renderTvState).text =
                    mAct.resources.getText(R.string.render_converting)
                hideLayoutSure()
            }
        }
    }

    /**
     * setProgress posts again, but runOnUiThread runs at once when already on the UI thread, so
     * the reset finishes within this one posted block.
     */
    fun resetDialog() {
        mAct.runOnUiThread {
            findViewById<TextView>(R.id.renderTvProgress).text = "0"
            findViewById<LottieAnimationView>(R.id.renderAnimationView).progress = 0f
            setProgress(0f)
        }
    }

    fun showDialog() {
        // The slot is filled only while it has no children, so a later showDialog keeps the ad
        // already loaded.
        if (findViewById<LinearLayout>(R.id.renderLayoutAds).childCount <= 0) {
            // A screen that set its own ads loader fills the slot itself.
            if (mOnLoadAdsInRenderListener != null) mOnLoadAdsInRenderListener?.onLoadAds(findViewById(R.id.renderLayoutAds))
            else InstanceConnectLibWithAds.loadAdsNative(
                findViewById<LinearLayout>(R.id.renderLayoutAds),
                InstanceConnectLibWithAds.nativeLager, 1, false
            )
        }
        // This restores the back button that setProgress hides once it reaches 100, so a reused
        // dialog can be backed out of again.
        findViewById<RelativeLayout>(R.id.renderLayoutBack).visibility = View.VISIBLE
        mAct.runOnUiThread {
            // The title, progress and panel are all reset before show(), so a reused dialog does
            // not flash the previous run's state.
            checkTitle()
            resetDialog()
            hideLayoutSure()
            show()
        }
    }

    fun setBitmapCoverRender(path: String) {
        // Glide loads the cover asynchronously, so the image may appear after the dialog is shown.
        Glide.with(mAct).load(path).into(findViewById(R.id.imgCoverRender))
    }

    fun setBitmapCoverRenderWithBitmap(path: Bitmap) {
        Glide.with(mAct).load(path).into(findViewById(R.id.imgCoverRender))
    }

    fun setBitmapCoverRenderWithPathVideo(pathVideo: String) {
        try {
            // A null frame from the video falls back to the no-image drawable; exceptions thrown
            // while making this call are swallowed.
            ToolsVideoUtils.getImageBitmapFromVideo(mAct, 1000, pathVideo) { bitmap ->
                if (bitmap != null) {
                    Glide.with(mAct).load(bitmap).into(findViewById(R.id.imgCoverRender))
                } else {
                    Glide.with(mAct).load(R.drawable.tools_video_ic_no_image).into(
                        findViewById(R.id.imgCoverRender)
                    )
                }
                println()
            }
        } catch (e: Exception) {

        }

    }

    fun setBitmapCoverRenderWithPathGif(pathGif: String) {
        try {
            val imgDefaultId = R.drawable.tools_video_ic_no_image
            // An empty path shows the no-image drawable without trying to load a GIF.
            if (pathGif.isEmpty()) {
                Glide.with(mAct)
                    .load(imgDefaultId)
                    .into(findViewById(R.id.imgCoverRender))
                return
            }
            Glide.with(mAct)
                .asGif()
                .load(pathGif)
                .placeholder(imgDefaultId)
                .listener(object : RequestListener<GifDrawable> {
                    override fun onResourceReady(
                        resource: GifDrawable,
                        model: Any,
                        target: Target<GifDrawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Only the first frame is shown as a still bitmap, and the no-image
                        // drawable is used when there is none.
                        val bitmap = resource.firstFrame
                        if (bitmap != null) {
                            findViewById<ImageView>(R.id.imgCoverRender)
                                .setImageBitmap(bitmap)
                        } else {
                            findViewById<ImageView>(R.id.imgCoverRender)
                                .setImageResource(imgDefaultId)
                        }
                        // Returning true tells Glide the result is handled, so it does not put the
                        // animated drawable into the target.
                        return true
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<GifDrawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning true below stops Glide from applying its own error handling,
                        // so the no-image drawable set here replaces the placeholder.
                        findViewById<ImageView>(R.id.imgCoverRender)
                            .setImageResource(imgDefaultId)
                        return true
                    }
                })
                .into(findViewById(R.id.imgCoverRender))
        } catch (e: Exception) {

        }

    }


    /**
     * These are the values setTypeRender accepts; any value other than TYPE_VIDEO gets the GIF
     * title.
     */
    companion object {
        const val TYPE_VIDEO = 0
        const val TYPE_GIF = 1
    }
}
