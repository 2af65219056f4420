/*
 * Root object of a saved project: video-level fields, plus one section per kind of content. Each
 * section is created empty, so a new project never has null sections.
 */
package g3.version2.saveproject.objectData

import g3.module.pickimage.entities.ListTemplateModel

class VideoData {
    var durationVideo: Int = 0
    var isBoomerang = false
    var timeLastUpdate: Long = 0
    var keyProjectCurrent: String = ""
    var setting: SettingData = SettingData()
    var frame: FramesData = FramesData()
    var videoEffect: VideoEffectData = VideoEffectData()
    var sticker: StickerData = StickerData()
    var text: TextData = TextData()
    var music: MusicData = MusicData()
    var editor: EditorData = EditorData()
    var listTemplateModel: ListTemplateModel = ListTemplateModel()
    var nameVideo: String = ""

}
