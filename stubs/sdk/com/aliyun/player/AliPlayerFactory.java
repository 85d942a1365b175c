// Stands in for the Aliyun player SDK's AliPlayerFactory (com.aliyun.player, not served). Video
// decoding is not rebuilt: the player it makes keeps its settings (source, mute, auto play, scale
// mode, position) and draws nothing. As the SDK does, it reports its states to the state listener
// later, on the main thread (prepare: prepared, then started when auto play is on by then; start:
// started; pause: paused; stop: stopped; reset: idle); a video it is given has no known length,
// so getDuration is 0.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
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
        private OnInfoListener infoListener;
        private OnStateChangedListener stateListener;
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override public void setDataSource(UrlSource source) { this.source = source; changeState(initalized); }
        @Override public void setDisplay(SurfaceHolder holder) { }
        @Override public void setSurface(Surface surface) { }
        @Override public void surfaceChanged() { }
        @Override public void redraw() { }

        /** As the SDK's, preparing ends later (on the main thread): auto play set right after prepare counts. */
        @Override public void prepare() {
            if (source == null) return;
            main.post(new Runnable() {
                @Override public void run() {
                    if (source == null) return;
                    changeState(prepared);
                    if (autoPlay) {
                        changeState(started);
                        main.post(new Runnable() {
                            @Override public void run() {
                                InfoBean info = new InfoBean();
                                info.setCode(InfoCode.AutoPlayStart);
                                if (infoListener != null) infoListener.onInfo(info);
                            }
                        });
                    }
                }
            });
        }

        @Override public void start() { if (source != null) changeState(started); }
        @Override public void pause() { if (source != null) changeState(paused); }
        @Override public void stop() { if (source != null) changeState(stopped); }
        @Override public void reset() { position = 0; changeState(idle); }
        @Override public void release() { source = null; }
        /**
         * seekTo only stores the position and reports nothing in this stub, unlike the SDK, where
         * playback moves there.
         */
        @Override public void seekTo(long position) { this.position = position; }
        @Override public long getDuration() { return 0; }
        @Override public void setMute(boolean mute) { this.mute = mute; }
        @Override public boolean isMute() { return mute; }
        @Override public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
        @Override public boolean isAutoPlay() { return autoPlay; }
        @Override public void setScaleMode(ScaleMode mode) { this.scaleMode = mode; }

        @Override public void setOnInfoListener(OnInfoListener listener) { infoListener = listener; }
        /**
         * The error listener is dropped and never called in this stub, unlike the SDK, which
         * reports playback errors to it.
         */
        @Override public void setOnErrorListener(OnErrorListener listener) { }
        /**
         * The completion listener is dropped as well, so onCompletion never comes, whereas the SDK
         * calls it when a video plays to its end.
         */
        @Override public void setOnCompletionListener(OnCompletionListener listener) { }
        @Override public void setOnStateChangedListener(OnStateChangedListener listener) { stateListener = listener; }
        @Override public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) { }
        @Override public void setOnLoadingStatusListener(OnLoadingStatusListener listener) { }

        /** Reports the new state later on the main thread, as the SDK's callbacks come. */
        private void changeState(final int state) {
            main.post(new Runnable() {
                @Override public void run() {
                    if (stateListener != null) stateListener.onStateChanged(state);
                }
            });
        }
    }
}
