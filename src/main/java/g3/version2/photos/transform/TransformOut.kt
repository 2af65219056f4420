/*
 * Builds the per-frame Matrix and alpha that play a photo's exit effect on a canvas, and chooses
 * the per-photo object data that the move exits read. getMatrix starts from the bitmap scaled to
 * fit inside the canvas and positioned by moveNone. The branch for the chosen TypeTransformOut
 * then replaces position, scale, vertical scale, rotation or alpha, using the BaseTransform
 * helpers over the frame window. For move exits, getMatrix reads the photo's entry in
 * hashMapObjectPhotosData, keyed by its id; with no entry, the photo keeps moveNone's position.
 * Finally it reports alpha through onAlpha and composes translate, scale and rotate into the
 * returned matrix.
 */
package g3.version2.photos.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommon
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformOut
import kotlin.math.abs
import kotlin.math.min

/**
 * Holds no per-photo state of its own; one instance serves every photo, and getMatrix reads
 * per-photo data only from hashMapObjectPhotosData by id.
 */
object TransformOut : BaseTransform() {
    /**
     * The moves keep their start and end points in an ObjectDataTransformCommon; the other exits
     * need no object data.
     */
    fun initDataTransformPhotoOut(itemPhoto: ItemPhoto, isBitmapDrawChange: Boolean) {
        // Only the ten move types, including the two that mix a move with a zoom, get a data
        // class; every other exit, NONE among them, passes null.
        val type = when (itemPhoto.itemPhotoData.typeTransformOut) {
            TypeTransformOut.MOVE_LEFT_TO_RIGHT, TypeTransformOut.MOVE_RIGHT_TO_LEFT,
            TypeTransformOut.MOVE_TOP_TO_BOTTOM, TypeTransformOut.MOVE_BOTTOM_TO_TOP,
            TypeTransformOut.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM, TypeTransformOut.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP,
            TypeTransformOut.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP, TypeTransformOut.MOVE_RIGHT_TOP_TO_LEFT_BOTTOM,
            TypeTransformOut.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN, TypeTransformOut.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT ->
                ObjectDataTransformCommon::class.java
            else -> null
        }
        // The class chosen above is handed to initObjectData together with isBitmapDrawChange,
        // unchanged.
        initObjectData(itemPhoto, isBitmapDrawChange, type)
    }

    /**
     * indexFrame, frameStart and totalFrame go unchanged to the BaseTransform helpers that compute
     * each animated value. The matrix puts the bitmap's top-left at mPoint, then scales and
     * rotates about the bitmap's centre at that point.
     */
    fun getMatrix(
        typeTransformOut: TypeTransformOut,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        ease: Ease? = null,
        itemPhoto: ItemPhoto? = null,
        onAlpha: ((v: Int) -> Unit)? = null,
        onBitmapChange: (Bitmap?) -> Unit
    ): Matrix = Matrix().also { matrix ->
        var mPoint = moveNone(bitmap, canvas)
        // Stays zero except in the two rotating mixes.
        var degrees = 0F
        // Fit scale: the smaller ratio makes the whole bitmap fit the canvas. Example: a 2000x1000
        // bitmap on a 1000x1000 canvas gives scaleW 0.5 and scaleH 1.0, so scale is 0.5.
        val scaleW = canvas.width.toFloat() / bitmap.width
        val scaleH = canvas.height.toFloat() / bitmap.height
        var scale = min(scaleW, scaleH)
        // Vertical scale when it differs from the horizontal one; null keeps the scale uniform
        var scaleY: Float? = null

        // Size of the bitmap at fit scale, 1000x500 in that example.
        val scaleMaxW = bitmap.width * scale
        val scaleMaxH = bitmap.height * scale

        // Margin on each side between the unscaled bitmap and its fitted image, because the matrix
        // scales about the bitmap's centre: (2000-1000)/2 = 500 and (1000-500)/2 = 250 in the
        // example. The fitted image's left edge lies at mPoint.x plus this width offset, which the
        // end points below rely on.
        val mOffsetWidthOriginalScale = (bitmap.width - scaleMaxW) / 2
        val mOffsetHeightOriginalScale = (bitmap.height - scaleMaxH) / 2
        // Opaque unless a fading branch replaces it; callers see this value only through onAlpha.
        var alpha = 255
        // Linear easing when no ease is given; only the move branches pass this interpolator on.
        val interpolator = if (ease == null) {
            EasingInterpolator(Ease.LINEAR)
        } else {
            EasingInterpolator(ease)
        }

        // Though the parameter defaults to null, every call needs an itemPhoto, because the
        // non-null assertion throws otherwise.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        when (typeTransformOut) {
            // Sets the same values the defaults above already hold.
            TypeTransformOut.NONE -> {
                mPoint = moveNone(bitmap, canvas)
                scale = min(scaleW, scaleH)
            }
            TypeTransformOut.MOVE_LEFT_TO_RIGHT -> {
                // Without an entry for this photo the move is skipped: mPoint keeps moveNone's
                // value and scale stays the fit scale.
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
                    // The cast throws unless the stored object is an ObjectDataTransformCommon,
                    // the class initDataTransformPhotoOut passes for these move types.
                    val objectTemp = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    // The start point centres the unscaled bitmap on the canvas, and with it the
                    // fitted image: (-500, 0) in the example, so the scale pivot lands at (500,
                    // 500).
                    val mPointTempStart =
                        objectTemp.makePointStart(
                            (canvas.width / 2F - bitmap.width / 2F),
                            (canvas.height / 2F - bitmap.height / 2F)
                        )
                    // End x puts the fitted image's right edge on the canvas's left edge: -2000 +
                    // 500 = -1500, so the image spans -1000 to 0, fully off-screen to the left.
                    val mPointTempEnd =
                        objectTemp.makePointEnd(
                            (-bitmap.width.toFloat() + mOffsetWidthOriginalScale),
                            (canvas.height / 2F - bitmap.height / 2F)
                        )

                    // move gets the frame window, both points and the easing interpolator, and the
                    // point it returns replaces the default position.
                    mPoint = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        mPointTempStart,
                        mPointTempEnd,
                        interpolator
                    )
                }

