/*
 * Mutable holder for one audio track's path, name, duration and type, copied from constructor
 * arguments.
 */
package g3.version2.music.entities

import g3.videoeditor.database.ItemAudio

class DeviceMusicModel(path: String, displayName: String, duration: Int, typeAudio: ItemAudio.TypeAudio=
        ItemAudio.TypeAudio.NONE) {
    var pathMusic: String = path
    var nameMusic: String = displayName
    var durationMusic: Int = duration
    var typeAudio: ItemAudio.TypeAudio = typeAudio
}
