/*
 * Holds a mutable speed from 0 to 25 that starts at 10, plus a separate defaultMinSpeed of 1
 * beside minSpeed 0.
 */
package g3.version2.effects.define.videoeffects.comic.model

class ComicPixelArtEffectModel {
    val defaultSpeed = 10f
    val maxSpeed = 25f
    var speedCurrent = 10f

    val minSpeed = 0f

    val defaultMinSpeed = 1f
}
