/*
 * Full-screen overlay that draws a shared AliPlayer onto its own SurfaceView and updates the
 * on-screen controls from calls made by the host. The host passes player callbacks to
 * onPlayerEvent, onPlayerStateChanged and the loading methods, which update isPlaying, the seek
 * bar, the time labels, the cover and the loading bar. Taps on the surface toggle the play button,
 * and scheduleAutoHide hides it three seconds later while the video plays, using RxJava timers
 * that are added to the CompositeDisposable given through setCmpositeDisposable. Timers started
 * before that container is set are not added to it. Leaving the screen is left to the
 * FullVideoListener.
 */
package com.bravovel.freshstore.module.cookbook.ui.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.concurrent.TimeUnit;

import com.aliyun.player.AliPlayer;
import com.bravovel.freshstore.R;
import io.reactivex.Observable;
import unnamed.ImageLoader2;
import com.aliyun.player.bean.InfoCode;
import io.reactivex.android.schedulers.AndroidSchedulers;
import androidx.annotation.Nullable;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.VideoUtils;

/**
 * Full-screen overlay around a shared AliPlayer. It draws to its own SurfaceView and has a play
 * button that auto-hides, a seek bar, time labels and a mute toggle. Back and switch-screen both
 * just ask the listener to exit.
 */
public class FullVideoView extends RelativeLayout {

    public interface FullVideoListener {
        void onExitRequested();
    }

    /**
     * Timers from scheduleAutoHide are added to this container so the host can dispose of them
     * together.
     */
    public void setCmpositeDisposable(CompositeDisposable cmpositeDisposable) {
        this.compositeDisposable = cmpositeDisposable;
    }

    public CompositeDisposable compositeDisposable;
    public AliPlayer player;

    public void onEventReceived(ErrorInfo event) {
    }


    public void onPlayerEvent(InfoBean event) {
        if (event.getCode() == InfoCode.AutoPlayStart) {
            // Adding 500 before the integer division rounds to the nearest second: 12,600 ms gives
            // 13 and 12,400 ms gives 12.
            long total = player.getDuration();
            total += 500;//四舍五入
            int s = (int) (total / 1000);
            totalTimeText.setText(s + "");
        } else if (event.getCode() == InfoCode.CurrentPosition) {
            //更新进度
            int total = (int) player.getDuration();
            // The position and the duration are both narrowed to int before they reach the seek
            // bar.
            int current = (int) event.getExtraValue();
            updateProgress(total, current);
        }
    }

    /**
     * isLoading records the state, while setIsLoading changes only the views.
     */
    public void onLoadingStart() {
        isLoading = true;
        setIsLoading(true);
    }

    public void onLoadingFinished() {
        isLoading = false;
        setIsLoading(false);
    }

    /**
     * Showing the loader also hides the play button. Hiding the loader leaves the play button as
     * it is, for onPlayerStateChanged or a tap to bring back.
     */
    public void setIsLoading(boolean isLoadnig) {
        if (isLoadnig) {
            loadingBar.setVisibility(VISIBLE);
            playButton.setVisibility(GONE);
        } else {
            loadingBar.setVisibility(GONE);
        }
    }

    /**
     * Only state 3 counts as playing, and it hides the cover, the play button and the loader. Any
     * other state just clears isPlaying. The play icon is refreshed in both cases.
     */
    public void onPlayerStateChanged(int state) {
        if (state == 3) {
            isPlaying = true;
            coverImage.setVisibility(GONE);
            playButton.setVisibility(GONE);
            loadingBar.setVisibility(GONE);
        } else {
            isPlaying = false;
        }
        VideoUtils.updatePlayIcon(playButton, isPlaying);
    }

    /**
     * Shows the play button and hides the loader only while isPlaying is true; when not playing it
     * does nothing.
     */
    public void showPlayButtonIfPaused() {
        if (isPlaying) {
            playButton.setVisibility(VISIBLE);
            loadingBar.setVisibility(GONE);
        }
    }

