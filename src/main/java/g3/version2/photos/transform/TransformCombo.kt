/*
 * Computes, for one frame, the Matrix that places a photo's bitmap on a canvas under the photo's
 * combo transform, and reports a replacement bitmap and an alpha through optional callbacks.
 * initDataTransformPhotoCombo chooses a state class for the photo's stored type and hands it to
 * initObjectData. getMatrix later looks up the entry under the photo's id in
 * hashMapObjectPhotosData, casts it to the class for the requested type, and lets it fill the
 * matrix. Many types are passed whole to their own per-effect objects along with that map, and
 * JUMP_ROTATE builds a fresh helper on each call. Types with no entry, or whose cast or draw
 * throws, end in a shared tail that resets both callbacks and returns a plain translate-and-fit
 * matrix.
 */
package g3.version2.photos.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.define.JumpRotateTransformCombo
import g3.version2.photos.transform.define.TransformComboBisect1
import g3.version2.photos.transform.define.TransformComboBisect2
import g3.version2.photos.transform.define.TransformComboBisectDomino1
import g3.version2.photos.transform.define.TransformComboBisectDomino2
import g3.version2.photos.transform.define.TransformComboFlip1
import g3.version2.photos.transform.define.TransformComboFlip2
import g3.version2.photos.transform.define.TransformComboFlip3
import g3.version2.photos.transform.define.TransformComboFlip4
import g3.version2.photos.transform.define.TransformComboFlip5
import g3.version2.photos.transform.define.TransformComboMoveDownCenter
import g3.version2.photos.transform.define.TransformComboMoveLeftCenter
import g3.version2.photos.transform.define.TransformComboMoveRightCenter
import g3.version2.photos.transform.define.TransformComboMoveUpCenter
import g3.version2.photos.transform.define.TransformComboRollerCoaster1
import g3.version2.photos.transform.define.TransformComboRollerCoaster2
import g3.version2.photos.transform.define.TransformComboRotateFade
import g3.version2.photos.transform.define.TransformComboSpiningTop1
import g3.version2.photos.transform.define.TransformComboSplitUpDown1
import g3.version2.photos.transform.define.TransformComboSplitUpDown2
import g3.version2.photos.transform.define.TransformComboSwayOut
import g3.version2.photos.transform.define.TransformComboTrisect1
import g3.version2.photos.transform.define.TransformComboTrisect2
import g3.version2.photos.transform.define.TransformComboWaltzer1
import g3.version2.photos.transform.define.TransformComboWaltzer2
import g3.version2.photos.transform.define.TransformComboWaltzer3
import g3.version2.photos.transform.define.TransformComboWaltzer4
import g3.version2.photos.transform.define.TransformComboYoYo1
import g3.version2.photos.transform.define.TransformComboYoYo2
import g3.version2.photos.transform.define.TransformComboZoom1
import g3.version2.photos.transform.define.TransformComboZoomInCenter
import g3.version2.photos.transform.define.TransformComboZoomInOutCenter
import g3.version2.photos.transform.define.TransformComboZoomOutCenter
import g3.version2.photos.transform.define.TransformComboZoomOutInCenter
import g3.version2.photos.transform.define.TransformComboZoomSpin
import g3.version2.photos.transform.object3d.ObjectDataTransformAngle1
import g3.version2.photos.transform.objectdata.ObjectDataTransformBlinds
import g3.version2.photos.transform.objectdata.ObjectDataTransformBounce1
import g3.version2.photos.transform.objectdata.ObjectDataTransformBounce2
import g3.version2.photos.transform.objectdata.ObjectDataTransformCheckerSlide1
import g3.version2.photos.transform.objectdata.ObjectDataTransformCheckerSlide2
import g3.version2.photos.transform.objectdata.ObjectDataTransformComboPuzzle
import g3.version2.photos.transform.objectdata.ObjectDataTransformDistortBendZoom
import g3.version2.photos.transform.objectdata.ObjectDataTransformDistortLeftRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallBottomLeft
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallBottomRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallLeft
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallSpin
import g3.version2.photos.transform.objectdata.ObjectDataTransformLeftZoom
import g3.version2.photos.transform.objectdata.ObjectDataTransformPanLeft
import g3.version2.photos.transform.objectdata.ObjectDataTransformPanRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformPendulum1
import g3.version2.photos.transform.objectdata.ObjectDataTransformPendulum2
import g3.version2.photos.transform.objectdata.ObjectDataTransformPirateShip1
import g3.version2.photos.transform.objectdata.ObjectDataTransformPirateShip2
import g3.version2.photos.transform.objectdata.ObjectDataTransformPirateShip3
import g3.version2.photos.transform.objectdata.ObjectDataTransformPirateShip4
import g3.version2.photos.transform.objectdata.ObjectDataTransformRevolving
import g3.version2.photos.transform.objectdata.ObjectDataTransformRightZoom
import g3.version2.photos.transform.objectdata.ObjectDataTransformRiseSpin
import g3.version2.photos.transform.objectdata.ObjectDataTransformRollInOut1
import g3.version2.photos.transform.objectdata.ObjectDataTransformRollInOut2
import g3.version2.photos.transform.objectdata.ObjectDataTransformSlidingDoors2
import g3.version2.photos.transform.objectdata.ObjectDataTransformSlipAndSlide1
import g3.version2.photos.transform.objectdata.ObjectDataTransformSlipAndSlide2
import g3.version2.photos.transform.objectdata.ObjectDataTransformSmaller
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpin
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpinFall
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpinIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpinOut
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpinRise
import g3.version2.photos.transform.objectdata.ObjectDataTransformSwayIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformTrain1
import g3.version2.photos.transform.objectdata.ObjectDataTransformTrain2
import g3.version2.photos.transform.objectdata.ObjectDataTransformTrain3
import g3.version2.photos.transform.objectdata.ObjectDataTransformTrain4
import g3.version2.photos.transform.objectdata.ObjectDataTransformWobble
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoom2
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoomRoll
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoomSpinningTop12
import g3.videoeditor.ease.Ease
import g3.videoeditor.myenum.TypeTransformCombo
import g3.version2.photos.transform.objectdata.ObjectDataTransformMoveZoomCenter
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoomSpin
import kotlin.math.min

