/*
 * Shared string keys plus two distinct integer selection modes, 1 and 2.
 */
package g3.module.pickimage.utils

object ImageConstants {
    const val LIST_IMAGE = "LIST_IMAGE"
    const val NAME_FOLDER = "NAME_FOLDER"
    const val KEY_SELECT_ONE_IMAGE = 1
    const val KEY_SELECT_MULTIPLE_IMAGE = 2
    const val CONSTANT_VALUE_IMAGE_MODULE = "CONSTANT_VALUE_IMAGE_MODULE"
}
