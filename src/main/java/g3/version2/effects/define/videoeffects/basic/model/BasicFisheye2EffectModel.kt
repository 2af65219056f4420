/*
 * Groups several tunable fisheye parameters, each with default, current and bound values, and each
 * current value starts from its default.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicFisheye2EffectModel {
    val defaultSpeed = 1f
    val defaultMinSpeed = 15f
    val max = 60f
    var min = 0f
        private set
    var speedCurrent = defaultSpeed
    var mFilterDefault = 1.5f
    /**
     * This starts equal to the default, so the current filter value begins at its maximum, 1.5.
     */
    var mFilterMax = mFilterDefault
    var mFilterCurrent = mFilterDefault
    var mFilterMin = 0f


    var mRangeDefault = 0.15f
    var mRangeMinDefault = 0.2f
    var mRangeMax = 0.3f
    var mRangeCurrent = mRangeDefault
    var mRangeMin = 0f

    var mSizeDefault = 0f
    var maxSize = 0.6f
    var mixSize = mSizeDefault
    var sizeCurrent = mSizeDefault

    var mDistortDefault = 0.3f
    var mDistortMax = 0.7f
    var mDistortCurrent = mDistortDefault
    var mDistortMin = 0f
}
