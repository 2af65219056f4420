/*
 * Builds an off-screen star shape and a scratch layer the size of the transition canvas. init
 * allocates both bitmaps with their canvases. It then computes a five-pointed star centred in the
 * 5000-pixel square and fills it there with a default Paint. clearCanvas later wipes only the
 * scratch layer. init must run first, because clearCanvas does nothing while canvasTmp is null.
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

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class ObjectDataTransitionStar: BaseObjectDataTransition() {

    var bitmapTmp : Bitmap? = null;
    var canvasTmp : Canvas? = null;

    var bitmapStar : Bitmap? = null;
    var canvasStar : Canvas? = null;

    var matrixDefault : Matrix? = null;

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {

        // Of the parameters, only canvasTransition is read, and it must be non-null or the !!
        // throws.
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition!!.height, Bitmap.Config.ARGB_8888);
        canvasTmp = Canvas(bitmapTmp!!);

        bitmapStar = Bitmap.createBitmap(5000, 5000, Bitmap.Config.ARGB_8888);
        canvasStar =  Canvas(bitmapStar!!);


        matrixDefault = Matrix();



        val pointA = PointF(bitmapStar!!.width / 2.0F - bitmapStar!!.width / 4.0F, bitmapStar!!.width / 2.0F + bitmapStar!!.width / 4.0F);
        val pointB = PointF(bitmapStar!!.width / 2.0F - bitmapStar!!.width / 4.0F, bitmapStar!!.width / 2.0F + bitmapStar!!.width / 4.0F);


        // Averaging pointA's x and y gives the middle: pointA is (1250, 3750), so centerX and
        // centerY are both 2500.
        val centerX = (pointA.x + pointA.y) / 2;
        val centerY = (pointB.x + pointB.y) / 2;
        // R = sqrt(1250² + 1250²) ≈ 1767.8, which is inside the 2500 half-width, so no tip is
        // clipped.
        val R = sqrt(((centerX - pointA.x) * (centerX - pointA.x) + (centerY - pointB.x) * (centerY - pointB.x)).toDouble());
        val angle = PI / 180 * 18;
        // The inner radius r = R·sin 18°/cos 36° ≈ 675.2 puts each inner corner on the line
        // joining two outer tips.
        val r = R * Math.sin(angle) / Math.cos(PI / 180 * 2 * 18);

        // Five-pointed star: outer points every 72 degrees, inner points offset by 36 degrees
        val path = Path()

        var Rx: Double
        var Ry: Double

        for (i in 0..4) {
            // Subtracting cos and sin of 90° puts i = 0 at the top, (2500, ≈732), and each later
            // tip follows 72° further on.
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

        canvasStar!!.drawPath(path, Paint());
    }

    fun clearCanvas()
    {
        // CLEAR sets every pixel to fully transparent, and the safe call skips this before init.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
}
