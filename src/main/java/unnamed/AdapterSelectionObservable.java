/*
 * Turns selection changes on an AdapterView into an RxJava stream of selection events. Through the
 * InitialValueObservable base, a subscriber first gets the current selection from getInitialValue.
 * After that it gets one event per change from an ItemSelectedListener installed on the view. The
 * listener is also the subscriber's Disposable, and each subscription installs its own listener in
 * place of whatever listener the view held.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.internal.Preconditions;
import com.jakewharton.rxbinding2.widget.AdapterViewItemSelectionEvent;
import com.jakewharton.rxbinding2.widget.AdapterViewNothingSelectionEvent;
import com.jakewharton.rxbinding2.widget.AdapterViewSelectionEvent;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

public final class AdapterSelectionObservable extends InitialValueObservable<AdapterViewSelectionEvent> {
    public final AdapterView<?> adapterView;

    public AdapterSelectionObservable(AdapterView<?> adapterView) {
        this.adapterView = adapterView;
    }

    @Override
    public void subscribeListener(Observer<? super AdapterViewSelectionEvent> observer) {
        // A listener is registered only when the main-thread check passes; otherwise nothing is
        // installed and onSubscribe is not called here.
        if (Preconditions.checkMainThread(observer)) {
            AdapterView<?> view = this.adapterView;
            final ItemSelectedListener itemSelectedListener = new ItemSelectedListener(view, observer);
            view.setOnItemSelectedListener(itemSelectedListener);
            // The listener is handed over as the Disposable only after it is set, so disposing it
            // can clear it from the view.
            observer.onSubscribe(itemSelectedListener);
        }
    }

    @Override
    public AdapterViewSelectionEvent getInitialValue() {
        int selectedItemPosition = this.adapterView.getSelectedItemPosition();
        // Minus one is AdapterView.INVALID_POSITION, meaning no row is selected, so the initial
        // value is a nothing-selected event instead of an item event.
        if (selectedItemPosition == -1) {
            return AdapterViewNothingSelectionEvent.create(this.adapterView);
        }
        return AdapterViewItemSelectionEvent.create(this.adapterView, this.adapterView.getSelectedView(), selectedItemPosition, this.adapterView.getSelectedItemId());
    }

    public static final class ItemSelectedListener extends MainThreadDisposable implements AdapterView.OnItemSelectedListener {
        public final AdapterView<?> adapterView;
        public final Observer<? super AdapterViewSelectionEvent> observer;

        public ItemSelectedListener(AdapterView<?> adapterView, Observer<? super AdapterViewSelectionEvent> observer) {
            this.adapterView = adapterView;
            this.observer = observer;
        }

        @Override
        public void onDispose() {
            // MainThreadDisposable runs this on the main thread when the subscription is disposed.
            this.adapterView.setOnItemSelectedListener(null);
        }

        @Override
        @SensorsDataInstrumented
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // After disposal, events are dropped, but the auto-track call below still runs for
            // every selection.
            if (!isDisposed()) {
                this.observer.onNext(AdapterViewItemSelectionEvent.create(parent, view, position, id));
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (!isDisposed()) {
                this.observer.onNext(AdapterViewNothingSelectionEvent.create(parent));
            }
        }
    }
}
