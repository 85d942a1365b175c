// Stand-in for the Fragmentation library's ISupportFragment, written from the app's calls:
// the type of a page that the stack can start (every SupportFragment is one).
package me.yokeyword.fragmentation;

/**
 * Empty here; the library's ISupportFragment declares the page methods itself.
 */
public interface ISupportFragment {
}
