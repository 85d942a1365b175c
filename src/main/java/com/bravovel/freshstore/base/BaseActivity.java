package com.bravovel.freshstore.base;

import android.os.Bundle;

import io.reactivex.disposables.CompositeDisposable;
import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the app's activities: shows the layout that getLayoutId names, then calls initViews and
 * onAfterLoad. Subscriptions added to disposables end with the activity.
 */
public abstract class BaseActivity extends SupportActivity {

    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        onAfterLoad();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    /** Called once the layout is set and initViews has run. */
    public void onAfterLoad() {
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
