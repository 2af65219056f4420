/*
 * Builds ten ring-shaped cut-outs of two photos and keeps them as bitmaps for later drawing. init
 * widens each photo to 1.5 times the canvas width by adding a blurred mirror of half of the photo
 * on one side. For each of five radius bands it then draws an opaque disk, punches a hole in it
 * with an XOR circle, and keeps only the photo pixels inside the ring using SRC_IN. The "F"
 * bitmaps come from the widened first photo around its centre, and the "S" bitmaps come from the
 * widened second photo around its centre. clearCanvas resets only the two scratch canvases and
 * leaves the rings as they are.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.google.android.renderscript.Toolkit
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

/**
 * All fields stay null until init runs, and each call to init replaces them with newly allocated
 * bitmaps and canvases bound to them.
 */
class D3Space:BaseObjectDataTransition() {
    /**
     * Scratch bitmaps the size of the transition canvas; init only allocates them and clearCanvas
     * wipes them.
     */
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    /**
     * Five cut-outs from the widened first photo, numbered by growing radius; each is 1.5 times
     * the canvas width and as tall as the canvas, with its circle centred at x = canvas width.
     */
    var bitmapCircle1F: Bitmap? = null
    var bitmapCircle2F: Bitmap? = null
    var bitmapCircle3F: Bitmap? = null
    var bitmapCircle4F: Bitmap? = null
    var bitmapCircle5F: Bitmap? = null
    /**
     * Matching cut-outs from the widened second photo, the same size, centred at x = half the
     * canvas width.
     */
    var bitmapCircle1S: Bitmap? = null
    var bitmapCircle2S: Bitmap? = null
    var bitmapCircle3S: Bitmap? = null
    var bitmapCircle4S: Bitmap? = null
    var bitmapCircle5S: Bitmap? = null
    /**
     * Each canvas draws into the bitmap of the matching name, and init creates them together.
     */
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasCircle1F: Canvas? = null
    var canvasCircle2F: Canvas? = null
    var canvasCircle3F: Canvas? = null
    var canvasCircle4F: Canvas? = null
    var canvasCircle5F: Canvas? = null
    var canvasCircle1S: Canvas? = null
    var canvasCircle2S: Canvas? = null
    var canvasCircle3S: Canvas? = null
    var canvasCircle4S: Canvas? = null
    var canvasCircle5S: Canvas? = null
    var pMidTransition: PointF? = null
    /**
     * canvasTransition, bitmapFirst and bitmapSecond must be non-null, or the !! calls throw. Both
     * photos must be at least canvas-sized, because canvas-sized regions are cut from them.
     */
    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // These two values set every bitmap size below; a 1080 x 1920 canvas gives 1080 x 1920
        // scratch bitmaps and 1620 x 1920 ring bitmaps.
        val canvasWidth=canvasTransition!!.width
        val canvasHeight=canvasTransition.height

        bitmapTmp = Bitmap.createBitmap((canvasTransition.width), (canvasTransition.height), Bitmap.Config.ARGB_8888)

        bitmapTmp1 = Bitmap.createBitmap((canvasTransition.width), (canvasTransition.height), Bitmap.Config.ARGB_8888)

