/*
 * Shows a short toast of the given text in the given context.
 */
package g3.module.pickimage.utils

import android.content.Context
import android.widget.Toast

object PickImageUtils {
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
