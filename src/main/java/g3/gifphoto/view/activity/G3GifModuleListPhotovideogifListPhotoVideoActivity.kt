/*
 * Permission-gated launcher that checks for write-external-storage access before it starts one of
 * three activities (image, video or gif), chosen by an int extra. When access is already granted,
 * onCreate starts the target at once. Otherwise requestPermission asks the system, and
 * onRequestPermissionsResult either retries the same launch or shows a long toast saying the
 * permission is required.
 */
package g3.gifphoto.view.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.activity.gif.G3GifModuleListPhotovideogifGifActivity
import g3.gifphoto.view.activity.image.G3GifModuleListPhotovideogifImageActivity
import g3.gifphoto.view.activity.video.G3GifModuleListPhotovideogifVideoActivity
import g3.gifphoto.view.appinterface.G3GifModuleListPhotovideogifOnRequestDataInterface

open class G3GifModuleListPhotovideogifListPhotoVideoActivity : AppCompatActivity(R.layout.g3_gif_module_listphotovideogif_activity_listphotovideo) {

    var mReturnDataG3GifModuleListPhotovideogifOn: G3GifModuleListPhotovideogifOnRequestDataInterface? =
        null

    companion object{
        /**
         * The same code is passed to requestPermissions and matched in onRequestPermissionsResult,
         * so the two must stay equal.
         */
        private const val PERMISSION_WRITE_STORAGE_CODE = 10
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The lambda runs only when the permission is already held; otherwise loadFragment is
        // reached later from onRequestPermissionsResult.
        requestPermission {
            loadFragment()
        }
    }

    private fun loadFragment() {
        // With no extras at all nothing starts. With extras but no CONSTANT_VALUE_FRAG key, getInt
        // returns 0, so the image activity opens.
        intent.extras?.let {
            val position = it.getInt("CONSTANT_VALUE_FRAG");
            // Any value other than 0, 1 or 2 starts nothing.
            when (position) {
                0 -> {
                    startActivity(Intent(this, G3GifModuleListPhotovideogifImageActivity::class.java))
                }
                1 -> {
                    startActivity(Intent(this, G3GifModuleListPhotovideogifVideoActivity::class.java))
                }
                2 -> {
                    startActivity(Intent(this, G3GifModuleListPhotovideogifGifActivity::class.java))
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            PERMISSION_WRITE_STORAGE_CODE -> {
                // An empty grantResults array, as when the request is interrupted, is treated the
                // same as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadFragment()
                } else {
                    applicationContext?.let {
                        showToast(
                            getString(R.string.g3_gif_module_listphotovideogif_message_require_permission),
                            true
                        )
                    }
                }
            }
        }
    }

    /**
     * isLongTime picks LENGTH_LONG; the default false gives LENGTH_SHORT.
     */
    private fun showToast(message: String, isLongTime: Boolean = false) {
        var mToast: Toast? = null
        if (mToast == null) {
            applicationContext?.let { context ->
                mToast = Toast.makeText(
                    context,
                    message,
                    if (isLongTime) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                ).also { toast ->
                    toast.show()
                }
            }
        } else {
            mToast?.setText(message)
            mToast?.duration = if (isLongTime) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            mToast?.show()
        }
    }

    private fun requestPermission(function: () -> Unit) {
        applicationContext?.let {
            val permission = ContextCompat.checkSelfPermission(
                it,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            // requestPermissions is asynchronous and does not run function. The answer arrives in
            // onRequestPermissionsResult with PERMISSION_WRITE_STORAGE_CODE.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSION_WRITE_STORAGE_CODE
                )
            } else {
                function()
            }
        }
    }
}
