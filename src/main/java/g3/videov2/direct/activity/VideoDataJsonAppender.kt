/*
 * Appends each received part to a shared string ref, building JSON piece by piece.
 */
package g3.videov2.direct.activity

import kotlin.jvm.internal.Ref

class VideoDataJsonAppender(private val json: Ref.ObjectRef<String>) : (String) -> Unit {
    override fun invoke(part: String) {
        json.element += part
    }
}
