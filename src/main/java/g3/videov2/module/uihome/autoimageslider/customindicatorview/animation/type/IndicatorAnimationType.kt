package g3.videov2.module.uihome.autoimageslider.customindicatorview.animation.type

/**
 * How the page indicator moves between dots.
 */
enum class IndicatorAnimationType {
    SLIDE
}
