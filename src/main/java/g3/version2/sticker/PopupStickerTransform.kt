/*
 * Sticker transform popup built on BaseUI whose onCreate and fillData bodies are empty, so show
 * only makes the empty fillData call and then BaseUI's show.
 */
package g3.version2.sticker

import android.widget.FrameLayout

import g3.version2.BaseUI
import g3.videoeditor.activity.MainEditorActivity

class PopupStickerTransform(private val mainEditorActivity: MainEditorActivity,
                            private val layoutParent: FrameLayout,
                            private val idTitle: Int,
                            private val idLayout: Int) :
        BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout) {

    val tag = "PopupStickerDelete"

    override fun onCreate() {

    }

    override fun show() {
        fillData()
        super.show()
    }

    override fun fillData() {

    }

}
