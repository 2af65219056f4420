/*
 * Shared constants for the video tools: file extensions, rotation codes and degrees, resolution
 * limits, an ffmpeg option, request codes and intent extra keys.
 */
package g3.videov2.module.toolsvideo.utils

object ToolsVideoConstant {

    const val VIDEO_TYPE_VOB = ".vob"
    const val VIDEO_TYPE_MP4 = ".mp4"
    const val VIDEO_TYPE_MOV = ".mov"
    const val VIDEO_ROTATE_90 = 1
    const val VIDEO_ROTATE_180 = 3
    const val VIDEO_ROTATE_270 = 2
    const val VIDEO_MAX_RESOLUTION = 1280
    const val VIDEO_MAX_RESOLUTION_MP4VISUAL = 854

    /**
     * Padded with spaces on both sides so it can be spliced between other arguments in an ffmpeg
     * command string.
     */
    const val ffmpegKeepQuality = " -q:v 2 "

    /**
     * Declared var, unlike the other members, so it can be reassigned at runtime.
     */
    var nameWB = "WHITE BALANCE"

    const val REQUEST_TOOL_VIDEO = 5001
    const val REQUEST_AUDIO = 6001

    const val INTENT_SUCCESS_PHOTOS_PATH = "INTENT_SUCCESS_PHOTOS_PATH"
    const val INTENT_SUCCESS_VIDEO_PATH = "INTENT_SUCCESS_VIDEO_PATH"
    const val INTENT_VIDEO_PATH = "INTENT_VIDEO_PATH"
    const val CALL_FROM_MAIN_EDITOR = "CALL_FROM_MAIN_EDITOR"

    const val INTENT_LIST_VIDEO_PATH = "INTENT_LIST_VIDEO_PATH"
    const val INTENT_VIDEO_PATH_ADD_EDIT = "INTENT_VIDEO_PATH_ADD_EDIT"
    const val REQUEST_TOOL_VIDEO_ADD_EDIT = 502

    const val VIDEO_ROTATE_90_VALUE = 90
    const val VIDEO_ROTATE_270_VALUE = 270
}
