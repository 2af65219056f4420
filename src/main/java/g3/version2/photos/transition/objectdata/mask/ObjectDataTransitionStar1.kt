/*
 * Prepares two scratch layers the size of the transition canvas and a star shape enlarged to 4000
 * pixels square. init allocates the layers, eleven identity matrices and a default Paint. It then
 * draws a five-pointed star into a 500-pixel bitmap and copies it, scaled up eightfold, into
 * bitmapStarScale. clearCanvas wipes both scratch layers but leaves the star bitmaps alone. init
 * has to come first: before it, the fields are null and clearCanvas does nothing.
 */
package g3.version2.photos.transition.objectdata.mask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.Log

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class ObjectDataTransitionStar1: BaseObjectDataTransition() {


    var bitmapTmp : Bitmap? = null;
    var canvasTmp : Canvas? = null;

    var bitmapTmp1 : Bitmap? = null;
    var canvasTmp1 : Canvas? = null;

    var bitmapStar : Bitmap? = null;
    var canvasStar : Canvas? = null;


    var matrixDefaut : Matrix? = null;
    var matrixStar1 : Matrix? = null;
    var matrixStar2 : Matrix? = null;
    var matrixStar3 : Matrix? = null;
    var matrixStar4 : Matrix? = null;
    var matrixStar5 : Matrix? = null;
    var matrixStar6 : Matrix? = null;
    var matrixStar7 : Matrix? = null;
    var matrixStar8 : Matrix? = null;
    var matrixStar9 : Matrix? = null;
    var matrixStar10 : Matrix? = null;


    var paintDefaut : Paint? = null;


    var bitmapStarScale : Bitmap? = null;
    var canvasStarScale : Canvas? = null;

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {

        Log.d("GIOIA", "ObjectDataTransitionStar1 init")
        // Of the parameters, only canvasTransition is read, and it must be non-null for the !! to
        // pass.
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition!!.height, Bitmap.Config.ARGB_8888);
        bitmapTmp1 = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition!!.height, Bitmap.Config.ARGB_8888);

        canvasTmp = Canvas(bitmapTmp!!);
        canvasTmp1 = Canvas(bitmapTmp1!!);

        bitmapStar = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        canvasStar =  Canvas(bitmapStar!!);

        // Each Matrix() starts as the identity transform.
        matrixDefaut = Matrix();
        matrixStar1 = Matrix();
        matrixStar2 = Matrix();
        matrixStar3 = Matrix();
        matrixStar4 = Matrix();
        matrixStar5 = Matrix();
        matrixStar6 = Matrix();
        matrixStar7 = Matrix();
        matrixStar8 = Matrix();
        matrixStar9 = Matrix();
        matrixStar10 = Matrix();

        paintDefaut = Paint();



        // pointA is (125, 375) here, so centerX and centerY below both come to 250.
        val pointA = PointF(bitmapStar!!.width / 2.0F - bitmapStar!!.width / 4.0F, bitmapStar!!.width / 2.0F + bitmapStar!!.width / 4.0F);
        val pointB = PointF(bitmapStar!!.width / 2.0F - bitmapStar!!.width / 4.0F, bitmapStar!!.width / 2.0F + bitmapStar!!.width / 4.0F);


        val centerX = (pointA.x + pointA.y) / 2;
        val centerY = (pointB.x + pointB.y) / 2;
        // R = sqrt(125² + 125²) ≈ 176.8, and r below is ≈ 67.5 (R·sin 18°/cos 36°), which places
        // the inner corners on the lines joining the outer tips.
        val R = sqrt(((centerX - pointA.x) * (centerX - pointA.x) + (centerY - pointB.x) * (centerY - pointB.x)).toDouble());
        val angle = PI / 180 * 18;
        val r = R * Math.sin(angle) / Math.cos(PI / 180 * 2 * 18);

        // Five-pointed star: outer points every 72 degrees, inner points offset by 36 degrees
        val path = Path()

        var Rx: Double
        var Ry: Double

        for (i in 0..4) {
            // i = 0 gives the top tip at (250, ≈73.2). Each later i turns 72°, and the inner
            // corner after each tip sits 36° further on at radius r.
            Rx = centerX - R * cos((PI / 180 * 72 * i) + PI / 180 * 90)
            Ry = centerY - R * sin((PI / 180 * 72 * i) + PI / 180 * 90)
            if (i == 0)
                path.moveTo(Rx.toFloat(), Ry.toFloat())
            else
                path.lineTo(Rx.toFloat(), Ry.toFloat())
            Rx = centerX - r * cos((PI / 180 * 72 * i) + PI / 180 * 126)
            Ry = centerY - r * sin((PI / 180 * 72 * i) + PI / 180 * 126)
            path.lineTo(Rx.toFloat(), Ry.toFloat())
        }
        path.close()

        // The default Paint fills the path opaque, and the rest of bitmapStar stays transparent.
        canvasStar!!.drawPath(path, Paint());



        // Drawing at 500 pixels and then scaling by 8 with filtering off copies each pixel into an
        // 8×8 block. Edges stay hard but step in 8-pixel units.
        bitmapStarScale = Bitmap.createScaledBitmap(bitmapStar!!, 4000, 4000, false);

    }



    fun clearCanvas()
    {
        // CLEAR sets every pixel of both layers to transparent, and the safe calls make this a
        // no-op before init.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvasTmp1?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
}
