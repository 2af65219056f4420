package g3.bip.screenrecordermodule.ui

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.orhanobut.hawk.Hawk

import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.services.RecorderService

/**
 * Started by the app shortcut: asks for the screen capture at once and, when granted, starts
 * RecorderService with the stored settings, naming getPackageLaucher() as the class that gets the
 * finished recording. Shows no screen of its own.
 */
open class ShortcutActionActivity : AppCompatActivity() {

    /**
     * Class name of the activity that receives the recording.
     */
    open fun getPackageLaucher(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Hawk.init(this).build()
        val manager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == RESULT_OK && data != null) {
                val intent = Intent(this, RecorderService::class.java)
                intent.action = RecorderService.ACTION_START
                intent.putExtra(RecorderService.EXTRA_DATA, data)
                intent.putExtra(RecorderService.EXTRA_RESULT, resultCode)
                intent.putExtra(RecorderService.EXTRA_HOME_APP, getPackageLaucher())
                startService(intent)
            } else {
                Toast.makeText(
                    this, getString(R.string.screen_recording_permission_denied), Toast.LENGTH_SHORT
                ).show()
            }
            finish()
        }
    }

    companion object {
        const val REQUEST_CAPTURE = 1003
    }
}
