/*
 * Immutable pair of a key of any type and a title.
 */
package g3.version2.text.entities

data class DataTitleAni<T>(
    val key: T,
    val title: String
)
