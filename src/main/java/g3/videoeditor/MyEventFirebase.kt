/*
 * Holds string keys grouped under heading comments: project totals, save resolutions, tab and
 * button clicks, banner taps, and apply actions. The object only stores values and has no methods
 * or changing state. Every key except SCROLL_END_CATE_ has a value spelled the same as its name.
 * Because names in one object must differ, all these values differ too.
 */
package g3.videoeditor

/**
 * Being an object, it has one shared instance, and callers read each key as MyEventFirebase.NAME.
 * Kotlin copies const values into the code that reads them, so a changed value reaches callers
 * only after they are recompiled.
 */
object MyEventFirebase {

    //            -------------------project--------------------
    const val PROJECT = "PROJECT"

    //            -------------------duration_use_in_project--------------------
    const val DURATION_USE_IN_PROJECT = "DURATION_USE_IN_PROJECT"

    //            -------------------total_photo_use_in_project--------------------
    const val TOTAL_PHOTO_USE_IN_PROJECT = "TOTAL_PHOTO_USE_IN_PROJECT"

    //            -------------------total_music_use_in_project--------------------
    const val TOTAL_MUSIC_USE_IN_PROJECT = "TOTAL_MUSIC_USE_IN_PROJECT"

    //            -------------------total_text_use_in_project--------------------
    const val TOTAL_TEXT_USE_IN_PROJECT = "TOTAL_TEXT_USE_IN_PROJECT"

    //            -------------------total_sticker_use_in_project--------------------
    const val TOTAL_STICKER_USE_IN_PROJECT = "TOTAL_STICKER_USE_IN_PROJECT"

    //            -------------------total_effect_use_in_project--------------------
    const val TOTAL_EFFECT_USE_IN_PROJECT = "TOTAL_EFFECT_USE_IN_PROJECT"

    //            -------------------total_transition_use_in_project--------------------
    const val TOTAL_TRANSITION_USE_IN_PROJECT = "TOTAL_TRANSITION_USE_IN_PROJECT"

    //            -------------------total_frame_use_in_project--------------------
    const val TOTAL_FRAME_USE_IN_PROJECT = "TOTAL_FRAME_USE_IN_PROJECT"

    //            -------------------save_360p--------------------
    const val SAVE_360P = "SAVE_360P"

    //            -------------------save_480p--------------------
    const val SAVE_480P = "SAVE_480P"

    //            -------------------save_720p--------------------
    const val SAVE_720P = "SAVE_720P"

    //            -------------------save_1080p--------------------
    const val SAVE_1080P = "SAVE_1080P"

    /**
     * Callers get the string value, not any heading comment. Headings can be edited freely, but
     * editing a literal changes the key itself.
     */
    const val CLICK_BUTTON_COVER = "CLICK_BUTTON_COVER"

    //            -------------------Click_tab_home--------------------
    const val CLICK_TAB_HOME = "CLICK_TAB_HOME"

    //            -------------------Click_tab_gallery--------------------
    const val CLICK_TAB_GALLERY = "CLICK_TAB_GALLERY"

    //            -------------------Click_tab_discover_gif--------------------
    const val CLICK_TAB_DISCOVER_GIF = "CLICK_TAB_DISCOVER_GIF"

    //            -------------------Click_tab_setting--------------------
    const val CLICK_TAB_SETTING = "CLICK_TAB_SETTING"

    //            -------------------Click_button_editor_edit_image--------------------
    const val CLICK_BUTTON_EDITOR_IMAGE = "CLICK_BUTTON_EDITOR_IMAGE"

    //            -------------------Click_button_editor_crop--------------------
    const val CLICK_BUTTON_EDITOR_IMAGE_CROP = "CLICK_BUTTON_EDITOR_IMAGE_CROP"

    //            -------------------Click_button_editor_rotate--------------------
    const val CLICK_BUTTON_EDITOR_IMAGE_ROTATE = "CLICK_BUTTON_EDITOR_IMAGE_ROTATE"

    //            -------------------Click_button_editor_flip_h--------------------
    const val CLICK_BUTTON_EDITOR_IMAGE_FLIP_H = "CLICK_BUTTON_EDITOR_IMAGE_FLIP_H"

