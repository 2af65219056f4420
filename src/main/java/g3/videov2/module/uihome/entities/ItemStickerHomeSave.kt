/*
 * Mutable holder pairing a sticker item with its position and link, all null by default.
 */
package g3.videov2.module.uihome.entities

data class ItemStickerHomeSave(
    var itemStickerHomeModel: ItemStickerHomeModel? = null,
    var position: Int? = null,
    var link: String? = null
)
