/*
 * Stand-in for AndroidAutoSize's CancelAdapt (not served by any registry): the marker interface an
 * activity implements to opt out of screen-size adaptation. The stand-in adapts nothing.
 */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
