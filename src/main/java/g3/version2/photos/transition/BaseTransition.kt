/*
 * Keeps one object-data instance per photo item for the current transition type, and holds the
 * frame, bitmap, canvas, easing and paint state that a transition subclass reads while drawing one
 * frame. A caller first loads that state through init(), after which progress() turns the frame
 * index into a clamped, eased value. initObjectData() takes a key string built by the convertType
 * helpers and removes the item's map entry when that key is not in
 * typeTransitionNeedMakeObjectData. Otherwise it walks an if-else chain to the one branch whose
 * key matches. That branch acts only when this object is the subclass for the key's category: it
 * reuses a stored object of the expected class, re-running its init only when the bitmaps changed,
 * or it stores a newly initialised one under the item's id.
 */
package g3.version2.photos.transition

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.util.Log
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.enum_.TypeTransitionCamera
import g3.version2.photos.transition.enum_.TypeTransitionEffect
import g3.version2.photos.transition.enum_.TypeTransitionFilm
import g3.version2.photos.transition.enum_.TypeTransitionGlitch
import g3.version2.photos.transition.enum_.TypeTransitionMask
import g3.version2.photos.transition.enum_.TypeTransitionSlice
import g3.version2.photos.transition.enum_.TypeTransitionSlide
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.version2.photos.transition.objectdata.basic.BlurBasic
import g3.version2.photos.transition.objectdata.basic.Infinite2
import g3.version2.photos.transition.objectdata.camera.BottomLeft
import g3.version2.photos.transition.objectdata.camera.BottomRight
import g3.version2.photos.transition.objectdata.camera.D3SpaceTest
import g3.version2.photos.transition.objectdata.camera.Down
import g3.version2.photos.transition.objectdata.camera.Left
import g3.version2.photos.transition.objectdata.camera.PullIn
import g3.version2.photos.transition.objectdata.camera.PullOut
import g3.version2.photos.transition.objectdata.camera.Right
import g3.version2.photos.transition.objectdata.camera.SpinClockwise
import g3.version2.photos.transition.objectdata.camera.TopLeft
import g3.version2.photos.transition.objectdata.camera.TopRight
import g3.version2.photos.transition.objectdata.camera.Up
import g3.version2.photos.transition.objectdata.effect.DiagonalSlices
import g3.version2.photos.transition.objectdata.effect.EffectBlackSmoke
import g3.version2.photos.transition.objectdata.effect.EffectGlare3
import g3.version2.photos.transition.objectdata.effect.HorizontalSlice
import g3.version2.photos.transition.objectdata.effect.LightBeam
import g3.version2.photos.transition.objectdata.effect.ObjectDataTransitionSplit1
import g3.version2.photos.transition.objectdata.effect.ObjectDataTransitionSplit2
import g3.version2.photos.transition.objectdata.effect.ObjectDataTransitionSplit3
import g3.version2.photos.transition.objectdata.effect.ObjectDataTransitionSplit4
import g3.version2.photos.transition.objectdata.effect.VerticalSlices
import g3.version2.photos.transition.objectdata.effect.WhirlpoolMosaic
import g3.version2.photos.transition.objectdata.effect.WhiteSmoke
import g3.version2.photos.transition.objectdata.film.Film1
import g3.version2.photos.transition.objectdata.film.Film2
import g3.version2.photos.transition.objectdata.film.Film3
import g3.version2.photos.transition.objectdata.film.Film5
import g3.version2.photos.transition.objectdata.film.Film6
import g3.version2.photos.transition.objectdata.film.Film7
import g3.version2.photos.transition.objectdata.glitch.Glitch1
import g3.version2.photos.transition.objectdata.glitch.Glitch11
import g3.version2.photos.transition.objectdata.glitch.Glitch2
import g3.version2.photos.transition.objectdata.glitch.Glitch3
import g3.version2.photos.transition.objectdata.glitch.Glitch7
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionClouds
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionClouds1
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionErasure
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionHeart
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionHeart1
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionInk
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionStar
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionStar1
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice1
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice10
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice11
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice12
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice2
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice3
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice4
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice5
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice6
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice8
import g3.version2.photos.transition.objectdata.slice.ObjectDataTransitionSlice9
import g3.version2.photos.transition.objectdata.slice.Slice7
import g3.version2.photos.transition.objectdata.slide.Memory1
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionBlinds
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionClockWipe
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionCube
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionOpen
import g3.version2.photos.transition.objectdata.slide.ObjectDataTransitionSwitch
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import java.util.HashMap

open class BaseTransition : BaseCalculatorAnimation() {

