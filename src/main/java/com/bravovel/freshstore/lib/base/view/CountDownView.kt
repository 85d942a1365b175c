/*
 * Keeps one end time and an RxJava one-second interval that rewrites the digit views of whatever
 * layout setLayoutRes last inflated. startCountDown stores the end time and restarts the timer.
 * The timer lives only while the view is attached: onDetachedFromWindow disposes it, and
 * onAttachedToWindow restarts it for a stored end time. updateCountDown can also be called alone
 * to draw once without a timer, and views missing from the layout are skipped.
 */
package com.bravovel.freshstore.lib.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.bravovel.freshstore.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import unnamed.toggleVisible
import java.util.concurrent.TimeUnit

/**
 * Shows the time left until an end time in the layout given by setLayoutRes, which holds
 * day_tv (days, hidden under one day), tv_time0 (hours), tv_time2 (minutes) and tv_time4 (seconds).
 */
class CountDownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 0 means no count was started, which keeps onAttachedToWindow from starting a timer.
     */
    private var endTime = 0L
    private var timerDisposable: Disposable? = null

    /** Replaces the shown layout; callers then set its title and start or update the count. */
    fun setLayoutRes(layoutRes: Int) {
        removeAllViews()
        LayoutInflater.from(context).inflate(layoutRes, this, true)
    }

    /** Shows once the time left until endTime (all zeros once it has passed). */
    fun updateCountDown(endTime: Long) {
        // Whole seconds left, floored at 0 so that a past end time shows zeros. For example,
        // 90061000 ms left gives 90061 s, which is 25 hours; day_tv then shows 1 day and the
        // digits read 01, 01, 01.
        val left = Math.max(0L, (endTime - System.currentTimeMillis()) / 1000)
        val hours = left / 3600
        findViewById<TextView>(R.id.day_tv)?.apply {
            text = context.getString(R.string.count_down_days, hours / 24)
            toggleVisible(hours >= 24)
        }
        findViewById<TextView>(R.id.tv_time0)?.text = String.format("%02d", hours % 24)
        findViewById<TextView>(R.id.tv_time2)?.text = String.format("%02d", left / 60 % 60)
        findViewById<TextView>(R.id.tv_time4)?.text = String.format("%02d", left % 60)
    }

    /** Counts down to endTime, refreshing every second while the view is attached. */
    fun startCountDown(endTime: Long) {
        this.endTime = endTime
        startTimer()
    }

    private fun startTimer() {
        cancelTimer()
        updateCountDown(endTime)
        // A past end time or a detached view draws once and starts nothing; attaching later
        // retries.
        if (endTime > System.currentTimeMillis() && isAttachedToWindow) {
            timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateCountDown(endTime)
                    if (endTime <= System.currentTimeMillis()) cancelTimer()
                }
        }
    }

    private fun cancelTimer() {
        timerDisposable?.dispose()
        timerDisposable = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (endTime > 0) startTimer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelTimer()
    }
}
