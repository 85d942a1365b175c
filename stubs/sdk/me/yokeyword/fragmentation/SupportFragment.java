// Stand-in for the Fragmentation library's SupportFragment, written from the app's calls.
// The stack of a level is the FragmentManager back stack: every loaded or started fragment is
// added with its own back stack entry (named by its tag), and the fragment below is hidden.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;
import java.util.UUID;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment implements ISupportFragment {
    /** Launch mode for {@link #start(SupportFragment, int)}: always add a new fragment. */
    public static final int STANDARD = 0;
    /** Launch mode for {@link #start(SupportFragment, int)}: do nothing if the top one has the same class. */
    public static final int SINGLETOP = 1;
    /** Launch mode for {@link #start(SupportFragment, int)}: go back to the stacked one of the same class, if any. */
    public static final int SINGLETASK = 2;

    private static final String KEY_REQUEST_CODE = "fragmentation_request_code";
    private static final String KEY_RESULT_CODE = "fragmentation_result_code";
    private static final String KEY_RESULT_DATA = "fragmentation_result_data";

    /** The host activity, set in onAttach (null when the host is not a SupportActivity). */
    protected SupportActivity _mActivity;

    private boolean mSupportVisible;
    private boolean mLazyInitDone;
    private boolean mVisibilityLocked;
    private Bundle mSavedState;
    /** Who gets onFragmentResult (set by startForResult; lost on recreation, then the one below gets it). */
    private Fragment mResultTarget;
    private boolean mResultDelivered;

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // Any other host leaves _mActivity null; the library's fragment throws in onAttach when
        // its activity is not an ISupportActivity.
        if (activity instanceof SupportActivity) {
            _mActivity = (SupportActivity) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed (popped) while started for a result: the starter hears back once the
        // FragmentManager is done, unless pop() already delivered it synchronously.
        if (isRemoving() && hasPendingResult()) {
            if (mResultTarget == null) {
                mResultTarget = topOf(getParentFragmentManager(), getId(), this);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliverResult();
                }
            });
        }
    }

    // ---------------------------------------------------------------- callbacks for subclasses

    /** Called once, right before the first onSupportVisible(). */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    /** Called when this fragment becomes the shown, resumed one (its parent being visible too). */
    public boolean isSupportVisible() {
        return mSupportVisible;
    }

    public void onSupportVisible() {
    }

    /** Called when this fragment stops being visible: hidden, covered by a started one, paused or popped. */
    public void onSupportInvisible() {
    }

    /** Back press from the activity; return true to consume it (children that are visible are asked first). */
    public boolean onBackPressedSupport() {
        return false;
    }

    /** Result of a fragment started with startForResult, called once that fragment is popped. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Overridable; nothing is animated by this stand-in. Defaults to the activity's choice. */
    public FragmentAnimator onCreateFragmentAnimator() {
        return _mActivity != null ? _mActivity.onCreateFragmentAnimator() : new FragmentAnimator();
    }

    // ---------------------------------------------------------------- navigation

    /** Loads {@code toFragment} as the root of this fragment's child container {@code containerId}. */
    public void loadRootFragment(int containerId, ISupportFragment page) {
        SupportFragment toFragment = (SupportFragment) page;
        addToStack(getChildFragmentManager(), containerId, toFragment, null);
    }

    /** Starts {@code toFragment} on top of the stack of this fragment's top-level host. */
    public void start(ISupportFragment page) {
        SupportFragment toFragment = (SupportFragment) page;
        start(toFragment, STANDARD);
    }

    /** Like start(toFragment); SINGLETOP does nothing when the top fragment has the same class, SINGLETASK pops back to a stacked one of that class. */
    public void start(ISupportFragment page, int launchMode) {
        SupportFragment toFragment = (SupportFragment) page;
        if (launchMode != STANDARD && launchMode != SINGLETOP && launchMode != SINGLETASK) {
            throw new IllegalArgumentException("Unsupported launch mode " + launchMode);
        }
        if (!isAdded()) {
            return;
        }
        // Always the outermost level here; the library's start uses the calling fragment's own
        // FragmentManager, so a child fragment starts pages within its parent's container.
        Fragment host = topLevelHost(this);
        FragmentManager fm = host.getParentFragmentManager();
        if (launchMode == SINGLETOP) {
            SupportFragment top = topOf(fm, host.getId(), null);
            if (top != null && top.getClass() == toFragment.getClass()) {
                // The library's SINGLETOP also hands toFragment's arguments to the existing top
                // fragment through onNewBundle(); here they are dropped, and this class has no
                // onNewBundle.
                return;
            }
        }
        if (launchMode == SINGLETASK) {
            Fragment stacked = find(fm, toFragment.getClass());
            if (stacked != null && stacked.getId() == host.getId() && stacked.getTag() != null
                    && hasBackStackEntry(fm, stacked.getTag())) {
                fm.popBackStack(stacked.getTag(), 0);
                // The library would also call onNewBundle on the fragment popped back to; here
                // that fragment just becomes the top again, unaware of toFragment's arguments.
                executePending(fm);
                return;
            }
        }
        addToStack(fm, host.getId(), toFragment, topOf(fm, host.getId(), null));
    }

    /** Starts {@code toFragment}; when it is popped, onFragmentResult(requestCode, ...) is called on this fragment. */
    public void startForResult(ISupportFragment page, int requestCode) {
        SupportFragment toFragment = (SupportFragment) page;
        if (!isAdded()) {
            return;
        }
        Bundle args = toFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            toFragment.setArguments(args);
        }
        args.putInt(KEY_REQUEST_CODE, requestCode);
        toFragment.mResultTarget = this;
        start(toFragment);
    }

    /** Starts {@code toFragment} and removes this fragment's top-level host from the stack. */
    public void startWithPop(ISupportFragment page) {
        SupportFragment toFragment = (SupportFragment) page;
        if (!isAdded()) {
            return;
        }
        final Fragment host = topLevelHost(this);
        final FragmentManager fm = host.getParentFragmentManager();
        runWhenStateNotSaved(requireActivity(), fm, new Runnable() {
            @Override
            public void run() {
                int containerId = host.getId();
                // The fragment below is shown by the pop and hidden again by the start: keep it quiet.
                SupportFragment below = topOf(fm, containerId, host);
                if (below != null) {
                    below.mVisibilityLocked = true;
                }
                try {
                    String name = host.getTag();
                    if (name != null && hasBackStackEntry(fm, name)) {
                        fm.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        fm.beginTransaction().remove(host).commitAllowingStateLoss();
                    }
                    executePending(fm);
                    addToStack(fm, containerId, toFragment, topOf(fm, containerId, null));
                } finally {
                    if (below != null) {
                        below.mVisibilityLocked = false;
                        below.updateVisibility();
                    }
                }
            }
        });
    }

    /** Pops the top fragment of this fragment's top-level stack (finishes the activity if nothing is below). */
    public void pop() {
        if (!isAdded()) {
            return;
        }
        // The top-level stack again; the library's pop() works on the calling fragment's own
        // FragmentManager, so from a child fragment it pops that child's level.
        popStack(requireActivity(), topLevelHost(this).getParentFragmentManager());
    }

    /**
     * Pops the fragments above the top-most one of {@code targetFragmentClass} on this fragment's
     * top-level stack, and that one too when {@code includeTargetFragment} (finishing the activity
     * when it is the last); nothing when no such fragment is stacked.
     */
    public void popTo(final Class<?> targetFragmentClass, final boolean includeTargetFragment) {
        if (!isAdded()) {
            return;
        }
        final FragmentActivity activity = requireActivity();
        // As in start and pop, the outermost level; the library's popTo searches the calling
        // fragment's own FragmentManager.
        final FragmentManager fm = topLevelHost(this).getParentFragmentManager();
        runWhenStateNotSaved(activity, fm, new Runnable() {
            @Override
            public void run() {
                Fragment target = null;
                List<Fragment> fragments = fm.getFragments();
                for (int i = fragments.size() - 1; i >= 0 && target == null; i--) {
                    if (fragments.get(i).getClass() == targetFragmentClass) {
                        target = fragments.get(i);
                    }
                }
                String name = target == null ? null : target.getTag();
                if (name == null || !hasBackStackEntry(fm, name)) {
                    return;
                }
                if (includeTargetFragment && name.equals(fm.getBackStackEntryAt(0).getName())) {
                    ActivityCompat.finishAfterTransition(activity);
                    return;
                }
                fm.popBackStack(name, includeTargetFragment ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
                executePending(fm);
            }
        });
    }

    /** Sets the result the starter gets (via onFragmentResult) once this fragment is popped. */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        Bundle args = getArguments();
        if (args == null || !args.containsKey(KEY_REQUEST_CODE)) {
            return; // not started for a result
        }
        args.putInt(KEY_RESULT_CODE, resultCode);
        args.putBundle(KEY_RESULT_DATA, bundle);
    }

    /** Finds a fragment of exactly this class, in this fragment's manager, then in its top-level host's. */
    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        if (!isAdded()) {
            return null;
        }
        FragmentManager own = getParentFragmentManager();
        T found = find(own, fragmentClass);
        FragmentManager hostFm = topLevelHost(this).getParentFragmentManager();
        if (found == null && hostFm != own) {
            found = find(hostFm, fragmentClass);
        }
        return found;
    }

    // ---------------------------------------------------------------- misc

    /** Runs {@code runnable} on the main thread, after what is queued there now. */
    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Hides the soft keyboard. */
    public void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = getView();
        }
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Focuses {@code view} and shows the soft keyboard for it. */
    public void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Asked at once; the library's showSoftInput waits a short delay after requestFocus
            // before asking for the keyboard.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---------------------------------------------------------------- internals

    @SuppressWarnings("deprecation")
    void updateVisibility() {
        if (mVisibilityLocked) {
            return;
        }
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint() && parentVisible();
        if (visible == mSupportVisible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                onLazyInitView(mSavedState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).updateVisibility();
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private boolean parentVisible() {
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent instanceof SupportFragment) {
                return ((SupportFragment) parent).mSupportVisible;
            }
            if (!parent.isResumed() || parent.isHidden() || !parent.getUserVisibleHint()) {
                return false;
            }
            parent = parent.getParentFragment();
        }
        return true;
    }

    private boolean hasPendingResult() {
        Bundle args = getArguments();
        return !mResultDelivered && args != null && args.containsKey(KEY_REQUEST_CODE);
    }

    /** Calls onFragmentResult on the starter, once. */
    void deliverResult() {
        if (!hasPendingResult()) {
            return;
        }
        mResultDelivered = true;
        Bundle args = getArguments();
        Fragment target = mResultTarget;
        mResultTarget = null;
        if (target instanceof SupportFragment && target.isAdded()) {
            ((SupportFragment) target).onFragmentResult(args.getInt(KEY_REQUEST_CODE),
                    args.getInt(KEY_RESULT_CODE, Activity.RESULT_CANCELED), args.getBundle(KEY_RESULT_DATA));
        }
    }

    /** Asks the visible children (top first, recursively) and then {@code fragment} itself. */
    static boolean dispatchBackPressed(SupportFragment fragment) {
        if (fragment.isAdded()) {
            List<Fragment> children = fragment.getChildFragmentManager().getFragments();
            for (int i = children.size() - 1; i >= 0; i--) {
                Fragment child = children.get(i);
                if (child instanceof SupportFragment && ((SupportFragment) child).mSupportVisible
                        && dispatchBackPressed((SupportFragment) child)) {
                    return true;
                }
            }
        }
        return fragment.onBackPressedSupport();
    }

    /** The outermost ancestor (or the fragment itself): the level start/pop work on. */
    static Fragment topLevelHost(Fragment fragment) {
        Fragment host = fragment;
        while (host.getParentFragment() != null) {
            host = host.getParentFragment();
        }
        return host;
    }

    /** Last added SupportFragment of {@code fm} (in {@code containerId} unless 0), other than {@code exclude}. */
    @Nullable
    static SupportFragment topOf(FragmentManager fm, int containerId, @Nullable Fragment exclude) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f != exclude && (containerId == 0 || f.getId() == containerId)) {
                return (SupportFragment) f;
            }
        }
        return null;
    }

    /**
     * The fragment of the top back stack entry (the page loaded or started last), or the last added
     * SupportFragment when that entry names none: fragments that a pager added without an entry
     * are not pages of the stack.
     */
    @Nullable
    static SupportFragment stackTop(FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        Fragment f = count == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
        return f instanceof SupportFragment ? (SupportFragment) f : topOf(fm, 0, null);
    }

    @Nullable
    static <T extends Fragment> T find(FragmentManager fm, Class<T> fragmentClass) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f.getClass() == fragmentClass) {
                return fragmentClass.cast(f);
            }
        }
        return null;
    }

    /** Adds {@code to} in {@code containerId} with its own back stack entry, hiding {@code below}. */
    static void addToStack(FragmentManager fm, int containerId, SupportFragment to, @Nullable Fragment below) {
        if (containerId == 0) {
            throw new IllegalStateException("No container to add " + to + " to: load a root fragment first");
        }
        String name = to.getClass().getName() + "#" + UUID.randomUUID();
        FragmentTransaction ft = fm.beginTransaction();
        if (below != null) {
            ft.hide(below);
        }
        ft.add(containerId, to, name).addToBackStack(name).commitAllowingStateLoss();
        executePending(fm);
    }

    /**
     * Pops the top entry of {@code fm} and delivers a pending result at once; with nothing below
     * the top fragment the activity finishes instead. Waits for the next resume if state is saved.
     */
    static void popStack(final FragmentActivity activity, final FragmentManager fm) {
        if (fm.isDestroyed()) {
            return;
        }
        runWhenStateNotSaved(activity, fm, new Runnable() {
            @Override
            public void run() {
                SupportFragment top = stackTop(fm);
                if (fm.getBackStackEntryCount() == 0 || top == null || topOf(fm, top.getId(), top) == null) {
                    ActivityCompat.finishAfterTransition(activity);
                    return;
                }
                fm.popBackStack();
                executePending(fm);
                if (!top.isAdded()) {
                    top.deliverResult();
                }
            }
        });
    }

    static void executePending(FragmentManager fm) {
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException alreadyExecuting) {
            // Called from inside a running transaction (or the manager is gone): a committed
            // transaction is then run by the FragmentManager once the current batch is done.
        }
    }

    /** Runs {@code action} now, or at the next ON_RESUME if {@code fm} has saved its state. */
    static void runWhenStateNotSaved(FragmentActivity activity, FragmentManager fm, final Runnable action) {
        if (!fm.isStateSaved()) {
            action.run();
            return;
        }
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    source.getLifecycle().removeObserver(this);
                    action.run();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    private static boolean hasBackStackEntry(FragmentManager fm, String name) {
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) {
                return true;
            }
        }
        return false;
    }
}
