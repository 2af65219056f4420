package g3.videoeditor.myenum

/** Which layer the sticker transform panels act on: the picture stickers or the texts. */
enum class TypeControlSticker {
    STICKER,
    TEXT
}
