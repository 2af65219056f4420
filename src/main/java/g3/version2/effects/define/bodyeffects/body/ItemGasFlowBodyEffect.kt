/*
 * Adds a body effect that bends the cut-out body image with a moving sine wave and draws it back
 * over the photo shown at each frame. newItem builds a fresh instance, registers it with the
 * effect controller and the timeline, and reports success once the timeline has placed it. init
 * must run before onDraw: it sets the drawing flags, creates the easing interpolator and restores
 * the saved model from JSON, which makeJsonObjectDataOfItem writes back out. For each frame,
 * onDraw copies the photo's drawn bitmap, warps the body edge bitmap through a 10 by 5 mesh whose
 * phase advances over the effect's frame range, and hands the copy to the photo.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.GasFlowBodyEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import kotlin.math.sin

class ItemGasFlowBodyEffect : BaseBitmapTmpItemEffect {
    /**
     * Starts as a default model and is replaced in init when saved JSON exists; this is the object
     * serialized by makeJsonObjectDataOfItem.
     */
    private var gasFlowBodyEffectModel: GasFlowBodyEffectModel = GasFlowBodyEffectModel()
    /**
     * Null until init runs; onDraw passes it to the frame-range calculation that produces the wave
     * phase.
     */
    var easingInterpolator: EasingInterpolator? = null

    constructor(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects) : super(
        mainEditorActivity,
        controllerVideoEffects
    )

    override fun newItem(
        mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A new instance is built rather than reusing this one, and any passed data replaces its
        // default data before init reads that data.
        val itemEffect = ItemGasFlowBodyEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // Only effects not restored from cache replace the last item effect and become the preview
        // key.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { startIndexFrame, endIndexFrame ->
                itemEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemEffect.itemEffectData.endIndexFrame = endIndexFrame

                // Stores the frame range chosen on the timeline, then tells the controller so its
                // frame mapping follows the item.
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                // Restored items must have the body cut again, so success is reported only from
                // cutBody's callback; new items play a preview and report success at once.
                if (itemEffect.itemEffectData.isReloadFromCache) {
                    mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.cutBody(
                        itemEffect.itemEffectData
                    ) {
                        onAddSuccess()
                    }
                } else {
                    playPreview(itemEffect)
                    onAddSuccess()
                }
            })
    }

    override fun init() {
        itemEffectData.title =
            mainEditorActivity.getString(R.string.body_effects_body_gas_flow)

        easingInterpolator = EasingInterpolator(Ease.QUAD_IN_OUT)
        itemEffectData.isDraw = true
        itemEffectData.isNeedCutBody = true

        // An empty JSON string keeps the default model.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonStringModel = itemEffectData.jsonObjectDataOfItem
            gasFlowBodyEffectModel = ManagerData.buildGson().fromJson(
                jsonStringModel,
                GasFlowBodyEffectModel::class.java
            )
        }
        onCreateView()
    }

    fun onCreateView() {
        viewAdjust = View.inflate(
                mainEditorActivity,
                R.layout.adjust_body_effect_scattering_frame_1,
                null
            )
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(gasFlowBodyEffectModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        // Clears settings left on the shared paint by the super call.
        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true

        val managerPhotos =
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos

        val controllerPhotos = managerPhotos?.controllerPhotos

        if (controllerPhotos != null) {
            val itemPhoto = controllerPhotos.getItemPhotoByIndexFrame(indexFrame)

            if (itemPhoto != null) {

                val bitmapDraw = itemPhoto.bitmapDrawCopy
                if (bitmapDraw == null) {
                    return
                }

                // Offset of the body crop inside the photo bitmap, added to every mesh vertex; the
                // !! throws if the crop point is missing.
                val dx = itemPhoto.startPointEdgeBodyCrop!!.x
                val dy = itemPhoto.startPointEdgeBodyCrop!!.y

                // Create a bitmap that we can modify, and draw into it:
                val redBitmap = itemPhoto.bitmapDrawCopy!!.copy(itemPhoto.bitmapDrawCopy!!.config, true)
                val redCanvas = Canvas(redBitmap)

                // Phase is taken from the range 0 to 5 over the effect's start and end frames,
                // eased by the interpolator.
                val phase = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    itemEffectData.startIndexFrame,
                    itemEffectData.endIndexFrame,
                    0F, 5F,
                    easingInterpolator
                )

                // Create a mesh:
                val edgeBitmap = itemPhoto.bitmapEdgeBody!!
                val bmpHeight = edgeBitmap.height
                val bmpWidth = edgeBitmap.width
                // 10 columns by 5 rows give 11 x 6 = 66 vertices, so 132 floats, which is the size
                // drawBitmapMesh needs for this mesh.
                val m = 10 // mesh columns
                val n = 5 // mesh rows
                val initialVals = FloatArray((m + 1) * (n + 1) * 2)
                val verts = FloatArray((m + 1) * (n + 1) * 2)
                val x = 0
                val y = 1

                // Initialize the mesh vertices:
                var i = 0
                var iy = 0
                while (iy <= n) {
                    // Integer division: height 500 and iy = 2 give 200.
                    val yPos = bmpHeight * iy / n
                    var ix = 0
                    while (ix <= m) {
                        val xPos = bmpWidth * ix / m

                        verts[i * 2 + x] = xPos + dx
                        initialVals[i * 2 + x] = verts[i * 2 + x]

                        initialVals[i * 2 + y] = verts[i * 2 + y]
                        verts[i * 2 + y] = yPos + dy
                        ix++
                        i++
                    }
                    iy++
                }

                // Offset each wavepoint away from its initial setting:
                val w = 10f
                iy = 0
                // The loop stops before iy = n, so the bottom row keeps its place. Every other row
                // gets the same shift per column, because the offset depends only on ix.
                while (iy < n) {
                    var ix = 0
                    while (ix <= m) {
                        val index = (iy * (m + 1) + ix) * 2 + x
                        // One full wave spans the width, and phase shifts it by phase·π. Example:
                        // ix = 5 and phase 0.5 give sin(π + 0.5π) = -1, so the point moves up by w
                        // = 10 pixels.
                        val yOffset = sin(
                            (ix.toFloat() / m) * 2 * Math.PI + phase * Math.PI
                        ).toFloat()
                        verts[index] += 0f
                        verts[index + 1] += initialVals[index + 1] + yOffset * w
                        ix++
                    }
                    iy++
                }

                // Draws the edge body bitmap warped by the mesh onto the copy. With null colors,
                // the bitmap's own pixels are used.
                redCanvas.drawBitmapMesh(itemPhoto.bitmapEdgeBody!!, m, n, verts, 0, null, 0, null)

                // The photo receives the modified copy, and bitmapDrawCopy itself is left as it
                // was.
                itemPhoto.updateBitmapDrawWithEffect(redBitmap)
                paint.reset()
            }
        }
    }

    override fun onReset() {
        super.onReset()

        // Restarts the preview so the reset state is shown.
        playPreview(this)
    }
}
