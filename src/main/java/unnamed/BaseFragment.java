/*
 * Base page for screens hosted through the Fragmentation library. onCreateView inflates the page's
 * layout. onViewCreated then runs initView and, after it, initData, so data loading can use views
 * that are already bound. The page owns one loading dialog and a group of Rx subscriptions, and
 * onDestroyView dismisses the one and clears the other. Most other members are pass-throughs that
 * give Fragmentation's navigation, visibility and back-key hooks the names pages call.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the app's pages: shows the layout that getLayoutId names and hands it to initView.
 * Subscriptions added to compositeDisposable end with the page's view.
 */
public abstract class BaseFragment extends SupportFragment {

    /**
     * onDestroyView calls clear rather than dispose, so the same group keeps accepting
     * subscriptions when the page builds a new view.
     */
    public final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /** compositeDisposable, under the name some pages use. */
    public final CompositeDisposable disposables = compositeDisposable;

    /** The page the user came from, where one is known. */
    public Fragment sourcePage;

    /** The page's layout; pages name it here or in getLayoutResId. */
    public int getLayoutId() {
        // A page must override either getLayoutId or getLayoutResId, since the fallback gives 0,
        // which names no layout.
        return getLayoutResId();
    }

    public int getLayoutResId() {
        return 0;
    }

    /** Binds the page's views; pages that name it initViews override that instead. */
    public void initView(View view, Bundle savedInstanceState) {
        // initView defaults to initViews, so a page overrides whichever name it uses, and the
        // other stays a pass-through.
        initViews(view, savedInstanceState);
    }

    public void initViews(View view, Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        // initData comes after initView, so pages that load data when shown can fill views that
        // are already bound.
        initData(savedInstanceState);
    }

    /** Called once initView has run: pages that load their data when shown override it. */
    public void initData(@Nullable Bundle savedInstanceState) {
    }

    /** The back key reaches the page through onBackPressed2. */
    @Override
    public boolean onBackPressedSupport() {
        return onBackPressed2();
    }

    /** True when the page used the back key itself; by default it does not. */
    public boolean onBackPressed2() {
        // By default the page defers to Fragmentation's own back handling.
        return super.onBackPressedSupport();
    }

    /** Opens a page above this one. */
    public void startFragment(ISupportFragment fragment) {
        start(fragment);
    }

    /**
     * The dialog is created lazily on the first showLoading call and reused until onDestroyView
     * drops it.
     */
    private ProgressDialog loadingDialog;

    /** Shows a loading dialog with the given text over the page, until hideLoading. */
    public void showLoading(String message) {
        // With no host activity there is no window to show the dialog in, so the call does
        // nothing.
        if (getActivity() == null) return;
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            // Being not cancelable, the dialog stays open through the back key, and only
            // hideLoading or onDestroyView closes it.
            loadingDialog.setCancelable(false);
        }
        // Calling showLoading again while the dialog is already showing only replaces its text.
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** The page stops being the one shown (Fragmentation's onSupportInvisible). */
    public void onInvisible() {
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        onInvisible();
    }

    /** The same as showLoading / hideLoading, as some pages name them. */
    public void showLoadingDialog(String message) {
        showLoading(message);
    }

    public void hideLoadingDialog() {
        hideLoading();
    }

    /** Opens a page in place of this one (the same as startFragmentWithPop). */
    public void startWithPopFragment(ISupportFragment fragment) {
        startWithPop(fragment);
    }

    /** Opens a page above this one with a launch mode (SINGLETOP, SINGLETASK). */
    public void startWithLaunchMode(ISupportFragment fragment, int launchMode) {
        start(fragment, launchMode);
    }

    /** Closes this page (the same as pop). */
    public void popFragment() {
        pop();
    }

    public void finishPage() {
        pop();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes, because a dialog still showing when its
        // window goes away is leaked. It is then set to null so the next view creates a fresh one.
        hideLoading();
        loadingDialog = null;
        // Every subscription added for this view is disposed here, so replies that arrive later
        // never touch views that are gone.
        compositeDisposable.clear();
        super.onDestroyView();
    }

    /** The host activity, under the names the pages use. */
    public SupportActivity getSupportActivity() {
        // _mActivity is the host that Fragmentation's SupportFragment keeps once the page is
        // attached. These three getters all return it.
        return _mActivity;
    }

    public SupportActivity getMActivity() {
        return _mActivity;
    }

    public Context getMContext() {
        return _mActivity;
    }

    /** Opens a page in place of this one. */
    public void startFragmentWithPop(ISupportFragment fragment) {
        startWithPop(fragment);
    }

    /** Shows fragment in this page's container containerId, in place of what it held. */
    public void replaceFragment(int containerId, Fragment fragment) {
        // commitAllowingStateLoss goes ahead even after the host saved its state, where commit
        // would throw. The swap can then be lost if the page is restored.
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /** Opens the dialer with phone filled in. */
    public void dialPhone(Context context, String phone) {
        KeyboardUtils2.callPhone(context, phone);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        onVisible();
    }

    /** This page (a View.OnClickListener) hears the clicks of these views. */
    public void setOnClickListener(View... views) {
        for (View view : views) {
            // A null view is skipped. If the page does not implement View.OnClickListener, no
            // listener is set at all.
            if (view != null && this instanceof View.OnClickListener) {
                view.setOnClickListener((View.OnClickListener) this);
            }
        }
    }

    /** Called each time the page becomes the one shown. */
    public void onVisible() {
    }

    /** Goes back as the back key does. */
    public void onBackPressed() {
        // This sends the key through the activity, so it meets the same handling as a press of the
        // real back key.
        _mActivity.onBackPressed();
    }
}