    //            -------------------Click_button_click_editor_flip_v--------------------
    const val CLICK_BUTTON_EDITOR_IMAGE_FLIP_V = "CLICK_BUTTON_EDITOR_IMAGE_FLIP_V"

    //            -------------------Click_button_editor_filter--------------------
    const val CLICK_BUTTON_EDITOR_FILTER = "CLICK_BUTTON_EDITOR_FILTER"

    //            -------------------Click_button_editor_adjust--------------------
    const val CLICK_BUTTON_EDITOR_ADJUST = "CLICK_BUTTON_EDITOR_ADJUST"

    //            -------------------Click_button_editor_chroma_key--------------------
    const val CLICK_BUTTON_EDITOR_CHROMA_KEY = "CLICK_BUTTON_EDITOR_CHROMA_KEY"

//            -------------------Click_button_chroma_key_choose_color--------------------

    const val CLICK_BUTTON_CHROMA_KEY_CHOOSE_COLOR = "CLICK_BUTTON_CHROMA_KEY_CHOOSE_COLOR"

    //            -------------------Click_button_chroma_key_shadow--------------------
    const val CLICK_BUTTON_CHROMA_KEY_SHADOW = "CLICK_BUTTON_CHROMA_KEY_SHADOW"

    //            -------------------Click_button_chroma_key_intensity--------------------
    const val CLICK_BUTTON_CHROMA_KEY_INTENSITY = "CLICK_BUTTON_CHROMA_KEY_INTENSITY"

    //            -------------------Click_button_mask_key_invert--------------------
    const val CLICK_BUTTON_MASK_KEY_INVERT = "CLICK_BUTTON_MASK_KEY_INVERT"

    //            -------------------Click_button_editor_mask--------------------
    const val CLICK_BUTTON_EDITOR_MASK = "CLICK_BUTTON_EDITOR_MASK"

    //            -------------------Click_button_editor_TRANSFORM--------------------
    const val CLICK_BUTTON_EDITOR_TRANSFORM = "CLICK_BUTTON_EDITOR_TRANSFORM"

    //------------------CLICK_BUTTON_EDITOR_IMAGE_DUPLICATE-----------------------
    const val CLICK_BUTTON_EDITOR_DUPLICATE = "CLICK_BUTTON_EDITOR_DUPLICATE"

    //            -------------------Click_button_editor_overlay--------------------
    const val CLICK_BUTTON_EDITOR_OVERLAY = "CLICK_BUTTON_EDITOR_OVERLAY"

    /**
     * Delete keys also exist for effects, frame, music, sticker and text. Each is a separate
     * string, so code that must treat every deletion alike has to list all six.
     */
    const val CLICK_BUTTON_EDITOR_DELETE = "CLICK_BUTTON_EDITOR_DELETE"

    //            -------------------Click_button_editor_duration--------------------
    const val CLICK_BUTTON_EDITOR_DURATION = "CLICK_BUTTON_EDITOR_DURATION"

    //            -------------------Click_button_editor_replace--------------------
    const val CLICK_BUTTON_EDITOR_REPLACE = "CLICK_BUTTON_EDITOR_REPLACE"

    //            -------------------Click_button_editor_align---------------------
    const val CLICK_BUTTON_EDITOR_ALIGN = "CLICK_BUTTON_EDITOR_ALIGN"

    //            -------------------Click_button_editor_align_inside---------------------
    const val CLICK_BUTTON_EDITOR_ALIGN_INSIDE = "CLICK_BUTTON_EDITOR_ALIGN_INSIDE"

    /**
     * The three ALIGN keys share a prefix but are unequal strings, so an equality check never
     * confuses them. A startsWith check on the CLICK_BUTTON_EDITOR_ALIGN value, however, matches
     * all three.
     */
    const val CLICK_BUTTON_EDITOR_ALIGN_CROP = "CLICK_BUTTON_EDITOR_ALIGN_CROP"

    //            -------------------Click_button_editor_draw-------------------
    const val CLICK_BUTTON_EDITOR_DRAW = "CLICK_BUTTON_EDITOR_DRAW"

