/*
 * Builds two double-size mosaics from two frames for a camera-style transition. Each mosaic is a
 * 2x2 grid made of one untouched frame plus mirrored copies around it. init reads the size from
 * the transition canvas and makes flipped copies with scale matrices. It cuts two of those copies
 * to diagonal triangles, then pastes all four tiles into bitmapFirstNew and bitmapSecondNew, so
 * init must run before either is read.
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

class BottomRight : BaseObjectDataTransition() {

    /**
     * Canvas-sized scratch surface drawn through canvasTmp; init allocates it but never draws into
     * it, and clearCanvas wipes it.
     */
    var bitmapTmp: Bitmap? = null
    var bitmapFirstNew: Bitmap? = null
    var bitmapSecondNew: Bitmap? = null

    var bitmapRightTopF: Bitmap? = null
    var bitmapLeftBottomF: Bitmap? = null
    var bitmapRightTopS: Bitmap? = null
    var bitmapLeftBottomS: Bitmap? = null

    var canvasTmp: Canvas? = null
    var canvasFirstNew: Canvas? = null
    var canvasSecondNew: Canvas? = null
    var canvasRightTopF: Canvas? = null
    var canvasLeftBottomF: Canvas? = null
    var canvasRightTopS: Canvas? = null
    var canvasLeftBottomS: Canvas? = null
    override fun init(itemPhoto: ItemPhoto, typeTransition: String ,bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {
        // canvasTransition, bitmapFirst and bitmapSecond must be non-null or the !! operators
        // throw, and both frames must be at least maxW by maxH, since every crop below starts at
        // 0,0 with that size.
        val maxH = canvasTransition!!.height
        val maxW = canvasTransition.width

        bitmapTmp = Bitmap.createBitmap(maxW,maxH,Bitmap.Config.ARGB_8888)

        // Double-size canvases holding a 2x2 grid of mirrored tiles
        bitmapFirstNew = Bitmap.createBitmap(2*maxW,2*maxH,Bitmap.Config.ARGB_8888)
        bitmapSecondNew = Bitmap.createBitmap(2*maxW,2*maxH,Bitmap.Config.ARGB_8888)

        bitmapRightTopF = Bitmap.createBitmap(maxW,maxH,Bitmap.Config.ARGB_8888)
        bitmapLeftBottomF = Bitmap.createBitmap(maxW,maxH,Bitmap.Config.ARGB_8888)
        bitmapRightTopS = Bitmap.createBitmap(maxW,maxH,Bitmap.Config.ARGB_8888)
        bitmapLeftBottomS = Bitmap.createBitmap(maxW,maxH,Bitmap.Config.ARGB_8888)

        canvasTmp = Canvas(bitmapTmp!!)
        canvasRightTopF = Canvas(bitmapRightTopF!!)
        canvasLeftBottomF = Canvas(bitmapLeftBottomF!!)
        canvasRightTopS = Canvas(bitmapRightTopS!!)
        canvasLeftBottomS = Canvas(bitmapLeftBottomS!!)

        canvasFirstNew = Canvas(bitmapFirstNew!!)
        canvasSecondNew = Canvas(bitmapSecondNew!!)

        // A scale of -1 on an axis mirrors across it, so createBitmap with these matrices yields
        // same-size flipped copies whose edges meet the unflipped frame seamlessly.
        val rightMatrix = Matrix()
        rightMatrix.setScale(-1f,1f)

        val bottomMatrix = Matrix()
        bottomMatrix.setScale(1f,-1f)

        val bottomRightMatrix = Matrix()
        bottomRightMatrix.setScale(-1f,-1f)

        val originMatrix = Matrix()

        // Corner tiles are mirrored copies clipped to a triangle
        var newBitmap = Bitmap.createBitmap(bitmapFirst!!,0,0,maxW,maxH,bottomMatrix,false)
        // The clip implicitly closes this path into the triangle top-left, bottom-left,
        // bottom-right, so only the flipped frame's half below the main diagonal is painted on the
        // tile.
        var path = Path()
        path.moveTo(0f,0f)
        path.lineTo(0f,maxH.toFloat())
        path.lineTo(maxW.toFloat(),maxH.toFloat())
        canvasRightTopF!!.clipPath(path)
        canvasRightTopF!!.drawBitmap(newBitmap!!, originMatrix,null)

        newBitmap = Bitmap.createBitmap(bitmapFirst,0,0,maxW,maxH,rightMatrix,false)
        path = Path()
        // The opposite triangle, top-left, top-right, bottom-right, keeps the half above the
        // diagonal.
        path.moveTo(0f,0f)
        path.lineTo(maxW.toFloat(),0f)
        path.lineTo(maxW.toFloat(),maxH.toFloat())
        canvasLeftBottomF!!.clipPath(path)
        canvasLeftBottomF!!.drawBitmap(newBitmap!!,originMatrix,null)


        // Mirrored on both axes and left unclipped, so it fills a whole corner tile.
        var newBitmapFF = Bitmap.createBitmap(bitmapFirst,0,0,maxW,maxH,bottomRightMatrix,false)

        newBitmap = Bitmap.createBitmap(bitmapSecond!!,0,0,maxW,maxH,rightMatrix,false)
        path = Path()
        path.moveTo(0f,0f)
        path.lineTo(0f,maxH.toFloat())
        path.lineTo(maxW.toFloat(),maxH.toFloat())
        canvasRightTopS!!.clipPath(path)
        canvasRightTopS!!.drawBitmap(newBitmap!!, originMatrix,null)

        newBitmap = Bitmap.createBitmap(bitmapSecond,0,0,maxW,maxH,bottomMatrix,false)
        path = Path()
        path.moveTo(0f,0f)
        path.lineTo(maxW.toFloat(),0f)
        path.lineTo(maxW.toFloat(),maxH.toFloat())
        canvasLeftBottomS!!.clipPath(path)
        canvasLeftBottomS!!.drawBitmap(newBitmap!!,originMatrix,null)

        var newBitmapSS = Bitmap.createBitmap(bitmapSecond,0,0,maxW,maxH,bottomRightMatrix,false)

        // In the first grid the frame sits bottom-right; on a 1080x1920 canvas the 2160x3840
        // bitmap gets the double flip at 0,0, the frame at 1080,1920 and the triangles at 0,1920
        // and 1080,0.
        canvasFirstNew!!.drawBitmap(newBitmapFF!!,0f,0f,null)
        canvasFirstNew!!.drawBitmap(bitmapFirst,maxW.toFloat(),maxH.toFloat(),null)
        canvasFirstNew!!.drawBitmap(bitmapLeftBottomF!!,0f,maxH.toFloat(),null)
        canvasFirstNew!!.drawBitmap(bitmapRightTopF!!,maxW.toFloat(),0f,null)

        // In the reversed layout the frame is top-left and the double flip is bottom-right, and
        // each triangle tile uses the other flip than in the first grid.
        canvasSecondNew!!.drawBitmap(bitmapSecond,0f,0f,null)
        canvasSecondNew!!.drawBitmap(bitmapLeftBottomS!!,0f,maxH.toFloat(),null)
        canvasSecondNew!!.drawBitmap(bitmapRightTopS!!,maxW.toFloat(),0f,null)
        canvasSecondNew!!.drawBitmap(newBitmapSS!!,maxW.toFloat(),maxH.toFloat(),null)
    }

    /**
     * Does nothing before init, because canvasTmp is still null.
     */
    fun clearCanvas() {
        canvasTmp?.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR)
    }
}
