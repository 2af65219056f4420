/*
 * Holds one slide's picture source and the description used for accessibility.
 */
package g3.videov2.module.uihome.autoimageslider

class SliderItem {
    var description: String? = null
    var imageUrl: String? = null
}
