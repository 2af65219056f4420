/*
 * A no-op callback for showing the transition editor; it ignores all its arguments.
 */
package g3.version2.editor

import g3.version2.photos.ItemPhoto

val ShowEditorTransitionAction: (ItemPhoto, wasSelectChanged: Boolean, isPreview: Boolean) -> Unit =
    { _, _, _ ->

    }
