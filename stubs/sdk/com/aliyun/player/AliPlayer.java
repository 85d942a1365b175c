// Stands in for the Aliyun player SDK's AliPlayer (com.aliyun.player, not served): a player fed
// from a URL source. Only what the app calls.
package com.aliyun.player;

import com.aliyun.player.source.UrlSource;

public interface AliPlayer extends IPlayer {
    void setDataSource(UrlSource source);
}