    //------------------CLICK_BUTTON_EDITOR--------------------------
    const val CLICK_BUTTON_EDITOR = "CLICK_BUTTON_EDITOR"

    //--------------------------CLICK_BUTTON_EFFECTS---------------------------
    const val CLICK_BUTTON_EFFECTS = "CLICK_BUTTON_EFFECTS"

    //--------------------------CLICK_BUTTON_EFFECTS_ADD---------------------------
    const val CLICK_BUTTON_EFFECTS_ADD = "CLICK_BUTTON_EFFECTS_ADD"

    //--------------------------CLICK_BUTTON_EFFECTS_DUPLICATE---------------------------
    const val CLICK_BUTTON_EFFECTS_DUPLICATE = "CLICK_BUTTON_EFFECTS_DUPLICATE"

    /**
     * Comparing against CLICK_BUTTON_EFFECTS matches only that exact string, never the suffixed
     * effect keys around it.
     */
    const val CLICK_BUTTON_EFFECTS_DELETE = "CLICK_BUTTON_EFFECTS_DELETE"

    //<editor-fold desc="---------------------click_button_effect_adjust---------------------------">
    const val CLICK_BUTTON_EFFECTS_ADJUST = "CLICK_BUTTON_EFFECTS_ADJUST"
    //</editor-fold>

    //------------------CLICK_BUTTON_TRANSITION---------------------
    const val CLICK_BUTTON_TRANSITION = "CLICK_BUTTON_TRANSITION"
    const val CLICK_BUTTON_FRAME = "CLICK_BUTTON_FRAME"

    //    ------------------CLICK_BUTTON_FRAME_ADD---------------------
    const val CLICK_BUTTON_FRAME_ADD = "CLICK_BUTTON_FRAME_ADD"

    //------------------CLICK_BUTTON_FRAME_DUPLICATE---------------------
    const val CLICK_BUTTON_FRAME_DUPLICATE = "CLICK_BUTTON_FRAME_DUPLICATE"

    //------------------CLICK_BUTTON_FRAME_DELETE---------------------
    const val CLICK_BUTTON_FRAME_DELETE = "CLICK_BUTTON_FRAME_DELETE"

    //------------------CLICK_BUTTON_FRAME_ADJUST---------------------
    const val CLICK_BUTTON_FRAME_ADJUST = "CLICK_BUTTON_FRAME_ADJUST"

    //------------------CLICK_BUTTON_POSITION---------------------
    const val CLICK_BUTTON_POSITION = "CLICK_BUTTON_POSITION"

    //------------------CLICK_BUTTON_STICKER---------------------
    const val CLICK_BUTTON_STICKER = "CLICK_BUTTON_STICKER"

    //------------------CLICK_BUTTON_TEXT---------------------
    const val CLICK_BUTTON_TEXT = "CLICK_BUTTON_TEXT"

    //------------------CLICK_BUTTON_MUSIC---------------------
    const val CLICK_BUTTON_MUSIC = "CLICK_BUTTON_MUSIC"

    //------------------CLICK_BUTTON_VIDEO_MAKER---------------------
    const val CLICK_BUTTON_VIDEO_MAKER = "CLICK_BUTTON_VIDEO_MAKER"

    //------------------CLICK_BUTTON_ADD_PHOTO---------------------
    const val CLICK_BUTTON_ADD_PHOTO = "CLICK_BUTTON_ADD_PHOTO"

    //------------------CLICK_BUTTON_MUSIC_RECORD---------------------
    const val CLICK_BUTTON_MUSIC_RECORD = "CLICK_BUTTON_MUSIC_RECORD"

    //------------------CLICK_BUTTON_MUSIC_ADD---------------------
    const val CLICK_BUTTON_MUSIC_ADD = "CLICK_BUTTON_MUSIC_ADD"

    //------------------CLICK_BUTTON_MUSIC_ADJUST---------------------
    const val CLICK_BUTTON_MUSIC_ADJUST = "CLICK_BUTTON_MUSIC_ADJUST"

    //------------------CLICK_BUTTON_MUSIC_SPEED---------------------
    const val CLICK_BUTTON_MUSIC_SPEED = "CLICK_BUTTON_MUSIC_SPEED"

