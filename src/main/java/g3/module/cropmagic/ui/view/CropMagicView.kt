/*
 * A FrameLayout that hosts an image cropper. It inflates its layout and wires its buttons.
 * setPathImage stores the bitmap and then either builds the rectangle and oval ratio lists or
 * hides the bottom bar and opens a rectangular crop directly. Every shape switch replaces the
 * CropFragment in frameCropImage and, after a short delay, gives it the stored bitmap and fades
 * out the loading overlay. Ratio picks and free-crop toggles all write into one shared
 * CropImageViewOptions that is pushed to the current fragment. Apply starts an async crop, and
 * OnCropComplete forwards the result and the crop rectangle to the ICropListenner.
 */
package g3.module.cropmagic.ui.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.module.cropmagic.R
import g3.module.cropmagic.bean.CropItem
import g3.module.cropmagic.`object`.CropListItemFactory
import g3.module.cropmagic.`object`.OvalUtils
import g3.module.cropmagic.`object`.RectangleUtils
import g3.module.cropmagic.ui.CropImageViewOptions
import g3.module.cropmagic.ui.CropPreset
import g3.module.cropmagic.ui.OnCropListener
import g3.module.cropmagic.ui.adapter.CropOvalAdapter
import g3.module.cropmagic.ui.adapter.CropRectangleAdapter
import g3.module.cropmagic.ui.base.OnRecyclerObjectClickListener
import g3.module.cropmagic.ui.listener.ICropListenner
import g3.module.cropmagic.utils.BaseRx
import g3.module.cropmagic.utils.CropViewUtils
import kotlinx.android.synthetic.main.activity_crop_magic.view.*

class CropMagicView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, OnCropListener {
    // Set by setPathImage. setMainFragmentByPreset casts it to FragmentActivity, so it must be
    // set, and be one, before any fragment is created.
    private var mActivity: Activity? = null
    // Replaced on every preset switch. setRect, ivClose and OnCropComplete dereference it with !!,
    // so a fragment must already exist when they run.
    var mCurrentFragment: CropFragment? = null

    // One options instance that changeRatioCrop and makeToDefault change in place.
    // setCurrentOptions swaps in a different instance.
    private var mCropImageViewOptions = CropImageViewOptions()

    // Starts as the input image. OnCropComplete overwrites it with the crop result, so a later
    // shape switch loads the cropped bitmap, or nothing if the result was null.
    private var bitmap: Bitmap? = null
    // Tracks the active shape. onClick checks it so that pressing the shape that is already active
    // does nothing.
    private var isRect = true
    private var mListCropItemsRectangle = ArrayList<CropItem>()
    private var mListCropItemsOval = ArrayList<CropItem>()
    private var mCropRectangleAdapter: CropRectangleAdapter? = null
    private var mCropOvalAdapter: CropOvalAdapter? = null

    private val COLOR_NONE_SELECTED = "#959595"
    private val COLOR_SELECTED = "#50B7FF"
    private var listener: ICropListenner? = null

    // Runs once the loading overlay has finished fading out. The default does nothing.
    private var onLoadingHide: () -> Unit = {

    }

    fun setOnLoadingHide(onLoadingHide: () -> Unit) {
        this.onLoadingHide = onLoadingHide
    }

    init {
        // Attaching to this view lets the synthetic view references used by setOnClick resolve, so
        // inflation has to come first.
        LayoutInflater.from(context).inflate(R.layout.activity_crop_magic, this, true)
        setOnClick()
    }

    // With isSelectRatio false, neither ratio list nor adapter is built and only a rectangular
    // fragment is shown.
    fun setPathImage(bitmap: Bitmap, activity: Activity, isSelectRatio: Boolean = true) {
        mActivity = activity
        showLoading()
        this.bitmap = bitmap
        if (isSelectRatio) {
            // Builds both lists. The rectangle step also creates the first fragment, which hides
            // the loading overlay.
            initRecyclerViewCrop()
        } else {
            layoutBottomCrop.visibility = View.GONE
            setMainFragmentByPreset(CropPreset.RECT)
        }
    }

