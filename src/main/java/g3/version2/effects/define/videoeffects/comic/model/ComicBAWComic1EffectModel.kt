/*
 * Holds a mutable speed that starts at its default of 0.5, with a range from 0 to 2/1.6, which is
 * 1.25.
 */
package g3.version2.effects.define.videoeffects.comic.model

class ComicBAWComic1EffectModel {
    val defaultSpeed = 0.5f
    val maxSpeed = 2f / 1.6f
    var speedCurrent = 1f / 2f

    val minSpeed = 0f
}
