/*
 * Holds a mutable speed from 0 to 255 that starts at its default of 180.
 */
package g3.version2.effects.define.videoeffects.comic.model

class ComicBAWSketchEffectModel {
    val defaultSpeed = 180f
    val maxSpeed = 255f
    var speedCurrent = 180f

    val minSpeed = 0f
}
