package g3.videov2.module.uihome.entities

import g3.videov2.module.uihome.template.firebase.entities.ListDatum

/**
 * A video of the gallery. New entries start unselected and typed as TYPE_ITEM unless set.
 */
class VideoModel(
    var nameVideo: String,
    var pathVideo: String,
    var durationVideo: Long,
    var isSelected: Boolean = false,
    var typeItem: ListDatum.TypeTemplate = ListDatum.TypeTemplate.TYPE_ITEM
)
