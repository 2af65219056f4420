/*
 * Re-enables scrolling on both timeline scroll views and skips whichever one is null.
 */
package g3.version2

internal val unLockScroll: () -> Unit = {
    CustomTimelineVideo.horizontalScrollView?.unLockScroll()
    CustomTimelineVideo.scrollView?.unLockScroll()
}
