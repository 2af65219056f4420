/*
 * Gathers the string keys, flags and small helpers that the home module reads from one shared
 * object. Its vars isVip, isVisibleKeyboard and FOLDER_INTERNAL_HOME_VIDEO are process-wide state
 * that any caller can change. Two helpers shorten large counts to suffixed text by different
 * rules. copyToPublicGif places a GIF into DCIM/StickerHome through MediaStore on Android Q and
 * later, or by a plain file copy before that, and returns the same absolute path string either
 * way.
 */
package g3.videov2.module.uihome.utils

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import g3.videov2.module.uihome.template.firebase.entities.Favorite
import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import kotlin.math.pow

object Constants {
    const val VERSION_API = "v1.0"
    const val FREE = "FREE"
    const val VIP = "VIP"
    const val ADS = "ADS"
    const val LIST = "LIST"
    const val TOOL = "TOOL"
    const val VIDEO_TO_GIF = "VIDEO_TO_GIF"
    const val PHOTO_TO_GIF = "PHOTO_TO_GIF"
    const val EDIT_GIF = "EDIT_GIF"
    const val RATE = "RATE"
    const val BANNER = "BANNER"
    const val FAVORITE = "favorite"
    const val VIEW = "view"
    const val DOWNLOAD = "download"
    const val SEARCH_TRENDING = "SearchTrending"
    const val MY_STICKER = "My Sticker"
    const val MY_STICKER_VI = "Sticker của tôi"
    const val MODE_STICKER = "Image"



    const val ALL_TEM = "All"
    const val DATABASE = "database"
    /**
     * These are getters, so each URL is rebuilt from AppConst.SERVER on every read rather than
     * fixed when the object initializes.
     */
    val BASE_URL_IP_INFO get() = g3.videoeditor.AppConst.SERVER + "ipinfo.io/ip"
    val BASE_URL_LOCATION get() = g3.videoeditor.AppConst.SERVER + "api.iplocation.net/"
    const val LIST_DATA = "listData"
    const val ROOT_FOLDER_GALLERY = "MyGif"
    const val INTERNAL_HOME_VIDEO = "INTERNAL_HOME_VIDEO"
    const val GIF_EFFECT = "GIF_EFFECT"
    const val GIF_FRAME = "GIF_FRAME"
    const val GIF_FILTER = "GIF_FILTER"
    const val GIF_STICKER = "GIF_STICKER"
    const val GIF_TEXT = "GIF_TEXT"
    const val GIF_TRANSITION = "GIF_TRANSITION"
    const val GIF_TRANFORM = "GIF_TRANFORM"
    val FOLDER_SAVE_DISCOVER_STICKER = "/StickerHome"
    const val FOLDER_CACHE_INTRO = "FOLDER_CACHE_INTRO"
    const val FOLDER_CACHE_INTRO_RATE = "FOLDER_CACHE_INTRO_RATE"
    const val KEY_STORY_DATA = "KEY_STORY_DATA"
    const val KEY_STORIES_LIST_DATA = "KEY_STORY_DATA"
    const val CACHE_VIDEO_TMP = "CACHE_VIDEO_TMP"
    const val CACHE_VIDEO_TUTORIAL = "CACHE_VIDEO_TUTORIAL"
    var isVip: Boolean = false
    fun setVip1(isVip: Boolean) {
        Constants.isVip = isVip
    }

    var isVisibleKeyboard: Boolean = false
    /**
     * Computed once when the object initializes. It names the same DCIM/StickerHome folder that
     * copyToPublicGif sets as RELATIVE_PATH, so the path it returns lies under this folder on both
     * branches.
     */
    val pathFolderStickerDiscover =
        Environment.getExternalStorageDirectory().absolutePath +
                "/${Environment.DIRECTORY_DCIM}" +
                "/StickerHome"

    var FOLDER_INTERNAL_HOME_VIDEO: String =
        "FOLDER_INTERNAL_HOME_VIDEO"

    fun checkFileExits(nameFile: String): Boolean {
        return File(nameFile).exists()
    }

    /**
     * Scans the list in order and calls onCheckSuccess with the index of the first Favorite whose
     * deviceId equals id, then returns true; a null list or no match returns false and never calls
     * back.
     */
    fun isDeviceAndroid(
            id: String,
            listId: List<Favorite>?,
            onCheckSuccess: (Int) -> Unit
    ): Boolean {
        if (listId == null) return false
        for (i in listId.indices) {
            if (id == listId[i].deviceId) {
                onCheckSuccess.invoke(i)
                return true
            }
        }
        return false
    }

