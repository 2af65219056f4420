/*
 * Plays one audio file at a time through a single shared MediaPlayer and mirrors playback in a
 * bound player layout: seek bar, elapsed time, play/pause icon, title and album art. Assigning
 * layoutPlay looks up those views, wires their listeners and restores the display from the shared
 * fields if a player is already running. setDataSource releases the old player on a coroutine,
 * prepares a new one asynchronously and, once prepared, starts playback, hides the loading overlay
 * and launches checkTime. checkTime pushes the position to the UI about once a second until
 * releaseMusic stops it.
 */
package g3.videoeditor.music

import android.annotation.SuppressLint
import android.app.Activity
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.Glide

import g3.videoeditor.R
import g3.videoeditor.util.AppUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * As the seek bar listener, it turns user drags into seeks on the shared player.
 */
object ControllerMusicPlayerForLibrary: SeekBar.OnSeekBarChangeListener {
    private const val TAG="CMPFL"
    var mediaPlayer: MediaPlayer? = null
    /**
     * Track length in milliseconds from MediaPlayer.duration, which is also used as the seek bar
     * maximum.
     */
    var durationMusic = 0
    /**
     * Last position pushed by the poller, used to restore the seek bar when a new layout is bound.
     */
    var positionCurrent = 0
    /**
     * Path of the loaded source. releaseMusic clears it so that the same file can be loaded again.
     */
    var pathFile = ""
    var displayName = ""
    var volume = 1f
    var imageViewIconPlayPause: ImageView? = null
    var durationPlayMusicLibrary: TextView? = null
    var seekBarMusicLibrary: SeekBar? = null
    var tvName: TextView? = null
    var jobCoroutine: Job? = null
    var ivPlayPause: View? = null
    var ivPlay: ImageView? = null

    var url = "";
    /**
     * Set only once the player is prepared and cleared by releaseMusic. It gates the poller loop,
     * seeking and onResume.
     */
    var isRunning = false
    var positionInAdapter = -1
    lateinit var onPlayFileError: () -> Unit

    /**
     * Invoked from the poller's background thread, so every view change is posted to the layout's
     * UI thread.
     */
    private var onUpdateProgressUI : (position: Int) -> Unit = { position ->
        if (layoutPlay != null && layoutPlay?.isAttachedToWindow == true) {
            layoutPlay?.post {
                positionCurrent = position;
                // While the user drags, the thumb is left alone so the poller does not pull it
                // back, but the time text still updates.
                if (!isStartTrackingTouch) {
                    seekBarMusicLibrary?.progress = position
                }
                durationPlayMusicLibrary?.text = AppUtil.formatSeconds(position.toLong())
            }
        }
    }

    /**
     * Only a non-null layout may be assigned, because the setter dereferences the value with !!
     * before binding.
     */
    var layoutPlay: RelativeLayout? = null
        set(value) {
            Log.d(TAG, "set(value)")
            field = value
            findId(value!!);
        }

