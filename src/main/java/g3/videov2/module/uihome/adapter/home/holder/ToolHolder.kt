/*
 * Sizes and wires up the home screen's tools row inside a RecyclerView. When the holder is
 * created, it reads the screen width once and derives two pixel widths. Each bind through
 * containerTool sets six GIF tool containers to the wider width and thirteen video tool layouts to
 * the narrower one, then calls listenerHomeMenu. That method attaches a touch handler to fifteen
 * video tool layouts and six GIF tool image buttons. Each handler forwards its tap to one callback
 * on the hosting UiHomeActivity's mOnHomeListener. Widths are computed only at construction, while
 * the resizing and handler setup repeat on every bind.
 */
package g3.videov2.module.uihome.adapter.home.holder

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.entities.UIHomeDataModel
import g3.videov2.module.uihome.entities.UIHomeResponseModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import kotlinx.android.extensions.LayoutContainer

/**
 * containerView's context must be an Activity for init and a UiHomeActivity for the tap handlers,
 * or the casts throw ClassCastException. LayoutContainer comes from Kotlin Android Extensions and
 * exposes containerView to that plugin, though every lookup here goes through findViewById.
 */
class ToolHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Pixel width for the six GIF tool containers. It is assigned only in init within this class,
     * but as a public var, callers can overwrite it before containerTool runs.
     */
    var widthItem: Int

    /**
     * Pixel width for the thirteen video tool layouts, about two thirds of widthItem because 0.14
     * / 0.211555 is roughly 0.66.
     */
    var widthItemTools: Int

    init {
        // Item widths are fixed fractions of the screen width
        val screenWidth = UiHomeAppUtils().getScreenWidth(itemView.context as Activity).toDouble()
        // Example: with a 1080 px screen, 1080 × 0.211555 = 228.48, which toInt truncates toward
        // zero to 228. The next line gives 1080 × 0.14 = 151.2, truncated to 151. The width is
        // converted to Double first so the fractions are not lost to integer arithmetic.
        widthItem = (screenWidth * 0.211555).toInt()
        widthItemTools = (screenWidth * 0.14).toInt()
    }

    /**
     * Binds the tools row for one adapter position. position must be a valid index into
     * data.listUIHome, or the lookup throws IndexOutOfBoundsException before any view is touched.
     * Every view is found by id inside containerView on each call, and findViewById returns null
     * for an id that the inflated layout lacks.
     */
    fun containerTool(data: UIHomeResponseModel, position: Int) {
        val item: UIHomeDataModel = data.listUIHome[position]

        // The six GIF tool containers all take widthItem, so at a 1080 px screen each becomes 228
        // px wide.
        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.llGifToVideoTools),
            widthItem
        )

        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.llGifToPhotoTools),
            widthItem
        )

        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.llCameraToGifTools),
            widthItem
        )

        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.llGifRecorderTools),
            widthItem
        )

        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.llGifCompressTools),
            widthItem
        )

        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.llGifCropTools),
            widthItem
        )

        // From here the video tool layouts take the narrower widthItemTools, which is 151 px on a
        // 1080 px screen. The video-to-GIF and resize layouts get touch handlers in
        // listenerHomeMenu but are not resized here, so they keep the width their layout gives
        // them.
        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutVideoTrimmer),
            widthItemTools
        )

        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutVideoJoiner),
            widthItemTools
        )

        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutVideoMp3),
            widthItemTools
        )

        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutCropVideo),
            widthItemTools
        )
        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutFastSlow),
            widthItemTools
        )
        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutFormatVideo),
            widthItemTools
        )
        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutReverseVideo),
            widthItemTools
        )

        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutFilterVideo),
            widthItemTools
        )

        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutRotateVideo),
            widthItemTools
        )

        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutAddAudio),
            widthItemTools
        )

        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutAdjustVideo),
            widthItemTools
        )

        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutRemoveAudio),
            widthItemTools
        )
        UiHomeAppUtils().resizeViewWidthByPixel(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutSnapVideo),
            widthItemTools
        )

        // Handlers are attached after resizing on every bind, so each call to containerTool
        // registers them again on the same views.
        listenerHomeMenu()
    }

    /**
     * Each handler resolves UiHomeActivity from itemView.context at tap time rather than at bind
     * time. It calls the listener through a safe call, so a tap while mOnHomeListener is null does
     * nothing instead of throwing.
     */
    private fun listenerHomeMenu() {
        // Every tool follows the same pattern: find the view by id, then pass an anonymous
        // OnCustomClickListener whose onCustomClick ignores its view and event arguments and calls
        // exactly one callback.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutVideoTrimmer),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnTrimmer()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutVideoJoiner),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnJoiner()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutVideoMp3),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnVideoMp3()
                }

            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutCropVideo),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnCropVideo()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutFilterVideo),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnFilterVideo()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutRotateVideo),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnRotateVideo()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutAddAudio),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnAddAudio()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutAdjustVideo),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnAdjustVideo()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutFormatVideo),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnFormatVideo()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutReverseVideo),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnReverseVideo()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutVideoToGif),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnVideoToGif()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutFastSlow),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnFastAndSlow()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutSnapVideo),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnSnapVideo()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutResizeVideo),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnResizeVideo()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<LinearLayout>(R.id.uiHomeLayoutRemoveAudio),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onClickBtnRemoveAudioVideo()
                }
            })
        // From here the targets are the ImageView buttons inside the GIF tool containers. Each
        // handler sits on the image, not on the LinearLayout that containerTool resized with
        // widthItem.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<ImageView>(R.id.btnGifToVideoTools),
            object : OnCustomClickListener {
                // The GIF callbacks, such as onGifToVideo here, drop the onClickBtn prefix that
                // the video tool callbacks above use, so the two groups are told apart by name on
                // the listener.
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onGifToVideo()
                }

            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<ImageView>(R.id.btnGifToPhotoTools),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onGifToPhoto()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<ImageView>(R.id.btnCameraToGifTools),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onCameraGif()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<ImageView>(R.id.btnGifRecorderTools),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onRecorderGif()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<ImageView>(R.id.btnGifCompressTools),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onCompressGif()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            containerView.findViewById<ImageView>(R.id.btnGifCropTools),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    (itemView.context as UiHomeActivity).mOnHomeListener?.onCropGif()
                }
            })
    }
}
