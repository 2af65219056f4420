/*
 * Applies a ripple distortion to video frames as a timeline effect with speed and range sliders.
 * newItem builds and registers a fresh instance, init restores the saved model and binds both
 * sliders, and makeJsonObjectDataOfItem writes the model back as JSON. For each frame inside the
 * item's range, onDraw keeps only the first frames of the item and turns the frame's step into a
 * ripple radius and a displacement amount. showRipple then rebuilds an 11 by 11 vertex grid, and
 * warp moves the vertices near the ring. The warped grid is drawn into the temporary bitmap, which
 * is painted over the frame. rippleRadius and the two vertex arrays are shared state that
 * showRipple refreshes before each warp.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyRipplesEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Serves as the listener for both sliders and tells them apart by reference in onProgressChanged.
 */
class ItemRipplesEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects,
    ) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    private var seekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null

    var easingInterpolator: EasingInterpolator? = null

    /**
     * Current ring radius in bitmap pixels. showRipple writes it, and warp and getRipplePoint read
     * it, so it must be set before warp runs.
     */
    private var rippleRadius: Float = 0.toFloat()

    /**
     * Starts with the model's defaults and is replaced in init when saved JSON exists.
     */
    private var partyRipplesEffectModel: PartyRipplesEffectModel = PartyRipplesEffectModel()

    /**
     * Both lists are cleared and refilled on every onDraw call, so they hold no state between
     * frames.
     */
    private var mArrFrame: ArrayList<Int> = arrayListOf()
    private var mArrFinalHasEffect: ArrayList<ObjEffect> = arrayListOf()

    /**
     * position is an absolute frame index; step is that frame's 0-based offset from the first
     * rippled frame.
     */
    class ObjEffect(var position: Int, var step: Int)

    /**
     * The mesh has 10 by 10 cells, so it needs 11 by 11 = 121 vertices, matching VERTS_COUNT.
     */
    private val MESH_WIDTH = 10
    private val MESH_HEIGHT = 10
    private val VERTS_COUNT = (MESH_WIDTH + 1) * (MESH_HEIGHT + 1)

    /**
     * Each array holds interleaved x,y pairs: 242 floats in row-major order. staticVerts is the
     * undistorted grid and targetVerts is the warped grid passed to drawBitmapMesh.
     */
    private val staticVerts = FloatArray(VERTS_COUNT * 2)
    private val targetVerts = FloatArray(VERTS_COUNT * 2)

    /**
     * Used twice: onDraw divides the path length by it, and showRipple multiplies progress by it,
     * so the two uses cancel in the final radius.
     */
    private val rippleSpeed = 15f

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A fresh instance is built and populated, so this object serves only as a factory here.
        val effect = ItemRipplesEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null)
            effect.itemEffectData = itemEffectData
        effect.init()
        // For a new effect, as opposed to one restored from cache, the last effect is removed and
        // this one becomes the preview key.
        if (!effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                effect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(effect)
        // The first callback runs whenever the timeline span changes and pushes the new inclusive
        // frame range to the controller. The second callback runs once the item is added.
        managerCustomViewItemInTimeLine.addItemEffect(effect, { start, last ->
            effect.itemEffectData.startIndexFrame = start
            effect.itemEffectData.endIndexFrame = last
            controllerVideoEffects.updateIndexFrameForItem(effect)
        }, {
            // Preview playback is skipped for cached reloads, but onAddSuccess is called in both
            // cases.
            if (!effect.itemEffectData.isReloadFromCache)
                playPreview(effect)
            onAddSuccess()
        })
    }



    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.party_ripples)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        // The model must be loaded before the slider positions are derived from it; otherwise the
        // sliders would show the defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty())
            partyRipplesEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                PartyRipplesEffectModel::class.java
            )
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed_range, null)

        this.seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed) as SeekBar?
        this.txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed) as TextView?
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // showCurrent is stored on the minShow..maxShow scale. The slider shows it as a
        // percentage, and the label shows the same number.
        val percentageSpeed = AppUtil.valueToPercentageInRange(
            partyRipplesEffectModel.showCurrent,
            partyRipplesEffectModel.minShow,
            partyRipplesEffectModel.maxShow
        )
        seekBarSpeed?.progress = percentageSpeed
        txtPercentSpeed?.text = percentageSpeed.toString()

        this.seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange) as SeekBar?
        this.txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange) as TextView?
        seekBarRange?.setOnSeekBarChangeListener(this)
        val percentageRange = AppUtil.valueToPercentageInRange(
            partyRipplesEffectModel.rangeCurrent,
            partyRipplesEffectModel.minRange,
            partyRipplesEffectModel.maxRange
        )
        seekBarRange?.progress = percentageRange
        txtPercentRange?.text = percentageRange.toString()
    }

    override fun onReset() {
        super.onReset()
        // Both model values go back to their defaults and the sliders are moved to match. The
        // preview then replays so the reset is visible.
        partyRipplesEffectModel.showCurrent = partyRipplesEffectModel.defaultShow
        val percentageSpeed = AppUtil.valueToPercentageInRange(
            partyRipplesEffectModel.showCurrent,
            partyRipplesEffectModel.minShow,
            partyRipplesEffectModel.maxShow
        )
        seekBarSpeed?.progress = percentageSpeed
        txtPercentSpeed?.text = percentageSpeed.toString()

        partyRipplesEffectModel.rangeCurrent = partyRipplesEffectModel.defaultRange
        val percentageRange = AppUtil.valueToPercentageInRange(
            partyRipplesEffectModel.rangeCurrent,
            partyRipplesEffectModel.minRange,
            partyRipplesEffectModel.maxRange
        )
        seekBarRange?.progress = percentageRange
        txtPercentRange?.text = percentageRange.toString()
        playPreview(this)
    }

    /**
     * Serializes the whole model; init parses this same string back with the same Gson setup.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyRipplesEffectModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()
        try {
            // Frames outside the item's inclusive start..end range are left untouched.
            if (indexFrame > itemEffectData.endIndexFrame || itemEffectData.startIndexFrame > indexFrame)
                return
            System.currentTimeMillis()
            // sizeShow is the number of frames the ripple spans. The speed slider shifts it by
            // defaultMinShow, and the sum is truncated to an Int.
            val sizeShow = (partyRipplesEffectModel.showCurrent + partyRipplesEffectModel.defaultMinShow).toInt()
            val sizeHide = partyRipplesEffectModel.defaultHide
            // rangeCurrent lengthens the ripple's travel here and, further down, becomes the
            // ring's band width.
            val offsetValue = partyRipplesEffectModel.rangeCurrent

            mArrFrame.clear()
            // Both ends are inclusive: start 30 and end 100 give 71 entries.
            for (i in itemEffectData.startIndexFrame..itemEffectData.endIndexFrame) {
                mArrFrame.add(i)
            }
            mArrFinalHasEffect.clear()
            mArrFinalHasEffect.addAll(splitArray(mArrFrame, sizeShow, sizeHide))

            // A linear search for the current frame. Only frames that splitArray kept can match,
            // so later frames of the item are drawn without a ripple.
            for (x in mArrFinalHasEffect.indices) {
                if (indexFrame == mArrFinalHasEffect[x].position) {
                    // For a 1920x1080 frame, the diagonal is about 2202.9, which truncates to
                    // 2202. With a range of 100, time = 2302/15/2 ≈ 76.73. At the path end,
                    // showRipple's radius is 76.73*15 ≈ 1151, about half the diagonal plus half
                    // the range.
                    val time =
                        (getLength(resource.width.toFloat(), resource.height.toFloat()).toInt() + offsetValue) / rippleSpeed/ 2f
                    var customPath = Path().apply {
                        moveTo(0f, 0f)
                        lineTo(time, time)
                        close()
                    }
                    // Maps this frame's step within 0..sizeShow onto a diagonal path. The x
                    // coordinate of the returned point becomes progress, and it runs up to time.
                    val progressPoint = BaseCalculatorAnimation.getValue(
                        mArrFinalHasEffect[x].step,
                        0,
                        sizeShow,
                        customPath,
                        easingInterpolator
                    )

                    // A second path from 0 to 12 gives the pixel displacement applied to vertices
                    // on the ring at this step.
                    customPath = Path().apply {
                        moveTo(0f, 0f)
                        lineTo(12f, 12f)
                        close()
                    }
                    val offsetValuePoint = BaseCalculatorAnimation.getValue(
                        mArrFinalHasEffect[x].step,
                        0,
                        sizeShow,
                        customPath,
                        easingInterpolator
                    )
                    // The ring is centred on the bitmap. Note the argument order: the 0..12 amount
                    // fills the offsetValue slot and rangeCurrent fills the rippleWidth slot.
                    showRipple(
                        resource,
                        resource.width / 2f,
                        resource.height / 2f,
                        progressPoint.x,
                        offsetValuePoint.x,
                        offsetValue
                    )
                    // The mesh arguments 10 and 10 need 121 vertices starting at offset 0, and no
                    // colors are passed. If canvasTmp or bitmapTmp is null, nothing is drawn.
                    canvasTmp?.drawBitmapMesh(
                        resource,
                        MESH_WIDTH,
                        MESH_HEIGHT,
                        targetVerts,
                        0,
                        null,
                        0,
                        paintTmp
                    )
                    bitmapTmp?.let { canvasDraw.drawBitmap(it, 0f, 0f, null) }


                    // Each frame index appears at most once in the list, so the search stops after
                    // the first match.
                    break
                }
            }

        } catch (e: Exception) {
            // Any drawing failure is logged, and the frame keeps whatever was drawn before the
            // exception.
            Log.e("ItemRipplesEffect", "onDraw failed", e)
        }
    }

    override fun onProgressChanged(
        seekBar: SeekBar?,
        progressParam: Int,
        isUser: Boolean
    ) {
        // Programmatic progress changes, such as those from init and onReset, are ignored here, so
        // only a drag updates the model.
        if (isUser) {
            if (seekBar == seekBarSpeed) {
                // The speed slider writes showCurrent, which changes how many frames the ripple
                // spans.
                partyRipplesEffectModel.showCurrent = AppUtil.percentageToValueInRange(
                    progressParam,
                    partyRipplesEffectModel.minShow,
                    partyRipplesEffectModel.maxShow,
                    true
                )

                txtPercentSpeed?.text = progressParam.toString()
            } else if (seekBar == seekBarRange) {
                // The range slider writes rangeCurrent, which widens the ring band and lengthens
                // its travel.
                partyRipplesEffectModel.rangeCurrent = AppUtil.percentageToValueInRange(
                    progressParam,
                    partyRipplesEffectModel.minRange,
                    partyRipplesEffectModel.maxRange,
                    true
                )

                txtPercentRange?.text = progressParam.toString()
            }
        }

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview replays once when the drag ends, not on every progress step.
        playPreview(this)
    }

    private fun splitArray(
        arr: ArrayList<Int>,
        sizeShow: Int,
        sizeHide: Int
    ):
            ArrayList<ObjEffect> {
        val newArrFinal = arrayListOf<ObjEffect>()


        // step counts the frames already kept. isShow turns false once sizeShow frames are kept,
        // so every later frame is skipped.
        var step = 0
        var isShow = true
        // Only the first sizeShow frames get the effect
        for (x in arr.indices) {
            // With sizeShow 5 and frames 30..100, the result is (30,0) through (34,4). When
            // sizeShow is 0, one entry (first frame, step 0) is still kept; a negative sizeShow
            // keeps none.
            if (step <= sizeShow && isShow) {
                newArrFinal.add(
                    ObjEffect(
                        arr[x],
                        step
                    )
                )
                step++
                if (step == sizeShow)
                    isShow = false
            }
        }


        return newArrFinal
    }

    /**
     * Store the position of the control points
     *
     * @param bitmap Bitmap to be warped
     */
    private fun initData(
        bitmap: Bitmap
    ) {
        // Called on every showRipple, so the grid always matches the current bitmap's size and any
        // earlier warp is discarded.
        val bitmapWidth = bitmap.width.toFloat()
        val bitmapHeight = bitmap.height.toFloat()

        var height = bitmapHeight
        var y = 0
        var width = bitmapWidth
        var index = 0
        while (y <= MESH_HEIGHT) {
            // For a height of 1000, fy steps through 0, 100, … 1000, so the last row lies exactly
            // on the bottom edge.
            val fy = height * y / MESH_HEIGHT
            var x = 0

            while (x <= MESH_WIDTH) {
                val fx = width * x / MESH_WIDTH
                // Each vertex is written to both arrays, so targetVerts starts as an exact copy of
                // the rest grid.
                targetVerts[index * 2 + 0] = fx
                staticVerts[index * 2 + 0] = targetVerts[index * 2 + 0]
                targetVerts[index * 2 + 1] = fy
                staticVerts[index * 2 + 1] = targetVerts[index * 2 + 1]
                index += 1
                x += 1
            }
            y += 1
        }
    }

    /**
     * warp bitmap
     *
     * @param touchX       The x position of the ripple origin
     * @param touchY       The y position of the ripple origin
     * @param offsetValue  The offset applied to points on the ripple
     * @param offsetValued The ripple width
     */
    private fun warp(
        touchX: Float,
        touchY: Float,
        offsetValue: Float,
        offsetValued: Float
    ) {
        var i = 0
        // Walks the vertices two floats at a time, always measuring from the rest position, so
        // warps never build up across frames.
        while (i < VERTS_COUNT * 2) {
            val x1 = staticVerts[i]
            val y1 = staticVerts[i + 1]
            val distance = getLength(x1 - touchX, y1 - touchY)
            // Only vertices strictly inside the ring band, radius ± width, are moved. For example,
            // with radius 100 and width 50, only distances between 50 and 150 qualify.
            if (distance > rippleRadius - offsetValued && distance < rippleRadius + offsetValued) {
                val ripplePoint =
                    getRipplePoint(touchX, touchY, x1, y1, offsetValue, offsetValued)
                targetVerts[i] = ripplePoint.x
                targetVerts[i + 1] = ripplePoint.y
            } else {
                //Points outside has to be initialized to their static positions
                targetVerts[i] = staticVerts[i]
                targetVerts[i + 1] = staticVerts[i + 1]
            }
            i += 2
        }
    }

    /**
     * This function returns the length of the vector (x, y).
     *
     * @param x The x component
     * @param y The y component
     * @return The length of the vector.
     */
    private fun getLength(x: Float, y: Float): Float {
        // Returns the Euclidean length of (x, y). It also measures the frame diagonal in onDraw.
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * This function calculate pont of ripple on controlPoint of target verts
     *
     * @param touchX             The touchX position
     * @param touchY             The touchY position
     * @param pointX             The pointX of controlPoints position
     * @param pointY             The pointY of controlPoints position
     * @param distanceFromCenter The distanceFromCenter
     * @param rippleWidth        The rippleWidth
     * @return Point Ripple
     */
    private fun getRipplePoint(
        touchX: Float,
        touchY: Float,
        pointX: Float,
        pointY: Float,
        distanceFromCenter: Float,
        rippleWidth: Float
    ): PointF {
        val diffX = pointX - touchX
        val diffY = pointY - touchY
        val pointsDistance = getLength(diffX, diffY)
        // A vertex at the origin has no direction, so it is returned unmoved rather than dividing
        // 0 by 0.
        if (pointsDistance == 0f) return PointF(pointX, pointY)
        // The angle is folded into 0..π/2 using absolute values, and the quadrant is restored
        // below by comparing coordinates. When diffX is 0, the float division gives infinity and
        // the angle becomes π/2.
        val angle = Math.atan((Math.abs(diffY) / Math.abs(diffX)).toDouble()).toFloat()
        // Inside the band, |d − r|/w stays below 1 radian, so the cosine factor is between about
        // 0.54 and 1. For example, at d=125, r=100, w=50, the factor is cos(0.5) ≈ 0.878; with an
        // amount of 12, the shift is about 10.5 px.
        val distance =
            Math.cos(((pointsDistance - rippleRadius) / rippleWidth).toDouble()).toFloat() * distanceFromCenter
        val offX = Math.cos(angle.toDouble()).toFloat() * distance
        val offY = distance * Math.sin(angle.toDouble()).toFloat()
        // Vertices beyond the radius are pushed away from the origin. Vertices at or inside it are
        // pulled toward the origin, so a point at exactly r moves inward by the full amount.
        return if (pointsDistance < rippleWidth + rippleRadius && pointsDistance > rippleRadius) {
            val x = if (pointX > touchX) pointX + offX else pointX - offX
            val y = if (pointY > touchY) pointY + offY else pointY - offY
            PointF(x, y)
        } else {
            val x = if (pointX > touchX) pointX - offX else pointX + offX
            val y = if (pointY > touchY) pointY - offY else pointY + offY
            PointF(x, y)
        }
    }

    /**
     * This function updates the ripple radius and warps the mesh
     *
     * @param bitmap      The bitmap to be wave
     * @param originX     The x of the ripple origin
     * @param originY     The y of the ripple origin
     * @param progress    The animated progress, scaled by rippleSpeed into the ripple radius
     * @param offsetValue The offset applied to points on the ripple
     * @param rippleWidth The ripple width
     */
    fun showRipple(
        bitmap: Bitmap,
        originX: Float,
        originY: Float,
        progress: Float,
        offsetValue: Float,
        rippleWidth: Float
    ) {
        initData(bitmap)
        // Sets the shared radius before warp reads it; progress 76.73 gives a radius of about
        // 1151.
        this.rippleRadius = (progress * rippleSpeed)
        warp(originX, originY, offsetValue, rippleWidth)
    }
}
