/*
 * Holds two mutable settings that start at their defaults: a speed from 0 to 254 that starts at
 * its maximum, and a range from 0 to 3 that starts at 1.5.
 */
package g3.version2.effects.define.videoeffects.comic.model

class ComicNeonEffectModel {
    val defaultSpeed = 254f
    val maxSpeed = 254f
    var speedCurrent = 254f

    val minSpeed = 0f

    val defaultRange = 1.5f
    val maxRange = 3f
    var rangeCurrent = 1.5f

    val minRange = 0f
}
