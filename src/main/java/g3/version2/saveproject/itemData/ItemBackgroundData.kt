/*
 * Holds one background choice (link, category index, folder, adapter position); clone copies each
 * field into a new instance.
 */
package g3.version2.saveproject.itemData

class ItemBackgroundData(var link: String, var indexCate: Int, var folder: String, var positionInAdapter: Int) {

    fun clone(): ItemBackgroundData {
        return ItemBackgroundData(link,indexCate,folder,positionInAdapter)
    }
}
