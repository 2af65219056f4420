/*
 * Plain holder for one mask choice: string title, icon resources and mask type.
 */
package g3.version2.editor.customview.mask

class DataMask(
    var title: Int,
    var idImg: Int,
    var idImgSelect: Int,
    var typeDraw: MaskView.TypeMask
)
