/*
 * Works out and creates the app's working folders on device storage and keeps their paths, along
 * with fixed timing, duration and asset-link values for the editor. Every path field starts as an
 * empty string, so initFolder must run once with a Context before any path is read. It checks
 * whether the external Movies folder can be written by creating a test file, and if not it moves
 * the private root to internal storage. The gallery save folder comes from a setting stored with
 * Hawk, and setFolderSave can replace it later.
 */
package g3.videoeditor

import android.content.Context
import android.os.Environment
import android.util.Log
import com.orhanobut.hawk.Hawk
import g3.videov2.module.uihome.entities.SettingModel
import java.io.File
import java.io.IOException

object ConfigCameraG {
    private val nameFileVideoTmp = "video_tmp"
    private val formatVideo = ".mp4"
    private val formatGif = ".gif"

    var environment: String = ""
    var pathRootFolder: String = ""
    var pathFolderHide: String = ""
    var pathFolderMusic: String = ""
    var pathFolderMixerMusic: String = ""
    var pathFolderSticker: String = ""
    var pathFolderZipSticker: String = ""
    var pathFolderUnZipSticker: String = ""
    var pathFolderSky: String = ""
    var pathFolderZipSky: String = ""
    var pathFolderUnZipSky: String = ""

    var fullPathFolderGalleryApp: String = ""
    var fullPathFolderGalleryAppMusic: String = ""
    var fullPathFolderGalleryAppPhoto: String = ""
    var fullPathFolderTemp: String = ""

    const val ROOT_FOLDER = "Private"
    const val ROOT_FOLDER_HIDE = "HIDE"

    const val ROOT_FOLDER_GALLERY = "MyGif"
    const val ROOT_FOLDER_MUSIC = "MUSIC"
    const val ROOT_FOLDER_MIXER_MUSIC = "MIXER"
    const val ROOT_FOLDER_STICKER = "STICKER"
    const val ROOT_FOLDER_SKY = "SKY"
    const val ROOT_FOLDER_STICKER_ZIP = "ZIP"
    const val ROOT_FOLDER_STICKER_UNZIP = "UNZIP"
    const val ROOT_FOLDER_SKY_ZIP = "ZIP"
    const val ROOT_FOLDER_SKY_UNZIP = "UNZIP"

    var tag: String = ConfigCameraG::class.java.simpleName

    val nameFolderSaveProject = "/SaveProject"
    var pathSaveProject: String = ""

    val nameFolderSaveTemplate = "/SaveTemplate"
    var pathSaveTemplate: String = ""

    var pathFolderStickerDiscover = ""

    const val FPS_FRAME = 30
    /**
     * Milliseconds per frame: 1000 / 30 ≈ 33.33 ms.
     */
    const val FPS_TIME = 1000.0f / FPS_FRAME

    const val DEFAULT_DURATION_TRANSITION = 1000

    const val MAX_DURATION_TRANSITION = 1500

    const val nameFileDefineJson = "define.json"

    const val nameFileAudioForTemplate = "audio.mp3"

    const val TIME_DEFAULT_STICKER_FRAME_TEXT_EFFECT = 1000

    /**
     * Starts at 1000 ms. Unlike MIN_DURATION_OF_PHOTO it is a var, so it can be changed at
     * runtime.
     */
    var minDurationOfPhotoCurrent = 1000.0F

    const val MIN_DURATION_OF_PHOTO = 50.0F
    const val MAX_DURATION_OF_PHOTO = 100000.0F

    const val TIME_DEFAULT_A_PHOTO = 300

    val FOLDER_SAVE_DISCOVER_STICKER = "/StickerHome"

