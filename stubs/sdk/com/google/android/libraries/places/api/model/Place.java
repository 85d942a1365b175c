// Stand-in for the Places SDK's Place (Places 6.x needs Kotlin 2, which this build can't read),
// written from the app's calls: the place the user typed in AutocompleteActivity.
package com.google.android.libraries.places.api.model;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

/** A place: its name, and its position where one is known (never, for a place only typed in). */
public final class Place {

    /** The kinds of data a place answer may hold. */
    public enum Field { ID, NAME, ADDRESS, LAT_LNG }

    private final String name;
    private final LatLng latLng;

    /**
     * A public constructor here; the Places SDK's Place is abstract and is built through
     * Place.builder().
     */
    public Place(String name, @Nullable LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public LatLng getLatLng() {
        return latLng;
    }
}
