// Stands in for the Aliyun player SDK's AliPlayerFactory (com.aliyun.player, not served). Video
// decoding is not rebuilt: the player it makes keeps its settings (source, mute, auto play, scale
// mode, position) and draws nothing; a video it is given has no known length, so getDuration is 0.
package com.aliyun.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.source.UrlSource;

public class AliPlayerFactory {

    public static AliPlayer createAliPlayer(Context context) {
        return new StandInPlayer();
    }

    private static class StandInPlayer implements AliPlayer {
        private UrlSource source;
        private boolean mute;
        private boolean autoPlay;
        private long position;
        private ScaleMode scaleMode = ScaleMode.SCALE_ASPECT_FIT;

        @Override public void setDataSource(UrlSource source) { this.source = source; }
        @Override public void setDisplay(SurfaceHolder holder) { }
        @Override public void setSurface(Surface surface) { }
        @Override public void surfaceChanged() { }
        @Override public void redraw() { }
        @Override public void prepare() { }
        @Override public void start() { }
        @Override public void pause() { }
        @Override public void reset() { position = 0; }
        @Override public void release() { source = null; }
        @Override public void seekTo(long position) { this.position = position; }
        @Override public long getDuration() { return 0; }
        @Override public void setMute(boolean mute) { this.mute = mute; }
        @Override public boolean isMute() { return mute; }
        @Override public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
        @Override public boolean isAutoPlay() { return autoPlay; }
        @Override public void setScaleMode(ScaleMode mode) { this.scaleMode = mode; }
    }
}