    /**
     * Each of these getters builds the string on every access, so they follow the current
     * AppConst.SERVER. The %s is a format placeholder to fill in.
     */
    val LINK_ICON_STICKER_TRANSFORM_IN get() =
        g3.videoeditor.AppConst.SERVER + "assets.example/Video/StickerTransform/TransformIn/%s.gif"
    val LINK_ICON_STICKER_TRANSFORM_OUT get() =
        g3.videoeditor.AppConst.SERVER + "assets.example/Video/StickerTransform/TransformOut/%s.gif"
    val LINK_ICON_STICKER_TRANSFORM_COMBO get() =
        g3.videoeditor.AppConst.SERVER + "assets.example/Video/StickerTransform/TransformCombo/%s.gif"
    val LINK_ICON_TRANSITION get() =
        g3.videoeditor.AppConst.SERVER + "assets.example/Video/Transitions/%s.gif"
    val LINK_ICON_TRANSFORM_COMBO get() =
        g3.videoeditor.AppConst.SERVER + "assets.example/Video/Transform/TransformCombo/%s.gif"
    val LINK_ICON_TRANSFORM_IN get() =
        g3.videoeditor.AppConst.SERVER + "assets.example/Video/Transform/TransformIn/%s.gif"
    val LINK_ICON_TRANSFORM_OUT get() =
        g3.videoeditor.AppConst.SERVER + "assets.example/Video/Transform/TransformOut/%s.gif"

    fun getFormatVideo(): String {
        return formatVideo
    }

    fun getFormatGif(): String {
        return formatGif
    }

    fun getNameFileVideoTmp(): String {
        return nameFileVideoTmp
    }