    /**
     * Both imageViewIconPlayPause and ivPlay resolve to R.id.ivPlay, so either field drives the
     * same icon.
     */
    private fun findId(view: RelativeLayout) {
        Log.d(TAG, "Find id")
        imageViewIconPlayPause = view.findViewById(R.id.ivPlay)
        seekBarMusicLibrary = view.findViewById(R.id.seekbarAudio)
        durationPlayMusicLibrary = view.findViewById(R.id.tvDuration)
        tvName = view.findViewById(R.id.tvName)
        ivPlayPause = view.findViewById(R.id.ivPlayPause)
        ivPlay = view.findViewById(R.id.ivPlay);
        ivResIcon = view.findViewById(R.id.ivAlbumArt)

        durationPlayMusicLibrary?.text = "00:00"
        tvName?.text = displayName
        seekBarMusicLibrary?.progress = 0
        seekBarMusicLibrary?.setOnSeekBarChangeListener(this)
        // An idResIcon of 0 means no album art was chosen, so the default thumbnail is shown.
        ivResIcon?.setImageResource(if (idResIcon != 0) idResIcon else R.drawable.thumb_music_1)

        if (isRunning && mediaPlayer != null) {
            seekBarMusicLibrary?.max = durationMusic
            seekBarMusicLibrary?.progress = positionCurrent
            // ic_play is the drawable shown while audio plays and ic_pause while it is paused,
            // matching setPlayPauseAudio.
            if (mediaPlayer!!.isPlaying) {
                imageViewIconPlayPause?.setImageResource(R.drawable.ic_play)
            } else {
                imageViewIconPlayPause?.setImageResource(R.drawable.ic_pause)
            }
        }

        ivPlayPause?.setOnClickListener {
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.pause()
                } else {
                    mediaPlayer!!.start()
                }
                // The icon is read from isPlaying after the toggle, so it shows the player's new
                // state.
                setPlayPauseAudio(mediaPlayer!!.isPlaying);
            }
        }


    }

    internal fun setPlayPauseAudio(isPlay:Boolean) {
        // The view's context is cast to Activity, and Glide is skipped once that Activity is
        // destroyed because Glide rejects a destroyed Activity.
        if (ivPlay != null && ivPlayPause != null && !(ivPlayPause?.context as Activity).isDestroyed) {
            if (isPlay) {
                Glide
                    .with(ivPlayPause!!.context)
                    .load(R.drawable.ic_play)
                    .into(ivPlay!!)
            } else {
                Glide
                    .with(ivPlayPause!!.context)
                    .load(R.drawable.ic_pause)
                    .into(ivPlay!!)
            }
        }
    }

    /**
     * isRunning is cleared first so the poller loop exits at its next check. When no player
     * exists, nothing else happens.
     */
    fun releaseMusic() {
        isRunning = false
        try {
            if (mediaPlayer != null) {
                jobCoroutine?.cancel("", null)
                // Spins until the poller job completes so it never reads a player that has been
                // released. Because the poller sleeps for 1000 ms, this can block for about a
                // second.
                while (true) {
                    if (jobCoroutine != null && jobCoroutine?.isCompleted == false) {
                        // wait
                    }else{
                        break;
                    }
                }
                mediaPlayer?.release()
                mediaPlayer = null
                pathFile = ""
            }
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "release Music fail e = $e")
        }

    }

    /**
     * Does nothing when the current screen has no loading overlay.
     */
    fun showLoading(activity: Activity) {
        if (activity.findViewById<View>(R.id.layoutLoadingLibraryMusic) != null) {
            activity.findViewById<View>(R.id.layoutLoadingLibraryMusic)
                .visibility = View.VISIBLE;
            val seekBar = activity.findViewById<SeekBar>(R.id.seekbarAudio);
            seekBar?.visibility = View.GONE;
        }
    }

    @SuppressLint("CheckResult")
    fun setDataSource(activity: Activity, pathFileParam: String, onNotification: () -> Unit) {
        // Selecting the file that is already loaded neither restarts it nor reloads it.
        if (pathFileParam == pathFile) {
            return
        }
        try {
            setPlayPauseAudio(false)
            showLoading(activity)
            // The empty listener consumes taps on the overlay so they do not reach the views
            // beneath it.
            activity.findViewById<View>(R.id.layoutLoadingLibraryMusic).setOnClickListener { }
            // Runs on a background coroutine because releaseMusic may busy-wait for the poller.
            GlobalScope.launch {
                releaseMusic();
                pathFile = pathFileParam
                Log.d(TAG, "setDataSource pathFile = $pathFile")


                mediaPlayer = MediaPlayer().apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build()
                    )
                    try {
                        // A failure here is swallowed. prepareAsync then throws
                        // IllegalStateException on the unset player, which routes to prepareFail.
                        setDataSource(pathFile)
                    } catch (e: Exception) {
                        print(false)
                    }
                    setVolume(volume , volume )
                    // On completion the player rewinds to 0 and shows the paused icon. isRunning
                    // stays true, so seeking and onResume still work.
                    setOnCompletionListener {
                        seekTo(0)
                        onPause()
                        activity.runOnUiThread {
                            setPlayPauseAudio(false);
                        }

                    }
                    setOnPreparedListener {
                        Log.d(TAG, "onPrepared")
                        if (mediaPlayer != null) {
                            try {
                                durationMusic = mediaPlayer!!.duration
                            } catch (e: IllegalStateException) {
                                print(e)
                            }
                            try {
                                mediaPlayer!!.seekTo(0)
                                mediaPlayer!!.start()
                            } catch (ex: Exception) {
                                Log.d("LOC_VP_98", "ex = $ex")
                            }

                            // Must be set before checkTime, because the poller loop runs only
                            // while isRunning is true.
                            isRunning = true

                            if (layoutPlay != null && layoutPlay?.isAttachedToWindow == true) {
                                layoutPlay?.post {
                                    imageViewIconPlayPause!!.visibility = View.VISIBLE
                                    seekBarMusicLibrary?.max = durationMusic
                                    setPlayPauseAudio(true);
                                }
                            }

                            // The overlay is found through the activity rather than layoutPlay, so
                            // it is hidden even when no layout is bound.
                            activity.findViewById<View>(R.id.layoutLoadingLibraryMusic)
                                .post {
                                    activity.findViewById<View>(R.id.layoutLoadingLibraryMusic)
                                        .visibility = View.GONE;
                                    val seekBar =
                                        activity.findViewById<SeekBar>(R.id.seekbarAudio);
                                    seekBar.visibility = View.VISIBLE;
                                }

                            checkTime()

                            // onNotification is called only after the player starts and polling
                            // begins.
                            onNotification()
                        }
                    }

                    try {
                        prepareAsync()
                    } catch (e: IllegalStateException) {
                        prepareFail();
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * Drops the unusable player, then reports the error if a callback was assigned.
     */
    internal fun prepareFail() {
        releaseMusic()
        if (::onPlayFileError.isInitialized) onPlayFileError()
    }

    internal fun checkTime() {
        // Stored in jobCoroutine so that releaseMusic can cancel it and wait for it to finish.
        jobCoroutine = GlobalScope.launch {
            run {
                try {
                    // The loop exits when releaseMusic clears isRunning, nulls the player or
                    // cancels the job.
                    while (isRunning && mediaPlayer != null && isActive) {
                        try {
                            onUpdateProgressUI(mediaPlayer!!.currentPosition)
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()
                        }
                        // Thread.sleep does not respond to coroutine cancellation. Cancellation is
                        // noticed only through the isActive check on each pass.
                        Thread.sleep(1000)
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    var ivResIcon: ImageView? = null
    var idResIcon = 0

    fun resetAlbumImage() {
        // Unlike findId, only positive ids are treated as real resources here.
        if (idResIcon > 0) {
            ivResIcon?.setImageResource(idResIcon)
        } else {
            ivResIcon?.setImageResource(R.drawable.thumb_music_1)
        }
    }

    fun onPause() {
        if (mediaPlayer != null) {
            try {
                // The icon switches to paused before the player pauses. A player that is not
                // playing is left untouched.
                if (mediaPlayer!!.isPlaying) {
                    setPlayPauseAudio(false);
                    mediaPlayer!!.pause()
                }
            } catch (e: IllegalStateException) {
                print(e)
            }
        }
    }

    fun onResume() {
        // The player resumes only after it has been prepared. The icon is not changed here.
        if (mediaPlayer != null && isRunning) {
            Log.d(TAG, "onResume mediaPlayer = $mediaPlayer")
            mediaPlayer!!.start()
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags act here, so progress set by the poller does not trigger seeks. Because
        // the bar's max is the duration, progress is in milliseconds. For example, dragging to the
        // middle of a 180000 ms track calls seekTo(90000).
        if (isStartTrackingTouch) {
            if (seekBarMusicLibrary != null && isRunning) {
                mediaPlayer?.seekTo(seekBar!!.progress)
            }
            // With no attached layout the seek still happens, but the time text is not updated.
            if (layoutPlay == null || !layoutPlay!!.isAttachedToWindow) {
                return
            }
            layoutPlay?.post {
                if (durationPlayMusicLibrary != null) {
                    durationPlayMusicLibrary!!.text =
                        AppUtil.formatSeconds(seekBarMusicLibrary?.progress!!.toLong())
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        isStartTrackingTouch = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        isStartTrackingTouch = false
    }

    /**
     * Shared between the seek listener callbacks and onUpdateProgressUI so that a drag is not
     * overwritten.
     */
    var isStartTrackingTouch = false
}