        // (1080*1.5).toInt() = 1620; for an odd width such as 1081, the product 1621.5 truncates
        // to 1621.
        bitmapCircle1F = Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )

        bitmapCircle1S = Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )

        bitmapCircle2F = Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )

        bitmapCircle2S = Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )

        bitmapCircle3F = Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )

        bitmapCircle3S = Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )

        bitmapCircle4F = Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )

        bitmapCircle4S = Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )

        bitmapCircle5F = Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )

        bitmapCircle5S = Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )

        canvasTmp= Canvas(bitmapTmp!!)
        canvasTmp1= Canvas(bitmapTmp1!!)

        canvasCircle1F= Canvas(bitmapCircle1F!!)
        canvasCircle1S= Canvas(bitmapCircle1S!!)
        canvasCircle2F= Canvas(bitmapCircle2F!!)
        canvasCircle2S= Canvas(bitmapCircle2S!!)
        canvasCircle3F= Canvas(bitmapCircle3F!!)
        canvasCircle3S= Canvas(bitmapCircle3S!!)
        canvasCircle4F= Canvas(bitmapCircle4F!!)
        canvasCircle4S= Canvas(bitmapCircle4S!!)
        canvasCircle5F= Canvas(bitmapCircle5F!!)
        canvasCircle5S= Canvas(bitmapCircle5S!!)


        // The identity matrix places the widened photos at (0,0) unscaled. paintSp (SRC_IN) keeps
        // source pixels only where the destination already has alpha. paintXor (XOR) clears pixels
        // where an opaque circle lands on opaque pixels, which turns a disk into a ring.
        // paintCanvas is a default fill paint in opaque black, used for the mask disks and for
        // copying finished frames.
        val matrix = Matrix()
        val paintSp=Paint()
        paintSp.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        val paintXor=Paint()
        paintXor.setXfermode(PorterDuffXfermode(PorterDuff.Mode.XOR))
        val paintCanvas=Paint()


        // Widened first photo: a blurred mirror of its left half on the left, then the photo
        // itself, so the photo's centre sits at x = canvas width.
        val bitmapFull=Bitmap.createBitmap(
            (canvasWidth*1.5).toInt(),
            (canvasHeight),
            Bitmap.Config.ARGB_8888
        )
        val canvasTransitionFull = Canvas(bitmapFull)
        // Widened second photo: the photo on the left, then a blurred mirror of its right half, so
        // the photo's centre sits at x = half the canvas width.
        val bitmapMirror=Bitmap.createBitmap(
            (canvasWidth*1.5).toInt(),
            (canvasHeight),
            Bitmap.Config.ARGB_8888
        )
        val canvasMirror = Canvas(bitmapMirror)

        val matrixReverse = Matrix()
        matrixReverse.setScale(-1f, 1f)
        // Scale -1 on x flips the left half of the first photo (width canvasWidth/2, integer
        // division). The photo's left-edge column ends up on the strip's right side, where it
        // meets the photo drawn next.
        val bitmapFirstReverseRight = Bitmap.createBitmap(bitmapFirst!!, 0, 0, (canvasTransition.width / 2), canvasTransition.height, matrixReverse, false)
        // The whole second photo is flipped first, so that cropping the left half on the next line
        // yields the second photo's right half, mirrored. Its leftmost column is then the photo's
        // last column.
        val bitmapSecondReverse = Bitmap.createBitmap(bitmapSecond!!,  0, 0, (canvasTransition.width), canvasTransition.height, matrixReverse, false)
        val bitmapSecondReverseRight = Bitmap.createBitmap(bitmapSecondReverse, 0, 0, (canvasTransition.width / 2), canvasTransition.height)
        // Only the mirrored padding strips are blurred, with radius 8; the photos themselves stay
        // sharp.
        val bitmapFirstReverseRightBlur=Toolkit.blur(bitmapFirstReverseRight,8)
        val bitmapSecondReverseRightBlur=Toolkit.blur(bitmapSecondReverseRight,8)
        canvasTransitionFull.drawBitmap(bitmapFirstReverseRightBlur, 0f, 0f, null)
        // The x offset is the strip width, canvasWidth/2. With a 1080 canvas the photo spans 540
        // to 1620, which exactly fills the 1620-wide bitmap.
        canvasTransitionFull.drawBitmap(bitmapFirst, ( bitmapFirstReverseRightBlur.width).toFloat(), 0f, null)

        canvasMirror.drawBitmap(bitmapSecond, 0f, 0f, null)
        // The strip starts at bitmapSecond.width; with a 1080-wide photo it covers 1080 to 1620.
        canvasMirror.drawBitmap(bitmapSecondReverseRightBlur, ( bitmapSecond.width).toFloat(), 0f, null)


        val bitmapCircle1Frame=Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )
        val circle1Canvas=Canvas(bitmapCircle1Frame)


        // The centre is at two thirds of the 1620-wide frame, x = 1080, which is the first photo's
        // centre inside bitmapFull; y is at mid-height.
        var x =bitmapCircle1Frame.width*2/3f
        var y =bitmapCircle1Frame.height/2f
        var radius =canvasWidth/6f
        // Ring 1 is a solid disk of radius canvasWidth/6 (180 for a 1080 canvas), with no hole
        // punched.
        circle1Canvas.drawCircle(x,y,radius,paintCanvas)
        // SRC_IN keeps bitmapFull only where the disk is opaque, so the frame holds that circular
        // piece of the photo and is transparent everywhere else.
        circle1Canvas.drawBitmap(bitmapFull,matrix,paintSp)
        // Copies the finished cut-out into the stored bitmap; the frame bitmap is local and is not
        // kept.
        canvasCircle1F!!.drawBitmap(bitmapCircle1Frame, 0f, 0f, paintCanvas)

        val bitmapCircle2Frame=Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )
        val circle2Canvas=Canvas(bitmapCircle2Frame)

        x =bitmapCircle1Frame.width *2/3f
        y =canvasTransition.height /2f
        radius =canvasWidth/4f
        circle2Canvas.drawCircle(x,y,radius,paintCanvas)

        x =bitmapCircle1Frame.width *2/3f
        y =canvasTransition.height /2f
        radius =canvasWidth/10f
        // XOR with a second opaque circle clears the overlap, leaving a ring from canvasWidth/10
        // to canvasWidth/4 (108 to 270 for 1080) before SRC_IN fills it with the photo.
        circle2Canvas.drawCircle(x,y,radius,paintXor)
        circle2Canvas.drawBitmap(bitmapFull,matrix,paintSp)
        canvasCircle2F!!.drawBitmap(bitmapCircle2Frame, 0f, 0f, paintCanvas)


        val bitmapCircle3Frame=Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )
        val circle3Canvas=Canvas(bitmapCircle3Frame)
        x =bitmapCircle1Frame.width *2/3f
        y =canvasTransition.height /2f
        radius =canvasWidth /2f
        circle3Canvas.drawCircle(x,y,radius,paintCanvas)

        x =bitmapCircle1Frame.width *2/3f
        y =canvasTransition.height /2f
        radius =canvasWidth/6f
        // Ring 3 spans canvasWidth/6 to canvasWidth/2 (180 to 540), so it overlaps ring 2's band
        // between 180 and 270.
        circle3Canvas.drawCircle(x,y,radius,paintXor)
        circle3Canvas.drawBitmap(bitmapFull,matrix,paintSp)
        canvasCircle3F!!.drawBitmap(bitmapCircle3Frame, 0f, 0f, paintCanvas)

        val bitmapCircle4Frame=Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )
        val circle4Canvas=Canvas(bitmapCircle4Frame)

        x =bitmapCircle1Frame.width *2/3f
        y =canvasTransition.height /2f
        // The outer radius 2*canvasWidth/3 (720 for 1080) reaches x = 1800 from the centre at
        // 1080, so the ring is clipped at the frame's right edge, 1620.
        radius =2*canvasWidth/3f
        circle4Canvas.drawCircle(x,y,radius,paintCanvas)

        x =bitmapCircle1Frame.width *2/3f
        y =canvasTransition.height /2f
        radius =canvasWidth/4f
        circle4Canvas.drawCircle(x,y,radius,paintXor)
        circle4Canvas.drawBitmap(bitmapFull,matrix,paintSp)
        canvasCircle4F!!.drawBitmap(bitmapCircle4Frame, 0f, 0f, paintCanvas)

        val bitmapCircle5Frame=Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )
        val circle5Canvas=Canvas(bitmapCircle5Frame)
        x =bitmapCircle1Frame.width *2/3f
        y =canvasTransition.height /2f
        // The outer radius equals canvasWidth. On a 1080 x 1920 canvas this circle covers the
        // whole frame, so the result is the full widened photo with a disk of radius 540 removed.
        radius =canvasWidth/1f
        circle5Canvas.drawCircle(x,y,radius,paintCanvas)

        x =bitmapCircle1Frame.width *2/3f
        y =canvasTransition.height /2f
        radius =canvasWidth /2f
        circle5Canvas.drawCircle(x,y,radius,paintXor)
        circle5Canvas.drawBitmap(bitmapFull,matrix,paintSp)
        canvasCircle5F!!.drawBitmap(bitmapCircle5Frame, 0f, 0f, paintCanvas)

        val bitmapCircle1Secondary=Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )
        val circle1MirrorCanvas=Canvas(bitmapCircle1Secondary)

        // Secondary rings are centred at one third of the frame width, x = 540 for 1080, which is
        // the second photo's centre in bitmapMirror; they take their pixels from bitmapMirror.
        x =bitmapCircle1Frame.width /3f
        y =bitmapCircle1Frame.height /2f
        radius =canvasWidth/6f
        circle1MirrorCanvas.drawCircle(x,y,radius,paintCanvas)
        circle1MirrorCanvas.drawBitmap(bitmapMirror,matrix,paintSp)
        canvasCircle1S!!.drawBitmap(bitmapCircle1Secondary, 0f, 0f, paintCanvas)


        val bitmapCircle2Secondary=Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )
        val circle2MirrorCanvas=Canvas(bitmapCircle2Secondary)

        x =bitmapCircle1Frame.width /3f
        y =canvasTransition.height /2f
        radius =canvasWidth/4f
        circle2MirrorCanvas.drawCircle(x,y,radius,paintCanvas)

        x =bitmapCircle1Frame.width /3f
        y =canvasTransition.height /2f
        // The inner radius canvasWidth/12 (90 for 1080) makes this hole smaller than the hole of
        // first-photo ring 2, which uses canvasWidth/10.
        radius =canvasWidth/12f
        circle2MirrorCanvas.drawCircle(x,y,radius,paintXor)
        circle2MirrorCanvas.drawBitmap(bitmapMirror,matrix,paintSp)
        canvasCircle2S!!.drawBitmap(bitmapCircle2Secondary, 0f, 0f, paintCanvas)
        val bitmapCircle3Secondary=Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )
        val circle3MirrorCanvas=Canvas(bitmapCircle3Secondary)

        x =bitmapCircle1Frame.width /3f
        y =canvasTransition.height /2f
        radius =canvasWidth /2f
        circle3MirrorCanvas.drawCircle(x,y,radius,paintCanvas)

        x =bitmapCircle1Frame.width /3f
        y =canvasTransition.height /2f
        // The hole here is canvasWidth/8 (135 for 1080), against canvasWidth/6 in the matching
        // first-photo ring.
        radius =canvasWidth/8f
        circle3MirrorCanvas.drawCircle(x,y,radius,paintXor)
        circle3MirrorCanvas.drawBitmap(bitmapMirror,matrix,paintSp)
        canvasCircle3S!!.drawBitmap(bitmapCircle3Secondary, 0f, 0f, paintCanvas)


        val bitmapCircle4Secondary=Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )
        val circle4MirrorCanvas=Canvas(bitmapCircle4Secondary)
        x =bitmapCircle1Frame.width /3f
        y =canvasTransition.height /2f
        radius =2*canvasWidth/3f
        circle4MirrorCanvas.drawCircle(x,y,radius,paintCanvas)
        x =bitmapCircle1Frame.width /3f
        y =canvasTransition.height /2f
        radius =canvasWidth/4f
        circle4MirrorCanvas.drawCircle(x,y,radius,paintXor)
        circle4MirrorCanvas.drawBitmap(bitmapMirror,matrix,paintSp)
        canvasCircle4S!!.drawBitmap(bitmapCircle4Secondary, 0f, 0f, paintCanvas)

        val bitmapCircle5Secondary=Bitmap.createBitmap(
            (canvasTransition.width*1.5).toInt(),
            (canvasTransition.height),
            Bitmap.Config.ARGB_8888
        )
        val circle5MirrorCanvas=Canvas(bitmapCircle5Secondary)
        x =bitmapCircle1Frame.width /3f
        y =canvasTransition.height /2f
        radius =canvasWidth/1f
        circle5MirrorCanvas.drawCircle(x,y,radius,paintCanvas)
        x =bitmapCircle1Frame.width /3f
        y =canvasTransition.height /2f
        radius =canvasWidth /2f
        circle5MirrorCanvas.drawCircle(x,y,radius,paintXor)
        circle5MirrorCanvas.drawBitmap(bitmapMirror,matrix,paintSp)
        canvasCircle5S!!.drawBitmap(bitmapCircle5Secondary, 0f, 0f, paintCanvas)
    }

    /**
     * Resets both scratch bitmaps to fully transparent; CLEAR ignores the colour argument. The
     * ring bitmaps stay as init built them, and before init both canvases are null, so the ?.
     * calls do nothing.
     */
    fun clearCanvas(){
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp1?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

    }
}
