/*
 * Passes the fullscreen view's exit request to CookBookActivity.exitFullscreen, which restores the
 * inline surface and removes the overlay.
 */
package com.bravovel.freshstore.module.cookbook.ui.detail;

public class FullscreenExitListener implements FullVideoView.FullVideoListener {
    private final CookBookActivity activity;
    public FullscreenExitListener(CookBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExitRequested() {
        // 直接调用 CookBookActivity 中的退出全屏方法
        activity.exitFullscreen();
    }
}
