/*
 * Removes every project whose key is queued in AllProjectView's delete list, then resets the home
 * screen on the UI thread.
 */
package g3.videov2.module.uihome.activity

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.view.AllProjectView

private suspend fun UiHomeActivity.removeItemProject() {
    val size = findViewById<AllProjectView>(R.id.allProjectView).mListVideoDelete.size
    for (i in 0 until size) {
        // Only the last key gets true as removeProject's second argument; with three queued keys
        // the flags are false, false, true.
        if (i == findViewById<AllProjectView>(R.id.allProjectView).mListVideoDelete.size - 1) {
            removeProject(
                findViewById<AllProjectView>(R.id.allProjectView).mListVideoDelete[i].key,
                true
            )
        } else {
            removeProject(
                findViewById<AllProjectView>(R.id.allProjectView).mListVideoDelete[i].key,
                false
            )
        }
    }
    // The loading indicator and the delete layouts are reset only after every key has gone through
    // removeProject.
    runOnUiThread {
        showLoading(false)
        hideLayoutDelete()
        hideLayoutDeleteProject()
        findViewById<AllProjectView>(R.id.allProjectView).onBackView(
            NoOpBackViewAction
        )
    }
}
