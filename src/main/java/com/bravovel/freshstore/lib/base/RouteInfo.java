/*
 * Sends a path and its argument Bundle through a Parcel. writeToParcel writes the path and then
 * the bundle, and the Parcel constructor must read them in that same order. toBundle returns the
 * held Bundle itself, not a copy.
 */
package com.bravovel.freshstore.lib.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page to open by its route path, with the arguments for it.
 */
public class RouteInfo implements Parcelable {

    public final String path;
    public final Bundle bundle;

    public RouteInfo(String path, Bundle bundle) {
        this.path = path;
        this.bundle = bundle;
    }

    /** The page's arguments. */
    public Bundle toBundle() {
        return bundle;
    }

    protected RouteInfo(Parcel in) {
        path = in.readString();
        // Read with this class's loader so that Parcelable values in the bundle can be rebuilt.
        bundle = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteInfo> CREATOR = new Creator<RouteInfo>() {
        @Override
        public RouteInfo createFromParcel(Parcel in) {
            return new RouteInfo(in);
        }

        @Override
        public RouteInfo[] newArray(int size) {
            return new RouteInfo[size];
        }
    };
}
