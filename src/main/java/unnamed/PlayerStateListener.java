/*
 * Declares the callbacks that PlayerBinder fills, one for each player listener it sets.
 */
package unnamed;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;

/**
 * One listener for everything a video player reports; PlayerBinder connects it to a player.
 * States are the player's (2 prepared, 3 started, 4 paused, ...).
 */
public interface PlayerStateListener {
    /**
     * Height is a float while width is an int; PlayerBinder passes the player's int height
     * widened.
     */
    void onVideoSizeChanged(int videoWidth, float videoHeight);

    void onLoadingBegin();

    void onLoadingEnd();

    void onError(ErrorInfo playerError);

    void onCompletion();

    void onStateChanged(int playerState);

    void onPlayerEvent(InfoBean infoEvent);
}
