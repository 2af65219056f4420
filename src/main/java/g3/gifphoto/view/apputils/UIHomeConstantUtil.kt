/*
 * Keeps the app's shared settings: the root save folder, which is persisted through Hawk, plus
 * mutable globals and constants. The constants are preference keys, save paths, file extensions,
 * fragment names and numeric codes for features and save modes. putPathFolderRoot must run before
 * getPathFolderRoot, because the getter casts the stored value to String. Hawk has to be
 * initialised before either call.
 */
package g3.gifphoto.view.apputils

import android.os.Environment
import android.util.Log
import com.orhanobut.hawk.Hawk
import java.io.File

object UIHomeConstantUtil {

    /**
     * Sets the mutable folder name and stores "<external storage>/Pictures/<path>" under
     * FOLDER_ROOT. For example, "MyGifs" ends in "/Pictures/MyGifs".
     */
    fun putPathFolderRoot(path: String){
        GIF_FOLDER_SAVE_IMAGE = path
        var pathRoot = "${Environment.getExternalStorageDirectory()}${File.separator}${Environment.DIRECTORY_PICTURES}${File.separator}${GIF_FOLDER_SAVE_IMAGE}"
        Log.e("TAG"," putPathFolderRoot ${pathRoot}")
        Hawk.put(FOLDER_ROOT,pathRoot)
    }

    /**
     * When nothing has been stored yet, Hawk gives null and the cast to String throws.
     */
    fun getPathFolderRoot():String{
        return  Hawk.get(FOLDER_ROOT) as String
    }

    /**
     * Changed by putPathFolderRoot. The PATH_SAVE_* constants still embed the default name and do
     * not follow this value.
     */
    var GIF_FOLDER_SAVE_IMAGE = "30GTop_GIF"
    var pathPhoto: String = ""
    var pathVideo: String = ""
    var maxSizeImage: Int = 200
    const val GIF_PATH_ROOT = "G3GenIVG"
    const val FOLDER_ROOT = "FOLDER_ROOT"
    /**
     * Built from the default root name plus the matching FOLDER_NAME_* value.
     */
    const val PATH_SAVE_GIF = "30GTop_GIF/G3SaveGif"
    const val PATH_SAVE_IMAGE = "30GTop_GIF/G3SaveImage"
    const val PATH_SAVE_VIDEO = "30GTop_GIF/G3SaveVideo"
    const val FOLDER_NAME_GIF = "G3SaveGif"
    const val FOLDER_NAME_IMAGE = "G3SaveImage"
    const val FOLDER_NAME_VIDEO = "G3SaveVideo"
    const val EXTENSION_GIF = ".gif"
    const val EXTENSION_IMAGE = ".jpg"
    const val EXTENSION_VIDEO = ".mp4"
    const val TYPE_GIF = "gif"
    const val TYPE_IMAGE = "image"
    const val TYPE_VIDEO = "video"


    const val NAME_HOME_FRAG = "homefrag"
    const val NAME_MYGIFT_FRAG = "mygiffrag"
    const val NAME_SEARCH_FRAG = "searchfrag"
    const val NAME_SETTING_FRAG = "settingfrag"
    const val PATH_SAVE = "LiveWallpaperDownload"
    const val PATH_SAVE_ALL = "G3GifSave"
    const val GIF_FOLDER_SAVE_VIDEO = "G3SaveVideo"
    const val GIF_FOLDER_SAVE_GIF = "G3SaveGif"
    const val COUNT_CACHE = "count_cache"
    const val SETTING_DEFAULT_VALUE_NUMBER = 100
    const val VALUE_NOF_SETTING = "value_nof"
    const val VALUE_SETTING_MODEL = "setting_model"
    const val VALUE_RESOLUTION_SETTING = "value_resolution"
    const val VALUE_BACKGROUND_SETTING = "value_background"
    const val VALUE_LANGUAGE_SETTING = "value_language"
    const val VALUE_SAVE_GIF_TO_VID = "value_save_gif_to_vid"
    const val VALUE_SAVE_GIF_TO_PIC = "value_save_gif_to_pic"
    const val VALUE_SAVE_VIDEO_TO_GIF = "value_save_video_to_gif"
    /**
     * Preference key whose stored value is one of the MODE_SAVE_* codes below.
     */
    const val MODE_SAVE_GIF = "mode_save_gif"
    const val MODE_SAVE_GIF_TO_VID = 1
    const val MODE_SAVE_GIF_TO_PIC = 2
    const val MODE_SAVE_VIDEO_TO_GIF = 3
    const val TYPE_GALLERY = "gallery"
    /**
     * Feature codes. Code 1 is VALUE_PIC_TO_GIF, 2 is VALUE_VID_TO_GIF, 3 is VALUE_GIF_TO_VID, 4
     * is VALUE_GIF_TO_PIC and 5 is VALUE_CAM_TO_GIF.
     */
    const val VALUE_PIC_TO_GIF = 1
    const val VALUE_VID_TO_GIF = 2
    const val VALUE_GIF_TO_VID = 3
    const val VALUE_GIF_TO_PIC = 4
    const val VALUE_CAM_TO_GIF = 5

    const val VALUE_EDIT_GIF = 6
    const val VALUE_COUNT_CACHE = 10
    const val VALUE_AUTO_CHANGE_BG = 14
    const val VALUE_BG_EMOJI = 11
    const val VALUE_AUTO_FILTER = 8
    const val VALUE_AUTO_DOUBLE_EXP = 9


    // value feature go home
    const val VALUE_SKY_EDITOR = 7
    /**
     * VALUE_COUNT_CACHE also has the value 10, so a check on this number matches both names.
     */
    const val VALUE_PIP_FRAME = 10
    const val VALUE_BLUR_BG = 12
    const val VALUE_BRUSH = 13
    const val VALUE_COLLAGE = 15
    const val VALUE_COLOR_SPLASH = 16
    const val VALUE_CROWN = 17
    const val VALUE_DRIP = 18
    const val VALUE_FRAME = 19
    const val VALUE_MIRROR = 20


    const val VALUE_MOTION = 21
    const val VALUE_PHOTO_EDITOR = 22
    const val VALUE_PORTRAIT = 23
    const val VALUE_SPIRAL = 24
    const val VALUE_TATTO = 25


    /**
     * Used as a request code for camera video capture.
     */
    const val VALUE_REQUEST_CAMERA_VIDEO = 951
}
