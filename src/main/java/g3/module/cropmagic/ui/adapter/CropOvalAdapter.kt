/*
 * Crop ratio row that draws each ratio under the oval shape icon.
 */
package g3.module.cropmagic.ui.adapter

import android.content.Context

import g3.module.cropmagic.R

class CropOvalAdapter(context: Context) : BaseCropAdapter(context) {
    override val shapeDrawable: Int = R.drawable.crop_ic_shape_oval
}
