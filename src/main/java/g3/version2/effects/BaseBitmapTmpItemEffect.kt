/*
 * Gives effects an off-screen ARGB_8888 bitmap and canvas matching the size of the canvas they
 * draw into. onDraw only makes sure that buffer exists and fits canvasDraw, so subclasses should
 * call super.onDraw before touching bitmapTmp or canvasTmp.
 */
package g3.version2.effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.activity.MainEditorActivity

open class BaseBitmapTmpItemEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * Stays null until the first onDraw, then is replaced whenever the draw canvas size changes.
     */
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var matrixTmp: Matrix = Matrix()
    var paintTmp: Paint = Paint()

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        initCanvasTmp(canvasDraw)
    }

    // Recreates the temporary bitmap, canvas and paint whenever the draw canvas size changes
    private fun initCanvasTmp(canvas: Canvas) {
        // A 720x1280 buffer meeting a 1080x1920 canvas is rebuilt, while the same size is reused
        // on every following frame.
        if (bitmapTmp == null || bitmapTmp!!.width != canvas.width || bitmapTmp!!.height !=  canvas.height) {
            bitmapTmp = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
            canvasTmp = Canvas(bitmapTmp!!)
            // The matrix and paint are reset too, so anything a subclass set on them is lost after
            // a resize.
            matrixTmp = Matrix()
            paintTmp = Paint()
            paintTmp.isAntiAlias = true
            paintTmp.isFilterBitmap = true
            paintTmp.isDither = true
        }
    }

    override fun init() {

    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {

    }

}