    //------------------CLICK_BUTTON_MUSIC_ADD_ONLINE---------------------
    const val CLICK_BUTTON_MUSIC_ADD_ONLINE = "CLICK_BUTTON_MUSIC_ADD_ONLINE"

    //------------------CLICK_BUTTON_MUSIC_ADD_DEVICE---------------------
    const val CLICK_BUTTON_MUSIC_ADD_DEVICE = "CLICK_BUTTON_MUSIC_ADD_DEVICE"

    //------------------CLICK_BUTTON_MUSIC_ADD_RECORD---------------------
    const val CLICK_BUTTON_MUSIC_ADD_RECORD = "CLICK_BUTTON_MUSIC_ADD_RECORD"

    //------------------CLICK_BUTTON_MUSIC_ADD_SOUND---------------------
    const val CLICK_BUTTON_MUSIC_ADD_SOUND = "CLICK_BUTTON_MUSIC_ADD_SOUND"
    //------------------CLICK_BUTTON_MUSIC_ADD_EXTRACT---------------------
    const val CLICK_BUTTON_MUSIC_ADD_EXTRACT = "CLICK_BUTTON_MUSIC_ADD_EXTRACT"
    //------------------CLICK_BUTTON_MUSIC_RECORD_DONE---------------------
    const val CLICK_BUTTON_MUSIC_RECORD_DONE = "CLICK_BUTTON_MUSIC_RECORD_DONE"
    //------------------CLICK_BUTTON_MUSIC_DELETE---------------------
    const val CLICK_BUTTON_MUSIC_DELETE = "CLICK_BUTTON_MUSIC_DELETE"
    //------------------CLICK_BUTTON_MUSIC_DUPLICATE---------------------
    const val CLICK_BUTTON_MUSIC_DUPLICATE = "CLICK_BUTTON_MUSIC_DUPLICATE"
    //------------------CLICK_BUTTON_MUSIC_REPLACE---------------------
    const val CLICK_BUTTON_MUSIC_REPLACE = "CLICK_BUTTON_MUSIC_REPLACE"
    //------------------CLICK_BUTTON_MUSIC_SPLIT---------------------
    const val CLICK_BUTTON_MUSIC_SPLIT = "CLICK_BUTTON_MUSIC_SPLIT"


    /**
     * Declared with val, not const, so it is no compile-time constant. Readers reach it through
     * the object's getter instead of an inlined copy, and it cannot serve where Kotlin demands a
     * constant, such as an annotation argument.
     */
    val CLICK_BUTTON_PHOTO_TO_GIF = "CLICK_BUTTON_PHOTO_TO_GIF"

    /**
     * The CLICK_BANNER prefix keeps this key apart from CLICK_BUTTON_PHOTO_TO_GIF, even though
     * both end in PHOTO_TO_GIF.
     */
    const val CLICK_BANNER_PHOTO_TO_GIF = "CLICK_BANNER_PHOTO_TO_GIF"

    /**
     * The three GIF banner keys differ only in the part after CLICK_BANNER_GIF_: TRANSITION,
     * TRANSFORM or ADD_TEXT.
     */
    const val CLICK_BANNER_GIF_TRANSITION = "CLICK_BANNER_GIF_TRANSITION"
    const val CLICK_BANNER_GIF_TRANSFORM = "CLICK_BANNER_GIF_TRANSFORM"
    const val CLICK_BANNER_GIF_ADD_TEXT = "CLICK_BANNER_GIF_ADD_TEXT"

    //    ------------------CLICK_BUTTON_CANVAS---------------------
    const val CLICK_BUTTON_CANVAS = "CLICK_BUTTON_CANVAS"
    //    ------------------CLICK_BUTTON_STICKER_TRANSFORM---------------------
    const val CLICK_BUTTON_STICKER_TRANSFORM = "CLICK_BUTTON_STICKER_TRANSFORM"
    /**
     * These IN and OUT variants, with COMBO below, are different strings from APPLY_TRANSFORM_IN,
     * APPLY_TRANSFORM_OUT and APPLY_TRANSFORM_COMBO near the end, despite the matching suffixes.
     */
    const val CLICK_BUTTON_STICKER_TRANSFORM_IN = "CLICK_BUTTON_STICKER_TRANSFORM_IN"
    const val CLICK_BUTTON_STICKER_TRANSFORM_OUT = "CLICK_BUTTON_STICKER_TRANSFORM_OUT"
    //    ------------------CLICK_BUTTON_STICKER_TRANSFORM_COMBO---------------------
    const val CLICK_BUTTON_STICKER_TRANSFORM_COMBO = "CLICK_BUTTON_STICKER_TRANSFORM_COMBO"

