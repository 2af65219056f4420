/*
 * Holds an x/y translation and a root view; clone copies the argument's fields rather than the
 * receiver's, and the copy shares the same view.
 */
package g3.version2

import android.view.View

class CustomViewItemPhoto() {
    var transX:Int = 0
    var transY:Int = 0
    var viewRoot:View? = null

    fun clone(customViewItemPhoto:CustomViewItemPhoto):CustomViewItemPhoto{
        val copy = CustomViewItemPhoto()
        copy.transX = customViewItemPhoto.transX
        copy.transY = customViewItemPhoto.transY
        copy.viewRoot = customViewItemPhoto.viewRoot
        return copy
    }

}
