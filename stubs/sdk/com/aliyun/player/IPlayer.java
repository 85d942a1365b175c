// Stands in for the Aliyun player SDK's IPlayer (com.aliyun.player, not served): the player calls
// the app makes, and the scale modes. Only what the app calls.
package com.aliyun.player;

import android.view.Surface;
import android.view.SurfaceHolder;

public interface IPlayer {

    enum ScaleMode { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_TO_FILL }

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void surfaceChanged();

    void redraw();

    void prepare();

    void start();

    void pause();

    void reset();

    void release();

    void seekTo(long position);

    long getDuration();

    void setMute(boolean mute);

    boolean isMute();

    void setAutoPlay(boolean autoPlay);

    boolean isAutoPlay();

    void setScaleMode(ScaleMode mode);
}
