/*
 * Watchdog that detects when the main thread stops handling posted messages and then shows a hint.
 * When the service is created, a background thread loops while running is true: it records the
 * counter, posts a Runnable to the handler that advances the counter, sleeps five seconds, and
 * compares. The counter and the running flag are shared by the two threads. The first unchanged
 * comparison clears running, ends the loop and shows the toast once.
 */
package com.bravovel.freshstore.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.bravovel.freshstore.R;

import androidx.annotation.Nullable;
import unnamed.ToastHelper;

/**
 * @description ：ANR监测服务，检测主线程是否卡顿
 */
public class ANRService extends Service {
    /**
     * Advanced only by tickRunnable and wraps from 9 back to 0, so it only shows whether a tick
     * ran, not how many.
     */
    public int count;
    public int previousCount;
    /**
     * Created while the service object is built, which Android does on the main thread, so posted
     * Runnables run on the main looper.
     */
    public Handler handler = new Handler();
    public boolean running = true;
    
    public final void showAnrHint() {
        Context applicationContext = getApplicationContext();
        String anr_content = applicationContext.getString(R.string.sailors_shop_common_anr_hint);
        ToastHelper.show(applicationContext,anr_content);
    }

    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread; it cannot run while that thread is blocked, which is what
            // leaves count unchanged.
            count = (count + 1) % 10;
        }
    };

    public final void startMonitor() {
        //在子线程中定时向主线程投递计数任务，计数未变化说明主线程卡住
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    previousCount = count;
                    handler.post(tickRunnable);
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Example: previousCount is 3; if the main thread ran the tick during the
                    // sleep, count is 4 and looping continues; if count is still 3 after five
                    // seconds, the hint is shown.
                    if (count == previousCount) {
                        //主线程未响应，提示用户
                        running = false;
                        showAnrHint();
                    }
                }
            }
        }).start();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        startMonitor();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
