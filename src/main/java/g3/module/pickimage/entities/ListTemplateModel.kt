/*
 * Wraps a mutable list of template items, empty when constructed.
 */
package g3.module.pickimage.entities

class ListTemplateModel {
    var list: ArrayList<ItemTemplateModel> = ArrayList()
    constructor()
}