     /**
      * The digit count minus one picks the suffix: 1500 gives log10 3.17, value 3, base 1, 1.5 and
      * "1.5k", while 2_500_000 gives value 6, base 2 and "2.5M". Below 1000 the count is printed
      * whole with grouping. For 0, log10 is negative infinity, so the grouped branch gives "0".
      * Suffix index 0 is never used because value >= 3 makes base at least 1.
      */
     fun prettyCount(count: Long): String {
        val suffixes = charArrayOf(' ', 'k', 'M', 'B', 'T', 'P', 'E')
        val numValue = count.toDouble()
        val value = Math.floor(Math.log10(numValue)).toInt()
        val base = value / 3
        return if (value >= 3 && base < suffixes.size) {
            DecimalFormat("#0.0").format(
                    numValue / 10.0.pow((base * 3).toDouble())
            ) + suffixes[base]
        } else {
            DecimalFormat("#,##0").format(count)
        }
    }
     /**
      * For example, 1500 gives 1.5 and "1.5K". When the scaled value has two or more integer
      * digits, it is rounded to a whole number before the suffix, so 25000 gives "25K".
      */
     fun format(num: Long): String {
        val df1 = DecimalFormat("##")
        val df = DecimalFormat("##.#")
        val ve: Double
        val suffix: String
        // Ranges pick the divisor. Anything below 1000, negatives included, keeps divisor 1 and an
        // empty suffix, and prints a message to standard output.
        if (num in 1000..999999) {
            ve = 1_000.toDouble()
            suffix = "K"
        } else if (num in 1_000_000..999_999_999) {
            ve = 1_000_000.toDouble()
            suffix = "M"
        } else if (num >= 1_000_000_000) {
            ve = 1_000_000_000.toDouble()
            suffix = "B"
        } else {
            ve = 1.toDouble()
            suffix = ""
            print("The number is Too big > T or TOO small < K")
        }
        val vs = num / ve
        // The "##" pattern rounds to a whole number, and two or more digits there means the scaled
        // value is at least about 9.5. For example, 12_345 gives 12.345, "12" and "12K", while
        // 4_560_000 gives 4.56, "5" of length 1, so the one-decimal "4.6M" is returned.
        val checkSize = df1.format(vs)
        if (checkSize.length >= 2) {
            return df1.format(vs) + suffix
        }
        return df.format(vs) + suffix
    }
    /**
     * Scales by densityDpi over the 160 dpi baseline, so 10 dp on a 480 dpi screen gives 30 px.
     */
    fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        return dp * (metrics.densityDpi / 160f)
    }
    /**
     * The return value is built from the folder and nameVideo on both branches, not read back from
     * the MediaStore row.
     */
    @Throws(IOException::class)
    fun copyToPublicGif(pathCurrent: String, context: Context, nameVideo: String): String {
        Log.d("copyToPublic", "pathCurrent = $pathCurrent")
        Log.d("copyToPublic", "nameVideo = $nameVideo")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val pathMedia =
                pathFolderStickerDiscover.apply {
                    Log.e("TAG", " pathMedia ${removePrefix(Environment.getExternalStorageDirectory().absolutePath + "/")}")
                }

            val contentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, nameVideo)
                put(MediaStore.Images.Media.MIME_TYPE, "image/gif")
                put(
                        MediaStore.Images.Media.RELATIVE_PATH,
                    "${Environment.DIRECTORY_DCIM}${FOLDER_SAVE_DISCOVER_STICKER}"
                )
            }.apply {
                Log.d("copyToPublic", "values.RELATIVE_PATH = $pathMedia")
                Log.d("copyToPublic", "values.RELATIVE_PATH = ${getAsString(MediaStore.Images.Media.RELATIVE_PATH)}")
                Log.d("copyToPublic", "values.RELATIVE_PATH = ${getAsString(MediaStore.Images.Media.RELATIVE_PATH)}")

            }
            val contentResolver = context.contentResolver
            val uri =
                    context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            // If either the insert or openOutputStream returns null, this line throws a
            // NullPointerException before anything is copied.
            val output = uri?.let { contentResolver.openOutputStream(it) }!!
            uri!!.path!!.apply {
                Log.d("copyToPublic", "Public to = $this")
            }

            //input
            val input = File(pathCurrent).inputStream()
            // The nested use calls close the input and then the output, even if copyTo throws.
            output.use { out -> input.use { it.copyTo(out) } }


        } else {
            File(pathCurrent).apply {

                //output
                val output = File("$pathFolderStickerDiscover/$nameVideo")

                // Kotlin's File.copyTo creates missing parent folders and, with overwrite left
                // false, throws FileAlreadyExistsException when the target already exists.
                copyTo(output)
                Log.d("copyToPublic", "Public to = $pathFolderStickerDiscover/$nameVideo")
            }
        }
        return "$pathFolderStickerDiscover/$nameVideo".apply {
            Log.d("ConfigCameraG", "config = $this")

        }
    }


}
