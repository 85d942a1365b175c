/*
 * Offers helpers that run a lambda on the main, IO or computation scheduler, or run a periodic
 * tick. Each helper returns a Disposable, and disposing it before delivery cancels the work. Any
 * exception the task throws reaches the error consumer, which here only logs it at debug level.
 */
package unnamed

import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers as IoScheduler
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.Observable as EventObservable
import android.os.Looper
import com.blankj.utilcode.util.LogUtils
import java.util.concurrent.TimeUnit

/**
 * 基于 [EventObservable] 封装的简易工具，
 * 方便在 IO/计算/主线程 之间切换的异步任务执行。
 */
object RxTaskRunner {

    /**
     * 延迟 [delay] 毫秒后在主线程执行 [task]。
     */
    fun runDelayed(delay: Long, task: () -> Unit): Disposable =
        EventObservable.just(task)
            .delay(delay, TimeUnit.MILLISECONDS)
            .observeOn(MainScheduler.mainThread())
            .subscribe(
                { it() },
                { throwable -> LogUtils.d(throwable) }
            )

    /**
     * 在 IO 线程执行 [task]。
     */
    fun runOnIo(task: () -> Unit): Disposable =
        EventObservable.just(task)
            .observeOn(IoScheduler.io())
            .subscribe(
                { it() },
                { throwable -> LogUtils.d(throwable) }
            )

    /**
     * 在计算线程执行 [task]。
     */
    fun runOnComputation(task: () -> Unit): Disposable =
        EventObservable.just(task)
            .observeOn(IoScheduler.computation())
            .subscribe(
                { it() },
                { throwable -> LogUtils.d(throwable) }
            )

    /**
     * 在主线程执行 [task]。
     */
    fun runOnMain(task: () -> Unit): Disposable =
        EventObservable.just(task)
            .observeOn(MainScheduler.mainThread())
            .subscribe(
                { it() },
                { throwable -> LogUtils.d(throwable) }
            )

    /**
     * 自定义调度与错误处理的定时任务。
     */
    fun createInterval(
        initialDelay: Long,
        interval: Long,
        unit: TimeUnit,
        consumer: Consumer<Long>,
        errorConsumer: Consumer<Throwable> = IgnoreErrorConsumer()
    ): Disposable =
        EventObservable.interval(initialDelay, interval, unit)
            .observeOn(IoScheduler.computation())
            .subscribe(
                consumer,
                errorConsumer
            )

    /**
     * 默认的错误处理：忽略错误。
     */
    class IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
            // noop
        }
    }

    /**
     * 判断当前线程是否为主线程。
     */
    fun isMainThread(): Boolean =
        Thread.currentThread() == Looper.getMainLooper().thread
}