    /**
     * Only init() sets this field. activity, itemPhoto and type are lateinit, so reading any of
     * them before the first init() throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity
    /**
     * Photo item of the current frame. initObjectData() does not read this field: it takes its own
     * itemPhoto argument and keys the map by that argument's itemPhotoData.idItemPhoto.
     */
    lateinit var itemPhoto: ItemPhoto
    /**
     * TypeTransition of the current frame, stored as given. initObjectData() does not dispatch on
     * it; it dispatches on a separate string key built by the convertType helpers.
     */
    lateinit var type: TypeTransition
    /**
     * Frame being drawn. progress() measures it against indexFrameStartTransition and
     * indexFrameEndTransition, so frames before the start read as 0 and frames past the end read
     * as 1 before easing.
     */
    var indexFrame: Int = 0
    /**
     * First frame of the transition. progress() maps a frame equal to this value to 0 before
     * easing.
     */
    var indexFrameStartTransition: Int = 0
    /**
     * Frame at which progress() reaches 1 before easing. When this value is not greater than
     * indexFrameStartTransition, progress() returns 1 for every frame.
     */
    var indexFrameEndTransition: Int = 0
    /**
     * Stored frame count for the transition. progress() does not read it and takes the length from
     * the end index minus the start index instead. The Int.scale extension receives a count of
     * this kind as an explicit argument rather than reading this field.
     */
    var totalFrameForTransition: Int = 0
    /**
     * First of the two images the transition works with; it may be null. initObjectData() gives up
     * only when its two bitmap arguments are both null.
     */
    var bitmapFirst: Bitmap? = null
    /**
     * Second image; it may also be null. When bitmapFirst is null, a non-null second bitmap is
     * still enough for initObjectData() to go ahead.
     */
    var bitmapSecond: Bitmap? = null
    /**
     * Canvas the frame is drawn onto. When its canvas argument is null, initObjectData() returns
     * without touching the map.
     */
    var canvasTransition: Canvas? = null
    /**
     * Log tag that initObjectData() uses when it rejects a null canvas or two null bitmaps.
     */
    val tag = "BaseTransition"

    lateinit var ease: Ease
    /**
     * init() builds this from its ease argument and falls back to Ease.LINEAR, so the field is
     * null only before the first init(). progress() covers that case by creating a LINEAR
     * interpolator for the single call.
     */
    var easingInterpolator: EasingInterpolator? = null

    //paint
    var matrix: Matrix = Matrix()
    /**
     * Shared base paint. Every init() replaces it with a new anti-aliased Paint. paintAlpha()
     * copies it instead of changing its alpha, so opacity set for one draw does not carry over to
     * later draws that use this paint.
     */
    var paint: Paint = Paint()

    /**
     * Holds one object data per photo item, keyed by itemPhotoData.idItemPhoto. An entry lasts
     * beyond a single frame, so a transition's setup is built once and reused. The entry is
     * replaced when the key's class changes, re-initialised when the bitmaps change, and removed
     * when the key needs no object data.
     */
    var hashMapObjectData: HashMap<String, BaseObjectDataTransition> = HashMap()

    /**
     * Loads the per-frame state in one call. Every field it covers is overwritten, and the matrix
     * and paint are recreated, so values from an earlier frame do not survive. It has to run
     * before progress() and before any member that reads the lateinit fields. The bitmaps and
     * canvas are accepted even when null; the null checks happen in initObjectData().
     */
    fun init(
        activity: Activity,
        itemPhoto: ItemPhoto,
        type: TypeTransition,
        indexFrame: Int,
        indexFrameStartTransition: Int,
        indexFrameEndTransition: Int,
        totalFrameForTransition: Int,
        ease: Ease?,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?
    ) {
        this.activity = activity
        this.itemPhoto = itemPhoto
        this.type = type
        this.indexFrame = indexFrame
        this.indexFrameStartTransition = indexFrameStartTransition
        this.indexFrameEndTransition = indexFrameEndTransition
        this.totalFrameForTransition = totalFrameForTransition
        // The bitmaps and canvas are stored as the same references that were passed in, and null
        // values are kept as null rather than rejected here.
        this.bitmapFirst = bitmapFirst
        this.bitmapSecond = bitmapSecond
        this.canvasTransition = canvasTransition

        // A null ease gives linear timing. For example, init with ease = null followed by
        // progress() on the middle frame of a 20-frame span feeds 0.5 to a LINEAR interpolator.
        this.easingInterpolator = if (ease != null) {
            EasingInterpolator(ease)
        } else {
            EasingInterpolator(Ease.LINEAR)
        }

        //paint
        this.matrix = Matrix()
        // A new Matrix and Paint on each call drop any transform, alpha or other setting that a
        // previous frame left on them. Reusing the old objects would carry that state into this
        // frame. Together with the matrix created just above, this reset happens before any
        // drawing can read them.
        this.paint = Paint()
        // Anti-aliasing smooths the edges of bitmaps and shapes that are drawn rotated, scaled or
        // clipped. Copies made by paintAlpha() keep this flag, because the Paint copy constructor
        // copies every attribute.
        this.paint.isAntiAlias = true
    }

