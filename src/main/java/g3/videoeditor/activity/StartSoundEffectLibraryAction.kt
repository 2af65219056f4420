package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

/**
 * Opens SoundEffectActivity through the result launcher, passing the key as the KEY_SHOW_LIB extra.
 */
internal class StartSoundEffectLibraryAction(
    private val activity: Activity,
    private val key: String,
    private val resultActivity: ActivityResultLauncher<Intent>
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(activity, SoundEffectActivity::class.java)
        intent.putExtra("KEY_SHOW_LIB", key)
        // The launcher sends the result to the callback it was registered with.
        resultActivity.launch(intent)
    }
}
