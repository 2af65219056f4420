/*
 * Holds a mutable speed from 0 to 100 that starts at its default of 50.
 */
package g3.version2.effects.define.videoeffects.comic.model

class ComicBAWComic2EffectModel {
    val defaultSpeed = 50f
    val maxSpeed = 100f
    var speedCurrent = 50f

    val minSpeed = 0f
}