/**
 * As an object, a single instance serves every photo and every frame. Per-photo state is therefore
 * kept apart only by the id key of hashMapObjectPhotosData, not by fields of this object, so two
 * photos with the same idItemPhoto would read the same entry.
 */
object TransformCombo : BaseTransform() {
    const val tag = "TransformCombo"

    /**
     * Gives the photo the object data its combo transform draws with; transforms that draw from
     * the photo alone keep none.
     */
    fun initDataTransformPhotoCombo(itemPhoto: ItemPhoto, isBitmapDrawChange: Boolean) {
        // Picks the Class of the state object from the type stored on the photo. Some classes
        // serve more than one type: both revolving checkers, both distort directions, both angles
        // and the eight centre zoom-and-move types. For every type that getMatrix casts, it casts
        // to the class named here. If a class changes on one side only, that cast throws inside
        // getMatrix's try and the frame is drawn by the plain fitted tail.
        val type = when (itemPhoto.itemPhotoData.typeTransformCombo) {
            TypeTransformCombo.BLINDS -> ObjectDataTransformBlinds::class.java
            TypeTransformCombo.SLIP_AND_SLIDE_1 -> ObjectDataTransformSlipAndSlide1::class.java
            TypeTransformCombo.SLIP_AND_SLIDE_2 -> ObjectDataTransformSlipAndSlide2::class.java
            // The two revolving checkers share one class, so an entry created under either type
            // passes the other's cast. getMatrix separates them only by calling
            // onDrawBitmapRevolving1 or onDrawBitmapRevolving2.
            TypeTransformCombo.REVOLVING_CHECKER_1, TypeTransformCombo.REVOLVING_CHECKER_2 -> ObjectDataTransformRevolving::class.java
            TypeTransformCombo.CHECKER_SLIDE_1 -> ObjectDataTransformCheckerSlide1::class.java
            TypeTransformCombo.CHECKER_SLIDE_2 -> ObjectDataTransformCheckerSlide2::class.java
            TypeTransformCombo.SLIDING_DOORS_2 -> ObjectDataTransformSlidingDoors2::class.java
            // SPINNING_TOP_2 gets the ZoomSpinningTop12 class, and getMatrix calls its
            // onDrawBitmapSpinningTop2. SPINNING_TOP_1 has no entry in this when, so it maps to
            // null and getMatrix hands it to TransformComboSpiningTop1 instead.
            TypeTransformCombo.SPINNING_TOP_2 -> ObjectDataTransformZoomSpinningTop12::class.java
            TypeTransformCombo.PENDULUM_1 -> ObjectDataTransformPendulum1::class.java
            TypeTransformCombo.PENDULUM_2 -> ObjectDataTransformPendulum2::class.java
            TypeTransformCombo.TRAIN_1 -> ObjectDataTransformTrain1::class.java
            TypeTransformCombo.TRAIN_2 -> ObjectDataTransformTrain2::class.java
            TypeTransformCombo.TRAIN_3 -> ObjectDataTransformTrain3::class.java
            TypeTransformCombo.TRAIN_4 -> ObjectDataTransformTrain4::class.java
            // Both distort directions share ObjectDataTransformDistortLeftRight. The direction is
            // not chosen here; getMatrix passes TypeDirect.RIGHT or LEFT on every frame, according
            // to the type requested for that frame.
            TypeTransformCombo.DISTORT_RIGHT, TypeTransformCombo.DISTORT_LEFT -> ObjectDataTransformDistortLeftRight::class.java
            TypeTransformCombo.PIRATE_SHIP_1 -> ObjectDataTransformPirateShip1::class.java
            TypeTransformCombo.PIRATE_SHIP_2 -> ObjectDataTransformPirateShip2::class.java
            TypeTransformCombo.PIRATE_SHIP_3 -> ObjectDataTransformPirateShip3::class.java
            TypeTransformCombo.PIRATE_SHIP_4 -> ObjectDataTransformPirateShip4::class.java
            TypeTransformCombo.RISE_SPIN -> ObjectDataTransformRiseSpin::class.java
            TypeTransformCombo.SPIN_RISE -> ObjectDataTransformSpinRise::class.java
            TypeTransformCombo.SPIN -> ObjectDataTransformSpin::class.java
            TypeTransformCombo.SPIN_FALL -> ObjectDataTransformSpinFall::class.java
            TypeTransformCombo.FALL_SPIN -> ObjectDataTransformFallSpin::class.java
            TypeTransformCombo.SMALLER -> ObjectDataTransformSmaller::class.java
            // ZOOM_SPIN does get a state class here, but getMatrix makes no cast for it. It passes
            // the whole map to TransformComboZoomSpin, so any use of this entry happens inside
            // that object.
            TypeTransformCombo.ZOOM_SPIN -> ObjectDataTransformZoomSpin::class.java
            TypeTransformCombo.SPIN_IN -> ObjectDataTransformSpinIn::class.java
            TypeTransformCombo.SPIN_OUT -> ObjectDataTransformSpinOut::class.java
            TypeTransformCombo.ROLL_IN_OUT_1 -> ObjectDataTransformRollInOut1::class.java
            TypeTransformCombo.ROLL_IN_OUT_2 -> ObjectDataTransformRollInOut2::class.java
            TypeTransformCombo.BOUNCE_1 -> ObjectDataTransformBounce1::class.java
            TypeTransformCombo.BOUNCE_2 -> ObjectDataTransformBounce2::class.java
            TypeTransformCombo.BEND_ZOOM -> ObjectDataTransformDistortBendZoom::class.java
            TypeTransformCombo.SWAY_IN -> ObjectDataTransformSwayIn::class.java
            TypeTransformCombo.PUZZLE -> ObjectDataTransformComboPuzzle::class.java
            // ZOOM_2 is state-backed. ZOOM_1 is absent from this when, so it maps to null and is
            // delegated to TransformComboZoom1 in getMatrix.
            TypeTransformCombo.ZOOM_2 -> ObjectDataTransformZoom2::class.java
            TypeTransformCombo.FALL_BOTTOM_LEFT -> ObjectDataTransformFallBottomLeft::class.java
            TypeTransformCombo.FALL_BOTTOM_RIGHT -> ObjectDataTransformFallBottomRight::class.java
            TypeTransformCombo.WOBBLE -> ObjectDataTransformWobble::class.java
            TypeTransformCombo.FALL_LEFT -> ObjectDataTransformFallLeft::class.java
            TypeTransformCombo.FALL_RIGHT -> ObjectDataTransformFallRight::class.java
            TypeTransformCombo.PAN_LEFT -> ObjectDataTransformPanLeft::class.java
            TypeTransformCombo.PAN_RIGHT -> ObjectDataTransformPanRight::class.java
            TypeTransformCombo.LEFT_ZOOM -> ObjectDataTransformLeftZoom::class.java
            TypeTransformCombo.RIGHT_ZOOM -> ObjectDataTransformRightZoom::class.java
            TypeTransformCombo.ZOOM_ROLL -> ObjectDataTransformZoomRoll::class.java
            // ANGLE_1 and ANGLE_2 share ObjectDataTransformAngle1, which is imported from the
            // object3d package rather than objectdata. getMatrix chooses onDrawBitmapAngle1 or
            // onDrawBitmapAngle2 on it.
            TypeTransformCombo.ANGLE_1, TypeTransformCombo.ANGLE_2 -> ObjectDataTransformAngle1::class.java
            // All eight centre types share ObjectDataTransformMoveZoomCenter. getMatrix casts none
            // of them itself: each goes to its own centre object together with the map. Every type
            // missing from this when falls to else and yields null, for example NONE, BISECT_1,
            // FLIP_1, WALTZER_1 and JUMP_ROTATE.
            TypeTransformCombo.ZOOM_IN_CENTER, TypeTransformCombo.ZOOM_OUT_CENTER, TypeTransformCombo.ZOOM_IN_ROTATE_CENTER, TypeTransformCombo.ZOOM_OUT_ROTATE_CENTER, TypeTransformCombo.MOVE_RIGHT_CENTER, TypeTransformCombo.MOVE_LEFT_CENTER, TypeTransformCombo.MOVE_UP_CENTER, TypeTransformCombo.MOVE_DOWN_CENTER -> ObjectDataTransformMoveZoomCenter::class.java
            else -> null
        }
        // The chosen class, or null, goes to initObjectData together with isBitmapDrawChange,
        // which is forwarded untouched. This method only selects the type and does nothing else
        // with the photo.
        initObjectData(itemPhoto, isBitmapDrawChange, type)
    }
    /**
     * Called once per frame. indexFrame, frameStart and totalFrame are only forwarded and never
     * read here, so their ranges are set by the per-type objects. State-backed types receive them
     * in the order totalFrame, frameStart, indexFrame; delegated types and JUMP_ROTATE receive
     * them in this signature's order. canvas and ease reach only the delegated types and
     * JUMP_ROTATE. itemPhoto matters here only for its id, which selects the stored entry. The
     * caller must use both the returned matrix and whatever the callbacks deliver: the fallback
     * tail always reports null and 255.
     */
    fun getMatrix(
        typeTransformCombo: TypeTransformCombo,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas, ease: Ease? = null,
        itemPhoto: ItemPhoto? = null,
        onAlpha: ((Int) -> Unit)? = null,
        onApplyBitmapChange: ((Bitmap?) -> Unit)? = null): Matrix {

        // A new Matrix is the identity.
        val matrix = Matrix()
        // The starting position for the unscaled bitmap. Each state-backed branch and JUMP_ROTATE
        // receive this same point, and the fallback tail pivots its scale on the centre of the
        // bitmap placed here. It is a var only because NONE assigns it again with the same call.
        var translatePoint = moveNone(bitmap, canvas)
        // Float division of canvas size by bitmap size. A bitmap of zero width gives an infinite
        // ratio rather than an exception.
        val widthScale = canvas.width.toFloat() / bitmap.width
        val heightScale = canvas.height.toFloat() / bitmap.height
        // The smaller ratio fits the whole bitmap inside the canvas and keeps its aspect ratio.
        // Example: a 540x540 bitmap on a 1080x1920 canvas gives 2.0 and about 3.56, so scaleMin is
        // 2.0 and the image becomes 1080x1080, leaving bands above and below. Every state-backed
        // draw receives this value twice, as equal x and y scales.
        val scaleMin = min(widthScale, heightScale)
        // This keys hashMapObjectPhotosData. The state stored under it must be of the exact class
        // the matching branch casts to. Without a photo there is no id, so the state-backed
        // branches fall back.
        val id = itemPhoto?.itemPhotoData?.idItemPhoto
        // Three kinds of branch follow. State-backed types look up and cast their entry, fill the
        // local matrix and return it; a missing entry or any Exception leaves the when and reaches
        // the fallback tail. Delegated types return whatever their per-effect object returns. They
        // have no try, so their exceptions reach the caller and they never use the tail.
        // JUMP_ROTATE builds its own helper object.
        when (typeTransformCombo) {
            // NONE has no effect of its own. It leaves the when and takes the fallback tail, which
            // returns the plain fitted matrix and resets the callbacks to null and 255.
            TypeTransformCombo.NONE -> {
                translatePoint = moveNone(bitmap, canvas)
            }

            // State-backed. If hashMapObjectPhotosData holds an entry under the photo id, that
            // entry must be an ObjectDataTransformBlinds. onDrawBitmap then receives totalFrame,
            // frameStart and indexFrame in that order, which reverses this method's parameter
            // order, so keep these positions when editing any state-backed call.
            TypeTransformCombo.BLINDS -> {
                // The try covers both the cast and the draw. A ClassCastException from an entry of
                // another class, or any Exception thrown while drawing, is caught without logging,
                // and control reaches the fallback tail. Throwables that are not Exceptions are
                // not caught.
                try {
                    // containsKey decides the path, and the entry is then fetched a second time by
                    // get. If the stored value is null, or is removed between the two lookups, the
                    // cast to a non-null type throws, which also ends in the fallback tail.
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        // with makes the entry the receiver for the call below. The lambda inside
                        // still closes over this method's onApplyBitmapChange and onAlpha.
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformBlinds) {
                            // After the matrix come 255 (the top of Android's 0..255 alpha range),
                            // then scaleMin for both axes, the same values the fallback tail draws
                            // with, and then 0f. Every state-backed branch passes this same list.
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    // The bitmap is forwarded first and the alpha second, each
                                    // only if the caller supplied that callback. A null
                                    // bitmapResult is forwarded as null.
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        // Returns the same Matrix instance that was handed to onDrawBitmap, so the
                        // frame's placement is whatever that call left in it. If the call wrote
                        // nothing, the caller gets the identity matrix, not the fitted one.
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }

            // Needs an ObjectDataTransformSlipAndSlide1 under the photo id. The map holds one
            // entry per id, so if the photo's type was switched from another effect without new
            // state, the old class is still there. The cast then fails and the frame is drawn by
            // the fallback tail.
            TypeTransformCombo.SLIP_AND_SLIDE_1 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformSlipAndSlide1) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }

            // The second slip-and-slide variant has its own class,
            // ObjectDataTransformSlipAndSlide2. State built for variant 1 is rejected by this cast
            // rather than reused.
            TypeTransformCombo.SLIP_AND_SLIDE_2 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformSlipAndSlide2) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        // Reached only after onDrawBitmap returns normally. The return sits inside
                        // the try, so a draw that throws skips it and the tail runs instead.
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // REVOLVING_CHECKER_1 casts to ObjectDataTransformRevolving and calls
            // onDrawBitmapRevolving1. The entry class is the same as for REVOLVING_CHECKER_2, so
            // state created under either type passes this cast.
            TypeTransformCombo.REVOLVING_CHECKER_1 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformRevolving) {
                            this.onDrawBitmapRevolving1(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // Same entry class as the first revolving checker but a different draw method.
            // onDrawBitmapRevolving2 takes the identical argument list, so the two branches differ
            // only in that one call.
            TypeTransformCombo.REVOLVING_CHECKER_2 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformRevolving) {
                            this.onDrawBitmapRevolving2(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // Delegated: TransformComboBisectDomino1.getMatrix gets the shared map first, then
            // every argument of this method in the same order, and its result is returned as it
            // is. initDataTransformPhotoCombo gives this type no state class. There is no try
            // here, so an exception from the delegate reaches the caller instead of the fallback
            // tail.
            TypeTransformCombo.BISECT_DOMINO_1 -> {
                return TransformComboBisectDomino1.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // The same hand-off as the first domino, this time to TransformComboBisectDomino2. The
            // type value is forwarded too, so the delegate sees which variant was requested.
            TypeTransformCombo.BISECT_DOMINO_2 -> {
                return TransformComboBisectDomino2.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // CHECKER_SLIDE_1 requires ObjectDataTransformCheckerSlide1. This class is separate
            // from the revolving checker class, so state made for those types fails this cast.
            TypeTransformCombo.CHECKER_SLIDE_1 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformCheckerSlide1) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // CHECKER_SLIDE_2 has its own class, ObjectDataTransformCheckerSlide2, and otherwise
            // follows the state-backed pattern with onDrawBitmap.
            TypeTransformCombo.CHECKER_SLIDE_2 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformCheckerSlide2) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // SLIDING_DOORS_2 requires ObjectDataTransformSlidingDoors2 under the photo id.
            // Without that entry the frame takes the fallback tail, and the callbacks report null
            // and 255.
            TypeTransformCombo.SLIDING_DOORS_2 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformSlidingDoors2) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // Delegated to TransformComboSpiningTop1, whose name is used as declared.
            // initDataTransformPhotoCombo maps this type to null, while SPINNING_TOP_2 is
            // state-backed, so the two variants take different paths and handle errors
            // differently.
            TypeTransformCombo.SPINNING_TOP_1 -> {
                return TransformComboSpiningTop1.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )

            }
            // SPINNING_TOP_2 casts to ObjectDataTransformZoomSpinningTop12 and calls
            // onDrawBitmapSpinningTop2 on it, not the plain onDrawBitmap.
            TypeTransformCombo.SPINNING_TOP_2 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformZoomSpinningTop12) {
                            this.onDrawBitmapSpinningTop2(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // Delegated to TransformComboSplitUpDown1 with the map and all inputs. Neither
            // translatePoint nor scaleMin computed above is passed on, so the returned matrix
            // comes entirely from the delegate.
            TypeTransformCombo.SPLIT_UP_DOWN_1 -> {
                return TransformComboSplitUpDown1.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // SPLIT_UP_DOWN_2 goes to its own object, TransformComboSplitUpDown2. Like the first
            // variant, it gets no state class from initDataTransformPhotoCombo.
            TypeTransformCombo.SPLIT_UP_DOWN_2 -> {
                return TransformComboSplitUpDown2.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }

            // Delegated to TransformComboTrisect1. No try surrounds this call, so a failure in the
            // delegate propagates out of getMatrix, where a state-backed type would have been
            // drawn by the tail.
            TypeTransformCombo.TRISECT_1 -> {
                return TransformComboTrisect1.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // TRISECT_2 goes to TransformComboTrisect2. The forwarded type value is TRISECT_2, so
            // the delegate can tell which variant was requested.
            TypeTransformCombo.TRISECT_2 -> {
                return TransformComboTrisect2.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // PENDULUM_1 requires ObjectDataTransformPendulum1. ease is not among the arguments of
            // state-backed draws such as this one, so the caller's Ease has no effect on these
            // types through this method.
            TypeTransformCombo.PENDULUM_1 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformPendulum1) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // PENDULUM_2 requires ObjectDataTransformPendulum2. The canvas is not forwarded
            // either; of the arguments, only translatePoint and scaleMin carry values derived from
            // it.
            TypeTransformCombo.PENDULUM_2 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformPendulum2) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // TRAIN_1 to TRAIN_4 each have their own state class and branch. TRAIN_1 requires
            // ObjectDataTransformTrain1.
            TypeTransformCombo.TRAIN_1 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformTrain1) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // TRAIN_2 requires ObjectDataTransformTrain2. An entry of the TRAIN_1 class under this
            // id fails the cast, and the frame falls back.
            TypeTransformCombo.TRAIN_2 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformTrain2) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // TRAIN_3 requires ObjectDataTransformTrain3 and uses the common onDrawBitmap
            // signature.
            TypeTransformCombo.TRAIN_3 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformTrain3) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // TRAIN_4 requires ObjectDataTransformTrain4. When a state-backed branch returns, the
            // caller's callbacks have been called only if onDrawBitmap invoked its lambda; this
            // method calls them itself only in the tail.
            TypeTransformCombo.TRAIN_4 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformTrain4) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // Delegated to TransformComboBisect1. These bisect types are separate from the domino
            // variants and likewise get no state class from initDataTransformPhotoCombo.
            TypeTransformCombo.BISECT_1 -> {
                return TransformComboBisect1.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // BISECT_2 goes to TransformComboBisect2, with onAlpha passed before
            // onApplyBitmapChange. That is this method's own parameter order, the reverse of the
            // bitmap-then-alpha order of the state-backed lambda.
            TypeTransformCombo.BISECT_2 -> {
                return TransformComboBisect2.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // DISTORT_RIGHT and DISTORT_LEFT share ObjectDataTransformDistortLeftRight and the
            // same onDrawBitmap. Their only difference is the extra TypeDirect argument placed
            // between 0f and the lambda, so this signature has one more parameter than the other
            // state-backed calls.
            TypeTransformCombo.DISTORT_RIGHT -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformDistortLeftRight) {
                            // TypeDirect.RIGHT is chosen here on each call, so the direction
                            // follows the type requested for this frame, not the type the entry
                            // was created for.
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f, ObjectDataTransformDistortLeftRight.TypeDirect.RIGHT,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // DISTORT_LEFT passes TypeDirect.LEFT to the same class. An entry created while the
            // photo was DISTORT_RIGHT still passes this cast.
            TypeTransformCombo.DISTORT_LEFT -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformDistortLeftRight) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f, ObjectDataTransformDistortLeftRight.TypeDirect.LEFT,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }

            // Four pirate-ship variants follow, each with its own class and branch. PIRATE_SHIP_1
            // requires ObjectDataTransformPirateShip1.
            TypeTransformCombo.PIRATE_SHIP_1 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformPirateShip1) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // PIRATE_SHIP_2 requires ObjectDataTransformPirateShip2. State from the other
            // pirate-ship variants fails this cast.
            TypeTransformCombo.PIRATE_SHIP_2 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformPirateShip2) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // PIRATE_SHIP_3 requires ObjectDataTransformPirateShip3 and starts its draw from alpha
            // 255 and the fitted scale, like the others.
            TypeTransformCombo.PIRATE_SHIP_3 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformPirateShip3) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // PIRATE_SHIP_4 requires ObjectDataTransformPirateShip4. Any alpha its draw reports
            // reaches the caller through onAlpha unchanged; nothing here clamps it to 0..255.
            TypeTransformCombo.PIRATE_SHIP_4 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformPirateShip4) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // RISE_SPIN and SPIN_RISE are distinct types with distinct classes:
            // ObjectDataTransformRiseSpin here and ObjectDataTransformSpinRise below. The word
            // order decides which one is used.
            TypeTransformCombo.RISE_SPIN -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformRiseSpin) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // SPIN_RISE requires ObjectDataTransformSpinRise. An entry made for RISE_SPIN fails
            // this cast.
            TypeTransformCombo.SPIN_RISE -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformSpinRise) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // SPIN requires ObjectDataTransformSpin. It is not the class used by SPIN_IN,
            // SPIN_OUT, SPIN_FALL or ZOOM_SPIN, each of which has its own.
            TypeTransformCombo.SPIN -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformSpin) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // Delegated to TransformComboRotateFade. Any alpha change for this type comes from
            // that object through the onAlpha it receives, because this branch reports nothing
            // itself.
            TypeTransformCombo.ROTATE_FADE -> {
                return TransformComboRotateFade.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // Delegated to TransformComboYoYo1, which has no state class from
            // initDataTransformPhotoCombo. Whatever it returns, the identity included, reaches the
            // caller unchanged.
            TypeTransformCombo.YO_YO_1 -> {
                return TransformComboYoYo1.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // YO_YO_2 goes to TransformComboYoYo2. itemPhoto may be null, since it defaults to
            // null, and the delegate receives it as it is.
            TypeTransformCombo.YO_YO_2 -> {
                return TransformComboYoYo2.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // SPIN_FALL requires ObjectDataTransformSpinFall. FALL_SPIN, two branches down, uses a
            // different class.
            TypeTransformCombo.SPIN_FALL -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformSpinFall) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // FALL_SPIN requires ObjectDataTransformFallSpin. State made for SPIN_FALL fails this
            // cast and leads to the fallback tail.
            TypeTransformCombo.FALL_SPIN -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformFallSpin) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // SMALLER requires ObjectDataTransformSmaller. Like every other state-backed draw, it
            // receives scaleMin as its starting scale.
            TypeTransformCombo.SMALLER -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformSmaller) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // Delegated to TransformComboZoomSpin, even though initDataTransformPhotoCombo names
            // ObjectDataTransformZoomSpin for this type. No cast happens here, so any use of that
            // entry is inside the delegate, which receives the map.
            TypeTransformCombo.ZOOM_SPIN -> {
                return TransformComboZoomSpin.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // SPIN_IN requires ObjectDataTransformSpinIn. SPIN_OUT below requires
            // ObjectDataTransformSpinOut, so the two do not share state.
            TypeTransformCombo.SPIN_IN -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformSpinIn) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // SPIN_OUT requires ObjectDataTransformSpinOut. An exception from this draw is caught
            // by the surrounding try, and the fallback matrix is returned instead.
            TypeTransformCombo.SPIN_OUT -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformSpinOut) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // ROLL_IN_OUT_1 requires ObjectDataTransformRollInOut1 under the photo id.
            TypeTransformCombo.ROLL_IN_OUT_1 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformRollInOut1) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // ROLL_IN_OUT_2 requires ObjectDataTransformRollInOut2. The two roll variants do not
            // share a class.
            TypeTransformCombo.ROLL_IN_OUT_2 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformRollInOut2) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // BOUNCE_1 requires ObjectDataTransformBounce1.
            TypeTransformCombo.BOUNCE_1 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformBounce1) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // BOUNCE_2 requires ObjectDataTransformBounce2. An entry of the BOUNCE_1 class fails
            // this cast.
            TypeTransformCombo.BOUNCE_2 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformBounce2) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // BEND_ZOOM requires ObjectDataTransformDistortBendZoom. This class is separate from
            // ObjectDataTransformDistortLeftRight, and its call takes no TypeDirect argument.
            TypeTransformCombo.BEND_ZOOM -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformDistortBendZoom) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // SWAY_OUT is delegated to TransformComboSwayOut, while SWAY_IN next is state-backed.
            // The in and out variants therefore handle errors differently: an exception here
            // propagates, while one in SWAY_IN falls back.
            TypeTransformCombo.SWAY_OUT -> {
                return TransformComboSwayOut.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // SWAY_IN requires ObjectDataTransformSwayIn.
            TypeTransformCombo.SWAY_IN -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformSwayIn) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }

            // PUZZLE requires ObjectDataTransformComboPuzzle, the class
            // initDataTransformPhotoCombo picks for it.
            TypeTransformCombo.PUZZLE -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformComboPuzzle) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }

            // ZOOM_1 is delegated to TransformComboZoom1, while ZOOM_2 below is state-backed.
            TypeTransformCombo.ZOOM_1 -> {
                return TransformComboZoom1.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }

            // ZOOM_2 requires ObjectDataTransformZoom2.
            TypeTransformCombo.ZOOM_2 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformZoom2) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }

            // FALL_BOTTOM_LEFT requires ObjectDataTransformFallBottomLeft.
            TypeTransformCombo.FALL_BOTTOM_LEFT -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformFallBottomLeft) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }

            // FALL_BOTTOM_RIGHT requires ObjectDataTransformFallBottomRight. The two bottom falls
            // each have their own class.
            TypeTransformCombo.FALL_BOTTOM_RIGHT -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformFallBottomRight) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }

            // WOBBLE requires ObjectDataTransformWobble.
            TypeTransformCombo.WOBBLE -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformWobble) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }

            // FALL_LEFT requires ObjectDataTransformFallLeft, which is a different class from
            // FALL_BOTTOM_LEFT.
            TypeTransformCombo.FALL_LEFT -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformFallLeft) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }

            // FALL_RIGHT requires ObjectDataTransformFallRight.
            TypeTransformCombo.FALL_RIGHT -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformFallRight) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }

            // PAN_LEFT requires ObjectDataTransformPanLeft.
            TypeTransformCombo.PAN_LEFT -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformPanLeft) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }

            // PAN_RIGHT requires ObjectDataTransformPanRight. State made for PAN_LEFT fails this
            // cast.
            TypeTransformCombo.PAN_RIGHT -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformPanRight) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }

            // LEFT_ZOOM requires ObjectDataTransformLeftZoom.
            TypeTransformCombo.LEFT_ZOOM -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformLeftZoom) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }

            // RIGHT_ZOOM requires ObjectDataTransformRightZoom.
            TypeTransformCombo.RIGHT_ZOOM -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformRightZoom) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // ZOOM_ROLL requires ObjectDataTransformZoomRoll, the last single-class state-backed
            // type before JUMP_ROTATE.
            TypeTransformCombo.ZOOM_ROLL -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformZoomRoll) {
                            this.onDrawBitmap(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // The only branch that builds a helper object on each call. The shared map is not
            // passed to it, so nothing in this branch reads per-photo state from
            // hashMapObjectPhotosData.
            TypeTransformCombo.JUMP_ROTATE -> {
                // Created on each call, so this branch carries nothing from one frame to the next
                // through the helper.
                val jumpRotateTransformCombo = JumpRotateTransformCombo()
                // This step and the two after it build the same base matrix as the fallback tail:
                // translate to translatePoint, scale by scaleMin about the centre of the bitmap
                // placed there, then rotate about that same centre.
                matrix.setTranslate(translatePoint.x, translatePoint.y)
                // The pivot is the centre of the unscaled bitmap after the translate. Example: a
                // 540x540 bitmap translated to (270, 690) has its pivot at (540, 960); scaling by
                // 2.0 about it maps the corners to (0, 420) and (1080, 1500), still centred on
                // that point.
                matrix.postScale(
                    scaleMin,
                    scaleMin,
                    translatePoint.x + bitmap.width / 2f,
                    translatePoint.y + bitmap.height / 2f
                )

                // Rotating about the same pivot as the scale keeps the image centred for whatever
                // angle is written here.
                matrix.postRotate(
                    0f,
                    translatePoint.x + bitmap.width / 2f,
                    translatePoint.y + bitmap.height / 2f
                )
                // Hands the helper the base position, the equal x and y scales, alpha 255 and the
                // matrix prepared above. In this branch it runs before onDraw.
                jumpRotateTransformCombo.initDefault(
                    translatePoint,
                    scaleMin,
                    scaleMin,
                    255,
                    matrix
                )

                // onDraw receives the full argument set, canvas, ease and both callbacks included,
                // in this method's own parameter order but without the shared map.
                jumpRotateTransformCombo.onDraw(
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )

                // Returns the helper's matrix property, not the local variable. Whether they are
                // the same object is up to JumpRotateTransformCombo, so do not assume that later
                // changes to the local reach the result.
                return jumpRotateTransformCombo.matrix

            }
            // ANGLE_1 and ANGLE_2 share ObjectDataTransformAngle1 from the object3d package. This
            // branch calls onDrawBitmapAngle1.
            TypeTransformCombo.ANGLE_1 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformAngle1) {
                            this.onDrawBitmapAngle1(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // ANGLE_2 casts to the same ObjectDataTransformAngle1 and calls onDrawBitmapAngle2
            // with an identical argument list, so an entry created under ANGLE_1 is accepted here.
            TypeTransformCombo.ANGLE_2 -> {
                try {
                    if (hashMapObjectPhotosData.containsKey(id)) {
                        with(hashMapObjectPhotosData[id] as ObjectDataTransformAngle1) {
                            this.onDrawBitmapAngle2(
                                totalFrame,
                                frameStart,
                                indexFrame,
                                bitmap,
                                translatePoint,
                                matrix,
                                255,
                                scaleMin,
                                scaleMin,
                                0f,
                                { bitmapResult, alpha ->
                                    onApplyBitmapChange?.invoke(bitmapResult)
                                    onAlpha?.invoke(alpha)
                                })

                        }
                        return matrix
                    }

                } catch (ex: Exception) {
                }
            }
            // FLIP_1 to FLIP_5 are each delegated to their own object, this one to
            // TransformComboFlip1. None of them gets a state class from
            // initDataTransformPhotoCombo.
            TypeTransformCombo.FLIP_1 -> {
                return TransformComboFlip1.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // FLIP_2 goes to TransformComboFlip2 with the same arguments.
            TypeTransformCombo.FLIP_2 -> {
                return TransformComboFlip2.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // FLIP_3 goes to TransformComboFlip3. Its exceptions are not caught here.
            TypeTransformCombo.FLIP_3 -> {
                return TransformComboFlip3.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // FLIP_4 goes to TransformComboFlip4.
            TypeTransformCombo.FLIP_4 -> {
                return TransformComboFlip4.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // FLIP_5 goes to TransformComboFlip5, the last of the flip hand-offs.
            TypeTransformCombo.FLIP_5 -> {
                return TransformComboFlip5.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }

            // WALTZER_1 to WALTZER_4 are delegated one-to-one to TransformComboWaltzer1 to 4. This
            // one gets the map, the type value and every input.
            TypeTransformCombo.WALTZER_1 -> {
                return TransformComboWaltzer1.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }

            // WALTZER_2 goes to TransformComboWaltzer2.
            TypeTransformCombo.WALTZER_2 -> {
                return TransformComboWaltzer2.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }

            // WALTZER_3 goes to TransformComboWaltzer3.
            TypeTransformCombo.WALTZER_3 -> {
                return TransformComboWaltzer3.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }

            // WALTZER_4 goes to TransformComboWaltzer4. Like the others, its returned matrix is
            // passed back without the fallback tail running.
            TypeTransformCombo.WALTZER_4 -> {
                return TransformComboWaltzer4.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // ROLLER_COASTER_1 is delegated to TransformComboRollerCoaster1 and has no state
            // class.
            TypeTransformCombo.ROLLER_COASTER_1 -> {
                return TransformComboRollerCoaster1.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }

            // ROLLER_COASTER_2 goes to TransformComboRollerCoaster2.
            TypeTransformCombo.ROLLER_COASTER_2 -> {
                return TransformComboRollerCoaster2.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }

            // ZOOM_IN_CENTER goes to TransformComboZoomInCenter. Unlike most delegated types, it
            // gets a state class from initDataTransformPhotoCombo,
            // ObjectDataTransformMoveZoomCenter, which all eight centre types share. Any use of
            // that entry happens inside the delegate.
            TypeTransformCombo.ZOOM_IN_CENTER -> {
                return TransformComboZoomInCenter.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // ZOOM_OUT_CENTER goes to TransformComboZoomOutCenter, with the same shared state
            // class as the other centre types.
            TypeTransformCombo.ZOOM_OUT_CENTER -> {
                return TransformComboZoomOutCenter.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // ZOOM_IN_ROTATE_CENTER is handed to TransformComboZoomInOutCenter. The object's name
            // does not match the type's name, so trace this path by the type value.
            TypeTransformCombo.ZOOM_IN_ROTATE_CENTER -> {
                return TransformComboZoomInOutCenter.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // ZOOM_OUT_ROTATE_CENTER is handed to TransformComboZoomOutInCenter, another pairing
            // whose names do not match.
            TypeTransformCombo.ZOOM_OUT_ROTATE_CENTER -> {
                return TransformComboZoomOutInCenter.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // MOVE_RIGHT_CENTER goes to TransformComboMoveRightCenter.
            TypeTransformCombo.MOVE_RIGHT_CENTER -> {
                return TransformComboMoveRightCenter.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // MOVE_LEFT_CENTER goes to TransformComboMoveLeftCenter.
            TypeTransformCombo.MOVE_LEFT_CENTER -> {
                return TransformComboMoveLeftCenter.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // MOVE_UP_CENTER goes to TransformComboMoveUpCenter.
            TypeTransformCombo.MOVE_UP_CENTER -> {
                return TransformComboMoveUpCenter.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            // MOVE_DOWN_CENTER goes to TransformComboMoveDownCenter, the last delegated type. Any
            // type matched by no branch continues through the empty else into the tail.
            TypeTransformCombo.MOVE_DOWN_CENTER -> {
                return TransformComboMoveDownCenter.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo,
                    indexFrame,
                    frameStart,
                    totalFrame,
                    bitmap,
                    canvas,
                    ease,
                    itemPhoto,
                    onAlpha,
                    onApplyBitmapChange
                )
            }
            else -> {
            }
        }

        // Fallback: reset the bitmap and alpha, then draw the photo centered and scaled to fit
        onApplyBitmapChange?.invoke(null)
        // The tail is reached by NONE, by any type caught only by else, and by every state-backed
        // type whose entry is absent, of the wrong class, or whose draw throws. In that last case
        // onDrawBitmap may already have called the callbacks; these calls, null and then 255, come
        // after, so they are the last values the caller receives.
        onAlpha?.invoke(255)
        // setTranslate replaces whatever the matrix held, so anything a state-backed draw wrote
        // into it before throwing leaves no trace in this result.
        matrix.setTranslate(translatePoint.x, translatePoint.y)
        // The scale applies after the translate, about the centre of the bitmap placed at
        // translatePoint. Example: a 2000x1000 bitmap on a 1080x1920 canvas has ratios 0.54 and
        // 1.92, so it shrinks by 0.54 to 1080x540 around that centre.
        matrix.postScale(
            scaleMin,
            scaleMin,
            translatePoint.x + bitmap.width / 2f,
            translatePoint.y + bitmap.height / 2f
        )

        // Uses the same pivot as the scale, so the rotation step leaves the centre fixed where the
        // scale put it.
        matrix.postRotate(
            0f,
            translatePoint.x + bitmap.width / 2f,
            translatePoint.y + bitmap.height / 2f
        )
        // The caller receives the translate-and-fit matrix, after this path has reported null and
        // 255 through the callbacks.
        return matrix
    }


}
