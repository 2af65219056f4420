package g3.videoeditor.apdapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Common holder type of the editor's list adapters. */
open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