    //    ------------------CLICK_BUTTON_USE_TEMPLATE---------------------
    const val CLICK_BUTTON_USE_TEMPLATE = "CLICK_BUTTON_USE_TEMPLATE"

    //    ------------------CLICK_BUTTON_VIEW_ALL_PROJECT---------------------
    const val CLICK_BUTTON_VIEW_ALL_PROJECT = "CLICK_BUTTON_VIEW_ALL_PROJECT"

    //    ------------------CLICK_BUTTON_VIEW_ALL_TEMPLATE---------------------
    const val CLICK_BUTTON_VIEW_ALL_TEMPLATE = "CLICK_BUTTON_VIEW_ALL_TEMPLATE"

    /**
     * It names a shown result rather than a click. So it is one of the few keys here without a
     * CLICK_ or APPLY_ prefix, together with the project totals, the SAVE_ resolutions,
     * SCROLL_END_CATE_ and SHOW_POPUP_VIP.
     */
    const val SHOW_RESULT_SEARCH_TEMPLATE = "SHOW_RESULT_SEARCH_TEMPLATE"

    /**
     * Item keys use CLICK_ITEM instead of CLICK_BUTTON or CLICK_TAB, so this value and
     * CLICK_ITEM_HOME never equal CLICK_BUTTON_VIEW_ALL_PROJECT or CLICK_TAB_HOME.
     */
    const val CLICK_ITEM_PROJECT = "CLICK_ITEM_PROJECT"

    /**
     * The key after this one still contains %s and needs exactly one String.format argument before
     * use. For example, String.format(SCROLL_END_CATE_, "music") gives "SCROLL_END_CATE_music".
     */
    const val CLICK_ITEM_HOME = "CLICK_ITEM_HOME"

    // format argument: category
    const val SCROLL_END_CATE_ = "SCROLL_END_CATE_%s"

    //    ------------------CLICK_BUTTON_CREATE_NOW---------------------
    const val CLICK_BUTTON_CREATE_NOW = "CLICK_BUTTON_CREATE_NOW"

    //    ------------------CLICK_BUTTON_SAVE---------------------
    const val CLICK_BUTTON_SAVE = "CLICK_BUTTON_SAVE"
    //    ------------------CLICK_BUTTON_EDITOR_BACKGROUND_BLUR---------------------
    const val CLICK_BUTTON_EDITOR_BACKGROUND_BLUR = "CLICK_BUTTON_EDITOR_BACKGROUND_BLUR"
    //    ------------------CLICK_BUTTON_EDITOR_BACKGROUND_IMAGE---------------------
    const val CLICK_BUTTON_EDITOR_BACKGROUND_IMAGE = "CLICK_BUTTON_EDITOR_BACKGROUND_IMAGE"
    //    ------------------CLICK_BUTTON_EDITOR_BACKGROUND_COLOR---------------------
    const val CLICK_BUTTON_EDITOR_BACKGROUND_COLOR = "CLICK_BUTTON_EDITOR_BACKGROUND_COLOR"
    //    ------------------CLICK_BUTTON_EDITOR_BACKGROUND---------------------
    const val CLICK_BUTTON_EDITOR_BACKGROUND = "CLICK_BUTTON_EDITOR_BACKGROUND"

