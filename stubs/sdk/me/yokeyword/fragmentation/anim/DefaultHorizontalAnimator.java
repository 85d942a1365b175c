// Stand-in for the Fragmentation library's DefaultHorizontalAnimator, written from the app's calls.
// Only a marker of the "horizontal" choice: it carries no animation resources, so nothing animates.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super();
    }
}
