/*
 * Shows an image ad loaded with Glide under a skip label that counts down once per second on the
 * main thread. showAd starts an RxJava interval whose ticks go to onCountdownTick. That method
 * rewrites the label and calls the listener's onSkip on the last tick. Tapping the label also
 * calls onSkip, and tapping the image calls onAdClick. The subscription is kept in a field so
 * cancelCountdown can dispose of it.
 */
package com.bravovel.freshstore.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bravovel.freshstore.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.concurrent.TimeUnit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * 图片广告位
 */
public class AdvPictureView extends ConstraintLayout {
    public final static long DEFAULT_DURATION = 3;
    public interface AdListener {
        void onAdClick();
        void onSkip();
    }

    public TextView skipText;
    public ImageView adImage;

    public Disposable countdown;
    public AdvPictureView.AdListener listener;

    public AdvPictureView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AdvPictureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdvPictureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        inflate(context, R.layout.view_ad_picture, AdvPictureView.this);
        skipText = findViewById(R.id.skip_tv);
        skipText.setOnClickListener(this::onSkipClick);
        adImage = findViewById(R.id.ad_iv);
        adImage.setOnClickListener(this::onImageClick);
    }

    /**
     * Disposes only a subscription that is still live, then clears the field.
     */
    public void cancelCountdown() {
        if (countdown != null && !countdown.isDisposed()) {
            countdown.dispose();
            countdown = null;
        }
    }

    /**
     * 显示一个广告，0秒结束
     */
    public void showAd(String url, int duration) {
        // Durations below one second are raised to 1, so the interval emits at least one tick and
        // onSkip still fires.
        if (duration < 1) duration = 1;
        Glide.with(this).load(url).into(adImage);
        skipText.setText(String.format("Melompati(%d)", duration));
        // The lambda needs an effectively final copy because duration may have been reassigned
        // above.
        int finalDuration = duration;
        // intervalRange(1, duration, 1, 1, SECONDS) emits 1 up to duration, the first after one
        // second. With duration 3 the label reads 3 at once, then 2, then 1, and at the third tick
        // it shows the plain text and calls onSkip.
        countdown = Observable.intervalRange(1, duration, 1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> onCountdownTick(finalDuration, l));
    }

    /**
     * 点击图片
     */
    @SensorsDataInstrumented
    private void onImageClick(View view) {
        if (listener != null)
            listener.onAdClick();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 点击跳过
     */
    @SensorsDataInstrumented
    private void onSkipClick(View view) {
        if (listener != null)
            listener.onSkip();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onCountdownTick(int duration, Long t) throws Exception {
        // duration is compared with the unboxed Long tick, so the final tick matches once t
        // reaches duration.
        if (duration == t) {
            skipText.setText("Melompati");
            if (listener != null) listener.onSkip();
            return;
        }
        skipText.setText(String.format("Melompati(%d)", duration - t));
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }
}
