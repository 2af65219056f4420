/*
 * Builds two double-size mirrored mosaics, one from bitmapFirst and one from bitmapSecond, and
 * offers a GPU zoom-blur pass over any bitmap. init takes its size from the transition canvas and
 * makes flipped copies of each photo. It masks two of the copies per photo to diagonal triangles,
 * then tiles four pieces per photo into a 2x2 grid. In that grid the vertical and horizontal
 * mirrors meet the unflipped photo along matching edges. init ends by calling initGpu, so
 * getBitmap works only after init or a direct initGpu call, and each init replaces every bitmap
 * and canvas field.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class BottomLeft : BaseObjectDataTransition() {
    /**
     * Piece bitmaps are canvas-sized and start fully transparent. After init the LeftTop ones hold
     * a flipped photo only in the triangle below the top-right to bottom-left diagonal, and the
     * RightBottom ones hold it only above that diagonal.
     */
    var bitmapLeftTopF: Bitmap? = null
    var bitmapRightBottomF: Bitmap? = null
    var bitmapLeftTopS: Bitmap? = null
    var bitmapRightBottomS: Bitmap? = null
    /**
     * Twice the canvas width and height, so each quadrant of the 2x2 mosaic is exactly one
     * canvas-sized tile.
     */
    var bitmapFirstNew: Bitmap? = null
    var bitmapSecondNew: Bitmap? = null
    /**
     * Canvas-sized scratch bitmap that clearCanvas wipes through canvasTmp.
     */
    var bitmapTmp: Bitmap? = null

    var canvasLeftTopF: Canvas? = null
    var canvasRightBottomF: Canvas? = null
    var canvasLeftTopS: Canvas? = null
    var canvasRightBottomS: Canvas? = null
    var canvasFirstNew: Canvas? = null
    var canvasSecondNew: Canvas? = null
    var canvasTmp: Canvas? = null
    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?, bitmapSecond: Bitmap?,
        canvasTransition: Canvas?, isBitmapDrawChange: Boolean
    ) {
        // canvasTransition must be non-null, and its size fixes every bitmap below.
        val canvasHeight = canvasTransition!!.height
        val canvasWidth = canvasTransition.width
        bitmapTmp = Bitmap.createBitmap(
            canvasWidth,
            canvasHeight,
            Bitmap.Config.ARGB_8888
        )
        // At 4 bytes per ARGB_8888 pixel, a 1080x1920 canvas makes each grid 2160x3840, which is
        // 33,177,600 bytes.
        bitmapFirstNew = Bitmap.createBitmap(
            canvasWidth * 2,
            canvasHeight * 2,
            Bitmap.Config.ARGB_8888
        )
        bitmapSecondNew = Bitmap.createBitmap(
            canvasWidth * 2,
            canvasHeight * 2,
            Bitmap.Config.ARGB_8888
        )
        bitmapLeftTopF = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        bitmapRightBottomF = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        bitmapLeftTopS = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        bitmapRightBottomS = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)

        canvasTmp = Canvas(bitmapTmp!!)
        canvasLeftTopF = Canvas(bitmapLeftTopF!!)
        canvasRightBottomF = Canvas(bitmapRightBottomF!!)
        canvasLeftTopS = Canvas(bitmapLeftTopS!!)
        canvasRightBottomS = Canvas(bitmapRightBottomS!!)
        canvasFirstNew = Canvas(bitmapFirstNew!!)
        canvasSecondNew = Canvas(bitmapSecondNew!!)

        // These scales flip about the origin, and createBitmap shifts the flipped bounds back to
        // 0,0, so each copy is a same-size mirror image.
        val matrixFlipHorizontal = Matrix().also { it.setScale(-1f,1f) }
        val matrixFlipVertical = Matrix().also { it.setScale(1f,-1f) }
        val matrixFlipHorizontalAndVertical = Matrix().also { it.setScale(-1f,-1f) }
        val matrix = Matrix()

        // Only the top-left canvasWidth x canvasHeight region of bitmapFirst is used, and
        // createBitmap throws if bitmapFirst is smaller than the canvas.
        val bitmapFirstLeftTopMirror = Bitmap.createBitmap(
            bitmapFirst!!,
            0,
            0,
            canvasWidth,
            canvasHeight,
            matrixFlipVertical,
            false
        )

        val pathLeftTopFFirst = Path()
            .also {
                it.moveTo(canvasWidth.toFloat(), 0f)
                it.lineTo(canvasWidth.toFloat(), canvasHeight.toFloat())
                it.lineTo(0f, canvasHeight.toFloat())
                // clipPath treats the open path as closed along the anti-diagonal, and the clip
                // stays on canvasLeftTopF because there is no save or restore. With a 100x200
                // canvas, pixel (90,190) is kept and (10,10) is left transparent.
                canvasLeftTopF?.clipPath(it)
            }

        canvasLeftTopF?.drawBitmap(
            bitmapFirstLeftTopMirror,
            matrix,
            null
        )

        val bitmapFirstRightBottomMirror = Bitmap.createBitmap(
            bitmapFirst,
            0,
            0,
            canvasWidth,
            canvasHeight,
            matrixFlipHorizontal,
            false
        )

        // Opposite triangle: with a 100x200 canvas, pixel (10,10) is kept and (90,190) stays
        // transparent.
        val pathRightBottomFFirst = Path()
            .also {
                it.moveTo(0f, 0f)
                it.lineTo(0f, canvasHeight.toFloat())
                it.lineTo(canvasWidth.toFloat(), 0f)
                canvasRightBottomF?.clipPath(it)
            }

        canvasRightBottomF?.drawBitmap(
            bitmapFirstRightBottomMirror,
            matrix,
            null
        )

        val bitmapFirstHorizontalAndVerticalMirror = Bitmap.createBitmap(
            bitmapFirst,
            0,
            0,
            canvasWidth,
            canvasHeight,
            matrixFlipHorizontalAndVertical,
            false
        )

        // For bitmapSecond the flips are swapped: the horizontal mirror goes into the LeftTop
        // piece and the vertical mirror into the RightBottom piece, unlike the pieces built from
        // bitmapFirst.
        val bitmapSecondRightBottomMirror = Bitmap.createBitmap(
            bitmapSecond!!,
            0,
            0,
            canvasWidth,
            canvasHeight,
            matrixFlipHorizontal,
            false
        )

        val pathLeftTopFSecond = Path()
            .also {
                it.moveTo(canvasWidth.toFloat(), 0f)
                it.lineTo(canvasWidth.toFloat(), canvasHeight.toFloat())
                it.lineTo(0f, canvasHeight.toFloat())
                canvasLeftTopS?.clipPath(it)
            }

        canvasLeftTopS?.drawBitmap(
            bitmapSecondRightBottomMirror,
            matrix,
            null
        )

        val bitmapSecondTopLeftMirror = Bitmap.createBitmap(
            bitmapSecond,
            0,
            0,
            canvasWidth,
            canvasHeight,
            matrixFlipVertical,
            false
        )

        val pathRightBottomSSecond = Path()
            .also {
                it.moveTo(0f, 0f)
                it.lineTo(0f, canvasHeight.toFloat())
                it.lineTo(canvasWidth.toFloat(), 0f)
                canvasRightBottomS?.clipPath(it)
            }

        canvasRightBottomS?.drawBitmap(
            bitmapSecondTopLeftMirror,
            matrix,
            null
        )

        val bitmapSecondHorizontalAndVerticalMirror = Bitmap.createBitmap(
            bitmapSecond,
            0,
            0,
            canvasWidth,
            canvasHeight,
            matrixFlipHorizontalAndVertical,
            false
        )

        // Tile the pieces into a 2x2 grid on the double-sized canvases
        canvasFirstNew?.drawBitmap(
            bitmapLeftTopF!!,
            0f,
            0f,
            null
        )

        // bitmapFirst is drawn unflipped at its native size in the bottom-left quadrant. The
        // vertical mirror above it and the horizontal mirror to its right share its edges at y =
        // canvasHeight and x = canvasWidth.
        canvasFirstNew?.drawBitmap(
            bitmapFirst,
            0f,
            canvasHeight.toFloat(),
            null
        )

        // The 180-degree copy fills the top-right quadrant, touching the unflipped photo only at
        // the grid centre.
        canvasFirstNew?.drawBitmap(
            bitmapFirstHorizontalAndVerticalMirror,
            canvasWidth.toFloat(),
            0f,
            null
        )

        canvasFirstNew?.drawBitmap(
            bitmapRightBottomF!!,
            canvasWidth.toFloat(),
            canvasHeight.toFloat(),
            null
        )


        // The second grid has bitmapSecond unflipped at top-right, its horizontal mirror to the
        // left, its vertical mirror below and the 180-degree copy at bottom-left.
        canvasSecondNew?.drawBitmap(
            bitmapLeftTopS!!,
            0f,
            0f,
            null
        )

        canvasSecondNew?.drawBitmap(
            bitmapSecondHorizontalAndVerticalMirror,
            0f,
            canvasHeight.toFloat(),
            null
        )

        canvasSecondNew?.drawBitmap(
            bitmapSecond,
            canvasWidth.toFloat(),
            0f,
            null
        )

        canvasSecondNew?.drawBitmap(
            bitmapRightBottomS!!,
            canvasWidth.toFloat(),
            canvasHeight.toFloat(),
            null
        )

        // itemPhoto supplies the activity that GPUImage needs.
        initGpu(itemPhoto)
    }

    fun initGpu(itemPhoto: ItemPhoto) {
        // This must run before getBitmap, whose gpuImage!! throws otherwise.
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

    /**
     * Renders bitmap through the zoom blur at strength blur. The blur size is set before setImage
     * and setFilter so that the render uses the new value.
     */
    fun getBitmap(blur: Float, bitmap: Bitmap): Bitmap? {
        zoomBlurFilter?.setBlurSize(blur)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(zoomBlurFilter)
        gpuImage?.requestRender()
        // Returns the filtered result as a new bitmap rather than drawing into any field.
        return gpuImage!!.bitmapWithFilterApplied
    }

    fun clearCanvas() {
        // CLEAR mode ignores the colour and sets every pixel of bitmapTmp to fully transparent.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }


}
