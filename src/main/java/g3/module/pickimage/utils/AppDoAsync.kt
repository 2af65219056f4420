package g3.module.pickimage.utils

import android.os.AsyncTask

/**
 * Runs handler once on a background thread, started on construction.
 */
class AppDoAsync(val handler: () -> Unit) : AsyncTask<Void, Void, Void>() {

    init {
        execute()
    }

    override fun doInBackground(vararg params: Void?): Void? {
        handler()
        return null
    }
}
