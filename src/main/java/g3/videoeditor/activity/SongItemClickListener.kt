/*
 * Handles a tap on a device song. It reports the choice to the activity, sets the home icon by
 * whether the file exists and shows the online player view. It then either starts the song or
 * toggles pause and resume. The player's shared pathFile decides which: a path that differs from
 * it starts a new source, and an equal path toggles playback.
 */
package g3.videoeditor.activity

import android.util.Log
import android.widget.ImageView
import g3.version2.music.entities.DeviceMusicModel
import g3.videoeditor.R
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import g3.videoeditor.myinterface.OnItemClickSticker
import java.io.File
import java.util.ArrayList

class SongItemClickListener(
    private val listMusic: ArrayList<DeviceMusicModel>,
    private val libraryMusicActivity: LibraryMusicActivity
) : OnItemClickSticker {
    override fun OnItemClick(position: Int) {
        val linkDownloadMusic = listMusic[position].pathMusic

        val file = File(linkDownloadMusic)

        libraryMusicActivity.clickDevice(linkDownloadMusic, file.name)
        // An existing file's absolute path is what gets compared and passed to the player, and a
        // missing file falls back to the raw stored path.
        val pathMusic = if (file.exists()) {
            file.absolutePath
        } else {
            linkDownloadMusic
        }

        if (file.exists()) {
            libraryMusicActivity.findViewById<ImageView>(R.id.imageRequiredHome)
                ?.setImageResource(R.drawable.ic_required_add)
        } else {
            libraryMusicActivity.findViewById<ImageView>(R.id.imageRequiredHome)
                ?.setImageResource(R.drawable.ic_required_download)
        }
        ControllerMusicPlayerForLibrary.displayName = file.name
        libraryMusicActivity.showViewPlayOnline()
        if (pathMusic != ControllerMusicPlayerForLibrary.pathFile) {
            Log.d("LibraryMusicActivity", "New play")
            // pathFile is cleared and the row at positionInAdapter is refreshed before the new
            // source is set, and the completion callback then refreshes the tapped row.
            ControllerMusicPlayerForLibrary.pathFile = ""
            libraryMusicActivity.deviceMusicAdapter?.notifyItemChanged(ControllerMusicPlayerForLibrary.positionInAdapter)
            ControllerMusicPlayerForLibrary.setDataSource(
                libraryMusicActivity, pathMusic
            ) {
                Log.d("LibraryMusicActivity", "Notifi")
                libraryMusicActivity.deviceMusicAdapter?.notifyItemChanged(position)
            }
        } else {
            if (ControllerMusicPlayerForLibrary.mediaPlayer != null && ControllerMusicPlayerForLibrary.mediaPlayer!!.isPlaying) {
                Log.d("LibraryMusicActivity", "Pause")
                ControllerMusicPlayerForLibrary.onPause()
                ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_pause)
            } else {
                Log.d("LibraryMusicActivity", "Resume")
                ControllerMusicPlayerForLibrary.onResume()
                ControllerMusicPlayerForLibrary.imageViewIconPlayPause?.setImageResource(R.drawable.ic_play)
            }
        }
    }
}
