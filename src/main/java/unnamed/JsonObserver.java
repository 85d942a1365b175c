/*
 * RxJava Observer for calls that return a raw ResponseBody. onNext reads the body to a String and
 * passes it to onSuccess. A read failure or a stream error goes through onError(Throwable) to
 * onFailed and on to onError(Throwable, String), so a subclass may override either failure hook.
 * The Disposable received at subscription joins the CompositeDisposable given to the constructor.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * Observer of a raw reply: hands the body, as text, to onSuccess, and a failure with its message
 * to onFailed. The subscription joins the given group, so disposing the group drops the reply.
 */
public abstract class JsonObserver<T extends ResponseBody> implements Observer<T> {

    /**
     * May be null; then subscriptions are not added to any group.
     */
    private final CompositeDisposable disposables;

    public JsonObserver(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public abstract void onSuccess(String json);

    /** A failed call; by default handed to onError(e, message). */
    public void onFailed(Throwable e, String message) {
        // A subclass that overrides onFailed without calling super never reaches onError(e,
        // message).
        onError(e, message);
    }

    /** The same as onFailed, for observers that name it so. */
    public void onError(Throwable e, String message) {
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (disposables != null) {
            disposables.add(d);
        }
    }

    @Override
    public void onNext(T body) {
        String json;
        try {
            // body.string() reads the whole body into memory and can throw if the connection
            // breaks mid-read.
            json = body.string();
        } catch (Exception e) {
            // A read failure takes the same path as a network error, and onSuccess is not called.
            onError(e);
            return;
        }
        onSuccess(json);
    }

    @Override
    public void onError(Throwable e) {
        // getMessage() can be null for exceptions created without a message.
        onFailed(e, e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
