package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

/**
 * Builds three tall column strips: the left third, a wider middle, and the right third of the
 * frame. Each strip stacks both photos with a mirrored half-photo band beside each one.
 */
class ObjectDataTransitionSlice11: BaseObjectDataTransition() {
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var bitmapTmp3: Bitmap? = null
    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null
    var canvasTmp3: Canvas? = null

    var bitmapCutter: Bitmap? = null
    var canvasCutter: Canvas? = null

    var bitmapOrigin: Bitmap? = null
    var canvasOrigin: Canvas? = null

    var matrixTmp1: Matrix? = null

    /**
     * canvasTransition, bitmapFirst and bitmapSecond must be non-null, or !! throws. A canvas
     * narrower than 3 px gives a zero-width strip, and createBitmap throws.
     */
    override fun init(itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {
        val paint = AppUtil.getPaintDefault()
        val canvasInput = canvasTransition!!

        //init bitmap
        this.bitmapTmp1 = Bitmap.createBitmap(canvasInput.width/3, canvasInput.height * 3, Bitmap.Config.ARGB_8888)//tmp cắt làm 3
        // The middle strip is width/3 + width/2 wide. For 1080x1920 the strips are 360, 900 and
        // 360 by 5760 px, and the cutter is 1080x2880.
        this.bitmapTmp2 = Bitmap.createBitmap((canvasInput.width/3) + (canvasInput.width/2), canvasInput.height * 3, Bitmap.Config.ARGB_8888)//tmp cắt làm 3
        this.bitmapTmp3 = Bitmap.createBitmap(canvasInput.width/3, canvasInput.height * 3, Bitmap.Config.ARGB_8888)//tmp cắt làm 3

        // Holds one photo plus a mirrored half. It is copied into a strip at y 0 or at its own
        // height, so two passes fill the strip's 3*height.
        this.bitmapCutter = Bitmap.createBitmap(canvasInput.width, canvasInput.height + (canvasInput.height/2), Bitmap.Config.ARGB_8888)//tạo cắt ra các khúc để có cặp bitmap

        this.bitmapOrigin = Bitmap.createBitmap(canvasInput.width, canvasInput.height, Bitmap.Config.ARGB_8888)
        //init canvas
        this.canvasTmp1 = Canvas(this.bitmapTmp1!!)
        this.canvasTmp2 = Canvas(this.bitmapTmp2!!)
        this.canvasTmp3 = Canvas(this.bitmapTmp3!!)

        this.canvasCutter = Canvas(this.bitmapCutter!!)

        this.canvasOrigin = Canvas(this.bitmapOrigin!!)

        //matrixTmp1
        this.matrixTmp1 = Matrix()
        // setTranslate resets the whole matrix, so each pass starts fresh before its preScale.
        this.matrixTmp1?.setTranslate(0f, 0f)
        // The scale runs before the translate and flips about the canvas centre. The mirror meets
        // the photo edge only when the photo matches the canvas size.
        this.matrixTmp1?.preScale(1f,-1f,canvasInput.width / 2f,canvasInput.height/2f)

        //cut theo truc X
        this.canvasCutter?.save()
        //draw bởi đảo chiều
        this.canvasCutter?.drawBitmap(bitmapFirst!!, this.matrixTmp1!!, paint)
        //draw bởi không đảo
        this.canvasCutter?.drawBitmap(bitmapFirst!!, 0f, (canvasInput.height/2f), paint)
        this.canvasCutter?.restore()

        //copy cutter into tmp1
        this.canvasTmp1?.drawBitmap(this.bitmapCutter!!, 0f, this.bitmapCutter!!.height.toFloat(), paint)

        //cut theo truc X
        this.matrixTmp1?.setTranslate(0f, canvasInput.height.toFloat())
        // The flip lands at height..2*height, and only height..1.5*height fits in the cutter. That
        // leaves a mirrored bottom half below the photo.
        this.matrixTmp1?.preScale(1f,-1f,canvasInput.width / 2f,canvasInput.height/2f)

        this.canvasCutter?.save()
        //draw bởi đảo chiều
        this.canvasCutter?.drawBitmap(bitmapSecond!!, this.matrixTmp1!!, paint)
        //draw bởi không đảo
        this.canvasCutter?.drawBitmap(bitmapSecond!!, 0f, 0f, paint)
        this.canvasCutter?.restore()

        //copy cutter into tmp1
        this.canvasTmp1?.drawBitmap(this.bitmapCutter!!, 0f, 0f, paint)


        //cut theo truc X
        this.matrixTmp1?.setTranslate((-canvasInput.width/6f), (canvasInput.height).toFloat())
        // The -width/6 shift puts source columns width/6..width at x 0 of tmp2.
        this.matrixTmp1?.preScale(1f,-1f,canvasInput.width / 2f,canvasInput.height/2f)

        this.canvasCutter?.save()
        //draw bởi đảo chiều
        this.canvasCutter?.drawBitmap(bitmapFirst!!, this.matrixTmp1!!, paint)
        //draw bởi không đảo
        this.canvasCutter?.drawBitmap(bitmapFirst!!, (-canvasInput.width/6f), 0f, paint)
        this.canvasCutter?.restore()

        //copy cutter into tmp2
        this.canvasTmp2?.drawBitmap(this.bitmapCutter!!, 0f, 0f, paint)

        //cut theo truc X
        this.matrixTmp1?.setTranslate((-canvasInput.width/6f), (-canvasInput.height/2f))
        // The net shift of -height/2 leaves the mirrored top half in 0..height/2, above the photo
        // drawn at height/2.
        this.matrixTmp1?.preScale(1f,-1f,canvasInput.width / 2f,canvasInput.height/2f)

        this.canvasCutter?.save()
        //draw bởi đảo chiều
        this.canvasCutter?.drawBitmap(bitmapSecond!!, this.matrixTmp1!!, paint)
        //draw bởi không đảo
        this.canvasCutter?.drawBitmap(bitmapSecond!!, (-canvasInput.width/6f), (canvasInput.height/2f), paint)
        this.canvasCutter?.restore()

        //copy cutter into tmp2
        this.canvasTmp2?.drawBitmap(this.bitmapCutter!!, 0f, this.bitmapCutter!!.height.toFloat(), paint)

        //cut theo truc X
        this.matrixTmp1?.setTranslate((-canvasInput.width/3f) * 2, (0f))
        // The -2*width/3 shift keeps only the right third of the photo for tmp3.
        this.matrixTmp1?.preScale(1f,-1f,canvasInput.width / 2f,canvasInput.height/2f)

        this.canvasCutter?.save()
        //draw bởi đảo chiều
        this.canvasCutter?.drawBitmap(bitmapFirst!!, this.matrixTmp1!!, paint)
        //draw bởi không đảo
        this.canvasCutter?.drawBitmap(bitmapFirst!!, (-canvasInput.width/3f) * 2, (canvasInput.height/2f), paint)
        this.canvasCutter?.restore()

        //copy cutter into tmp3
        this.canvasTmp3?.drawBitmap(this.bitmapCutter!!, 0f, this.bitmapCutter!!.height.toFloat(), paint)

        //cut theo truc X
        this.matrixTmp1?.setTranslate((-canvasInput.width/3f) * 2, (canvasInput.height).toFloat())
        this.matrixTmp1?.preScale(1f,-1f,canvasInput.width / 2f,canvasInput.height/2f)

        this.canvasCutter?.save()
        //draw bởi đảo chiều
        this.canvasCutter?.drawBitmap(bitmapSecond!!, this.matrixTmp1!!, paint)
        //draw bởi không đảo
        this.canvasCutter?.drawBitmap(bitmapSecond!!, (-canvasInput.width/3f) * 2, 0f, paint)
        this.canvasCutter?.restore()

        //copy cutter into tmp3
        this.canvasTmp3?.drawBitmap(this.bitmapCutter!!, 0f, 0f, paint)
    }

    fun clearCanvas(){
        this.canvasOrigin?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