                scale = min(scaleW, scaleH)
            }
            TypeTransformOut.MOVE_RIGHT_TO_LEFT -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
                    val objectTemp = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val mPointTempStart =
                        objectTemp.makePointStart(
                            (canvas.width / 2F - bitmap.width / 2F),
                            (canvas.height / 2F - bitmap.height / 2F)
                        )
                    // End x puts the fitted image's left edge at the canvas's right edge: 1000 -
                    // 500 = 500, plus the 500 margin gives 1000.
                    val mPointTempEnd =
                        objectTemp.makePointEnd(
                            (canvas.width - mOffsetWidthOriginalScale),
                            (canvas.height / 2F - bitmap.height / 2F))

                    mPoint = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        mPointTempStart,
                        mPointTempEnd,
                        interpolator
                    )
                }

                scale = min(scaleW, scaleH)
            }
            TypeTransformOut.MOVE_TOP_TO_BOTTOM -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
                    val objectTemp = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val mPointTempStart =
                        objectTemp.makePointStart(
                            (canvas.width / 2F - bitmap.width / 2F),
                            (canvas.height / 2F - bitmap.height / 2F)
                        )
                    // End y puts the fitted image's bottom edge on the canvas top: -1000 + 250 =
                    // -750, so the image spans -500 to 0.
                    val mPointTempEnd =
                        objectTemp.makePointEnd(
                            (canvas.width / 2F - bitmap.width / 2F),
                            (-bitmap.height.toFloat() + mOffsetHeightOriginalScale))

                    mPoint = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        mPointTempStart,
                        mPointTempEnd,
                        interpolator
                    )
                }

                scale = min(scaleW, scaleH)
            }
            TypeTransformOut.MOVE_BOTTOM_TO_TOP -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
                    val objectTemp = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val mPointTempStart =
                        objectTemp.makePointStart(
                            (canvas.width / 2F - bitmap.width / 2F),
                            (canvas.height / 2F - bitmap.height / 2F)
                        )
                    // End y puts the fitted image's top edge at the canvas bottom: 1000 - 250 =
                    // 750, plus the 250 margin gives 1000.
                    val mPointTempEnd =
                        objectTemp.makePointEnd(
                            (canvas.width / 2F - bitmap.width / 2F),
                            canvas.height - mOffsetHeightOriginalScale
                        )

                    mPoint = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        mPointTempStart,
                        mPointTempEnd,
                        interpolator
                    )
                }

                scale = min(scaleW, scaleH)
            }
            TypeTransformOut.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
                    val objectTemp = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val mPointTempStart =
                        objectTemp.makePointStart(
                            (canvas.width / 2F - bitmap.width / 2F),
                            (canvas.height / 2F - bitmap.height / 2F)
                        )
                    // Both end coordinates go off-screen, so the image leaves past the top-left
                    // corner.
                    val mPointTempEnd = objectTemp.makePointEnd(
                        (-bitmap.width.toFloat() + mOffsetWidthOriginalScale),
                            (-bitmap.height.toFloat() + mOffsetHeightOriginalScale))

                    mPoint = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        mPointTempStart,
                        mPointTempEnd,
                        interpolator
                    )
                }

                scale = min(scaleW, scaleH)
            }
            TypeTransformOut.MOVE_RIGHT_TOP_TO_LEFT_BOTTOM -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
                    val objectTemp = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val mPointTempStart =
                        objectTemp.makePointStart(
                            (canvas.width / 2F - bitmap.width / 2F),
                            (canvas.height / 2F - bitmap.height / 2F)
                        )
                    // Right and top end coordinates, so the image leaves past the top-right
                    // corner.
                    val mPointTempEnd = objectTemp.makePointEnd(
                        (canvas.width - mOffsetWidthOriginalScale),
                            (-bitmap.height.toFloat() + mOffsetHeightOriginalScale))

                    mPoint = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        mPointTempStart,
                        mPointTempEnd,
                        interpolator
                    )
                }

                scale = min(scaleW, scaleH)
            }
            TypeTransformOut.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
                    val objectTemp = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val mPointTempStart =
                        objectTemp.makePointStart(
                            (canvas.width / 2F - bitmap.width / 2F),
                            (canvas.height / 2F - bitmap.height / 2F)
                        )
                    // Left and bottom end coordinates, so the image leaves past the bottom-left
                    // corner.
                    val mPointTempEnd =
                        objectTemp.makePointEnd((-bitmap.width.toFloat() + mOffsetWidthOriginalScale),
                            canvas.height - mOffsetHeightOriginalScale)

                    mPoint = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        mPointTempStart,
                        mPointTempEnd,
                        interpolator
                    )
                }

                scale = min(scaleW, scaleH)
            }
            TypeTransformOut.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
                    val objectTemp = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val mPointTempStart =
                        objectTemp.makePointStart(
                            (canvas.width / 2F - bitmap.width / 2F),
                            (canvas.height / 2F - bitmap.height / 2F)
                        )
                    // Right and bottom end coordinates, so the image leaves past the bottom-right
                    // corner.
                    val mPointTempEnd =
                        objectTemp.makePointEnd(canvas.width - mOffsetWidthOriginalScale, canvas.height - mOffsetHeightOriginalScale)

                    mPoint = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        mPointTempStart,
                        mPointTempEnd,
                        interpolator
                    )
                }

                scale = min(scaleW, scaleH)
            }
            TypeTransformOut.ZOOM_IN -> {
                // Uniform scale from the fit scale down to zero, with position and alpha
                // unchanged.
                scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    min(scaleW, scaleH),
                    0.0F
                )
            }
            TypeTransformOut.ZOOM_OUT -> {
                // Grows to twice the fit scale while alpha fades from 255 to 0.
                val maxScale = min(scaleW, scaleH)
                scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    maxScale,
                    maxScale * 2
                )

                alpha = alpha(indexFrame, frameStart, totalFrame, 255F, 0F)
            }
            TypeTransformOut.ZOOM_IN_VERTICAL -> {
                // Only scaleY is animated, so the width stays fitted while the height shrinks to
                // zero.
                scaleY = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    min(scaleW, scaleH),
                    0.0F
                )
            }

            TypeTransformOut.ZOOM_IN_HORIZONTAL -> {
                // Pinning scaleY to the fit scale while scale shrinks keeps the height and
                // collapses the width.
                scaleY = min(scaleW, scaleH)
                scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    min(scaleW, scaleH),
                    0.0F
                )
            }

            TypeTransformOut.ZOOM_OUT_VERTICAL -> {
                val maxScale = min(scaleW, scaleH)
                // Only the height stretches to twice the fit scale while the photo fades; the
                // width stays fitted.
                scaleY = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    maxScale,
                    maxScale * 2
                )

                alpha = alpha(indexFrame, frameStart, totalFrame, 255F, 0F)
            }

            TypeTransformOut.ZOOM_OUT_HORIZONTAL -> {
                val maxScale = min(scaleW, scaleH)
                // With scaleY fixed, only the width doubles while the photo fades.
                scaleY = maxScale
                scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    maxScale,
                    maxScale * 2
                )

                alpha = alpha(indexFrame, frameStart, totalFrame, 255F, 0F)
            }

            TypeTransformOut.MIX__ZOOM_IN__ROTATE_IN -> {
                scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    min(scaleW, scaleH),
                    0.0F
                )
                // Rotates from 0 to 360 degrees about the image centre while it shrinks.
                degrees = rotate(indexFrame, frameStart, totalFrame, 0F, 360F)
            }

            TypeTransformOut.MIX__ZOOM_OUT__ROTATE_OUT -> {
                val maxScale = min(scaleW, scaleH)
                scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    maxScale,
                    maxScale * 2
                )
                alpha = alpha(indexFrame, frameStart, totalFrame, 255F, 0F)
                // Rotation runs from 360 back to 0, opposite to the zoom-in mix, while the image
                // doubles and fades.
                degrees = rotate(indexFrame, frameStart, totalFrame, 360F, 0F)
            }

            // Same path as MOVE_LEFT_TO_RIGHT, combined with shrinking to zero scale and a fade;
            // the end point still uses the fit-scale margin.
            TypeTransformOut.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
                    val objectTemp = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val mPointTempStart =
                        objectTemp.makePointStart(
                            (canvas.width / 2F - bitmap.width / 2F),
                            (canvas.height / 2F - bitmap.height / 2F)
                        )
                    val mPointTempEnd =
                        objectTemp.makePointEnd(
                            (-bitmap.width.toFloat() + mOffsetWidthOriginalScale),
                            (canvas.height / 2F - bitmap.height / 2F)
                    )

                    mPoint = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        mPointTempStart,
                        mPointTempEnd,
                        interpolator
                    )
                }

                scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    min(scaleW, scaleH),
                    0.0F
                )

                alpha = alpha(indexFrame, frameStart, totalFrame, 255F, 0F)
            }

            // Same path as MOVE_RIGHT_TO_LEFT, combined with growth to twice the fit scale and a
            // fade.
            TypeTransformOut.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT -> {
                if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
                    val objectTemp = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
                    val mPointTempStart =
                        objectTemp.makePointStart(
                            (canvas.width / 2F - bitmap.width / 2F),
                            (canvas.height / 2F - bitmap.height / 2F)
                        )
                    val mPointTempEnd =
                        objectTemp.makePointEnd(
                        (canvas.width - mOffsetWidthOriginalScale),
                        (canvas.height / 2F - bitmap.height / 2F))

                    mPoint = move(
                        indexFrame,
                        frameStart,
                        totalFrame,
                        mPointTempStart,
                        mPointTempEnd,
                        interpolator
                    )
                }
                val maxScale = min(scaleW, scaleH)
                scale = scale(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    maxScale,
                    maxScale * 2
                )

                alpha = alpha(indexFrame, frameStart, totalFrame, 255F, 0F)
            }

            // Position and scale keep their fitted defaults; only alpha changes.
            TypeTransformOut.FADE_OUT -> {
                alpha = alpha(indexFrame, frameStart, totalFrame, 255F, 0F)
            }

            else -> {
                // Any type without its own branch draws the fitted photo at moveNone's position,
                // fully opaque.
                mPoint = moveNone(bitmap, canvas)
                scale = min(scaleW, scaleH)
            }
        }
        // The callback receives null on every call, and it runs before onAlpha.
        onBitmapChange(null)
        onAlpha?.invoke(alpha)

        // Translate comes first, then postScale and postRotate pivot on the bitmap's centre after
        // translation, so scaling and rotating keep the image centred on that point. At the start
        // point of the example the pivot is (500, 500), the canvas centre; a null scaleY means the
        // vertical scale equals scale.
        matrix.setTranslate(mPoint.x, mPoint.y)
        matrix.postScale(
            scale,
            scaleY ?: scale,
            mPoint.x + bitmap.width / 2F,
            mPoint.y + bitmap.height / 2F
        )
        matrix.postRotate(degrees, mPoint.x + bitmap.width / 2F, mPoint.y + bitmap.height / 2F)
    }
}
