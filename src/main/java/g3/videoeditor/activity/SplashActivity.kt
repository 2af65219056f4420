package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import g3.videov2.direct.activity.DirectUiHomeActivity

/**
 * The launcher: hands on to the home screen, passing on what it was started with.
 */
class SplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentHome = Intent(this, DirectUiHomeActivity::class.java)
        intent?.extras?.let { intentHome.putExtras(it) }
        startActivity(intentHome)
        finish()
    }
}
