/*
 * Sets six AliPlayer listeners, each forwarding straight to the one PlayerStateListener, so every
 * player report arrives through one interface.
 */
package unnamed;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;

/**
 * Connects all of a player's listeners to one PlayerStateListener.
 */
public class PlayerBinder {

    public static void bind(PlayerStateListener listener, AliPlayer player) {
        // The player's int height widens to the listener's float parameter.
        player.setOnVideoSizeChangedListener((width, height) -> listener.onVideoSizeChanged(width, height));
        player.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                listener.onLoadingBegin();
            }

            // Loading percentage and network speed are dropped, because the listener has no
            // callback for them.
            @Override
            public void onLoadingProgress(int percent, float netSpeed) {
            }

            @Override
            public void onLoadingEnd() {
                listener.onLoadingEnd();
            }
        });
        player.setOnErrorListener(listener::onError);
        player.setOnCompletionListener(listener::onCompletion);
        player.setOnStateChangedListener(listener::onStateChanged);
        player.setOnInfoListener(listener::onPlayerEvent);
    }
}
