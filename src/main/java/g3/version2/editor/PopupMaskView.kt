/*
 * A popup panel for choosing a mask shape for the current photo and tuning its blur, border, edge
 * and star values. onCreate binds the views and builds the fixed list of seven shapes, so it must
 * run before show. Each show then calls fillData, which loads the current photo's stored mask
 * values into the seek bars, builds the shape list once its container is measured, and shows only
 * the extra seek bar that fits the stored shape. Changes are not written to the photo data here;
 * they go out through mOnChangeValueOfMaskView. Back, whether from the button or the system,
 * notifies that listener, hides the panel and tells the activity to hide the mask view.
 */
package g3.version2.editor

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.version2.BaseUI
import g3.version2.WidthHeight
import g3.version2.editor.customview.mask.DataMask
import g3.version2.editor.customview.mask.MaskAdapter
import g3.version2.editor.customview.mask.MaskView
import g3.version2.photos.ControllerPhotos
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import java.util.ArrayList

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupMaskView(
    private val mainEditorActivity: MainEditorActivity,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout),
    OnCustomClickListener {
    val tag = "PopupEditorFilter"


    private var editorMaskBtnBack: ImageView? = null
    private var mLayoutInvert: LinearLayout? = null

    /**
     * The blur row is never hidden by hideAllSeekBar, so it stays visible whatever shape is
     * selected.
     */
    private var mLayoutSeekBarBlur: LinearLayout? = null
    private var mSeekBarBlur: SeekBar? = null
    private var mTvBlur: TextView? = null
    private var mLayoutSeekBarBorder: LinearLayout? = null
    private var mSeekBarBorder: SeekBar? = null
    private var mTvBorder: TextView? = null
    private var mLayoutSeekBarEdge: LinearLayout? = null
    private var mSeekBarEdge: SeekBar? = null
    private var mTvEdge: TextView? = null
    private var mLayoutSeekBarStar: LinearLayout? = null
    private var mSeekBarStar: SeekBar? = null
    private var mTvStar: TextView? = null


    private var mLayoutRv: RelativeLayout? = null
    private var mRvMask: RecyclerView? = null

    private var mMaskAdapter: MaskAdapter? = null
    private var controllerPhotos: ControllerPhotos? = null
    /**
     * Placeholder 1x1 size until initItemAdapter gets the measured width of the list container.
     */
    private var widthHeightLayoutRecyclerView = WidthHeight(1, 1)

    /**
     * Index into mListMask of the selected shape. It is loaded from mask_position_draw in fillData
     * and updated by adapter clicks. showSeekBarCustom indexes the list directly, so the value
     * must lie in 0..6.
     */
    internal var mCurrentPosMask = 0
    /**
     * The order of entries matters. Stored positions are used straight as indexes into this list,
     * so reordering it would map saved photos to different shapes.
     */
    internal var mListMask: ArrayList<DataMask> = ArrayList()

    /**
     * fillData fetches the controller again, so the value used there reflects the activity's state
     * when the panel is shown.
     */
    init {
        val customTimelineVideo = mainEditorActivity.customTimelineVideo
        controllerPhotos = customTimelineVideo?.managerPhotos?.controllerPhotos
    }


    override fun onCreate() {

        mLayoutInvert = layout?.findViewById(R.id.editorMaskBtnInvert)
        editorMaskBtnBack = layout?.findViewById(R.id.editorMaskBtnBack)

        mLayoutSeekBarBlur = layout?.findViewById(R.id.editorMaskLayoutSeekBarBlur)
        mSeekBarBlur = layout?.findViewById(R.id.editorMaskSbBlur)
        mTvBlur = layout?.findViewById(R.id.editorMaskTvBlur)

        mLayoutSeekBarBorder = layout?.findViewById(R.id.editorMaskLayoutSeekBarBorder)
        mSeekBarBorder = layout?.findViewById(R.id.editorMaskSbBorder)
        mTvBorder = layout?.findViewById(R.id.editorMaskTvBorder)


        mLayoutSeekBarEdge = layout?.findViewById(R.id.editorMaskLayoutSeekBarEdge)
        mSeekBarEdge = layout?.findViewById(R.id.editorMaskSbEdge)
        mTvEdge = layout?.findViewById(R.id.editorMaskTvEdge)

        mLayoutSeekBarStar = layout?.findViewById(R.id.editorMaskLayoutSeekBarStar)
        mSeekBarStar = layout?.findViewById(R.id.editorMaskSbStar)
        mTvStar = layout?.findViewById(R.id.editorMaskTvStar)


        mLayoutRv = layout?.findViewById(R.id.editorMaskLayoutRv)
        mRvMask = layout?.findViewById(R.id.editorMaskRvType)


        // Index 0 is NONE. Selecting it shows no seek bar beyond blur.
        mListMask.add(
            DataMask(
                R.string.mask_none, R.drawable.mask_ic_none,
                R.drawable.ic_none_origin_unselect, MaskView.TypeMask.NONE
            )
        )


        mListMask.add(
            DataMask(
                R.string.mask_filmstrip, R.drawable.mask_ic_film,
                R.drawable.mask_ic_film_select, MaskView.TypeMask.FILM
            )
        )

        mListMask.add(
            DataMask(
                R.string.mask_circle, R.drawable.mask_ic_circle,
                R.drawable.mask_ic_circle_select, MaskView.TypeMask.CIRCLE
            )
        )

        mListMask.add(
            DataMask(
                R.string.mask_heart, R.drawable.mask_ic_heart,
                R.drawable.mask_ic_heart_select, MaskView.TypeMask.HEART
            )
        )

        mListMask.add(
            DataMask(
                R.string.mask_rectangle, R.drawable.mask_ic_rec,
                R.drawable.mask_ic_rec_select, MaskView.TypeMask.RECTANGLE
            )
        )

        mListMask.add(
            DataMask(
                R.string.mask_star, R.drawable.mask_ic_star,
                R.drawable.mask_ic_star_select, MaskView.TypeMask.STAR
            )
        )
        mListMask.add(
            DataMask(
                R.string.mask_polygon, R.drawable.mask_ic_polygon,
                R.drawable.mask_ic_polygon_select, MaskView.TypeMask.POLYGON
            )
        )


        // The !! means the layout must contain both views, or onCreate throws.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(mLayoutInvert!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(editorMaskBtnBack!!, this)
    }


    override fun show() {
        // The base show runs first, then the controls are refilled from the current photo each
        // time the panel opens.
        super.show()
        fillData()
    }


    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface OnChangeValueOfMaskView {
        fun onInvert(invert: MaskView.TypeInvert) {}
        fun onBlur(blur: Int) {}
        fun onBorder(border: Int) {}
        fun onStar(star: Int) {}
        fun onEdge(edge: Int) {}
        fun onChangeTypeDraw(position: Int, type: MaskView.TypeMask) {}
        fun onBack() {}
    }

    /**
     * While this is null, moving a seek bar only updates its label and picking a shape only
     * changes which seek bars are visible.
     */
    var mOnChangeValueOfMaskView: OnChangeValueOfMaskView? = null

    /**
     * Each !! throws NullPointerException if there is no current photo or a stored mask value is
     * null. The stored values are taken as they are for progress, with no clamping here.
     */
    override fun fillData() {
        val customTimelineVideo = mainEditorActivity.customTimelineVideo
        controllerPhotos = customTimelineVideo?.managerPhotos?.controllerPhotos

        val mask_variability_blur =
            controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_blur!!
        val mask_variability_border =
            controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_border!!
        val mask_variability_star =
            controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_star!!
        val mask_variability_edge =
            controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_variability_edge!!


        mCurrentPosMask =
            controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.mask_position_draw!!


        mSeekBarBlur?.progress = mask_variability_blur
        mTvBlur?.text = mask_variability_blur.toString()


        mSeekBarBorder?.progress = mask_variability_border
        mTvBorder?.text = mask_variability_border.toString()

        mSeekBarEdge?.progress = mask_variability_edge
        mTvEdge?.text = mask_variability_edge.toString()

        mSeekBarStar?.progress = mask_variability_star
        mTvStar?.text = mask_variability_star.toString()


        // A new adapter is built on each fill. Its selection comes from mCurrentPosMask, which was
        // just loaded from the photo.
        initItemAdapter()
        mMaskAdapter?.notifyDataSetChanged()
        // Reset first, then show the bar that fits the shape. For example, stored position 5 is
        // STAR, so only the star row appears next to blur.
        hideAllSeekBar()
        showSeekBarCustom(mCurrentPosMask)

        // setOnSeekBarChangeListener replaces any earlier listener, so installing the listeners on
        // every show does not stack them.
        listenerSeekbar()
    }

    private fun listenerSeekbar() {
        mSeekBarBlur?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The fromUser check keeps the progress set in fillData from being echoed back to
                // the listener as a change.
                if (fromUser) {

                    mOnChangeValueOfMaskView?.onBlur(progress)
                    mTvBlur?.text = progress.toString()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        mSeekBarBorder?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    mOnChangeValueOfMaskView?.onBorder(progress)
                    mTvBorder?.text = progress.toString()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        mSeekBarEdge?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    mOnChangeValueOfMaskView?.onEdge(progress)
                    mTvEdge?.text = progress.toString()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        mSeekBarStar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    mOnChangeValueOfMaskView?.onStar(progress)
                    mTvStar?.text = progress.toString()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }


    /**
     * The item size is one eighth of the container width, with a height of 1.3 times that. For
     * example, a width of 800 gives items of 100 by 130.
     */
    private fun initItemAdapter() {

        mLayoutRv?.let { layoutRv ->
            // Item size is derived from the measured width of the list container
            AppUtil.getWidthHeightView(layoutRv) { width, height ->
                widthHeightLayoutRecyclerView = WidthHeight(
                    (width * 0.125f).toInt(),
                    (width * 0.125f * 1.3f).toInt()
                )
                mMaskAdapter = MaskAdapter(
                    widthHeightLayoutRecyclerView.width,
                    widthHeightLayoutRecyclerView.height,
                    mListMask
                ) { position ->
                    mCurrentPosMask = position
                    // The listener gets both the index and its shape type. Seek bar visibility is
                    // then reset to match the new shape.
                    mOnChangeValueOfMaskView?.onChangeTypeDraw(mCurrentPosMask, mListMask[position].typeDraw)
                    hideAllSeekBar()
                    showSeekBarCustom(mCurrentPosMask)
                }
                // Marks the stored shape as selected in the new adapter before it is attached.
                mMaskAdapter?.setSelectPosition(mCurrentPosMask)
                mRvMask?.adapter = mMaskAdapter
            }
        }

    }

    /**
     * Hides only the three shape-specific rows; blur is left as it is.
     */
    internal fun hideAllSeekBar() {
        mLayoutSeekBarBorder?.visibility = View.GONE
        mLayoutSeekBarEdge?.visibility = View.GONE
        mLayoutSeekBarStar?.visibility = View.GONE
    }

    /**
     * Each shape maps to at most one extra row: STAR shows star, POLYGON shows edge and RECTANGLE
     * shows border. NONE, FILM, CIRCLE and HEART show none of these, so hideAllSeekBar must run
     * first.
     */
    internal fun showSeekBarCustom(position: Int) {
        if (mListMask[position].typeDraw == MaskView.TypeMask.STAR) {
            mLayoutSeekBarStar?.visibility = View.VISIBLE
        }
        if (mListMask[position].typeDraw == MaskView.TypeMask.POLYGON) {
            mLayoutSeekBarEdge?.visibility = View.VISIBLE
        }
        if (mListMask[position].typeDraw == MaskView.TypeMask.RECTANGLE) {
            mLayoutSeekBarBorder?.visibility = View.VISIBLE
        }
    }


    /**
     * The controller is read again, and the method returns early when it is missing, so clicks do
     * nothing without a current timeline. The !! throws if the view is null.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        val customTimelineVideo = mainEditorActivity.customTimelineVideo
        val controllerPhotos = customTimelineVideo?.managerPhotos?.controllerPhotos
        if (controllerPhotos == null) return

        if (v!! == mLayoutInvert) {
            MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MASK_KEY_INVERT")

            // Toggle: OUTWARD becomes INWARD, and any other value, null included, becomes OUTWARD.
            // The new value is only passed to the listener, which must store it for the next click
            // to toggle back.
            val mask_invert = controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_invert
            if (mask_invert == MaskView.TypeInvert.OUTWARD) {
                mOnChangeValueOfMaskView?.onInvert(MaskView.TypeInvert.INWARD)
            } else {
                mOnChangeValueOfMaskView?.onInvert(MaskView.TypeInvert.OUTWARD)
            }

        } else if (v == editorMaskBtnBack) {
            // Same steps and order as isBackContinue: notify the listener, reset, hide the popup,
            // then hide the activity's mask view.
            mOnChangeValueOfMaskView?.onBack()
            resetView()
            hide()

            mainEditorActivity.hideMaskView()
        }

    }

    /**
     * Returns false when the panel was showing, so the caller stops back handling after closing
     * it. Returns true when the panel is hidden, letting back handling continue.
     */
    override fun isBackContinue(): Boolean {
        if (isShow()) {
            mOnChangeValueOfMaskView?.onBack()
            resetView()
            hide()

            mainEditorActivity.hideMaskView()

            return false
        }
        return true
    }


    /**
     * Called on both back paths just before hide. Its body is empty, so it has no effect.
     */
    private fun resetView() {
    }

}
