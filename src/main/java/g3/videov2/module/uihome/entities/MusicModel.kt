/*
 * Mutable music track record whose isSelected flag defaults to false, so new tracks start
 * unselected.
 */
package g3.videov2.module.uihome.entities

class MusicModel(
    var nameMusic: String,
    var pathMusic: String,
    var durationMusic: Long,
    var isSelected: Boolean = false
)
