/*
 * Builds, for a spin transition, square frames whose side is the canvas diagonal, each holding one
 * photo at its center with mirrored copies of that photo's edge strips in the bands beside, above
 * and below it. init does all the setup in one pass. It sizes the frames and strip buffers from
 * the canvas, fills the strips from the first photo, then mirrors them and places them. It then
 * reuses the same strip buffers for the second photo, records a centering offset and a rotation
 * pivot, and sets up a GPU zoom-blur pipeline that getBitmap runs. init must run before getBitmap,
 * which dereferences gpuImage with !!.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.Log

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

import kotlin.math.pow
import kotlin.math.sqrt

class SpinClockwise : BaseObjectDataTransition() {
    /**
     * Canvases wrapping the strip bitmaps and the two square frames; created in init and null
     * until then.
     */
    var canvasLeft: Canvas? = null
    var canvasRight: Canvas? = null
    var canvasBottom: Canvas? = null
    var canvasTop: Canvas? = null
    var canvasFirstNew: Canvas? = null
    var canvasSecondNew: Canvas? = null

    /**
     * Edge-strip buffers shared by both photos: left/right are padding wide and canvas high,
     * top/bottom are canvas wide and paddingHeight high.
     */
    var bmLeft: Bitmap? = null
    var bmRight: Bitmap? = null
    var bmTop: Bitmap? = null
    var bmBottom: Bitmap? = null

    /**
     * One square frame per photo, with a side equal to the truncated canvas diagonal.
     */
    var bitmapFirstNew: Bitmap? = null
    var bitmapSecondNew: Bitmap? = null
    /**
     * pMidTranslate is the offset that centers a frame on the canvas; pMidRotate is the canvas
     * center.
     */
    var pMidTranslate: PointF? = null
    var pMidRotate: PointF? = null

    /**
     * Canvas-sized ARGB scratch surface; clearCanvas resets it to transparent.
     */
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null

    /**
     * Zoom-blur pipeline, created by initGpu at the end of init and run by getBitmap.
     */
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null
    var gpuImage: GPUImage? = null

    /**
     * canvasTransition, bitmapFirst and bitmapSecond must be non-null, since each is dereferenced
     * with !!; typeTransition and isBitmapDrawChange are not read here.
     */
    override fun init(
            itemPhoto: ItemPhoto,
            typeTransition: String,
            bitmapFirst: Bitmap?,
            bitmapSecond: Bitmap?,
            canvasTransition: Canvas?,
            isBitmapDrawChange: Boolean
    ) {
        // A square with the diagonal as its side, centered on the canvas, still covers every
        // canvas corner at any rotation angle. For a 300x400 canvas the side is 500.
        val widthCanvasRect =
                sqrt(
                        canvasTransition!!.width.toDouble().pow(2.0) +
                                canvasTransition.height.toDouble().pow(2.0)
                )

        val widthTrans = canvasTransition.width
        val heightTrans = canvasTransition.height

        val paint = Paint()

        bitmapTmp =
                Bitmap.createBitmap(
                        canvasTransition.width,
                        canvasTransition.height,
                        Bitmap.Config.ARGB_8888
                )

        canvasTmp = Canvas(bitmapTmp!!)

        bitmapFirstNew = Bitmap.createBitmap(
                widthCanvasRect.toInt(),
                widthCanvasRect.toInt(),
                Bitmap.Config.ARGB_8888
        )

        bitmapSecondNew = Bitmap.createBitmap(
                widthCanvasRect.toInt(),
                widthCanvasRect.toInt(),
                Bitmap.Config.ARGB_8888
        )

        // Band sizes for 300x400 with side 500: padding = (500-300)/2 = 100 and paddingHeight =
        // (500-400)/2 = 50. Integer division floors, so with an odd difference the bands plus the
        // photo fall one pixel short of the side.
        val padding =
                ((bitmapFirstNew!!.width - canvasTransition.width) / 2)

        val paddingHeight =
                ((bitmapFirstNew!!.height - canvasTransition.height) / 2)

        // createBitmap rejects a zero width or height, so init throws here when padding or
        // paddingHeight comes out 0 for a very thin canvas.
        bmLeft = Bitmap.createBitmap(
                padding,
                heightTrans,
                Bitmap.Config.ARGB_8888
        )

        bmRight = Bitmap.createBitmap(
                padding,
                heightTrans,
                Bitmap.Config.ARGB_8888
        )

        bmBottom = Bitmap.createBitmap(
                widthTrans,
                paddingHeight,
                Bitmap.Config.ARGB_8888
        )

        bmTop = Bitmap.createBitmap(
                widthTrans,
                paddingHeight,
                Bitmap.Config.ARGB_8888
        )

        canvasLeft = Canvas(bmLeft!!)
        canvasRight = Canvas(bmRight!!)
        canvasBottom = Canvas(bmBottom!!)
        canvasTop = Canvas(bmTop!!)
        canvasFirstNew = Canvas(bitmapFirstNew!!)
        canvasSecondNew = Canvas(bitmapSecondNew!!)

        Log.d("huy", "widthCanvasRect = ${widthCanvasRect}")
        Log.d("huy", "widthTrans = ${widthTrans}")
        Log.d("huy", "heightTrans = ${heightTrans}")

        // For the 300x400 example this is (-100, -50): a frame drawn there puts its photo region,
        // which starts at (100, 50), exactly over the canvas.
        pMidTranslate = PointF(
                (canvasTransition.width - bitmapFirstNew!!.width) / 2.0f,
                (canvasTransition.height - bitmapFirstNew!!.height) / 2.0f
        )

        pMidRotate = PointF(
                canvasTransition.width / 2.0f,
                canvasTransition.height / 2.0f
        )

        val rectDesLR = Rect(
                0,
                0,
                bmLeft!!.width,
                bmLeft!!.height
        )

        val rectDesHT = Rect(
                0,
                0,
                bmBottom!!.width,
                bmBottom!!.height
        )

        // Source rects are in canvas coordinates: the outer 20% of the width on each side and the
        // outer 20% of the height top and bottom. For 300x400 the left source is 60x400, stretched
        // into the 100x400 strip, and the top source is 300x80, squeezed into 300x50. They match
        // the photo's edges only when the photo has the canvas size.
        val rectSrcLeft = Rect(
                0,
                0,
                (0.2 * widthTrans).toInt(),
                heightTrans
        )

        canvasLeft!!.drawBitmap(
                bitmapFirst!!,
                rectSrcLeft,
                rectDesLR,
                paint
        )

        val rectSrcRight = Rect(
                (0.8 * widthTrans).toInt(),
                0,
                widthTrans,
                heightTrans
        )

        canvasRight!!.drawBitmap(
                bitmapFirst,
                rectSrcRight,
                rectDesLR,
                paint
        )

        val rectSrcTop = Rect(
                0,
                0,
                widthTrans,
                (0.2f * heightTrans).toInt()
        )

        canvasTop!!.drawBitmap(
                bitmapFirst,
                rectSrcTop,
                rectDesHT,
                paint
        )

        val rectSrcBottom = Rect(
                0,
                (0.8f * heightTrans).toInt(),
                widthTrans,
                heightTrans
        )

        canvasBottom!!.drawBitmap(
                bitmapFirst,
                rectSrcBottom,
                rectDesHT,
                paint
        )

        // Scaling x by -1 mirrors the left/right strips and scaling y by -1 mirrors the top/bottom
        // ones. Each band's inner edge then repeats the photo edge it touches.
        val matrixLRFlip = Matrix().apply {
            setScale(-1f, 1f)
        }

        val matrixHRFlip = Matrix().apply {
            setScale(1f, -1f)
        }

        // A non-identity matrix makes createBitmap return new bitmaps. These mirrored copies
        // therefore survive when the shared strip buffers are redrawn with the second photo.
        val bitmapLeftReverse = Bitmap.createBitmap(
                bmLeft!!,
                0,
                0,
                bmLeft!!.width,
                bmLeft!!.height,
                matrixLRFlip,
                false
        )

        val bitmapRightReverse = Bitmap.createBitmap(
                bmRight!!,
                0,
                0,
                bmRight!!.width,
                bmRight!!.height,
                matrixLRFlip,
                false
        )

        val bitmapTopReverse = Bitmap.createBitmap(
                bmTop!!,
                0,
                0,
                bmTop!!.width,
                bmTop!!.height,
                matrixHRFlip,
                false
        )

        // The height comes from bmTop, which equals bmBottom's because both are paddingHeight.
        val bitmapBottomReverse = Bitmap.createBitmap(
                bmBottom!!,
                0,
                0,
                bmBottom!!.width,
                bmTop!!.height,
                matrixHRFlip,
                false
        )

        // Frame layout: left band at x 0, photo at x padding, right band at padding plus canvas
        // width, all at y paddingHeight. The top band goes at (padding, 0) and the bottom band at
        // paddingHeight plus canvas height. The four corner squares get nothing and stay
        // transparent.
        canvasFirstNew!!.drawBitmap(
                bitmapLeftReverse,
                0f,
                paddingHeight.toFloat(),
                paint
        )

        canvasFirstNew!!
                .drawBitmap(
                        bitmapFirst,
                        bmLeft!!.width.toFloat(),
                        paddingHeight.toFloat(),
                        paint
                )

        canvasFirstNew!!.drawBitmap(
                bitmapRightReverse,
                bmLeft!!.width + canvasTransition.width.toFloat(),
                paddingHeight.toFloat(),
                paint
        )

        canvasFirstNew!!.drawBitmap(
                bitmapTopReverse,
                padding.toFloat(),
                0f,
                paint
        )

        canvasFirstNew!!.drawBitmap(
                bitmapBottomReverse,
                padding.toFloat(),
                bmTop!!.height + heightTrans.toFloat(),
                paint
        )

        // The same strips are refilled from the second photo. This must come after the first
        // photo's mirrored copies are taken, because it draws over the shared buffers.
        canvasLeft!!.drawBitmap(
                bitmapSecond!!,
                rectSrcLeft,
                rectDesLR,
                paint
        )

        canvasRight!!.drawBitmap(
                bitmapSecond,
                rectSrcRight,
                rectDesLR,
                paint
        )

        canvasTop!!.drawBitmap(
                bitmapSecond,
                rectSrcTop,
                rectDesHT,
                paint
        )

        canvasBottom!!.drawBitmap(
                bitmapSecond,
                rectSrcBottom,
                rectDesHT,
                paint
        )

        val bitmapLeftReverseSecond = Bitmap.createBitmap(
                bmLeft!!,
                0,
                0,
                bmLeft!!.width,
                bmLeft!!.height,
                matrixLRFlip,
                false
        )

        val bitmapRightReverseSecond = Bitmap.createBitmap(
                bmRight!!,
                0,
                0,
                bmRight!!.width,
                bmRight!!.height,
                matrixLRFlip,
                false
        )

        val bitmapTopReverseSecond = Bitmap.createBitmap(
                bmTop!!,
                0,
                0,
                bmTop!!.width,
                bmTop!!.height,
                matrixHRFlip,
                false
        )

        val bitmapBottomReverseSecond = Bitmap.createBitmap(
                bmBottom!!,
                0,
                0,
                bmBottom!!.width,
                bmTop!!.height,
                matrixHRFlip,
                false
        )

        // The second frame uses the same layout as the first.
        canvasSecondNew!!.drawBitmap(
                bitmapLeftReverseSecond,
                0f,
                paddingHeight.toFloat(),
                paint
        )

        canvasSecondNew!!.drawBitmap(
                bitmapSecond,
                bmLeft!!.width.toFloat(),
                paddingHeight.toFloat(),
                paint
        )

        canvasSecondNew!!.drawBitmap(
                bitmapRightReverseSecond,
                bmLeft!!.width + canvasTransition.width.toFloat(),
                paddingHeight.toFloat(),
                paint
        )

        canvasSecondNew!!.drawBitmap(
                bitmapTopReverseSecond,
                padding.toFloat(),
                0f,
                paint
        )

        canvasSecondNew!!.drawBitmap(
                bitmapBottomReverseSecond,
                padding.toFloat(),
                heightTrans.toFloat() + bmTop!!.height,
                paint
        )

        // The GPU setup runs last, after both frames are built.
        initGpu(itemPhoto)
    }

    /**
     * CLEAR mode replaces the pixels instead of blending them, leaving the scratch bitmap fully
     * transparent. Before init, canvasTmp is null and this does nothing.
     */
    fun clearCanvas() {
        canvasTmp?.drawColor(
                Color.TRANSPARENT,
                PorterDuff.Mode.CLEAR
        )
    }

    /**
     * GPUImage needs a Context, taken from the photo's editor activity; the filter keeps its
     * default blur size until getBitmap sets one.
     */
    fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

    /**
     * Loads the bitmap into the shared GPUImage, applies the zoom blur at the given size and
     * returns the rendered result. If initGpu has not run, the safe calls silently skip and the
     * last line throws NullPointerException.
     */
    fun getBitmap(blur: Float, bitmap: Bitmap): Bitmap? {
        zoomBlurFilter?.setBlurSize(blur)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(zoomBlurFilter)
        gpuImage?.requestRender()
        return gpuImage!!.getBitmapWithFilterApplied()
    }
}