    public FullVideoListener listener;
    public ImageView backButton, muteButton;
    public TextView playTimeText, totalTimeText;
    public AppCompatSeekBar seekBar;
    public ImageView switchScreenButton;
    public RelativeLayout controlContainer;
    public SurfaceView surfaceView;
    public ImageView playButton, coverImage;
    public ProgressBar loadingBar;
    /**
     * Boxed Boolean that is unboxed in every condition that reads it, so it must never be set to
     * null.
     */
    public Boolean isPlaying = false;//播放状态
    public Context context;
    public boolean isLoading = false;
    /**
     * Used as the surface height when ratio is above 1 or not positive; see inflateViews.
     */
    public int videoHeight;
    public float ratio;

    /**
     * Fields are set before initView because inflateViews reads ratio and videoHeight, and
     * initSurface reads player.
     */
    public FullVideoView(Context context, AliPlayer player, int videoHeight, float ratio) {
        super(context);
        this.context = context;
        this.player = player;
        this.videoHeight = videoHeight;
        this.ratio = ratio;
        initView(context);
    }

    /**
     * These constructors fix ratio at 1, so the surface always fills the view and videoHeight is
     * not used for its size.
     */
    public FullVideoView(Context context, @Nullable AttributeSet attrs, AliPlayer player, int videoHeight) {
        super(context, attrs);
        this.context = context;
        this.player = player;
        this.videoHeight = videoHeight;
        this.ratio = 1;
        initView(context);
    }

