// Stand-in for the Places SDK's AutocompleteActivityMode (Places 6.x needs Kotlin 2, which this
// build can't read), written from the app's calls.
package com.google.android.libraries.places.widget.model;

/** How the place search shows: over the page or on a page of its own (the stand-in shows both alike). */
public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }
