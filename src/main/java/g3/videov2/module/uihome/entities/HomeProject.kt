/*
 * Describes a home-list project; only isSelect is mutable, and it starts false.
 */
package g3.videov2.module.uihome.entities

data class HomeProject(
        val key: String,
        val path: String,
        val title: String,
        val timeVideo: String?,
        val timeUpdate: String,
        var isSelect: Boolean = false
)
