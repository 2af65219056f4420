package g3.videoeditor.myinterface

/** Click on an item of a list (stickers, music, frames, presets...); does nothing unless overridden. */
interface OnItemClickSticker {
    fun OnItemClick(position: Int) {}
}

/** An OnItemClickSticker that runs [onItemClick] with the clicked position. */
fun OnItemClickSticker(onItemClick: (position: Int) -> Unit): OnItemClickSticker = object : OnItemClickSticker {
    override fun OnItemClick(position: Int) = onItemClick(position)
}
