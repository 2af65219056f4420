/*
 * Draws the edit frame and control buttons around a selected sticker onto a Canvas. init must run
 * before drawTools, because it sets the lateinit activity and decodes and scales the four button
 * bitmaps that drawTools dereferences. drawTools puts a square at four points, 90 degrees apart,
 * on a circle around the sticker's rotation point, turned by the sticker's rotation. It draws a
 * button centered on some of those corners and stores each button's top-left in a public PointF
 * field. showTools switches the drawing on and off through isShowTools.
 */
package g3.videoeditor.sticker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import kotlin.math.sqrt

class ToolsSticker {
     val tag = "ToolsSticker"
    lateinit var mainEditorActivity: MainEditorActivity
    var isShowTools = true
    var btnDelete: Bitmap? = null
    var btnZoomRotate: Bitmap? = null
    var btnFlip: Bitmap? = null
    var btnEditText: Bitmap? = null

    var widthIcon = 0f
    var heightIcon = 0f

     var pointBtnDelete = PointF(0F, 0F)
    var pointBtnRotate = PointF(0F, 0F)
     var pointBtnFlip = PointF(0F, 0F)
    var pointBtnEdit = PointF(0F, 0F)

    fun init(mainEditorActivity: MainEditorActivity?) {
        this.mainEditorActivity = mainEditorActivity!!
        loadBtn()
    }

    private fun loadBtn() {

        btnDelete = BitmapFactory.decodeResource(
            mainEditorActivity.resources,
            R.drawable.ic_delete_sticker
        )
        btnZoomRotate = BitmapFactory.decodeResource(
            mainEditorActivity.resources,
            R.drawable.ic_rotate_sticker
        )
        btnFlip = BitmapFactory.decodeResource(
            mainEditorActivity.resources,
            R.drawable.ic_flip_sticker
        )
        btnEditText = BitmapFactory.decodeResource(
            mainEditorActivity.resources,
            R.drawable.ic_edit_sticker
        )

        // Icons are 9.5% of the video resolution wide; for example, 1080 gives 102.6, which
        // becomes 102 px when scaled. The height keeps the delete icon's aspect ratio, and all
        // four icons get that same size.
        widthIcon = mainEditorActivity.videoResolution / 100f * 9.5f
        heightIcon = widthIcon * btnDelete!!.height / btnDelete!!.width
        btnDelete =
            Bitmap.createScaledBitmap(btnDelete!!, widthIcon.toInt(), heightIcon.toInt(), true)
        btnZoomRotate =
            Bitmap.createScaledBitmap(btnZoomRotate!!, widthIcon.toInt(), heightIcon.toInt(), true)
        btnFlip =
            Bitmap.createScaledBitmap(btnFlip!!, widthIcon.toInt(), heightIcon.toInt(), true)
        btnEditText =
            Bitmap.createScaledBitmap(btnEditText!!, widthIcon.toInt(), heightIcon.toInt(), true)

    }

    fun drawTools(itemSticker: ItemSticker, canvas: Canvas) {
        if (!isShowTools) {
            return
        }

        val widthSticker = itemSticker.bitmapAnim!!.width * itemSticker.itemStickerData.scale
        val heightSticker = itemSticker.bitmapAnim!!.height * itemSticker.itemStickerData.scale
        // The larger scaled side is the size of the square; for example, a 200 by 100 sticker at
        // scale 1 gives 200.
        var radius = widthSticker
        radius = radius.coerceAtLeast(heightSticker)

        var aPath = Path()
        // Half the diagonal of a square of that side, so the four corners at 90-degree steps form
        // a square of exactly that side; for example, 200 gives a radius of about 141.4.
        val rEnclosedCircle = (radius * sqrt(2.0) / 2).toFloat()

        aPath.addCircle(
            itemSticker.itemStickerData.pointRotate.x,
            itemSticker.itemStickerData.pointRotate.y,
            rEnclosedCircle,
            Path.Direction.CW
        )

        val measure = PathMeasure(aPath, false)
        val perimeter = measure.length
        // Turns degrees into a distance along the circle, so getPosTan can find the point at a
        // given angle.
        val lengthPerDegree = perimeter / 360


        val listPoint = ArrayList<PointF>()
        // The offsets are 45, 135, 225 and 315 degrees, which places the points at the square's
        // corners rather than at the middle of its sides.
        var r = 45
        var path: Path? = null

        for (i in 0..3) {
            val aCoordinates = FloatArray(2)
            // get x, y
            var angle = itemSticker.itemStickerData.rotate + r
            // Wraps only once; for example, a rotation of 330 with an offset of 45 gives 375, then
            // 15.
            if (angle > 360) {
                angle -= 360
            }
            var distance = lengthPerDegree * (angle)
            measure.getPosTan(
                distance,
                aCoordinates,
                null
            )
            r += 90
            if (r > 360) r -= 360

            // The first corner starts the outline and the other three are joined by lines; close()
            // after the loop adds the fourth side.
            if (path == null) {
                path = Path()
                path.moveTo(aCoordinates[0], aCoordinates[1])
            } else {
                path.lineTo(aCoordinates[0], aCoordinates[1])
            }
            listPoint.add(
                PointF(aCoordinates[0], aCoordinates[1])
            )
        }
        path!!.close()
        val m = Paint()
        m.isAntiAlias = true// set anti alias so it smooths
        m.strokeWidth = 4f// set the width
        m.style = Paint.Style.STROKE//set the type

        m.color = Color.WHITE// set the color
        canvas.drawPath(path, m)

        // draw button delete
        val btnDelete = btnDelete!!
        // Each button is centered on its corner by subtracting half its size. The delete button
        // sits at the 225-degree corner, edit at 315, rotate at 45, and flip at 135.
        pointBtnDelete.x = listPoint[2].x - btnDelete.width / 2f
        pointBtnDelete.y = listPoint[2].y - btnDelete.height / 2f
        canvas.drawBitmap(
            btnDelete,
            pointBtnDelete.x,
            pointBtnDelete.y, Paint()
        )
        // draw button edit

        if (itemSticker.itemStickerData.typeSticker == TypeSticker.TEXT) {
            val btnEditText = btnEditText!!
            // Only text stickers draw the edit button and only other stickers draw flip. The field
            // for the button not drawn keeps whatever value it held from an earlier call.
            pointBtnEdit.x = listPoint[3].x - btnEditText.width / 2f
            pointBtnEdit.y = listPoint[3].y - btnEditText.height / 2f
            canvas.drawBitmap(
                btnEditText,
                pointBtnEdit.x,
                pointBtnEdit.y, Paint()
            )
        }

        // draw button rotate
        val btnZoomRotate = btnZoomRotate!!
        pointBtnRotate.x = listPoint[0].x - btnZoomRotate.width / 2f
        pointBtnRotate.y = listPoint[0].y - btnZoomRotate.height / 2f
        canvas.drawBitmap(
            btnZoomRotate,
            pointBtnRotate.x,
            pointBtnRotate.y, Paint()
        )

        //draw button flip
        if (itemSticker.itemStickerData.typeSticker != TypeSticker.TEXT) {
            val btnFlip = btnFlip!!
            pointBtnFlip.x = listPoint[1].x - btnFlip.width / 2f
            pointBtnFlip.y = listPoint[1].y - btnFlip.height / 2f
            canvas.drawBitmap(
                btnFlip,
                pointBtnFlip.x,
                pointBtnFlip.y, Paint()
            )
        }

    }

    /**
     * While hidden, drawTools returns before drawing anything, so the button point fields keep
     * their last drawn positions.
     */
    fun showTools(show: Boolean) {
        isShowTools = show
    }


}
