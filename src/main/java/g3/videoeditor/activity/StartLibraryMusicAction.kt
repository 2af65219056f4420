/*
 * Opens the library music screen through the given result launcher and passes the key as the
 * KEY_SHOW_LIB extra, so the result returns to that launcher's registered callback.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

internal class StartLibraryMusicAction(
    private val activity: Activity,
    private val key: String,
    private val resultActivity: ActivityResultLauncher<Intent>
) : Function0<Unit> {
    override fun invoke() {
        val intent =
            Intent(activity, g3.videoeditor.activity.LibraryMusicActivity::class.java)
        intent.putExtra("KEY_SHOW_LIB", key)
        resultActivity.launch(intent)
    }
}
