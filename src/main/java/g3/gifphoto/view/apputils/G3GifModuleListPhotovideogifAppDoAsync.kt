/*
 * Runs the given lambda once on an AsyncTask background thread, starting as soon as the object is
 * constructed, with no result or callback.
 */
package g3.gifphoto.view.apputils

import android.os.AsyncTask

//hàm ngầm
class G3GifModuleListPhotovideogifAppDoAsync(val handler: () -> Unit) :
    AsyncTask<Void, Void, Void>() {

    init {
        execute()
    }

    override fun doInBackground(vararg params: Void?): Void? {
        handler()
        return null
    }
}
