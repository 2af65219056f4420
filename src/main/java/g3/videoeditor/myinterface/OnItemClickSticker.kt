package g3.videoeditor.myinterface

/** Click on an item of a list (stickers, music, frames, presets...). */
fun interface OnItemClickSticker {
    fun OnItemClick(position: Int)
}
