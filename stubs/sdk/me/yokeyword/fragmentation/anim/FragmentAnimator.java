// Stand-in for the Fragmentation library's FragmentAnimator, written from the app's calls.
// A plain holder of four animation resource ids; this stand-in never runs the animations.
package me.yokeyword.fragmentation.anim;

/**
 * Unlike the library's FragmentAnimator, this stub is not Parcelable and has no setters.
 */
public class FragmentAnimator {
    protected int enter;
    protected int exit;
    protected int popEnter;
    protected int popExit;

    /** No animation (all ids 0). */
    public FragmentAnimator() {
    }

    public FragmentAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }
}