    /**
     * Eased progress of this frame through the transition, 0 at its first frame and 1 at its last;
     * frames outside the transition hold at the ends.
     */
    fun progress(): Float {
        // The length comes from the end and start indices, not from totalFrameForTransition. With
        // start 10 and end 30 the length is 20.
        val length = indexFrameEndTransition - indexFrameStartTransition
        // A zero or negative length, meaning the end is at or before the start, returns 1 without
        // dividing and without using the interpolator. A transition whose start equals its end
        // therefore shows as fully finished on every frame.
        if (length <= 0) return 1f
        // Continuing the example: frame 25 gives 15 / 20 = 0.75. Frame 5 gives -0.25 and frame 40
        // gives 1.5, which are clamped to 0 and 1, so the interpolator never sees a value outside
        // 0..1.
        val linear = ((indexFrame - indexFrameStartTransition) / length.toFloat()).coerceIn(0f, 1f)
        // The clamped value goes through the easing curve. If init() has not run yet and
        // easingInterpolator is null, a LINEAR interpolator is created for this call only and is
        // not stored.
        return (easingInterpolator ?: EasingInterpolator(Ease.LINEAR)).getInterpolation(linear)
    }

    /** alpha for this frame index, as the effect branches call it. */
    @JvmName("alphaOfFrame")
    fun Int.alpha(frameStart: Int, totalFrame: Int, startAlpha: Float, endAlpha: Float): Int =
        alpha(this, frameStart, totalFrame, startAlpha, endAlpha)

    /** scale for this frame index, as the effect branches call it. */
    @JvmName("scaleOfFrame")
    fun Int.scale(
        indexFrameStartTransition: Int, totalFrameForTransition: Int, scaleFrom: Float, scaleTo: Float,
        easingInterpolator: EasingInterpolator? = null
    ): Float = scale(this, indexFrameStartTransition, totalFrameForTransition, scaleFrom, scaleTo, easingInterpolator)

    /** moveNone of this bitmap on canvas. */
    @JvmName("moveNoneOfBitmap")
    fun Bitmap.moveNone(canvas: Canvas): PointF = moveNone(this, canvas)

    /** A copy of paint with the given opacity (0..1). */
    fun paintAlpha(alpha: Float) = Paint(paint).apply { this.alpha = (alpha.coerceIn(0f, 1f) * 255).toInt() }

    /**
     * Builds the key form for slide types: the category name, then the enum constant's toString()
     * in parentheses. The category prefix keeps constants of different enums apart even if two
     * enums share a name. Unlike the other converters, this one is private.
     */
    private fun convertTypeSlide(type: TypeTransitionSlide) =
        "SLIDE(typeTransition=${type})"

    /**
     * Key builder for effect types, with the same shape and an EFFECT prefix. Callers have to pass
     * keys built this way to initObjectData(), because it matches by exact string equality.
     */
    fun convertTypeEffect(type: TypeTransitionEffect) =
        "EFFECT(typeTransition=${type})"

    /**
     * Key builder for mask types, with a MASK prefix. HEART1 and HEART2 produce different keys,
     * but initObjectData() serves both with the same ObjectDataTransitionHeart1 class.
     */
    fun convertTypeMask(type: TypeTransitionMask) =
        "MASK(typeTransition=${type})"

    /**
     * Key builder for basic types, with a BASIC prefix. Only the BLUR and INFINITE2 keys are in
     * typeTransitionNeedMakeObjectData, so initObjectData() removes the item's entry for any other
     * basic key.
     */
    fun convertTypeBasic(type: TypeTransitionBasic) =
        "BASIC(typeTransition=${type})"

    /**
     * Key builder for camera types, with a CAMERA prefix. The clockwise and counter-clockwise spin
     * keys are different strings, but both lead to a SpinClockwise object.
     */
    fun convertTypeCamera(type: TypeTransitionCamera) =
        "CAMERA(typeTransition=${type})"

    /**
     * Key builder for film types, with a FILM prefix. The list holds keys for FILM1, FILM2, FILM3,
     * FILM5, FILM6 and FILM7, and each has its own object class.
     */
    fun convertTypeFilm(type: TypeTransitionFilm) =
        "FILM(typeTransition=${type})"

    /**
     * Key builder for glitch types, with a GLITCH prefix. The listed glitch keys are GLITCH1,
     * GLITCH2, GLITCH3, GLITCH7 and GLITCH11.
     */
    fun convertTypeGlitch(type: TypeTransitionGlitch) =
        "GLITCH(typeTransition=${type})"

    /**
     * Key builder for slice types, with a SLICE prefix. SLICE7 maps to Slice7, while the other
     * eleven listed slice keys map to ObjectDataTransitionSlice classes with the matching number.
     */
    fun convertTypeSlice(type: TypeTransitionSlice) =
        "SLICE(typeTransition=${type})"

