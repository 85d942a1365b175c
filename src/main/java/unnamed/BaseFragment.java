package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the app's pages: shows the layout that getLayoutId names and hands it to initView.
 * Subscriptions added to compositeDisposable end with the page's view.
 */
public abstract class BaseFragment extends SupportFragment {

    public final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /** The page the user came from, where one is known. */
    public Fragment sourcePage;

    public abstract int getLayoutId();

    public abstract void initView(View view, Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        initData(savedInstanceState);
    }

    /** Called once initView has run: pages that load their data when shown override it. */
    public void initData(@Nullable Bundle savedInstanceState) {
    }

    /** Opens a page above this one. */
    public void startFragment(ISupportFragment fragment) {
        start(fragment);
    }

    private ProgressDialog loadingDialog;

    /** Shows a loading dialog with the given text over the page, until hideLoading. */
    public void showLoading(String message) {
        if (getActivity() == null) return;
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** The same as showLoading / hideLoading, as some pages name them. */
    public void showLoadingDialog(String message) {
        showLoading(message);
    }

    public void hideLoadingDialog() {
        hideLoading();
    }

    /** The host activity, under the name some pages use. */
    public SupportActivity getMActivity() {
        return _mActivity;
    }

    /** Opens a page in place of this one. */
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
        hideLoading();
        loadingDialog = null;
        compositeDisposable.clear();
        super.onDestroyView();
    }
}
