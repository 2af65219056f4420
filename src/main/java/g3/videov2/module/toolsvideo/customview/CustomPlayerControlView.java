/*
 * The bar works in milliseconds: its max is the player's duration, its progress the position.
 * updateProgress is the one refresh path, called by player events, scrub end and setPlayer; while
 * playing it reposts itself, first cancelling any pending run so one is queued at most. Seeking
 * happens once, when the finger lifts.
 */
package g3.videov2.module.toolsvideo.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

import g3.videov2.module.toolsvideo.R;
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener;
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils;

/**
 * Player controls under the tool screens' video: a scrub bar with the position and duration
 * texts. While the player plays it reports the position every 200 ms to a ProgressUpdateListener;
 * scrubbing seeks the player and is bracketed by OnCustomScrubListener.onStart/onStop.
 * With setAutoUpdate(false) the two texts are left to the screen (speed tool).
 */
public class CustomPlayerControlView extends FrameLayout {

    public interface ProgressUpdateListener {
        void onProgressUpdate(long position, long bufferedPosition);
    }

    private static final long UPDATE_INTERVAL_MS = 200;

    private final TextView positionView;
    private final TextView durationView;
    private final SeekBar timeBar;
    @Nullable private Player player;
    @Nullable private ProgressUpdateListener progressUpdateListener;
    @Nullable private OnCustomScrubListener onCustomScrubListener;
    private boolean autoUpdate = true;
    /**
     * While true, updateProgress leaves bar, texts and listener alone so playback does not pull
     * the thumb from the finger.
     */
    private boolean scrubbing;
    /**
     * A single instance, so removeCallbacks cancels exactly the pending refresh.
     */
    private final Runnable updateProgressAction = this::updateProgress;
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            updateProgress();
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // A start of playback restarts the 200 ms polling, which stops whenever the player is
            // not playing.
            updateProgress();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateProgress();
        }
    };

    public CustomPlayerControlView(Context context) {
        this(context, null);
    }

    public CustomPlayerControlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPlayerControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true the layout's views become children of this frame; it must hold
        // the three exo_ ids below.
        LayoutInflater.from(context).inflate(R.layout.tools_video_custom_player_control_view, this, true);
        positionView = findViewById(R.id.exo_position);
        durationView = findViewById(R.id.exo_duration);
        timeBar = findViewById(R.id.exo_progress);
        timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // During a drag only the position text follows the thumb; the player is not sought
                // until release.
                if (fromUser && autoUpdate) positionView.setText(format(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                scrubbing = true;
                if (onCustomScrubListener != null) onCustomScrubListener.onStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cleared before the closing refresh, which would otherwise skip the bar; the seek
                // uses the thumb's millisecond value.
                scrubbing = false;
                if (player != null) player.seekTo(seekBar.getProgress());
                if (onCustomScrubListener != null) onCustomScrubListener.onStop();
                updateProgress();
            }
        });
    }

    @Nullable
    public Player getPlayer() {
        return player;
    }

    public void setPlayer(@Nullable Player player) {
        if (this.player == player) return;
        // The old player's listener is removed so its events no longer refresh this view.
        if (this.player != null) this.player.removeListener(playerListener);
        this.player = player;
        if (player != null) player.addListener(playerListener);
        updateProgress();
    }

    public void setProgressUpdateListener(@Nullable ProgressUpdateListener listener) {
        this.progressUpdateListener = listener;
    }

    public void setOnCustomScrubListener(@Nullable OnCustomScrubListener listener) {
        this.onCustomScrubListener = listener;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    private static String format(long positionMs) {
        // Whole seconds, truncated: 1999 ms gives 1.
        return ToolsVideoUtils.Companion.convertDurationFormat((int) (positionMs / 1000));
    }

    private void updateProgress() {
        // With no player the bar keeps its last values.
        removeCallbacks(updateProgressAction);
        if (player == null) return;
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        long buffered = player.getBufferedPosition();
        // An unknown or zero duration leaves the max as it was; the int casts hold up to about 24
        // days in milliseconds.
        if (duration != C.TIME_UNSET && duration > 0) timeBar.setMax((int) duration);
        if (!scrubbing) {
            timeBar.setProgress((int) position);
            timeBar.setSecondaryProgress((int) buffered);
            if (autoUpdate) {
                positionView.setText(format(position));
                if (duration != C.TIME_UNSET) durationView.setText(format(duration));
            }
            // Called even with autoUpdate off, so the screen can write the texts itself.
            if (progressUpdateListener != null) progressUpdateListener.onProgressUpdate(position, buffered);
        }
        // Paused or ended: no repost until the next player event.
        if (player.isPlaying()) postDelayed(updateProgressAction, UPDATE_INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the queued refresh once the view leaves the window.
        removeCallbacks(updateProgressAction);
    }
}
