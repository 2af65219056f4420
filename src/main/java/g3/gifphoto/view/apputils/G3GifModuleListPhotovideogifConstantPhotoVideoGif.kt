/*
 * Holds shared compile-time constants: MIME types, folder names, a frame file name pattern, intent
 * extra keys, and integer codes used as fragment, screen and request codes. As const val, each
 * value is inlined into the code that uses it at compile time, so changing one needs a rebuild of
 * every module that reads it. Several integer values repeat across groups, so a code only has
 * meaning together with the key or request it is read under.
 */
package g3.gifphoto.view.apputils

object G3GifModuleListPhotovideogifConstantPhotoVideoGif {
    //share
    const val FORMAT_TYPE_JPG = "image/jpeg"
    const val FORMAT_TYPE_PNG = "image/png"

    const val DATA_NAME_FOLDER_CUT_VIDEO = "CutVideo"
    const val DATA_NAME_FOLDER_SPLIT = "Split"
    const val DATA_NAME_FOLDER_GIF_CACHE = "GifCache"
    /**
     * A String.format pattern with a zero-padded width of 9, so frame 12 becomes
     * "img000000012.png" and sorting by name matches frame order.
     */
    const val DATA_SPLIT_FILE_OUT_NAME = "img%09d.png"


    const val VALUE_HEIGHT_TRIM = 70
    const val PATH_EDIT_GIF = "path_edit_gif"
    const val PATH_GIF = "path_gif"

    const val CONSTANT_IMAGE_MANAGER = "CONSTANT_IMAGE_MANAGER"
    const val CONSTANT_VALUE_FRAG = "CONSTANT_VALUE_FRAG"
    const val CONSTANT_VALUE_GIF = "CONSTANT_VALUE_GIF"
    const val CONSTANT_GIF_TO_VID = 3
    /**
     * The values 0, 1 and 2 here also appear as KEY_SCREEN_HOME, KEY_SCREEN_ADD_IMAGE and
     * KEY_SCREEN_ADD_IMAGE_FOR_STICKER, so the two groups cannot be told apart by value alone.
     */
    const val CONSTANT_IMAGE_FRAG = 0
    const val CONSTANT_GIF_FRAG = 2
    const val CONSTANT_VIDEO_FRAG = 1
    const val CONSTANT_GIF_TO_IMAGE = 4
    const val CONSTANT_GIF_EDIT_TO_IMAGE = 8
    const val CONSTANT_EDIT_GIF_MANAGER = 106
    const val CONSTANT_EDIT_MANAGER_GIF = 105
    const val CONSTANT_EDIT_VIDEO_MANAGER = 108
    const val CONSTANT_GIF_EDIT_MANAGER_TO_IMAGE = 9
    const val CONSTANT_EDIT_GIF = 5
    const val CONSTANT_VIDEO_EDIT_MANAGER_TO_IMAGE = 10
    const val CONSTANT_CROP_GIF = 21
    const val CONSTANT_COMPRESS_GIF = 22
    const val CONSTANT_GIF_TO_VID_TOOL = 1200 //to convert gif tool
    const val CONSTANT_REQUEST_SAVE_DONE = 200

    /**
     * Same string as PATH_EDIT_GIF, so an extra stored under either key is read back by the other.
     */
    const val PATH_EDIT_GIF_MANAGER = "path_edit_gif"
    const val PATH_SAVE_IMAGE_GIF = "path_image"
    const val INTENT_EDIT_GIF_MANAGER_CODE = 107
    const val INTENT_ADD_IMAGE_MANAGER_VALUE_MANAGER = "INTENT_ADD_IMAGE_MANAGER_VALUE_MANAGER"

    const val PATH_GIF_TO_VIDEO = "PATH_GIF_TO_VIDEO"
    const val INTENT_NUMBER_IMAGE_NOW = "INTENT_NUMBER_IMAGE_NOW"
    const val KEY_SCREEN_HOME = 0
    const val KEY_SCREEN_ADD_IMAGE = 1
    const val KEY_SCREEN_ADD_IMAGE_FOR_STICKER = 2
    const val KEY_SCREEN_ADD_IMAGE_MANAGER = 201
    const val INTENT_KEY_SCREEN = "INTENT_KEY_SCREEN"
    const val INTENT_EDIT_IMAGE_VALUE = "INTENT_EDIT_IMAGE_VALUE"
    const val INTENT_EDIT_IMAGE_EDIT_GIF = "INTENT_EDIT_IMAGE_EDIT_GIF"
    const val INTENT_ADD_IMAGE_VALUE = "INTENT_ADD_IMAGE_VALUE"
    const val INTENT_ADD_IMAGE_MANAGER_VALUE = "INTENT_ADD_IMAGE_MANAGER_VALUE"
    const val KEY_IMAGE = "image"

    const val INTENT_VIDEO_URI = "INTENT_VIDEO_URI"
    const val INTENT_EDIT_VIDEO_IMAGE_VALUE = "INTENT_EDIT_VIDEO_IMAGE_VALUE"
    const val PATH_EDIT_VIDEO_MANAGER = "path_edit_video_manager"
    const val PATH_EDIT_MANAGER_GIF = "path_edit_manager_gif"

    //SHARE
    const val REQUEST_CODE_GIF_EDIT = 2022
    const val INTENT_EDIT_GIF_CODE = 100
    const val INTENT_CUT_OR_SPLIT_CODE = 101
    const val INTENT_CUT_OR_SPLIT_CODE_DATA = "INTENT_CUT_OR_SPLIT_CODE_DATA"

    /**
     * These request codes stay below 65536, the range that FragmentActivity accepts for
     * startActivityForResult.
     */
    const val CONSTANT_REQUEST_CODE_IMAGE_MANAGER = 1108
    const val CONSTANT_REQUEST_CODE_VIDEO_EDIT_MANAGER = 1106
    const val CONSTANT_REQUEST_CODE_GIF_EDIT_MANAGER = 1104
    const val CONSTANT_REQUEST_CODE_ADD_IMAGE_MANAGER = 1103
    const val CONSTANT_REQUEST_CODE_GIF_MANAGER_EDIT = 1109
    const val CONSTANT_REQUEST_CODE_VIDEO_MANAGER_EDIT = 1111
    const val CONSTANT_REQUEST_CODE_IMAGE_FOR_STICKER = 1112
    const val CONSTANT_VIDEO_EDIT_MANAGER = 1105
}
