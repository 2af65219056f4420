package home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import g3.videoeditor.R
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.direct.activity.tool.DirectTrimmerActivity
import g3.videov2.module.permissionutils.utils.PermissionConstants
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A home tool button reaches its tool through the video picker and the ad step. */
@RunWith(RobolectricTestRunner::class)
class HomeToolTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun trimmerButtonPicksAVideoAndOpensTheTrimmer() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*PermissionConstants.listPermissionsStorage)
        val video = HomeMedia.mp4(File(tmp.root, "clip.mp4"))
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().get()

        home.findViewById<View>(R.id.uiHomeLayoutVideoTrimmer).performClick()
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(DirectPickVideoActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(1, pick.intent.getIntExtra("KEY_SELECT_TO_VIDEO", 0))

        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("KEY_SELECT_TO_VIDEO", arrayListOf(video.absolutePath)))
        shadowOf(Looper.getMainLooper()).idle()
        val tool = shadowOf(home).nextStartedActivity
        assertEquals(DirectTrimmerActivity::class.java.name, tool.component!!.className)
        assertEquals(video.absolutePath, tool.getStringExtra("INTENT_VIDEO_PATH"))
    }
}
