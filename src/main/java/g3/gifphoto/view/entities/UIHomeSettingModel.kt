/*
 * Default settings: English, 200 frames, a fully transparent ARGB background, and resolution 500
 * within 100 to 500.
 */
package g3.gifphoto.view.entities

class UIHomeSettingModel {
    var mLanguageSettings = "en"
    var mNumberOfFrameSettings = 200
    var mBackgroundSettings = "#00000000"
    var mResolutionSettings = 500
    var mMaxResolution = 500
    var mMinResolution = 100
}
