/*
 * Plays the bundled edit.mp4 asset in a loop on an intro page built from the
 * layout_intro_edit_time_image layout. When the view is created, initializePlayer builds a
 * SimpleExoPlayer and binds it to the videoEditTimeIntro PlayerView. buildMediaSource then
 * prepares a progressive source for the asset and starts it from 0. It also adds a listener that
 * hides the thumbnail on STATE_READY and restarts playback on STATE_ENDED. onDestroyView releases
 * the player and clears the field, so the next view gets a fresh one.
 */
package g3.videov2.module.uihome.fragment.intro

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import g3.videov2.module.uihome.R

class IntroEditTimeFragment : Fragment(
    R.layout.layout_intro_edit_time_image
) {
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    private var playbackPosition: Long = 0 //vị trí playback
    private var isLoad = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before buildMediaSource, which uses the player with !!; both call requireView,
        // which succeeds here because the view already exists.
        initializePlayer()
        // The asset scheme makes the data source read the file from the app's bundled assets.
        val uri = Uri.parse("asset:///edit.mp4")
        buildMediaSource(uri)

    }

    override fun onDestroyView() {
        // Releasing before super.onDestroyView frees the player while its view is still attached,
        // and clearing the field lets initializePlayer's null check build a new player when the
        // view is created again.
        mSimpleExoPlayer?.release()
        mSimpleExoPlayer = null
        super.onDestroyView()
    }

    private fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            mSimpleExoPlayer = SimpleExoPlayer.Builder(requireContext())
                .build() //khởi tạo exo player
            playbackPosition = mSimpleExoPlayer!!.currentPosition //lưu lại vị trí player đã phát
            requireView().findViewById<PlayerView>(R.id.videoEditTimeIntro)
                .setPlayer(mSimpleExoPlayer)
        }
    }

    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        // The fragment's toString becomes the application name in the user agent, and the
        // bandwidth meter is passed in so it is told about reads made through this factory.
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            requireContext(), Util.getUserAgent(requireContext(), this.toString()), bandwidthMeter
        )
        val mediaSource: MediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                mUri
            )
        mSimpleExoPlayer!!.prepare(mediaSource)
        resumePlayer()
        // READY uncovers the video by hiding the thumbnail; ENDED seeks back to 0 through
        // resumePlayer with playWhenReady still true, so edit.mp4 loops until the view is
        // destroyed.
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> requireView().findViewById<ImageView>(R.id.thumbEditTimeIntro)
                        ?.visibility = View.GONE
                    Player.STATE_ENDED -> resumePlayer()
                }
            }
        }) //add listener
    }

    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.seekTo(0)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState
        }
    }

    fun loadVideo(isLoad: Boolean) {
        this.isLoad = isLoad
    }
}