    /**
     * Every key for which initObjectData() builds object data. It holds 69 entries (10 slide, 12
     * effect, 9 mask, 2 basic, 13 camera, 12 slice, 6 film, 5 glitch), and each one has a matching
     * branch in the if-else chain. A key left out of this list makes initObjectData() remove the
     * item's entry even if a branch exists for it, so a new branch needs a new entry here too. The
     * converters called here read no instance state, which is why they can run while the object is
     * still being constructed.
     */
    private val typeTransitionNeedMakeObjectData: MutableList<String> = mutableListOf(

        ////SLIDE//////////////////////////////////////////////////////////
        convertTypeSlide(TypeTransitionSlide.BLINDS),
        convertTypeSlide(TypeTransitionSlide.PANE),
        convertTypeSlide(TypeTransitionSlide.SQUEEZE),
        convertTypeSlide(TypeTransitionSlide.OPEN),
        convertTypeSlide(TypeTransitionSlide.SWITCH),
        convertTypeSlide(TypeTransitionSlide.CLOCK_WIPE),
        convertTypeSlide(TypeTransitionSlide.WINDMILL),
        convertTypeSlide(TypeTransitionSlide.BOUNCE),
        convertTypeSlide(TypeTransitionSlide.CUBE),
        convertTypeSlide(TypeTransitionSlide.MEMORY1),
        ///////////////////////////////////////////////////////////////


        ////EFFECT//////////////////////////////////////////////////////////
        convertTypeEffect(TypeTransitionEffect.SPLIT_1),
        convertTypeEffect(TypeTransitionEffect.SPLIT_2),
        convertTypeEffect(TypeTransitionEffect.SPLIT_3),
        convertTypeEffect(TypeTransitionEffect.SPLIT_4),
        convertTypeEffect(TypeTransitionEffect.BLACK_SMOKE),
        convertTypeEffect(TypeTransitionEffect.WHITE_SMOKE),
        convertTypeEffect(TypeTransitionEffect.GLARE3),
        convertTypeEffect(TypeTransitionEffect.LIGHT_BEAM),
        convertTypeEffect(TypeTransitionEffect.WHIRLPOOL),
        convertTypeEffect(TypeTransitionEffect.VERTICAL_SLICES),
        convertTypeEffect(TypeTransitionEffect.HORIZONTAL_SLICES),
        convertTypeEffect(TypeTransitionEffect.DIAGONAL_SLICES),
        ///////////////////////////////////////////////////////////////

        ////MASK//////////////////////////////////////////////////////////
        convertTypeMask(TypeTransitionMask.STAR),
        convertTypeMask(TypeTransitionMask.STAR1),
        convertTypeMask(TypeTransitionMask.HEART),
        convertTypeMask(TypeTransitionMask.HEART1),
        convertTypeMask(TypeTransitionMask.HEART2),
        convertTypeMask(TypeTransitionMask.INK),
        convertTypeMask(TypeTransitionMask.ERASURE),
        convertTypeMask(TypeTransitionMask.CLOUDS),
        convertTypeMask(TypeTransitionMask.CLOUDS1),
        ///////////////////////////////////////////////////////////////


        ////BASIC//////////////////////////////////////////////////////////
        convertTypeBasic(TypeTransitionBasic.BLUR),
        convertTypeBasic(TypeTransitionBasic.INFINITE2),
        ///////////////////////////////////////////////////////////////

        ////CAMERA//////////////////////////////////////////////////////////
        convertTypeCamera(TypeTransitionCamera.CAMERA_PULL_IN),
        convertTypeCamera(TypeTransitionCamera.CAMERA_PULL_OUT),
        convertTypeCamera(TypeTransitionCamera.CAMERA_UP),
        convertTypeCamera(TypeTransitionCamera.CAMERA_DOWN),
        convertTypeCamera(TypeTransitionCamera.CAMERA_LEFT),
        convertTypeCamera(TypeTransitionCamera.CAMERA_RIGHT),
        convertTypeCamera(TypeTransitionCamera.CAMERA_SPIN_CLOCKWISE),
        convertTypeCamera(TypeTransitionCamera.CAMERA_SPIN_COUNTER_CLOCKWISE),
        convertTypeCamera(TypeTransitionCamera.CAMERA_TOP_LEFT),
        convertTypeCamera(TypeTransitionCamera.CAMERA_BOTTOM_LEFT),
        convertTypeCamera(TypeTransitionCamera.CAMERA_TOP_RIGHT),
        convertTypeCamera(TypeTransitionCamera.CAMERA_BOTTOM_RIGHT),
        convertTypeCamera(TypeTransitionCamera.CAMERA_D3_SPACE),
        ///////////////////////////////////////////////////////////////

        ////SLICE//////////////////////////////////////////////////////////
        convertTypeSlice(TypeTransitionSlice.SLICE1),
        convertTypeSlice(TypeTransitionSlice.SLICE2),
        convertTypeSlice(TypeTransitionSlice.SLICE3),
        convertTypeSlice(TypeTransitionSlice.SLICE4),
        convertTypeSlice(TypeTransitionSlice.SLICE5),
        convertTypeSlice(TypeTransitionSlice.SLICE6),
        convertTypeSlice(TypeTransitionSlice.SLICE7),
        convertTypeSlice(TypeTransitionSlice.SLICE8),
        convertTypeSlice(TypeTransitionSlice.SLICE9),
        convertTypeSlice(TypeTransitionSlice.SLICE10),
        convertTypeSlice(TypeTransitionSlice.SLICE11),
        convertTypeSlice(TypeTransitionSlice.SLICE12),
        ///////////////////////////////////////////////////////////////

        ////FILM//////////////////////////////////////////////////////////
        convertTypeFilm(TypeTransitionFilm.FILM1),
        convertTypeFilm(TypeTransitionFilm.FILM2),
        convertTypeFilm(TypeTransitionFilm.FILM3),
        convertTypeFilm(TypeTransitionFilm.FILM5),
        convertTypeFilm(TypeTransitionFilm.FILM6),
        convertTypeFilm(TypeTransitionFilm.FILM7),
        ///////////////////////////////////////////////////////////////

        ////GLITCH//////////////////////////////////////////////////////////
        convertTypeGlitch(TypeTransitionGlitch.GLITCH1),
        convertTypeGlitch(TypeTransitionGlitch.GLITCH2),
        convertTypeGlitch(TypeTransitionGlitch.GLITCH3),
        convertTypeGlitch(TypeTransitionGlitch.GLITCH7),
        convertTypeGlitch(TypeTransitionGlitch.GLITCH11),
        ///////////////////////////////////////////////////////////////
    )


