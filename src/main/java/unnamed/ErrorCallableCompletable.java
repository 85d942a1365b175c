/*
 * A Completable that fails every subscriber right away. Each subscription calls the supplier again
 * to get the error to signal.
 */
package unnamed;

import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;

/**
 * calls the given Callable for the Throwable to be signalled to the child CompletableObservers.
 */
public final class ErrorCallableCompletable extends Completable {

    public final Callable<? extends Throwable> errorSupplier;

    public ErrorCallableCompletable(Callable<? extends Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        Throwable error;

        try {
            // A null result is turned into a NullPointerException, which the catch below signals
            // in its place.
            error = ObjectHelper.requireNonNull(errorSupplier.call(), "The error returned is null");
        } catch (Throwable ex) {
            error = ex;
            // Fatal errors are rethrown here instead of being delivered. Any other exception from
            // the supplier becomes the signalled error.
            Exceptions.throwIfFatal(ex);
        }

        // Calls onSubscribe with an empty disposable and then onError, so the observer gets both
        // callbacks in that order.
        EmptyDisposable.error(error, observer);
    }
}
