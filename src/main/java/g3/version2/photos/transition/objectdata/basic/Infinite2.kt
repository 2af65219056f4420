/*
 * Prepares a face-aware zoom-blur transition. init allocates a scratch bitmap the size of the
 * canvas and starts ML Kit contour detection on the first bitmap. It then zoom-blurs both bitmaps
 * through one shared GPUImage. When detection succeeds, its listener fills in the left-eye points,
 * the eye outline path, midScale and the width and height ratios; when no face is found, it falls
 * back to the canvas centre. The listener runs later, so these fields may still be null or zero
 * when init returns.
 */
package g3.version2.photos.transition.objectdata.basic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.Log

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceContour
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

import kotlin.math.pow
import kotlin.math.sqrt

class Infinite2 : BaseObjectDataTransition() {

    /**
     * Set by the detection listener: point0 offset by two contour distances, or (0,0) when no face
     * is found.
     */
    var midScale: PointF? = null
    var point0: PointF? = null
    var point8: PointF? = null
    /**
     * Nothing in this class resets it, so every detected face adds its left-eye outline as another
     * subpath.
     */
    val path = Path()
    var bitmapFirstBlur: Bitmap? = null
    var bitmapSecondBlur: Bitmap? = null
    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    /**
     * Becomes true only when the detector returns at least one face; a failed detection leaves it
     * false.
     */
    var hasEyes: Boolean = false
    var ratioW: Float = 0F
    var ratioH: Float = 0F
    var point4: PointF? = null
    var point12: PointF? = null
    var bitmapBlur: Bitmap? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        bitmapBlur = BitmapFactory.decodeResource(itemPhoto.mainEditorActivity.resources, R.drawable.blur)
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)
        val image: InputImage = InputImage.fromBitmap(bitmapFirst!!, 0)
        val options: FaceDetectorOptions =
            FaceDetectorOptions.Builder().setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL).build()
        val detector: FaceDetector = FaceDetection.getClient(options)
        // Detection is asynchronous: these listeners fire after the rest of init has run, and the
        // complete listener closes the detector after either success or failure.
        detector.process(image).addOnSuccessListener { faces ->
            Log.d("devlog", "faces = ${faces.size}")
            if (faces.size > 0) {
                hasEyes = true
                // With several faces, each pass overwrites the points and ratios, so the values
                // from the last face remain.
                for (face in faces) {
                    val contour = face.getContour(FaceContour.LEFT_EYE)
                    // The !! throws if a face has no left-eye contour.
                    val contour0Point = contour!!.points
                    point0 = PointF(contour0Point[0].x, contour0Point[0].y)
                    point8 = PointF(contour0Point[8].x, contour0Point[8].y)
                    point4 = PointF(contour0Point[4].x, contour0Point[4].y)
                    point12 = PointF(contour0Point[12].x, contour0Point[12].y)
                    val distance1 =
                        sqrt((point4!!.x - point0!!.x).pow(2) + (point4!!.y - point0!!.y).pow(2))
                    val distance2 =
                        sqrt((point12!!.x - point4!!.x).pow(2) + (point12!!.y - point4!!.y).pow(2))
                    // Example: point0 (100,200), point4 (130,180) and point12 (130,220) give
                    // distance1 ≈ 36.06 and distance2 = 40, so midScale ≈ (136.06, 220).
                    midScale = PointF(point0!!.x + distance1, point4!!.y + distance2)
                    path.moveTo(contour0Point[0].x, contour0Point[0].y)
                    for (point in contour0Point) {
                        path.lineTo(point.x, point.y)
                    }
                    val area = RectF(point0!!.x, point4!!.y, point8!!.x, point12!!.y)
                    // Canvas width over eye-box width, e.g. 1080 over 60 gives 18; a zero-width
                    // box gives Infinity rather than an exception.
                    ratioW = canvasTransition.width / area.width()
                    ratioH = canvasTransition.height / area.height()
                }


            } else {
                // No face found: start from the canvas centre
                midScale = PointF(0F, 0F)
                // hasEyes stays false on this branch, and ratioW and ratioH keep their earlier
                // values.
                path.moveTo(canvasTransition.width / 2f, canvasTransition.height / 2f)
                point0 = PointF(
                    canvasTransition.width / 2f, canvasTransition.height / 2f
                )
                point8 = PointF(0F, 0F)
                point4 = PointF(0F, 0F)
                point12 = PointF(0F, 0F)
            }
        }
            .addOnFailureListener { e: Exception ->
                Log.d("devlog", "hasEyes addOnFailureListener  = ${hasEyes}")
            }
            .addOnCompleteListener { detector.close() }
        // Must run before getBitmap, which dereferences gpuImage; the second bitmap gets 0.6 blur,
        // twice the first's 0.3.
        initGpu(itemPhoto)
        bitmapSecondBlur = getBitmap(0.6f, bitmapSecond!!)
        bitmapFirstBlur = getBitmap(0.3f, bitmapFirst)
        Log.d("devlog", "hasEyes111 = ${hasEyes}")

    }

    fun clearCanvas() {
        // CLEAR mode sets every pixel to transparent instead of blending over the old content.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

    /**
     * Every call reuses the one filter and GPUImage, overwriting the previous blur size and image
     * before rendering.
     */
    fun getBitmap(blur: Float, bitmap: Bitmap): Bitmap {
        zoomBlurFilter?.setBlurSize(blur)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(zoomBlurFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }
}
