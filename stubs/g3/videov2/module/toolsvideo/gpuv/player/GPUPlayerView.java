/*
 * Stand-in for GPUVideo-android's com.daasuu.gpuv.player.GPUPlayerView (re-packaged here), a
 * GLSurfaceView that draws ExoPlayer's frames through a GlFilter. There is no GL here: a plain
 * view that holds the player and the filter and draws nothing.
 */
package g3.videov2.module.toolsvideo.gpuv.player;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlFilter;

public class GPUPlayerView extends View {
    private SimpleExoPlayer player;
    private GlFilter glFilter;
    private PlayerScaleType playerScaleType = PlayerScaleType.RESIZE_FIT_WIDTH;

    public GPUPlayerView(Context context) {
        super(context);
    }

    public GPUPlayerView setSimpleExoPlayer(SimpleExoPlayer player) {
        this.player = player;
        return this;
    }

    public void setGlFilter(GlFilter glFilter) {
        this.glFilter = glFilter;
    }

    public void setPlayerScaleType(PlayerScaleType playerScaleType) {
        this.playerScaleType = playerScaleType;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
