/*
 * Full-screen, bottom-anchored dialog offering five audio sources: online music, device, my
 * recordings, sound effects and audio taken from a video. Each row forwards its tap to the
 * ItemClickListener given through setOnItemClickListener, and the online and sound-effect rows
 * first check the network and show a toast when offline. The DialogConfirmExitListener receives
 * onDiaLogInit during onCreate, onViewAds on dismiss when an ad view was attached, and onFinish on
 * every dismiss. Both listeners should be set before the first show, because onCreate reads the
 * exit callback once.
 */
package g3.version2.music.view.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.Toast

import g3.version2.music.view.ItemPickAudioView
import g3.videoeditor.R

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import lib.mylibutils.UtilLibKotlin

open class ViewPickAudioDialogFragment constructor(context: Context) : Dialog(context) {

    /**
     * Only the first two callbacks must be implemented; the other three default to doing nothing.
     */
    interface ItemClickListener {
        fun onPickOnDevice()
        fun onPickOnline()
        fun onPickSoundEffect() {
            // default
        }

        fun onClickMyRecorder() {
            // default
        }

        fun onPickAudioFromVideo() {
            // default
        }
    }

    interface DialogConfirmExitListener {
        fun onDiaLogInit()
        fun onViewAds(viewAds: View)
        fun onFinish()
    }

    /**
     * While this is null, taps on the rows do nothing.
     */
    private var mListener: ItemClickListener? = null
    private var callback: DialogConfirmExitListener? = null
    /**
     * When non-null, dismiss detaches this view from the container and hands it back through
     * onViewAds.
     */
    private var viewAds: View? = null

    /**
     * The container exists only after onCreate has set the content view, so calling this before
     * the dialog is created throws.
     */
    fun showAds(viewAds: View) {
        this.viewAds = viewAds
        val llViewAds = findViewById<LinearLayout>(R.id.llViewAds)
        llViewAds!!.addView(viewAds)
    }

    fun setCallbackExit(dialogConfirmExitListener: DialogConfirmExitListener) {
        this.callback = dialogConfirmExitListener
    }

    /**
     * Unwraps ContextWrapper layers recursively until it reaches an Activity, for example a theme
     * wrapper around an Activity returns that Activity; if no Activity is found, it returns null.
     */
    open fun getActivity(context: Context?): Activity? {
        if (context == null) return null
        return if (context is Activity) context else if (context is
                ContextWrapper
        ) getActivity(context.baseContext) else null
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.llViewPick).setOnClickListener { print(false) }
        val viewPickOnlineMusic = findViewById<ItemPickAudioView>(R.id.viewPickOnlineMusic)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewPickOnlineMusic, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                // When offline, the listener is not called and only the no-internet toast appears.
                if (UtilLibKotlin.isConnectedToNetwork(getActivity(context))) {
                    if (mListener != null) {
                        mListener!!.onPickOnline()
                    }
                } else {
                    Toast.makeText(getActivity(context),   getActivity(context)?.resources!!.getString(R.string.general_util_no_internet), Toast.LENGTH_SHORT).show()
                }
            }

        })
        val viewPickOnDenive = findViewById<ItemPickAudioView>(R.id.viewPickOnDevice)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewPickOnDenive, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, e: MotionEvent?) {
                if (mListener != null) {
                    mListener!!.onPickOnDevice()
                }
            }

        })
        val viewPickMyRecord = findViewById<ItemPickAudioView>(R.id.viewPickMyRecord)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewPickMyRecord, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, e: MotionEvent?) {
                if (mListener != null) {
                    mListener!!.onClickMyRecorder()
                }
            }
        })
        val viewPickSoundEffect = findViewById<ItemPickAudioView>(R.id.viewPickSoundEffect)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewPickSoundEffect, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, e: MotionEvent?) {
                if (UtilLibKotlin.isConnectedToNetwork(getActivity(context))) {
                    if (mListener != null) {
                        mListener!!.onPickSoundEffect()
                    }
                } else {
                    Toast.makeText(getActivity(context),   getActivity(context)?.resources!!.getString(R.string.general_util_no_internet), Toast.LENGTH_SHORT).show()
                }
            }

        })
        val viewPickAudioFromVideo = findViewById<ItemPickAudioView>(R.id.viewPickAudioFromVideo)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(viewPickAudioFromVideo, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, e: MotionEvent?) {
                if (mListener != null) {
                    mListener!!.onPickAudioFromVideo()
                }
            }

        })
        // A tap on this view closes the dialog.
        val mysoundViewDialog = findViewById<View>(R.id.mysoundViewDialog)
        mysoundViewDialog?.setOnClickListener { dismiss() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature has to be requested before setContentView, because window features
        // cannot be changed once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pick_audio_dialog_layout)
        // The window fills the screen with a transparent background, and its content sits at the
        // bottom.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setGravity(Gravity.BOTTOM)
        // onDiaLogInit runs before the rows are wired, and only if the callback was set before
        // creation.
        if (callback != null) {
            callback!!.onDiaLogInit()
        }
        initView()
    }
    /**
     * Enables closing by the back key and by touching outside the dialog; the first show also
     * triggers onCreate.
     */
    fun showDialog() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        show()
    }

    fun setOnItemClickListener(callback: ItemClickListener) {
        mListener = callback
    }

    fun setViewAds() {

    }

    /**
     * Cancelling also ends here, because Dialog.cancel dismisses the dialog. The ad view is
     * removed from its container before it is returned, so the caller can attach it elsewhere.
     */
    override fun dismiss() {
        super.dismiss()
        if (viewAds != null) {
            val llViewAds = findViewById<LinearLayout>(R.id.llViewAds)
            llViewAds?.removeAllViews()
            if (callback != null) {
                callback!!.onViewAds(viewAds!!)
            }
        }
        // onFinish fires on every dismiss, whether or not an ad was shown.
        if (callback != null) {
            callback!!.onFinish()
        }
    }
}
