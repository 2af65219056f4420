/*
 * Handles a tap on a device song. It tells the activity the chosen path and title, sets the home
 * icon by whether the file exists and shows the play view. It then either starts the song or
 * toggles play state. To tell a new song from a repeat tap, it compares the path with
 * ControllerMusicPlayerForLibrary.pathFile, which is shared player state.
 */
package g3.videoeditor.activity

import android.util.Log
import android.widget.ImageView

import g3.version2.music.adapter.DeviceMusicAdapter
import g3.version2.music.entities.DeviceMusicModel
import g3.videoeditor.R
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import g3.videoeditor.myinterface.OnItemClickSticker

import java.io.File
import java.util.ArrayList

/**
 * OnItemClickSticker handler for the device song list: plays a newly chosen song,
 * or toggles pause/resume when the current song is clicked again.
 */
internal class SoundEffectSongItemClickListener(
    private val listMusic: ArrayList<DeviceMusicModel>,
    private val soundEffectActivity: SoundEffectActivity
) : OnItemClickSticker {
    override fun OnItemClick(position: Int) {
        var pathMusic: String = listMusic[position].pathMusic
        val f = File(pathMusic)
        val title = f.name
        soundEffectActivity.clickDevice(pathMusic, title)
        if (f.exists()) {
            // The absolute path is what gets compared with pathFile below. A relative stored path
            // can therefore still match an absolute path that was started earlier.
            pathMusic = f.getAbsolutePath()
            val view = soundEffectActivity.findViewById<ImageView>(R.id.imageRequiredHome)
            view?.setImageResource(R.drawable.ic_required_add)
        } else {
            val view = soundEffectActivity.findViewById<ImageView>(R.id.imageRequiredHome)
            view?.setImageResource(R.drawable.ic_required_download)
        }
        ControllerMusicPlayerForLibrary.displayName = f.name
        soundEffectActivity.showViewPlayOnline()
        if (pathMusic != ControllerMusicPlayerForLibrary.pathFile) {
            Log.d("LibraryMusicActivity", "New play")
            // pathFile is cleared and the previously playing row at positionInAdapter is refreshed
            // before the new source is set. The NotifySongItemChangedAction passed to
            // setDataSource refreshes the tapped row.
            ControllerMusicPlayerForLibrary.pathFile = ""
            val adapterOld: DeviceMusicAdapter? = soundEffectActivity.deviceMusicAdapter
            adapterOld?.notifyItemChanged(ControllerMusicPlayerForLibrary.positionInAdapter)

            //new
            ControllerMusicPlayerForLibrary.setDataSource(soundEffectActivity, pathMusic, NotifySongItemChangedAction(soundEffectActivity, position))
        } else {
            // A null player counts as not playing, so a repeat tap then goes to onResume.
            if (ControllerMusicPlayerForLibrary.mediaPlayer != null && ControllerMusicPlayerForLibrary.mediaPlayer!!.isPlaying) {
                Log.d("LibraryMusicActivity", "Pause")
                ControllerMusicPlayerForLibrary.onPause()
                val view1 = ControllerMusicPlayerForLibrary.imageViewIconPlayPause
                view1?.setImageResource(R.drawable.ic_pause)
            } else {
                Log.d("LibraryMusicActivity", "Resume")
                ControllerMusicPlayerForLibrary.onResume()
                val view2: ImageView? = ControllerMusicPlayerForLibrary.imageViewIconPlayPause
                view2?.setImageResource(R.drawable.ic_play)
            }
        }
    }
}
