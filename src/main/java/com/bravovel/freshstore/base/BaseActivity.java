/*
 * Template for the app's activities: onCreate sets the layout from getLayoutId, then calls
 * initViews and then onAfterLoad, so subclasses override these hooks rather than onCreate.
 * attachBaseContext applies the saved locale before any resource is read, and onDestroy closes the
 * loading dialog and clears the subscriptions.
 */
package com.bravovel.freshstore.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import io.reactivex.disposables.CompositeDisposable;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivity;
import unnamed.LanguageManager;

/**
 * Base of the app's activities: shows the layout that getLayoutId names, then calls initViews (or
 * init) and onAfterLoad. Subscriptions added to disposables end with the activity.
 */
public abstract class BaseActivity extends SupportActivity {

    public final CompositeDisposable disposables = new CompositeDisposable();

    /** The language chosen in the app, once one is saved, takes the place of the system's. */
    @Override
    protected void attachBaseContext(Context base) {
        // When no language is saved, the base context is passed on unchanged and the system locale
        // applies.
        if (!LanguageManager.isLanguageUnset(base)) {
            // The locale is set on a copy, so the base context's own configuration is not changed.
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(LanguageManager.getCurrentLocale(base));
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        onAfterLoad();
    }

    public abstract int getLayoutId();

    /** Binds the page's views; by default init() does, for activities that name it so. */
    public void initViews() {
        init();
    }

    public void init() {
    }

    /** Called once the layout is set and initViews has run. */
    public void onAfterLoad() {
    }

    /** Adds {@code page} in {@code containerId} as the root of the page stack there. */
    public void addFragment(int containerId, ISupportFragment page) {
        loadRootFragment(containerId, page);
    }

    private ProgressDialog loadingDialog;

    /** Shows a loading dialog with the given text over the page, until hideLoading. */
    public void showLoading(String message) {
        // One dialog is built on first use and then reused, and later calls only change its
        // message. Back cannot cancel it, so only hideLoading closes it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing if showLoading was never called or the dialog is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away; clear() disposes every subscription
        // but leaves the container able to take new ones.
        hideLoading();
        disposables.clear();
        super.onDestroy();
    }
}
