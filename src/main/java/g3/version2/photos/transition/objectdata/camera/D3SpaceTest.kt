/*
 * Prebuilds the still frames for a circular-zoom transition between two photos, filling ten
 * canvas-backed bitmaps in one pass of init. Each photo is first widened to 1.5× the transition
 * canvas width by adding a mirrored, blurred strip: on the left of the first photo and on the
 * right of the second. Circles and rings are then cut from these widened pictures by drawing a
 * black mask and compositing the picture over it with SRC_IN. Each cut-out is copied, centred,
 * into the matching field bitmap. The F bitmaps hold the first photo and the S bitmaps hold the
 * second, with sizes from one third of the width up to 1.5× the width.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import com.google.android.renderscript.Toolkit

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class D3SpaceTest : BaseObjectDataTransition() {
    /**
     * Pairs of outputs filled by init: the F bitmap shows the first photo and the S bitmap shows
     * the second, with the number giving the stage. They stay null until init runs.
     */
    var bitmapCircle1F: Bitmap? = null
    var bitmapCircle1S: Bitmap? = null
    var bitmapCircle2F: Bitmap? = null
    var bitmapCircle2S: Bitmap? = null
    var bitmapCircle3F: Bitmap? = null
    var bitmapCircle3S: Bitmap? = null
    var bitmapCircle4F: Bitmap? = null
    var bitmapCircle4S: Bitmap? = null
    var bitmapCircle5F: Bitmap? = null
    var bitmapCircle5S: Bitmap? = null

    /**
     * Each canvas wraps the same-numbered bitmap and is only drawn on inside init.
     */
    var canvasCircle1F: Canvas? = null
    var canvasCircle1S: Canvas? = null
    var canvasCircle2F: Canvas? = null
    var canvasCircle2S: Canvas? = null
    var canvasCircle3F: Canvas? = null
    var canvasCircle3S: Canvas? = null
    var canvasCircle4F: Canvas? = null
    var canvasCircle4S: Canvas? = null
    var canvasCircle5F: Canvas? = null
    var canvasCircle5S: Canvas? = null


    /**
     * canvasTransition, bitmapFirst and bitmapSecond must be non-null, or the !! operators throw.
     * Both photos must be at least canvas width by canvas height, because the crops below read
     * that area. bitmapSecond is also assumed to be exactly canvas width wide, since its width is
     * used as a drawing offset.
     */
    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // Worked example used below: W = 1080, H = 1920.
        val widthCanvas = canvasTransition!!.width
        val heightCanvas = canvasTransition.height

        // Stages 1–4 are squares sized to the outer diameter of their shape. With W = 1080 they
        // are 360, 540, 1080 and 1440 px.
        bitmapCircle1F = Bitmap.createBitmap(
            widthCanvas / 3,
            widthCanvas / 3,
            Bitmap.Config.ARGB_8888
        )
        bitmapCircle1S = Bitmap.createBitmap(
            widthCanvas / 3,
            widthCanvas / 3,
            Bitmap.Config.ARGB_8888
        )

        bitmapCircle2F = Bitmap.createBitmap(
            widthCanvas / 2,
            widthCanvas / 2,
            Bitmap.Config.ARGB_8888
        )
        bitmapCircle2S = Bitmap.createBitmap(
            widthCanvas / 2,
            widthCanvas / 2,
            Bitmap.Config.ARGB_8888
        )

        bitmapCircle3F = Bitmap.createBitmap(
            widthCanvas,
            widthCanvas,
            Bitmap.Config.ARGB_8888
        )
        bitmapCircle3S = Bitmap.createBitmap(
            widthCanvas,
            widthCanvas,
            Bitmap.Config.ARGB_8888
        )
        bitmapCircle4F = Bitmap.createBitmap(
            widthCanvas * 4 / 3,
            widthCanvas * 4 / 3,
            Bitmap.Config.ARGB_8888
        )
        bitmapCircle4S = Bitmap.createBitmap(
            widthCanvas * 4 / 3,
            widthCanvas * 4 / 3,
            Bitmap.Config.ARGB_8888
        )
        // Stage 5 is not square: it matches the widened picture, 1620 × 1920 for the example.
        bitmapCircle5F = Bitmap.createBitmap(
            (widthCanvas * 1.5).toInt(),
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        bitmapCircle5S = Bitmap.createBitmap(
            (widthCanvas * 1.5).toInt(),
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )

        canvasCircle1F = Canvas(bitmapCircle1F!!)
        canvasCircle1S = Canvas(bitmapCircle1S!!)

        canvasCircle2F = Canvas(bitmapCircle2F!!)
        canvasCircle2S = Canvas(bitmapCircle2S!!)

        canvasCircle3F = Canvas(bitmapCircle3F!!)
        canvasCircle3S = Canvas(bitmapCircle3S!!)

        canvasCircle4F = Canvas(bitmapCircle4F!!)
        canvasCircle4S = Canvas(bitmapCircle4S!!)

        canvasCircle5F = Canvas(bitmapCircle5F!!)
        canvasCircle5S = Canvas(bitmapCircle5S!!)


        // 1.5W wide means 1620 px for the example. The photo takes W of that width and the blurred
        // strip takes the remaining W/2.
        val doublePictureForFirst = Bitmap.createBitmap(
            (widthCanvas * 1.5).toInt(),
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        val canvasDoublePictureFirst = Canvas(doublePictureForFirst)

        val doublePictureForSecond = Bitmap.createBitmap(
            (widthCanvas * 1.5).toInt(),
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        val canvasDoublePictureSecond = Canvas(doublePictureForSecond)

        // Mirrored, blurred halves widen each picture to 1.5x the canvas width
        val matrixPicture = Matrix()
        // A scale of −1 on x flips the crop horizontally.
        matrixPicture.setScale(-1f, 1f)
        // The left W/2 of the first photo is flipped, so its right edge is the photo's own first
        // column and it meets the photo without a visible seam.
        val bitmapTakeColor =
            Bitmap.createBitmap(bitmapFirst!!, 0, 0, widthCanvas / 2, heightCanvas, matrixPicture, false)
        // The whole second photo is flipped first, so the left W/2 of the result is the mirror of
        // the photo's right half. Its left edge is the photo's last column.
        val bitmapTakeColorSecond =
            Bitmap.createBitmap(bitmapSecond!!, 0, 0, widthCanvas, heightCanvas, matrixPicture, false)
        val bitmapTakeColor2 =
            Bitmap.createBitmap(bitmapTakeColorSecond, 0, 0, widthCanvas / 2, heightCanvas)


        // Blurring with radius 8 returns new bitmaps of the same size, so the strips stay W/2
        // wide.
        val blurredBitmap = Toolkit.blur(bitmapTakeColor, 8)
        val blurredBitmap2 = Toolkit.blur(bitmapTakeColor2, 8)

        canvasDoublePictureFirst.drawBitmap(blurredBitmap, 0f, 0f, null)
        // The first photo sits at x = W/2…1.5W, so its centre lands at x = W (1080 in the
        // example).
        canvasDoublePictureFirst.drawBitmap(bitmapFirst, blurredBitmap.width.toFloat(), 0f, null)

        canvasDoublePictureSecond.drawBitmap(bitmapSecond, 0f, 0f, null)
        // The second photo sits at x = 0…W, so its centre is at x = W/2 (540), and the mirrored
        // strip follows it.
        canvasDoublePictureSecond.drawBitmap(blurredBitmap2, bitmapSecond.width.toFloat(), 0f, null)


        // The identity matrix draws the widened picture unmoved, aligned with the mask.
        val matrixTest = Matrix()

        // The default Paint is opaque black with fill style, so paintCircle draws a solid mask and
        // copies bitmaps unchanged.
        val paintCircle = Paint()
        val paintSrcIn = Paint()
        // SRC_IN keeps source pixels only where the destination already has alpha, which replaces
        // the black mask with the picture.
        paintSrcIn.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        val paintXor = Paint()
        // XOR on two opaque areas makes their overlap transparent. Drawing a smaller circle with
        // it over a filled one leaves a ring.
        paintXor.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)

        val bitmapCircle = Bitmap.createBitmap(
            (widthCanvas * 1.5).toInt(),
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        val canvasCircle = Canvas(bitmapCircle)
        // The centre x is 1620·2/3 = 1080, the first photo's centre. The radius W/6 = 180 gives a
        // 360 px disk that exactly fills bitmapCircle1F.
        canvasCircle.drawCircle(
            bitmapCircle.width * 2 / 3f,
            bitmapCircle.height / 2f,
            widthCanvas / 6f,
            paintCircle
        )


        // Only the 180 px disk receives the picture. Everything else stays transparent.
        canvasCircle.drawBitmap(doublePictureForFirst, matrixTest, paintSrcIn)
        // The left offset is 180 − 1080 = −900 and the top offset is 180 − 960. The disk centre
        // therefore lands at (180, 180), the middle of the square. The subtracted term uses
        // integer division, so with widths that are not multiples of three it can differ from the
        // float centre by under one pixel.
        canvasCircle1F!!.drawBitmap(
            bitmapCircle,
            bitmapCircle1F!!.width / 2f - bitmapCircle.width * 2 / 3,
            bitmapCircle1F!!.height / 2f - bitmapCircle.height / 2f, paintCircle
        )

        val bitmapCircle2 = Bitmap.createBitmap(
            (widthCanvas * 1.5).toInt(),
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        val canvasCircle2 = Canvas(bitmapCircle2)
        canvasCircle2.drawCircle(
            bitmapCircle.width * 2 / 3f,
            heightCanvas / 2f,
            widthCanvas / 4f,
            paintCircle
        )
        // This makes a ring from radius 135 to 270 (W/8 to W/4). Its 540 px outer diameter matches
        // bitmapCircle2F.
        canvasCircle2.drawCircle(
            bitmapCircle.width * 2 / 3f,
            heightCanvas / 2f,
            widthCanvas / 8f,
            paintXor
        )
        canvasCircle2.drawBitmap(doublePictureForFirst, matrixTest, paintSrcIn)
        // The offset is 270 − 1080 = −810, which centres the ring in the 540 px square.
        canvasCircle2F!!.drawBitmap(
            bitmapCircle2,
            bitmapCircle2F!!.width / 2f - bitmapCircle2.width * 2 / 3,
            bitmapCircle2F!!.height / 2f - bitmapCircle2.height / 2f, paintCircle
        )

        val bitmapCircle3 = Bitmap.createBitmap(
            (widthCanvas * 1.5).toInt(),
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        val canvasCircle3 = Canvas(bitmapCircle3)
        canvasCircle3.drawCircle(
            bitmapCircle.width * 2 / 3f,
            heightCanvas / 2f,
            widthCanvas / 2f,
            paintCircle
        )
        canvasCircle3.drawCircle(
            bitmapCircle.width * 2 / 3f,
            heightCanvas / 2f,
            widthCanvas / 8f,
            paintXor
        )
        canvasCircle3.drawBitmap(doublePictureForFirst, matrixTest, paintSrcIn)
        canvasCircle3F!!.drawBitmap(
            bitmapCircle3,
            bitmapCircle3F!!.width / 2f - bitmapCircle3.width * 2 / 3,
            bitmapCircle3F!!.height / 2f - bitmapCircle3.height / 2f, paintCircle
        )


        val bitmapCircle4 = Bitmap.createBitmap(
            (widthCanvas * 1.5).toInt(),
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        val canvasCircle4 = Canvas(bitmapCircle4)
        // The outer radius 2W/3 (720) matches the 1440 px square. The hole has radius W/6.
        canvasCircle4.drawCircle(
            bitmapCircle.width * 2 / 3f,
            heightCanvas / 2f,
            widthCanvas * 2 / 3f,
            paintCircle
        )
        canvasCircle4.drawCircle(
            bitmapCircle.width * 2 / 3f,
            heightCanvas / 2f,
            widthCanvas / 6f,
            paintXor
        )
        canvasCircle4.drawBitmap(doublePictureForFirst, matrixTest, paintSrcIn)
        canvasCircle4F!!.drawBitmap(
            bitmapCircle4,
            bitmapCircle4F!!.width / 2f - bitmapCircle4.width * 2 / 3,
            bitmapCircle4F!!.height / 2f - bitmapCircle4.height / 2f, paintCircle
        )


        val bitmapCircle5 = Bitmap.createBitmap(
            (widthCanvas * 1.5).toInt(),
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        val canvasCircle5 = Canvas(bitmapCircle5)
        // In stage 5 the outer radius equals W and the hole is W/2. The first photo's centre is
        // again the ring's centre.
        canvasCircle5.drawCircle(
            bitmapCircle.width * 2 / 3f,
            heightCanvas / 2f,
            widthCanvas.toFloat(),
            paintCircle
        )
        canvasCircle5.drawCircle(
            bitmapCircle.width * 2 / 3f,
            heightCanvas / 2f,
            widthCanvas / 2f,
            paintXor
        )
        canvasCircle5.drawBitmap(doublePictureForFirst, matrixTest, paintSrcIn)
        // The ring bitmap has the same size as bitmapCircle5F, so it is copied at the origin with
        // no offset.
        canvasCircle5F!!.drawBitmap(
            bitmapCircle5,
            0f,
            0f, paintCircle
        )

        // секунад
        val bitmapCircleS = Bitmap.createBitmap(
            (widthCanvas * 1.5).toInt(),
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        // For the second photo the centre x is 1620/3 = 540, the second photo's centre. The disk
        // has radius W/6.
        val canvasCircleS = Canvas(bitmapCircleS)
        canvasCircleS.drawCircle(
            bitmapCircle.width / 3f,
            bitmapCircle.height / 2f,
            widthCanvas / 6f,
            paintCircle
        )
        canvasCircleS.drawBitmap(doublePictureForSecond, matrixTest, paintSrcIn)
        // The F-sized target is the same size as bitmapCircle1S. The offset 180 − 540 = −360
        // centres the disk.
        canvasCircle1S!!.drawBitmap(
            bitmapCircleS,
            bitmapCircle1F!!.width / 2f - bitmapCircleS.width / 3f,
            bitmapCircle1F!!.height / 2f - bitmapCircle.height / 2f, paintCircle
        )

        val bitmapCircle2S = Bitmap.createBitmap(
            (widthCanvas * 1.5).toInt(),
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        // The local names from here on match the fields, so the field canvases must be reached
        // with this. Without it, each local bitmap would be drawn onto its own canvas.
        val canvasCircle2S = Canvas(bitmapCircle2S)
        canvasCircle2S.drawCircle(
            bitmapCircle.width / 3f,
            heightCanvas / 2f,
            widthCanvas / 4f,
            paintCircle
        )
        // The second photo's stage-2 hole is W/12 (90 px), smaller than the W/8 hole used for the
        // first photo.
        canvasCircle2S.drawCircle(
            bitmapCircle.width / 3f,
            heightCanvas / 2f,
            widthCanvas / 12f,
            paintXor
        )
        canvasCircle2S.drawBitmap(doublePictureForSecond, matrixTest, paintSrcIn)
        // The offset 270 − 540 = −270 centres the 540 px ring in the field bitmap.
        this.canvasCircle2S!!.drawBitmap(
            bitmapCircle2S,
            bitmapCircle2F!!.width / 2f - bitmapCircle.width / 3f,
            bitmapCircle2F!!.height / 2f - bitmapCircle2.height / 2f, paintCircle
        )

        val bitmapCircle3S = Bitmap.createBitmap(
            (widthCanvas * 1.5).toInt(),
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        val canvasCircle3S = Canvas(bitmapCircle3S)
        canvasCircle3S.drawCircle(
            bitmapCircle.width / 3f,
            heightCanvas / 2f,
            widthCanvas / 2f,
            paintCircle
        )
        canvasCircle3S.drawCircle(
            bitmapCircle.width / 3f,
            heightCanvas / 2f,
            widthCanvas / 8f,
            paintXor
        )
        canvasCircle3S.drawBitmap(doublePictureForSecond, matrixTest, paintSrcIn)

        // This centres the W-diameter ring in the square field bitmap of the same size.
        this.canvasCircle3S!!.drawBitmap(
            bitmapCircle3S,
            bitmapCircle3F!!.width / 2f - bitmapCircle.width / 3f,
            bitmapCircle3F!!.height / 2f - bitmapCircle3.height / 2f, paintCircle
        )


        val bitmapCircle4S = Bitmap.createBitmap(
            (widthCanvas * 1.5).toInt(),
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        val canvasCircle4S = Canvas(bitmapCircle4S)
        canvasCircle4S.drawCircle(
            bitmapCircle.width / 3f,
            heightCanvas / 2f,
            widthCanvas * 2 / 3f,
            paintCircle
        )
        // The hole here is W/4 (270 px), larger than the first photo's W/6.
        canvasCircle4S.drawCircle(
            bitmapCircle.width / 3f,
            heightCanvas / 2f,
            widthCanvas / 4f,
            paintXor
        )
        canvasCircle4S.drawBitmap(doublePictureForSecond, matrixTest, paintSrcIn)
        // The offset 720 − 540 = 180 shifts the ring right so its centre sits at 720, the middle
        // of the 1440 px square.
        this.canvasCircle4S!!.drawBitmap(
            bitmapCircle4S,
            bitmapCircle4F!!.width / 2f - bitmapCircle.width / 3f,
            bitmapCircle4F!!.height / 2f - bitmapCircle4.height / 2f, paintCircle
        )

        val bitmapCircle5S = Bitmap.createBitmap(
            (widthCanvas * 1.5).toInt(),
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        val canvasCircle5S = Canvas(bitmapCircle5S)
        canvasCircle5S.drawCircle(
            bitmapCircle.width / 3f,
            heightCanvas / 2f,
            widthCanvas.toFloat(),
            paintCircle
        )
        // The hole is W/4, compared with W/2 for the first photo's stage 5.
        canvasCircle5S.drawCircle(
            bitmapCircle.width / 3f,
            heightCanvas / 2f,
            widthCanvas / 4f,
            paintXor
        )
        canvasCircle5S.drawBitmap(doublePictureForSecond, matrixTest, paintSrcIn)
        // This copies the full-size ring to the origin, as for stage 5 of the first photo.
        this.canvasCircle5S!!.drawBitmap(
            bitmapCircle5S,
            0f,
            0f, paintCircle
        )

    }


}
