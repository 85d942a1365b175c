/*
 * Convenience wrappers around java.util.Timer, where each lambda is wrapped by timerTask into a
 * TimerTask whose run calls it with the task as receiver. The start functions create a new Timer
 * through createTimer, schedule one task on it and return the Timer, so the caller has to cancel
 * it to end its thread. The Timer extensions schedule on an existing timer and return the
 * TimerTask, so one task can be cancelled while the timer keeps running. Functions that call
 * schedule use fixed-delay repetition, and those that call scheduleAtFixedRate use fixed-rate
 * repetition.
 */
package unnamed

import java.util.Timer
import java.util.TimerTask

/** 创建定时器，延迟 [initialDelay] 毫秒后以固定速率按 [period] 重复执行 [action] */
public inline fun startFixedRateTimer(name: String? = null,
                                      daemon: Boolean = false,
                                      initialDelay: Long = 0,
                                      period: Long,
                                      crossinline action: TimerTask.() -> Unit): Timer {
    // The timer's thread starts with the Timer, and it is returned so the caller can later call
    // cancel to stop it.
    val timer = createTimer(name, daemon)
    // Fixed-rate: runs are planned from the first scheduled time, so a late run is followed by
    // quick catch-up runs.
    timer.scheduleAtFixedRate(timerTask(action), initialDelay, period)
    return timer
}

/** 创建定时器，从 [startAt] 开始以固定速率按 [period] 重复执行 [action] */
public inline fun startFixedRateTimerAt(name: String? = null,
                                        daemon: Boolean = false,
                                        startAt: java.util.Date,
                                        period: Long,
                                        crossinline action: TimerTask.() -> Unit): Timer {
    val timer = createTimer(name, daemon)
    // A startAt already in the past makes the first run happen at once, and missed periods are
    // then caught up at fixed rate.
    timer.scheduleAtFixedRate(timerTask(action), startAt, period)
    return timer
}

/**
 * Timer 循环任务，延迟 [delay] 毫秒后按 [period] 间隔重复执行
 */
public inline fun Timer.schedulePeriod(delay: Long, period: Long, crossinline action: TimerTask.() -> Unit): TimerTask {
    // The task is returned so the caller can cancel just this task while the timer keeps running.
    val timerTask = timerTask(action)
    // Fixed-delay: each next run is timed from when the previous run actually started, so delays
    // add up instead of being caught up.
    schedule(timerTask, delay, period)
    return timerTask
}

/** Timer 延迟 [delay] 毫秒后执行一次 */
public inline fun Timer.scheduleDelayed(delay: Long, crossinline action: TimerTask.() -> Unit): TimerTask {
    val timerTask = timerTask(action)
    // One-shot; a negative delay makes Timer.schedule throw IllegalArgumentException.
    schedule(timerTask, delay)
    return timerTask
}

/**
 * Repeats with fixed delay starting at time; a time in the past makes the first run happen at
 * once.
 */
public inline fun Timer.schedulePeriodAt(time: java.util.Date, period: Long, crossinline action: TimerTask.() -> Unit): TimerTask {
    val timerTask = timerTask(action)
    schedule(timerTask, time, period)
    return timerTask
}

/**
 * Runs once at time, or at once if time has already passed.
 */
public inline fun Timer.scheduleAt(time: java.util.Date, crossinline action: TimerTask.() -> Unit): TimerTask {
    val timerTask = timerTask(action)
    schedule(timerTask, time)
    return timerTask
}

/**
 * 该方法使用固定速率scheduleAtFixedRate()方法进行计划执行，延迟 [delay] 毫秒后按 [period] 重复执行。
 * 如果某次执行被延迟，则后续执行将快速连续发生以“追赶”。
 */
public inline fun Timer.scheduleFixedRate(delay: Long, period: Long, crossinline action: TimerTask.() -> Unit): TimerTask {
    val timerTask = timerTask(action)
    scheduleAtFixedRate(timerTask, delay, period)
    return timerTask
}

/**
 * 该方法使用固定速率scheduleAtFixedRate()方法进行计划。
 * 第一次执行安排在指定时间 [time]，之后按 [period] 重复执行。
 */
public inline fun Timer.scheduleFixedRateAt(time: java.util.Date, period: Long, crossinline action: TimerTask.() -> Unit): TimerTask {
    val timerTask = timerTask(action)
    scheduleAtFixedRate(timerTask, time, period)
    return timerTask
}

/**
 * Public inline functions inline their bodies into callers, so this internal helper must be
 * published for those inlined bodies to reach it.
 */
@PublishedApi
internal fun createTimer(name: String?, daemon: Boolean): Timer {
    // Without a name the Timer gets its default thread name; daemon true lets the JVM exit while
    // the timer thread is still alive.
    if (name == null) {
        return Timer(daemon)
    }
    return Timer(name, daemon)
}

/** 定时器，延迟 [delay] 毫秒后按 [period] 间隔重复执行 */
public inline fun startPeriodicTimer(name: String? = null,
                                     daemon: Boolean = false,
                                     delay: Long = 0L,
                                     period: Long,
                                     crossinline action: TimerTask.() -> Unit): Timer {
    val timer = createTimer(name, daemon)
    // Uses schedule, unlike startFixedRateTimer, so timing is fixed-delay.
    timer.schedule(timerTask(action), delay, period)
    return timer
}

/** 定时器，从 [startAt] 开始按 [period] 间隔重复执行 */
public inline fun startPeriodicTimerAt(name: String? = null,
                                     daemon: Boolean = false,
                                     startAt: java.util.Date,
                                     period: Long,
                                     crossinline action: TimerTask.() -> Unit): Timer {
    val timer = createTimer(name, daemon)
    timer.schedule(timerTask(action), startAt, period)
    return timer
}

/** 创建 [TimerTask] */
public inline fun timerTask(crossinline action: TimerTask.() -> Unit): TimerTask = object :TimerTask(){
    // The action runs with this TimerTask as receiver, so it can call cancel to stop its own
    // repetition; an exception thrown here ends the timer's thread.
    override fun run() {
        action()
    }

}