    fun setRect(rect: Rect) {
        mCurrentFragment!!.cropView?.setCropRect(rect)
    }


    private fun showLoading() {
        // The cast throws if the context is not an AppCompatActivity. The exception is caught and
        // printed, so the overlay is simply not shown.
        try {
            (context as AppCompatActivity).runOnUiThread {
                CropViewUtils().fadeInView(layoutLoadingCenterCrop)
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    private fun hideLoading() {
        try {
            (context as AppCompatActivity).runOnUiThread {
                // onLoadingHide fires from the fade-out completion callback, not when the fade
                // starts.
                CropViewUtils().fadeOutView(layoutLoadingCenterCrop) {
                    onLoadingHide.invoke()
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    private fun initRecyclerViewCrop() {
        loadAndInitAdapterRectangle()
        loadAndInitAdapterCropOval()
    }

    private fun setOnClick() {
        // swallow clicks on the root so they don't reach views underneath
        drawer_layout.setOnClickListener { }
        btnFreeRectangle.setOnClickListener(this)
        btnFreeOval.setOnClickListener(this)

        btnCropRect.setOnClickListener(this)
        btnCropEclipse.setOnClickListener(this)

        ivClose.setOnClickListener(this)
        ivApply.setOnClickListener(this)
    }

    //// free crop rectangle

    private fun loadAndInitAdapterRectangle() {
        mListCropItemsRectangle =
            CropListItemFactory(RectangleUtils()).getListCropItem()
        mCropRectangleAdapter = CropRectangleAdapter(context)
        recyclerViewCrop.adapter = mCropRectangleAdapter
        recyclerViewCrop.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mCropRectangleAdapter!!.items = mListCropItemsRectangle
        // A preset tap marks that item as selected, greys the free-rectangle icon and text, and
        // locks the crop to the item's ratio.
        mCropRectangleAdapter!!.setListener(object : OnRecyclerObjectClickListener<CropItem>() {
            override fun onItemClicked(item: CropItem, position: Int) {
                notifyItemCropRectangleAdapter(item, position)
                ivFreeRectangle.setColorFilter(Color.parseColor(COLOR_NONE_SELECTED))
                changeTextNormalRectangle()
                changeRatioCrop(item)
            }
        })

        // The rectangle shape is the starting fragment whenever the ratio lists are built.
        setMainFragmentByPreset(CropPreset.RECT)
    }

    private fun changeTextNormalRectangle() {
        tvFreeRectangle.setTextAppearance(context, R.style.Segoe_Regular)
        // Style 0 is Typeface.NORMAL. The selected variants pass 1, which is Typeface.BOLD.
        tvFreeRectangle.setTypeface(tvFreeRectangle.getTypeface(), 0)
        tvFreeRectangle.setTextColor(resources.getColor(R.color.c_crop_item__normal))
    }

    // The oval adapter is prepared here but not attached to the RecyclerView.
    // showHideRectangleOval attaches it when the circular shape is chosen.
    private fun loadAndInitAdapterCropOval() {
        mListCropItemsOval = CropListItemFactory(OvalUtils()).getListCropItem()
        mCropOvalAdapter = CropOvalAdapter(context)
        mCropOvalAdapter!!.setListener(object : OnRecyclerObjectClickListener<CropItem>() {
            override fun onItemClicked(item: CropItem, position: Int) {
                notifyItemCropOvalAdapter(item, position)
                ivFreeOval.setColorFilter(Color.parseColor(COLOR_NONE_SELECTED))
                changeTextNormalOval()
                changeRatioCrop(item)
            }
        })
        mCropOvalAdapter!!.items = mListCropItemsOval
    }

    private fun changeTextOvalSelected() {
        tvFreeOval.setTextAppearance(context, R.style.Segoe_Regular)
        tvFreeOval.setTypeface(tvFreeOval.getTypeface(), 1)
        tvFreeOval.setTextColor(resources.getColor(R.color.c__crop_item_text_selected))
    }

    private fun changeTextNormalOval() {
        tvFreeOval.setTextAppearance(context, R.style.Segoe_Regular)
        tvFreeOval.setTypeface(tvFreeOval.getTypeface(), 0)
        tvFreeOval.setTextColor(resources.getColor(R.color.c_crop_item_text_normal))
    }

    private fun notifyItemCropOvalAdapter(item: CropItem, position: Int) {
        // Keeps a single selection: every item is cleared first, then only the tapped one is
        // marked.
        for (cropItem in mCropOvalAdapter!!.items) {
            cropItem.isSelected = false
        }
        item.isSelected = true
        mCropOvalAdapter!!.notifyDataSetChanged()
    }

    private fun notifyItemCropRectangleAdapter(item: CropItem, position: Int) {
        for (cropItem in mCropRectangleAdapter!!.items) {
            cropItem.isSelected = false
        }
        item.isSelected = true
        mCropRectangleAdapter!!.notifyDataSetChanged()
    }

    ////change aspect ratio crop
    fun changeRatioCrop(item: CropItem) {
        // For example, an item whose point is (16, 9) gives aspectRatio Pair(16, 9) with
        // fixAspectRatio true. The options are pushed only if a fragment exists.
        val point: Point = item.point
        mCropImageViewOptions.showProgressBar = false
        mCropImageViewOptions.fixAspectRatio = true
        mCropImageViewOptions.aspectRatio = Pair(point.x, point.y)
        if (mCurrentFragment != null) {
            mCurrentFragment!!.cropImageViewOptions = mCropImageViewOptions
        }
    }

    // set shape crop is rectangle or oval by custom preset crop
    private fun setMainFragmentByPreset(demoPreset: CropPreset) {
        // The new fragment receives this view as its crop listener. commitAllowingStateLoss avoids
        // an exception if the activity has already saved its state.
        val manager = (mActivity as FragmentActivity?)!!.supportFragmentManager
        mCurrentFragment = CropFragment(this, demoPreset)
        manager.beginTransaction()
            .replace(R.id.frameCropImage, mCurrentFragment!!)
            .commitAllowingStateLoss()
        // Fragment commits run asynchronously, so the 50 ms delay lets the fragment attach before
        // the bitmap is set. The overlay is hidden even when there is no bitmap.
        Handler().postDelayed({
            if (bitmap != null) {
                mCurrentFragment!!.setImageBitmap(bitmap)
            }
            hideLoading()
        }, 50)
    }


    private fun showHideRectangleOval(demoPreset: CropPreset) {
        // CIRCULAR shows the oval list and the free-oval button. Any other preset shows the
        // rectangle list and the free-rectangle button.
        if (CropPreset.CIRCULAR == demoPreset) {
            recyclerViewCrop.setAdapter(mCropOvalAdapter)
            btnFreeRectangle.visibility = GONE
            btnFreeOval.visibility = VISIBLE
        } else {
            recyclerViewCrop.setAdapter(mCropRectangleAdapter)
            btnFreeRectangle.visibility = VISIBLE
            btnFreeOval.visibility = GONE
        }
    }

    fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // Scales by densityDpi / 160. For example, 10 dp at 480 dpi gives 10 × 3 = 30 px.
        return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    // v0 gets the selected tint and v1 the normal tint.
    fun updateColor(v0: ImageView, v1: ImageView, context: Context) {
        v0.setColorFilter(resources.getColor(R.color.c__crop_item_selected))
        v1.setColorFilter(resources.getColor(R.color.c_crop_item__normal))
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Switching to oval recreates the fragment, swaps in the oval list and resets to free
            // cropping. The order matters because makeToDefault pushes options to the fragment
            // created just before it.
            R.id.btnCropEclipse -> if (isRect) {
                updateColor(btnCropEclipse, btnCropRect, context)
                isRect = false
                setMainFragmentByPreset(CropPreset.CIRCULAR)
                showHideRectangleOval(CropPreset.CIRCULAR)
                freeCropOvalClick()
            }
            R.id.btnCropRect -> if (!isRect) {
                updateColor(btnCropRect, btnCropEclipse, context)
                isRect = true
                setMainFragmentByPreset(CropPreset.RECT)
                showHideRectangleOval(CropPreset.RECT)
                freeCropRectangleClick()
            }
            // The crop result arrives later through OnCropComplete. If there is no crop view, a
            // toast is shown instead.
            R.id.ivApply -> if (mCurrentFragment != null
                && mCurrentFragment!!.cropView != null
            ) {
                mCurrentFragment!!.cropView!!.getCroppedImageAsync()
            } else {
                Toast.makeText(mActivity, R.string.message_cut_img_error, Toast.LENGTH_SHORT).show()
            }
            R.id.ivClose -> {
                if (listener != null) {
                    // The close callback still reports the crop rectangle currently shown in the
                    // crop view.
                    listener!!.onClose(mCurrentFragment!!.cropView?.cropRect!!)
                }
            }
            R.id.btnFreeRectangle -> {
                // Free rectangle also runs the free-oval reset, which clears any oval selection
                // and marks the free-oval label and icon as selected too.
                freeCropRectangleClick()
                freeCropOvalClick()
            }
            R.id.btnFreeOval -> freeCropOvalClick()
        }
    }

    private fun freeCropOvalClick() {
        // The order is: clear preset selections and highlight the free button, then unlock the
        // aspect ratio.
        changeFreeAdapterOval()
        makeToDefault()
    }

    private fun freeCropRectangleClick() {
        changeFreeAdapterRectangle()
        makeToDefault()
    }

    private fun changeFreeAdapterOval() {
        // Clears the backing list directly. This affects the adapter because its items were
        // assigned from the same list.
        for (cropItem in mListCropItemsOval) {
            cropItem.isSelected = false
        }
        mCropOvalAdapter!!.notifyDataSetChanged()
        changeTextOvalSelected()
        ivFreeOval.setColorFilter(Color.parseColor(COLOR_SELECTED))
    }

    private fun changeTextRectangleSelected() {
        tvFreeRectangle.setTextAppearance(context, R.style.Segoe_Regular)
        tvFreeRectangle.setTypeface(tvFreeOval.getTypeface(), 1)
        tvFreeRectangle.setTextColor(resources.getColor(R.color.c__crop_item_text_selected))
    }

    private fun changeFreeAdapterRectangle() {
        for (cropItem in mListCropItemsRectangle) {
            cropItem.isSelected = false
        }
        mCropRectangleAdapter!!.notifyDataSetChanged()
        changeTextRectangleSelected()
        ivFreeRectangle.setColorFilter(Color.parseColor(COLOR_SELECTED))
    }

    // Only unlocks the ratio. The last aspectRatio value stays in the options object.
    private fun makeToDefault() {
        mCropImageViewOptions.showProgressBar = false
        mCropImageViewOptions.fixAspectRatio = false
        if (mCurrentFragment != null) {
            mCurrentFragment!!.cropImageViewOptions = mCropImageViewOptions
        }
    }

    // The new instance is not pushed to the fragment here. It takes effect on the next ratio or
    // free-crop change.
    fun setCurrentOptions(options: CropImageViewOptions) {
        mCropImageViewOptions = options
    }

    private fun removeAdsAndCallbacks() {
        // Releases baseRx only when one has been set.
        if (baseRx != null) {
            baseRx!!.onDestroy()
        }
    }

    fun setCropListener(callback: ICropListenner) {
        listener = callback
    }

    // Stores the result as the current bitmap. A null result reports onClose and a non-null result
    // reports onApplyCrop, both with the crop rectangle from the current fragment.
    override fun OnCropComplete(bitmap: Bitmap?) {
        this@CropMagicView.bitmap = bitmap
        if (bitmap == null) {
            if (listener != null)
                listener!!.onClose(mCurrentFragment!!.cropView?.cropRect!!)
        } else {
            if (listener != null)
                listener!!.onApplyCrop(bitmap, mCurrentFragment!!.cropView?.cropRect!!)
        }
    }

    companion object {
        private const val TAG = "CropMagicView"
    }

    private var baseRx: BaseRx? = null
}
