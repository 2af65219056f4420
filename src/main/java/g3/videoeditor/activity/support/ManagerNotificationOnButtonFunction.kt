/*
 * Keeps a persisted badge count for each button, stored in Hawk under "KEY_" plus the view id.
 * init records the keys of a button row's children and zeroes their counts. push adds to or sets a
 * count, reset zeroes it, and isShowNotification reports whether the count is above zero. Every
 * change except init calls OnNotificationChange once a listener has been assigned, so badges can
 * be redrawn.
 */
package g3.videoeditor.activity.support

import android.widget.LinearLayout

import com.orhanobut.hawk.Hawk

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ManagerNotificationOnButtonFunction {

    companion object {
        const val tag = "NotificationOnButton"
        const val KEY = "KEY_"
        lateinit var OnNotificationChange: () -> Unit

        var listKey = arrayListOf<String>()

        /**
         * Runs on the calling thread, so counts are already reset when init returns; every
         * child's count is reset to 0.
         */
        fun init(layoutListButtonFunctionBottom: LinearLayout) {
            run {
                listKey.clear()
                for (i in 0 until layoutListButtonFunctionBottom.childCount) {
                    val childAt = layoutListButtonFunctionBottom.getChildAt(i)
                    val s = getKey(childAt.id)
                    listKey.add(s)
                    Hawk.put(s, 0)
                }
            }
        }

        /**
         * For example, id 42 gives the key "KEY_42".
         */
        private fun getKey(id: Int) = KEY + id

        fun push(number: Int, id: Int) {
            val key = getKey(id)
            // A missing key counts as 0, so push(3, id) on a fresh id stores 3 and a second
            // push(3, id) stores 6.
            Hawk.put(key, Hawk.get(key, 0) + number)
            if (this::OnNotificationChange.isInitialized)
                OnNotificationChange()
        }

        fun push(id: Int) {
            // Sets the count to exactly 1, whatever it was before.
            Hawk.put(getKey(id), 1)
            if (this::OnNotificationChange.isInitialized)
                OnNotificationChange()
        }

        fun reset(id: Int) {
            Hawk.put(getKey(id), 0)
            if (this::OnNotificationChange.isInitialized)
                OnNotificationChange()
        }

        fun isShowNotification(id: Int): Boolean {
            return Hawk.get(getKey(id), 0) > 0
        }
    }
}
