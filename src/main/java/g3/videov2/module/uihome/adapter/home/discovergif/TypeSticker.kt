/*
 * Lists the sticker content kinds, from one photo to cover emoji.
 */
package g3.videov2.module.uihome.adapter.home.discovergif

enum class TypeSticker {
    ONE_PHOTO,
    LIST_PHOTO,
    GIF,
    VIDEO,
    TEXT,
    FRAME,
    COVER_EMOJI,
}