    /**
     * Order matters here. The root fallback must be settled before the hide-folder paths are built
     * from pathRootFolder. Hawk must be initialised before the setting is read.
     */
    fun initFolder(context: Context) {
        val fullPathRootFolder =
            Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_MOVIES
        environment = fullPathRootFolder
        //ROOT FOLDER
        pathRootFolder =
            environment + "/" + ROOT_FOLDER

        var fileRoot = File(pathRootFolder)
        // A probe file. Whether it can be created decides whether the external root is writable.
        val destFile = File(pathRootFolder, "NameTest.txt")
        if (!fileRoot.exists()) {
            try {
                fileRoot.mkdirs()
            } catch (e: IOException) {
            }
        }
        // Deleted first because createNewFile returns false when the file already exists, and a
        // leftover probe would then force the internal-storage fallback.
        destFile.delete()

        // Fall back to internal storage when the external root is not writable
        try {
            fileRoot.mkdirs()
            // A false result or an IOException moves environment and pathRootFolder under
            // context.filesDir. The new root is not created here; the mkdirs on the hide folder
            // creates it later as a parent.
            if (!destFile.createNewFile()) {
                environment = context.filesDir.path
                pathRootFolder = environment + "/" + ROOT_FOLDER
                fileRoot = File(pathRootFolder)
            }
        } catch (e: IOException) {
            environment = context.filesDir.path
            pathRootFolder = environment + "/" + ROOT_FOLDER
            fileRoot = File(pathRootFolder)
        }

        val defaultSetting = SettingModel(context)
        Hawk.init(context).build()
        // Hawk returns defaultSetting when nothing is stored under HAWK_SETTING.
        val setting: SettingModel? =
            Hawk.get("HAWK_SETTING", defaultSetting)
        if (setting != null) {
            Log.e(tag, "it.mPathSave = ${setting.mPathSave}")
            if (setting.mPathSave.isNullOrEmpty()) {
                // Built from external storage directly, not from environment, so this path does
                // not follow the internal-storage fallback. The setting is written back only when
                // the folder did not exist yet; if it already exists, mPathSave stays empty.
                fullPathFolderGalleryApp = Environment.getExternalStorageDirectory().absolutePath + "/" +
                        Environment.DIRECTORY_MOVIES + "/" + ROOT_FOLDER_GALLERY

                val file2 = File(fullPathFolderGalleryApp)
                if (!file2.exists()) {
                    Log.e(tag, "fullPathFolderGalleryApp = " + fullPathFolderGalleryApp)
                    try {
                        file2.mkdirs()
                    } catch (e: IOException) {
                        Log.e(tag, "it.mPathSave create err = $e")
                    }

                    setting.mPathSave = fullPathFolderGalleryApp
                    Hawk.put("HAWK_SETTING", setting)
                }
            } else {
                // Cannot throw: the isNullOrEmpty check has already ruled out null.
                fullPathFolderGalleryApp = setting.mPathSave!!
            }
        }

        // Like the gallery folder, the Music and Pictures folders sit under external storage
        // whatever the probe found.
        fullPathFolderGalleryAppMusic = Environment.getExternalStorageDirectory().absolutePath + "/" +
                Environment.DIRECTORY_MUSIC + "/" + ROOT_FOLDER_GALLERY
        val file9 = File(fullPathFolderGalleryAppMusic)
        if (!file9.exists()) {
            try {
                file9.mkdirs()
            } catch (e: IOException) {
            }
        }

        fullPathFolderGalleryAppPhoto = Environment.getExternalStorageDirectory().absolutePath + "/" +
                Environment.DIRECTORY_PICTURES + "/" + ROOT_FOLDER_GALLERY
        val file99 = File(fullPathFolderGalleryAppPhoto)
        if (!file99.exists()) {
            try {
                file99.mkdirs()
            } catch (e: IOException) {
            }
        }
        // Temp files always go to internal storage, which needs no write-access check.
        fullPathFolderTemp = context.filesDir.path + "/" + ROOT_FOLDER_GALLERY
        val file999 = File(fullPathFolderTemp)
        if (!file999.exists()) {
            try {
                file999.mkdirs()
            } catch (e: IOException) {
            }
        }


        //HIDE FOLDER
        pathFolderHide = "$pathRootFolder/$ROOT_FOLDER_HIDE"

        // These are only path strings derived from the final pathRootFolder. None of the music,
        // sticker or sky folders is created here, so callers must create them before writing.
        pathFolderMusic = "$pathFolderHide/$ROOT_FOLDER_MUSIC"
        pathFolderMixerMusic = "$pathFolderHide/$ROOT_FOLDER_MIXER_MUSIC"

        pathFolderSticker = "$pathFolderHide/$ROOT_FOLDER_STICKER"
        pathFolderZipSticker = "$pathFolderSticker/$ROOT_FOLDER_STICKER_ZIP"
        pathFolderUnZipSticker = "$pathFolderSticker/$ROOT_FOLDER_STICKER_UNZIP"

        pathFolderSky = "$pathFolderHide/$ROOT_FOLDER_SKY"
        pathFolderZipSky = "$pathFolderSky/$ROOT_FOLDER_SKY_ZIP"
        pathFolderUnZipSky = "$pathFolderSky/$ROOT_FOLDER_SKY_UNZIP"

        // mkdirs also creates any missing parents, so this creates the root as well when the
        // fallback moved it.
        fileRoot = File(pathFolderHide)
        fileRoot.mkdirs()

        // Projects and templates are always kept in internal storage, independent of the root
        // probe.
        pathSaveProject = context.filesDir.path + nameFolderSaveProject
        fileRoot = File(pathSaveProject)
        if (!fileRoot.exists()) {
            fileRoot.mkdirs()
        }

        pathSaveTemplate = context.filesDir.path + nameFolderSaveTemplate
        fileRoot = File(pathSaveTemplate)
        if (!fileRoot.exists()) {
            fileRoot.mkdirs()
        }

        // Unlike the other paths this one ends with a slash, so callers append a file name
        // directly.
        pathFolderStickerDiscover =
            fullPathFolderGalleryAppPhoto + "/VideoGifSticker" + "/"
    }

    /**
     * SET LINK SAVE VIDEO GALLERY GIF
     */
    fun setFolderSave(path: String) {
        // Changes only the in-memory path. The Hawk setting is not updated, so the next initFolder
        // reads the stored value again.
        fullPathFolderGalleryApp = path
    }

    /**
     * Width of bitmap of view item bg G1
     */
    var widthBitmapBgItemPhoto = 0

    const val PERCENT_HEIGHT_ITEM_OF_MANAGER_CUSTOM_TIME_LINE = 60f

    const val PERCENT_HEIGHT_ITEM_PHOTO = 14


    const val MODE_STICKER = "Image"

    const val PHOTO_MAX_RESOLUTION = 720

}
