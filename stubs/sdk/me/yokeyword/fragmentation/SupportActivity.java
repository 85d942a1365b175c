// Stand-in for the Fragmentation library's SupportActivity, written from the app's calls.
// Its fragment stack is the back stack of getSupportFragmentManager() (see SupportFragment).
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {

    /** Loads {@code toFragment} as the root of the stack in {@code containerId}. */
    public void loadRootFragment(int containerId, ISupportFragment page) {
        SupportFragment toFragment = (SupportFragment) page;
        SupportFragment.addToStack(getSupportFragmentManager(), containerId, toFragment, null);
    }

    /** Starts {@code toFragment} on top of the current top fragment, in the same container, hiding it. */
    public void start(ISupportFragment page) {
        SupportFragment toFragment = (SupportFragment) page;
        FragmentManager fm = getSupportFragmentManager();
        SupportFragment top = SupportFragment.stackTop(fm);
        if (top == null) {
            throw new IllegalStateException("No fragment to start " + toFragment + " from: call loadRootFragment first");
        }
        SupportFragment.addToStack(fm, top.getId(), toFragment, top);
    }

    /** Pops the top fragment; finishes the activity when nothing is below it. */
    public void pop() {
        SupportFragment.popStack(this, getSupportFragmentManager());
    }

    /** Finds a fragment of exactly this class in getSupportFragmentManager(), or null (not annotated: callers get a platform type). */
    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        return SupportFragment.find(getSupportFragmentManager(), fragmentClass);
    }

    /** Overridable; nothing is animated by this stand-in. */
    public FragmentAnimator onCreateFragmentAnimator() {
        // The library's default is a DefaultVerticalAnimator; this returns a bare
        // FragmentAnimator.
        return new FragmentAnimator();
    }

    /**
     * Asks the top fragment (its visible children first) via onBackPressedSupport(); if none
     * consumes it, pops the top fragment, or finishes (finishAfterTransition) when it is the last.
     */
    @Override
    public void onBackPressed() {
        SupportFragment top = SupportFragment.stackTop(getSupportFragmentManager());
        if (top == null) {
            super.onBackPressed();
            return;
        }
        if (SupportFragment.dispatchBackPressed(top)) {
            return;
        }
        // The library's activity hands an unconsumed back press to its own overridable
        // onBackPressedSupport(); this one has no such method and pops directly.
        pop();
    }
}
