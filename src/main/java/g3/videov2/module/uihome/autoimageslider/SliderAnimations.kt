package g3.videov2.module.uihome.autoimageslider

/**
 * How a page turns in SliderView.
 */
enum class SliderAnimations {
    SIMPLETRANSFORMATION
}
