/*
 * Locks scrolling on both timeline scroll views and skips whichever one is null.
 */
package g3.version2

internal val lockScroll: () -> Unit = {
    CustomTimelineVideo.horizontalScrollView?.lockScroll()
    CustomTimelineVideo.scrollView?.lockScroll()
}
