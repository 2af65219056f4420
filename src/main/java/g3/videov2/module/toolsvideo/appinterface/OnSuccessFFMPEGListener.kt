/*
 * Hands back result paths; implementers must supply onSuccessFFMPEG, while the other two callbacks
 * default to doing nothing.
 */
package g3.videov2.module.toolsvideo.appinterface

interface OnSuccessFFMPEGListener {
    fun onSuccessFFMPEG(pathOut: String)
    fun onSuccessSplitPhoto(pathFolderOut: String) {

    }

    fun onChooseAudio() {

    }
}
