package host

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/** Stands in for the device's media scanner, which calls back once it has read the file (Robolectric's never does). */
@Implements(MediaScannerConnection::class)
class CallingBackMediaScanner {
    companion object {
        @JvmStatic
        @Implementation
        fun scanFile(context: Context, paths: Array<String>, mimeTypes: Array<String>?, callback: MediaScannerConnection.OnScanCompletedListener?) {
            for (p in paths) callback?.onScanCompleted(p, Uri.fromFile(File(p)))
        }
    }
}