    /**
     * Makes sure the item's map entry holds the object-data class that matches typeTransition. The
     * steps run in a fixed order: reject a missing canvas or missing bitmaps, remove the entry for
     * keys that need no object data, then find the single branch whose key equals typeTransition.
     * isBitmapDrawChange decides whether an already stored object of the right class is
     * initialised again. A newly created object is always initialised once, with the flag passed
     * through as given.
     */
    fun initObjectData(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // A canvas and at least one bitmap are required. A present canvas with only one of the two
        // bitmaps null still goes ahead.
        if (canvasTransition == null || (bitmapFirst == null && bitmapSecond == null)) {
            // All three values are logged, not just the missing one, so the log shows the whole
            // input that was rejected.
            Log.e(tag, "canvasTransition = $canvasTransition")
            Log.e(tag, "bitmapFirst = $bitmapFirst")
            Log.e(tag, "bitmapSecond = $bitmapSecond")
            // Returning here leaves the map unchanged, so any object already stored for the item
            // stays in place for a later call.
            return
        }

        // A key with no object data must not keep an entry from an earlier key, so the item's
        // entry is removed. For example, switching an item from the slide CUBE key to any key
        // outside the list discards its ObjectDataTransitionCube.
        if (!typeTransitionNeedMakeObjectData.contains(typeTransition)) {
            // remove() on an id that has no entry does nothing, so repeated calls with such a key
            // leave the map as it is.
            hashMapObjectData.remove(itemPhoto.itemPhotoData.idItemPhoto)
            return
        }
        // Both the reuse test and the store below use this map key, so two items with the same
        // idItemPhoto would share one entry.
        val idItemPhoto = itemPhoto.itemPhotoData.idItemPhoto

        // Each comparison builds its key string again. The chain is exclusive: only the first
        // equal key runs its branch and every later branch is skipped.
        if (typeTransition == convertTypeBasic(TypeTransitionBasic.BLUR)) {
            // Category guard: only a TransitionBasic instance builds BLUR data. Any other subclass
            // that reaches this branch does nothing, and because the chain is exclusive no later
            // branch runs either, so the item keeps whatever entry it had.
            if (this is TransitionBasic) {

                // Reuse test. The is-check also rules out null, because null is not an instance of
                // any class, so the ?. call below always runs when this condition holds. An entry
                // of another class, left over from a different key, fails the test and is
                // overwritten below.
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is BlurBasic) {
                    // An existing BlurBasic is initialised again only when the bitmaps to draw
                    // have changed. Otherwise it is left as it is and keeps whatever it prepared
                    // on an earlier call.
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    // Reached on the item's first use, or when the stored entry is of another
                    // class. A new BlurBasic takes its place, and no call is made on the old
                    // object.
                    hashMapObjectData[idItemPhoto] = BlurBasic().apply {
                        // init runs inside apply, before the assignment, so the map never holds a
                        // BlurBasic that has not been initialised.
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeBasic(TypeTransitionBasic.INFINITE2)) {
            // INFINITE2 follows the same pattern as BLUR and is also limited to TransitionBasic
            // instances.
            if (this is TransitionBasic) {

                // Reuse needs an Infinite2 to be stored already. A BlurBasic left from a BLUR
                // transition on the same item fails this test and is replaced.
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Infinite2) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    // A new Infinite2 is initialised even when isBitmapDrawChange is false,
                    // because a new object has nothing prepared yet.
                    hashMapObjectData[idItemPhoto] = Infinite2().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        }// slide
        else if (typeTransition == convertTypeSlide(TypeTransitionSlide.BLINDS) ||
            typeTransition == convertTypeSlide(TypeTransitionSlide.PANE) ||
            typeTransition == convertTypeSlide(TypeTransitionSlide.SQUEEZE)
        ) {
            // Slide branches need a TransitionSlide. The BLINDS, PANE and SQUEEZE keys all use
            // ObjectDataTransitionBlinds, and each passes its own key string to init.
            if (this is TransitionSlide) {
                // The three keys share a class, so switching an item from BLINDS to PANE finds an
                // ObjectDataTransitionBlinds already stored and keeps it. The PANE key reaches
                // that object only when isBitmapDrawChange is true.
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionBlinds) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    // Here an item arriving from another class, for example
                    // ObjectDataTransitionOpen, gets a new ObjectDataTransitionBlinds initialised
                    // with whichever of the three keys matched.
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionBlinds().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }

        } else if (typeTransition == convertTypeSlide(TypeTransitionSlide.OPEN)) {

            // The OPEN key alone maps to ObjectDataTransitionOpen, and only a TransitionSlide
            // builds it.
            if (this is TransitionSlide) {
                // A Blinds or Switch object left on the item fails this class test, so OPEN always
                // starts from a new object after another slide key.
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionOpen) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionOpen().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeSlide(TypeTransitionSlide.MEMORY1)) {

            // MEMORY1 is in the slide part of the list and maps to Memory1. It needs a
            // TransitionSlide like the other slide keys.
            if (this is TransitionSlide) {
                // A stored Memory1 is kept as long as the bitmaps stay the same; a change of
                // bitmaps re-runs its init with the new images and canvas.
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Memory1) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Memory1().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeSlide(TypeTransitionSlide.SWITCH)) {
            // The SWITCH key maps to ObjectDataTransitionSwitch under the same TransitionSlide
            // guard.
            if (this is TransitionSlide) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSwitch) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    // Replaces any non-Switch entry for the item; the earlier object is no longer
                    // referenced from the map after this store.
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSwitch().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeSlide(TypeTransitionSlide.CLOCK_WIPE) ||
            typeTransition == convertTypeSlide(TypeTransitionSlide.WINDMILL) ||
            typeTransition == convertTypeSlide(TypeTransitionSlide.BOUNCE)
        ) {
            // CLOCK_WIPE, WINDMILL and BOUNCE share ObjectDataTransitionClockWipe, and each passes
            // its own key string to init.
            if (this is TransitionSlide) {
                // Moving an item from WINDMILL to BOUNCE keeps the same ClockWipe object. The
                // BOUNCE key is handed to it only if isBitmapDrawChange is true.
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionClockWipe) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionClockWipe().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeSlide(TypeTransitionSlide.CUBE)) {
            // The CUBE key maps to ObjectDataTransitionCube and needs a TransitionSlide.
            if (this is TransitionSlide) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionCube) {
                    if (isBitmapDrawChange) {
                        // The two tagged debug logs tell the paths apart: this one fires when a
                        // stored cube is initialised again because the bitmaps changed.
                        Log.d("ObjectDataTransitionCube", "ObjectDataTransitionCube init 1")
                        hashMapObjectData[idItemPhoto]?.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }

                } else {
                    // Logged on the creation path, including when an entry of another class is
                    // replaced by a cube.
                    Log.d("ObjectDataTransitionCube", "ObjectDataTransitionCube init 2")
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionCube().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        }   //effect
        else if (typeTransition == convertTypeEffect(TypeTransitionEffect.SPLIT_1)) {
            // Effect branches need a TransitionEffect. SPLIT_1 maps to ObjectDataTransitionSplit1.
            if (this is TransitionEffect) {
                // Each SPLIT key has its own class, so moving an item from SPLIT_1 to SPLIT_2
                // fails the class test in the SPLIT_2 branch and builds a new object.
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSplit1) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSplit1().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.BLACK_SMOKE)) {
            // The BLACK_SMOKE key maps to EffectBlackSmoke under the TransitionEffect guard.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is EffectBlackSmoke) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    // A new EffectBlackSmoke is initialised with the current canvas and both
                    // bitmap arguments, either of which may be null as long as the other is not.
                    hashMapObjectData[idItemPhoto] = EffectBlackSmoke().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.WHITE_SMOKE)) {
            // The WHITE_SMOKE key maps to WhiteSmoke, which is a different class from
            // EffectBlackSmoke, so switching between the two smoke keys always rebuilds.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is WhiteSmoke) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = WhiteSmoke().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.GLARE3)) {
            // The GLARE3 key maps to EffectGlare3 under the TransitionEffect guard.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is EffectGlare3) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = EffectGlare3().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.VERTICAL_SLICES)) {
            // The VERTICAL_SLICES key maps to VerticalSlices, which needs a TransitionEffect, not
            // a TransitionSlice, even though its name mentions slices.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is VerticalSlices) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = VerticalSlices().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.HORIZONTAL_SLICES)) {
            // The HORIZONTAL_SLICES key maps to the class named HorizontalSlice, in the singular,
            // under the TransitionEffect guard.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is HorizontalSlice) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = HorizontalSlice().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.DIAGONAL_SLICES)) {
            // The DIAGONAL_SLICES key maps to DiagonalSlices. The three slice-named effects each
            // use their own class, so no object is shared between them.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is DiagonalSlices) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = DiagonalSlices().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.WHIRLPOOL)) {
            // The WHIRLPOOL key maps to WhirlpoolMosaic under the TransitionEffect guard.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is WhirlpoolMosaic) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = WhirlpoolMosaic().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.SPLIT_2)) {
            // The SPLIT_2 key maps to ObjectDataTransitionSplit2. The branch order need not follow
            // the list order, because the keys are distinct strings and at most one branch can
            // match.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSplit2) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSplit2().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.SPLIT_3)) {
            // The SPLIT_3 key maps to ObjectDataTransitionSplit3 under the TransitionEffect guard.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSplit3) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSplit3().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.SPLIT_4)) {
            // The SPLIT_4 key maps to ObjectDataTransitionSplit4, the last of the four split
            // classes.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSplit4) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSplit4().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeEffect(TypeTransitionEffect.LIGHT_BEAM)) {
            // The LIGHT_BEAM key maps to LightBeam. It is the final effect branch, and an effect
            // key never falls through to the mask branches because each comparison includes the
            // EFFECT prefix.
            if (this is TransitionEffect) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is LightBeam) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = LightBeam().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } ////Mask
        else if (typeTransition == convertTypeMask(TypeTransitionMask.STAR)) {
            // Mask branches need a TransitionMask. The STAR key maps to ObjectDataTransitionStar.
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionStar) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionStar().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeMask(TypeTransitionMask.ERASURE)) {
            // The ERASURE key maps to ObjectDataTransitionErasure under the TransitionMask guard.
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionErasure) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionErasure().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeMask(TypeTransitionMask.STAR1)) {
            // The STAR1 key maps to ObjectDataTransitionStar1, a different class from
            // ObjectDataTransitionStar, so going from STAR to STAR1 builds a new object.
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionStar1) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionStar1().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeMask(TypeTransitionMask.HEART)) {
            // The HEART key maps to ObjectDataTransitionHeart, separate from the
            // ObjectDataTransitionHeart1 that HEART1 and HEART2 use.
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionHeart) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionHeart().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeMask(TypeTransitionMask.INK)) {
            // The INK key maps to ObjectDataTransitionInk under the TransitionMask guard.
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionInk) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionInk().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeMask(TypeTransitionMask.CLOUDS)) {
            // The CLOUDS key maps to ObjectDataTransitionClouds.
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionClouds) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionClouds().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeMask(TypeTransitionMask.CLOUDS1)) {
            // The CLOUDS1 key maps to ObjectDataTransitionClouds1, its own class, so CLOUDS and
            // CLOUDS1 never share an object.
            if (this is TransitionMask) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionClouds1) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionClouds1().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeMask(TypeTransitionMask.HEART1) ||
            typeTransition == convertTypeMask(TypeTransitionMask.HEART2)
        ) {
            // HEART1 and HEART2 share ObjectDataTransitionHeart1, and each passes its own key
            // string to init.
            if (this is TransitionMask) {
                // HEART and HEART1 use different classes: an item going from HEART to HEART1 has
                // its ObjectDataTransitionHeart replaced, while going from HEART1 to HEART2 keeps
                // the ObjectDataTransitionHeart1.
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionHeart1) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionHeart1().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } //camera
        else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_PULL_IN)) {
            // Camera branches need a TransitionCamera. The CAMERA_PULL_IN key maps to PullIn.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is PullIn) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = PullIn().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_PULL_OUT)) {
            // The CAMERA_PULL_OUT key maps to PullOut, a class separate from PullIn.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is PullOut) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = PullOut().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_UP)) {
            // The CAMERA_UP key maps to Up under the TransitionCamera guard.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Up) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Up().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_DOWN)) {
            // The CAMERA_DOWN key maps to Down.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Down) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Down().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_LEFT)) {
            // The CAMERA_LEFT key maps to Left.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Left) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Left().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_RIGHT)) {
            // The CAMERA_RIGHT key maps to Right. Each of the four straight directions has its own
            // class, so changing direction rebuilds the object.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Right) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Right().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_SPIN_CLOCKWISE) ||
            typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_SPIN_COUNTER_CLOCKWISE)
        ) {
            // CAMERA_SPIN_CLOCKWISE and CAMERA_SPIN_COUNTER_CLOCKWISE share SpinClockwise, and
            // each passes its own key string to init.
            if (this is TransitionCamera) {
                // Switching an item between the two spin directions keeps the stored
                // SpinClockwise. The new key reaches it only when isBitmapDrawChange is true.
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is SpinClockwise) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = SpinClockwise().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_TOP_LEFT)) {
            // The CAMERA_TOP_LEFT key maps to TopLeft under the TransitionCamera guard.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is TopLeft) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = TopLeft().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_BOTTOM_LEFT)) {
            // The CAMERA_BOTTOM_LEFT key maps to BottomLeft.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is BottomLeft) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = BottomLeft().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_TOP_RIGHT)) {
            // The CAMERA_TOP_RIGHT key maps to TopRight.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is TopRight) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = TopRight().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_BOTTOM_RIGHT)) {
            // The CAMERA_BOTTOM_RIGHT key maps to BottomRight. Each of the four corner keys has
            // its own class.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is BottomRight) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = BottomRight().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeCamera(TypeTransitionCamera.CAMERA_D3_SPACE)) {
            // The CAMERA_D3_SPACE key maps to the class D3SpaceTest, the last camera branch.
            if (this is TransitionCamera) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is D3SpaceTest) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = D3SpaceTest().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        }

        //FILM
        else if (typeTransition == convertTypeFilm(TypeTransitionFilm.FILM1)) {
            // Film branches need a TransitionFilm. The FILM1 key maps to Film1.
            if (this is TransitionFilm) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Film1) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Film1().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeFilm(TypeTransitionFilm.FILM2)) {
            // The FILM2 key maps to Film2 under the TransitionFilm guard.
            if (this is TransitionFilm) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Film2) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Film2().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeFilm(TypeTransitionFilm.FILM3)) {
            // The FILM3 key maps to Film3.
            if (this is TransitionFilm) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Film3) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Film3().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeFilm(TypeTransitionFilm.FILM5)) {
            // The FILM5 key maps to Film5.
            if (this is TransitionFilm) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Film5) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Film5().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeFilm(TypeTransitionFilm.FILM6)) {
            // The FILM6 key maps to Film6.
            if (this is TransitionFilm) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Film6) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Film6().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeFilm(TypeTransitionFilm.FILM7)) {
            // The FILM7 key maps to Film7, the last film branch. Each film key has its own class,
            // so switching between film keys always rebuilds.
            if (this is TransitionFilm) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Film7) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Film7().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        }

        ///GLITCH
        else if (typeTransition == convertTypeGlitch(TypeTransitionGlitch.GLITCH1)) {
            // Glitch branches need a TransitionGlitch. The GLITCH1 key maps to Glitch1.
            if (this is TransitionGlitch) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Glitch1) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Glitch1().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeGlitch(TypeTransitionGlitch.GLITCH2)) {
            // The GLITCH2 key maps to Glitch2 under the TransitionGlitch guard.
            if (this is TransitionGlitch) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Glitch2) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Glitch2().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeGlitch(TypeTransitionGlitch.GLITCH3)) {
            // The GLITCH3 key maps to Glitch3.
            if (this is TransitionGlitch) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Glitch3) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Glitch3().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeGlitch(TypeTransitionGlitch.GLITCH7)) {
            // The GLITCH7 key maps to Glitch7.
            if (this is TransitionGlitch) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Glitch7) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Glitch7().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeGlitch(TypeTransitionGlitch.GLITCH11)) {
            // The GLITCH11 key maps to Glitch11, the last glitch branch.
            if (this is TransitionGlitch) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Glitch11) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Glitch11().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        }
        else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE7)) {
            // Slice branches need a TransitionSlice. SLICE7 is tested ahead of SLICE1 and maps to
            // Slice7, not to an ObjectDataTransitionSlice class. The position makes no difference,
            // because only an equal key can match.
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is Slice7) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = Slice7().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        }
        else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE1)) {
            // The SLICE1 key maps to ObjectDataTransitionSlice1 under the TransitionSlice guard.
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice1) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSlice1().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE2)) {
            // The SLICE2 key maps to ObjectDataTransitionSlice2.
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice2) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSlice2().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE3)) {
            // The SLICE3 key maps to ObjectDataTransitionSlice3.
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice3) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSlice3().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE4)) {
            // The SLICE4 key maps to ObjectDataTransitionSlice4.
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice4) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSlice4().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE5)) {
            // The SLICE5 key maps to ObjectDataTransitionSlice5.
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice5) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSlice5().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE6)) {
            // The SLICE6 key maps to ObjectDataTransitionSlice6.
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice6) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSlice6().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE8)) {
            // The SLICE8 key maps to ObjectDataTransitionSlice8. A Slice7 left on the item fails
            // this class test and is replaced.
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice8) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSlice8().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE9)) {
            // The SLICE9 key maps to ObjectDataTransitionSlice9.
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice9) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSlice9().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE10)) {
            // The SLICE10 key maps to ObjectDataTransitionSlice10.
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice10) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSlice10().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE11)) {
            // The SLICE11 key maps to ObjectDataTransitionSlice11.
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice11) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSlice11().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        } else if (typeTransition == convertTypeSlice(TypeTransitionSlice.SLICE12)) {
            // The SLICE12 key maps to ObjectDataTransitionSlice12. This is the final branch: a
            // listed key always matches one branch before this point or here, so the chain ends
            // without an else.
            if (this is TransitionSlice) {
                if (hashMapObjectData.containsKey(idItemPhoto) && hashMapObjectData[idItemPhoto] is ObjectDataTransitionSlice12) {
                    if (isBitmapDrawChange) hashMapObjectData[idItemPhoto]?.init(
                        itemPhoto,
                        typeTransition,
                        bitmapFirst,
                        bitmapSecond,
                        canvasTransition,
                        isBitmapDrawChange
                    )

                } else {
                    hashMapObjectData[idItemPhoto] = ObjectDataTransitionSlice12().apply {
                        this.init(
                            itemPhoto,
                            typeTransition,
                            bitmapFirst,
                            bitmapSecond,
                            canvasTransition,
                            isBitmapDrawChange
                        )
                    }
                }
            }
        }
    }


}
