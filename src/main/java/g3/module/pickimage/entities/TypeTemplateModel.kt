/*
 * Three item kinds; NONE is the default kind of ItemTemplateModel.
 */
package g3.module.pickimage.entities

enum class TypeTemplateModel {
    NONE,
    PHOTO,
    STICKER
}