    /**
     * The text transform keys mirror the sticker ones, with _IN, _OUT and _COMBO variants. Each
     * value is distinct from its CLICK_BUTTON_STICKER_TRANSFORM counterpart.
     */
    const val CLICK_BUTTON_TEXT_TRANSFORM = "CLICK_BUTTON_TEXT_TRANSFORM"
    const val CLICK_BUTTON_TEXT_TRANSFORM_IN = "CLICK_BUTTON_TEXT_TRANSFORM_IN"
    const val CLICK_BUTTON_TEXT_TRANSFORM_OUT = "CLICK_BUTTON_TEXT_TRANSFORM_OUT"
    const val CLICK_BUTTON_TEXT_TRANSFORM_COMBO = "CLICK_BUTTON_TEXT_TRANSFORM_COMBO"
    /**
     * The animation value has no TRANSFORM part, so a substring check for TRANSFORM misses it.
     */
    const val CLICK_BUTTON_TEXT_ANIMATION = "CLICK_BUTTON_TEXT_ANIMATION"
    //    ------------------CLICK_TEXT_CLICK_TEXT_BUBBLE---------------------
    const val CLICK_BUTTON_TEXT_BUBBLE = "CLICK_BUTTON_TEXT_BUBBLE"
    //    ------------------CLICK_TEXT_EDIT_TEXT---------------------
    const val CLICK_BUTTON_TEXT_EDIT = "CLICK_BUTTON_TEXT_EDIT"
    //    ------------------CLICK_TEXT_ADD---------------------
    const val CLICK_BUTTON_TEXT_ADD = "CLICK_BUTTON_TEXT_ADD"

    /**
     * Renaming one of these Kotlin constants keeps its string. Editing the literal changes what
     * every caller passes on.
     */
    const val CLICK_BUTTON_TEXT_FONT = "CLICK_BUTTON_TEXT_FONT"
    const val CLICK_BUTTON_TEXT_TEMPLATE = "CLICK_BUTTON_TEXT_TEMPLATE"

    //<editor-fold desc="CLICK_TEXT_ADJUST">
    const val CLICK_BUTTON_TEXT_ADJUST = "CLICK_BUTTON_TEXT_ADJUST"

    /**
     * Adjust keys exist for editor, effects, frame, music, sticker and text. The six values differ
     * only in the word between CLICK_BUTTON_ and _ADJUST.
     */
    const val CLICK_BUTTON_STICKER_ADJUST = "CLICK_BUTTON_STICKER_ADJUST"

    /**
     * Duplicate keys likewise exist for editor, effects, frame, music, sticker and text, and each
     * of the six values differs from the rest.
     */
    const val CLICK_BUTTON_STICKER_DUPLICATE = "CLICK_BUTTON_STICKER_DUPLICATE"

    const val CLICK_BUTTON_TEXT_DUPLICATE = "CLICK_BUTTON_TEXT_DUPLICATE"

    const val CLICK_BUTTON_STICKER_DELETE = "CLICK_BUTTON_STICKER_DELETE"

    const val CLICK_BUTTON_TEXT_DELETE = "CLICK_BUTTON_TEXT_DELETE"

    /**
     * It differs from CLICK_BUTTON_TEXT_ADD only in the middle word. CLICK_BUTTON_ADD_PHOTO puts
     * ADD first, so a check for a trailing _ADD misses it.
     */
    const val CLICK_BUTTON_STICKER_ADD = "CLICK_BUTTON_STICKER_ADD"

    //<editor-fold desc="CLICK_ICON_SETTING">
    const val CLICK_ICON_SETTING = "CLICK_ICON_SETTING"
    /**
     * The APPLY_ keys that follow use a different prefix, so startsWith("CLICK_") separates them
     * from every click key.
     */
    const val CLICK_BUTTON_RATE = "CLICK_BUTTON_RATE"

    /**
     * These apply keys come in the same OUT, IN and COMBO forms as the sticker and text transform
     * click keys.
     */
    const val APPLY_TRANSFORM_OUT = "APPLY_TRANSFORM_OUT"

    const val APPLY_TRANSFORM_IN = "APPLY_TRANSFORM_IN"

    const val APPLY_TRANSFORM_COMBO = "APPLY_TRANSFORM_COMBO"

    /**
     * Overlay and filter each have both a CLICK_BUTTON_EDITOR_ key and an APPLY_ key, and the two
     * are separate strings.
     */
    const val APPLY_OVERLAY = "APPLY_OVERLAY"

    const val APPLY_FILTER = "APPLY_FILTER"

    const val SHOW_POPUP_VIP = "SHOW_POPUP_VIP"
}