    public FullVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, AliPlayer player, int videoHeight) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.player = player;
        this.videoHeight = videoHeight;
        this.ratio = 1;
        initView(context);
    }

    public void setListener(FullVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters: the views must be found before listeners are attached to them and before
     * initSurface sets the seek bar and the mute icon.
     */
    public final void initView(Context context) {
        inflateViews(context);
        setListeners();
        initSurface();
    }

    /**
     * 初始化播放器surface
     */
    public final void initSurface() {
        // The player draws only while it has a surface. It is bound and redrawn on creation and on
        // every size change, and given null on destroy so it keeps no surface that has been
        // released.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                player.setDisplay(surfaceHolder);
                player.redraw();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                player.setDisplay(surfaceHolder);
                player.redraw();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                player.setDisplay(null);
            }
        });
        // The seek range uses the player's duration in the player's own units, so progress values
        // can go straight to seekTo. updateProgress sets the range again on each position event.
        seekBar.setMax((int) player.getDuration());
        // The icon follows the player's current mute state, because the player is shared and may
        // already be muted.
        if(player.isMute()){
            muteButton.setImageResource(R.drawable.cook_volume_close);
        } else {
            muteButton.setImageResource(R.drawable.cook_volume_open);
        }
    }

    /**
     * Each call starts another auto-hide timer, so a visible button disappears after three seconds
     * if the video is still playing.
     */
    public void updatePlayState(boolean isPlaying, int visibility) {
        this.isPlaying = isPlaying;
        VideoUtils.updatePlayIcon(playButton, isPlaying);
        playButton.setVisibility(visibility);
        scheduleAutoHide(playButton);
    }

    public final void setListeners() {
        backButton.setOnClickListener(v -> onBackClick(v));
        switchScreenButton.setOnClickListener(v -> onSwitchScreenClick(v));
        muteButton.setOnClickListener(v -> onMuteClick(v));

        playButton.setOnClickListener(v -> onPlayClick(v));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the user lets go of the thumb; dragging alone does not move
                // playback.
                player.seekTo(seekBar.getProgress());
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        surfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN toggles the button, and nothing toggles while the loader is
                // visible. Returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (loadingBar != null && loadingBar.getVisibility() == VISIBLE) {

                    } else {
                        if (playButton.getVisibility() == VISIBLE) {
                            playButton.setVisibility(GONE);
                        } else {
                            playButton.setVisibility(VISIBLE);
                        }
                        scheduleAutoHide(playButton);
                    }
                }
                return false;
            }
        });
        // Consumes every touch on the control bar, so those touches are not passed up to the
        // parent's onTouchEvent.
        controlContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Consumes every touch that reaches this overlay, so views behind the full-screen view receive
     * none of them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Max is set before progress, because SeekBar clamps progress to the current max and an older,
     * smaller max would cut the value.
     */
    public void updateProgress(int total, int curPlayTime) {
        seekBar.setMax(total);
        seekBar.setProgress(curPlayTime);
        playTimeText.setText(VideoUtils.formatTime(curPlayTime));
        totalTimeText.setText(VideoUtils.formatTime(total));
    }

    /**
     * A ratio in (0, 1] gives a surface that fills the view. Any other ratio, including 0 or a
     * negative value, uses full width with the fixed videoHeight. For example, ratio 0.56 fills
     * the view, while ratio 1.78 uses videoHeight.
     */
    public final void inflateViews(Context context) {
        inflate(context, R.layout.cookbook_video_full_layout, this);
        backButton = findViewById(R.id.iv_full_back);
        muteButton = findViewById(R.id.iv_full_mute_control);
        playTimeText = findViewById(R.id.tv_full_play_time);
        seekBar = findViewById(R.id.seekBar_full_process_control);
        totalTimeText = findViewById(R.id.tv_full_total_time);
        switchScreenButton = findViewById(R.id.iv_full_switch_screen);
        surfaceView = findViewById(R.id.full_surfaceview);
        playButton = findViewById(R.id.iv_video_play);
        coverImage = findViewById(R.id.iv_cover);
        loadingBar = findViewById(R.id.pb_video_loading);
        controlContainer = findViewById(R.id.rl_control_container);
        if (ratio <= 1 && ratio > 0) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            surfaceView.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, videoHeight);
            surfaceView.setLayoutParams(lp);
        }
    }

    /**
     * Timer callback: it hides the view only if the view is still visible and the video is playing
     * at that moment, so a paused video keeps its button.
     */
    private void hideViewIfPlaying(View view, Long aLong) throws Exception {
        if (view != null && view.getVisibility() == VISIBLE && isPlaying) {
            view.setVisibility(GONE);
        }
    }

    // hides the given view after 3 seconds if the video is still playing
    public final void scheduleAutoHide(View view) {
        // Observable.timer fires on RxJava's computation scheduler, so observeOn moves the hide
        // step to the main thread, where views may be changed.
        Disposable d = Observable.timer(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> hideViewIfPlaying(view, aLong));
        if (compositeDisposable != null) {
            compositeDisposable.add(d);
        }
    }

    public void setIvCover(String url) {
        ImageLoader2.loadImage(context, url, coverImage);
    }

    /**
     * Rewinds and resets the player, then brings back the starting look with the play icon and the
     * cover shown.
     */
    public void reset() {
        player.seekTo(0);
        player.reset();
        isPlaying = false;
        playButton.setImageResource(R.drawable.cook_book_play);
        playButton.setVisibility(VISIBLE);
        coverImage.setVisibility(VISIBLE);
    }

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        if (null != listener) {
            listener.onExitRequested();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onSwitchScreenClick(View v) {
        if (null != listener) {
            listener.onExitRequested();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onMuteClick(View v) {
        // Toggles the player's mute and keeps the icon in step; the mute state lives in the
        // player, not in this view.
        if(player.isMute()){
            player.setMute(false);
            muteButton.setImageResource(R.drawable.cook_volume_open);
        } else {
            player.setMute(true);
            muteButton.setImageResource(R.drawable.cook_volume_close);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onPlayClick(View v) {
        new StringBuilder().append("mAliPlayer.isAutoPlay()=").append(player.isAutoPlay());
        if (isPlaying) {//如果正在播放点击后则需要暂停
            playButton.setImageResource(R.drawable.cook_book_play);
            player.pause();
        } else {
            playButton.setImageResource(R.drawable.cook_book_pause);
            // The button hides when playback starts and stays visible when the video pauses.
            playButton.setVisibility(GONE);
            player.start();
        }
        // isPlaying flips at once instead of waiting for onPlayerStateChanged, so a second tap
        // reverses the first one even before the player reports back.
        isPlaying = !isPlaying;
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
