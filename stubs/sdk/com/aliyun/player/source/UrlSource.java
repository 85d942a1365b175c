// Stands in for the Aliyun player SDK's UrlSource (com.aliyun.player.source, not served): the
// address of a video to play. Only what the app calls.
package com.aliyun.player.source;

public class UrlSource {
    private String uri;

    public void setUri(String uri) { this.uri = uri; }

    public String getUri() { return uri; }
}
