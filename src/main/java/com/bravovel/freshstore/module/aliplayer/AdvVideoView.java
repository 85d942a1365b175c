/*
 * Plays a video ad from a URL through an AliPlayer rendered into a SurfaceView from view_ad_video,
 * with a countdown skip label and a mute toggle. The player is created during construction, starts
 * muted and auto-plays once setDataSource prepares it. The AdListener gets onAdFinish on a
 * playback error, on completion, when the remaining time reaches zero or on a skip, and gets
 * onAdClick when the view itself is tapped. More than one of these finish paths can fire for a
 * single playback. release frees the player and is never called by the view itself.
 */
package com.bravovel.freshstore.module.aliplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aliyun.player.source.UrlSource;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoCode;
import androidx.annotation.Nullable;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.bean.InfoBean;
import com.bravovel.freshstore.R;

public class AdvVideoView extends ConstraintLayout {

    public TextView skipText;
    public ImageView muteIcon;

    public SurfaceView surfaceView;
    public AliPlayer player;

    public AdListener listener;

    public AdvVideoView(Context context) {
        super(context);
        initView(context);
    }

    public AdvVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdvVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * inflate attaches the layout to this view, so the lookups must follow it, and initPlayer must
     * come after the lookups because it uses surfaceView and skipText.
     */
    public final void initView(Context context) {
        inflate(context, R.layout.view_ad_video, this);
        skipText = findViewById(R.id.skip_tv);
        muteIcon = findViewById(R.id.is_mute_iv);
        surfaceView = findViewById(R.id.surfaceView);
        initPlayer();
        skipText.setOnClickListener(this::onSkipClick);
        this.setOnClickListener(this::onViewClick);
        muteIcon.setOnClickListener(this::onMuteClick);
    }

    public final void initPlayer() {
        player = AliPlayerFactory.createAliPlayer(getContext());
        // The display is attached when the surface is created and detached when it is destroyed,
        // so a player prepared before the surface exists starts rendering once the surface
        // appears.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                player.setDisplay(surfaceHolder);
                player.redraw();
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                player.redraw();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                player.setDisplay(null);
            }
        });
        player.setMute(true);
        player.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL);
        // With auto-play on, prepare in setDataSource is enough to start playback once the player
        // is ready.
        player.setAutoPlay(true);
        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo playerError) {
                if(listener != null) listener.onAdFinish();
            }
        });
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                if(listener != null) listener.onAdFinish();
            }
        });
        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoEvent) {
                if (infoEvent.getCode() == InfoCode.AutoPlayStart) {
                    // Rounds the duration to the nearest second: 15400 ms gives 15900/1000 = 15,
                    // and 15600 ms gives 16.
                    int counter = (int) ((player.getDuration() + 500)  / 1000);
                    skipText.setText(String.format("Melompati(%d)", counter));
                } else  if (infoEvent.getCode() == InfoCode.CurrentPosition) {
                    // For CurrentPosition events the extra value is the playback position in ms;
                    // for example, a 15000 ms ad at 12300 ms leaves 2700, and (2700 + 500) / 1000
                    // shows 3.
                    long leftTime = player.getDuration() - infoEvent.getExtraValue();
                    if (leftTime > 0) {
                        int counter = (int) ((leftTime + 500) / 1000);
                        skipText.setText(String.format("Melompati(%d)", counter));
                    } else {
                        // Once nothing is left, the label drops its number and the listener is
                        // told the ad is over, before any completion callback.
                        skipText.setText("Melompati");
                        if(listener != null) listener.onAdFinish();
                    }
                }
            }
        });
    }

    /**
     * Needs the player from construction; each call replaces the source and prepares again.
     */
    public void setDataSource(String url) {
        UrlSource uriSource = new UrlSource();
        uriSource.setUri(url);
        player.setDataSource(uriSource);
        player.prepare();
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @SensorsDataInstrumented
    private void onSkipClick(View v) {
        // Playback is stopped before the listener is notified, so the ad does not keep playing
        // behind whatever the listener shows next.
        player.stop();
        if(listener != null) listener.onAdFinish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onViewClick(View v) {
        if (listener != null) listener.onAdClick();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onMuteClick(View v) {
        // Flips the current mute state and switches the icon to match the new state.
        if (player.isMute()) {
            player.setMute(false);
            muteIcon.setImageResource(R.drawable.cook_volume_open);
        } else {
            player.setMute(true);
            muteIcon.setImageResource(R.drawable.cook_volume_close);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void release() {
        player.release();
    }

    public interface AdListener {

        void onAdFinish();

        void onAdClick();

    }
}
