package g3.videoeditor.sticker

/**
 * The editor's sticker kinds are the sticker kinds of the home catalogue.
 */
typealias TypeSticker = g3.videov2.module.uihome.adapter.home.discovergif.TypeSticker
