/*
 * Wraps the Google Play services fused location provider as a single-shot RxJava Observable of
 * Location values. Creating a LocationObservable immediately checks the device location settings.
 * When that check fails with a resolvable error, it offers the system resolution dialog; once the
 * settings pass, it requests updates. The constructor also schedules onTimeout. The first location
 * result, or the timeout, emits one Location to the observer recorded by subscribeActual,
 * completes, and removes the update request. Along the way a fix is copied into AppConfig and
 * EventTracker when both of its coordinates are non-zero.
 */
package com.bravovel.freshstore.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import unnamed.AppConfig;
import unnamed.EventTracker;
import unnamed.Logger;
import unnamed.NumberUtils;
import unnamed.PermissionHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;
import kotlin.Unit;

/*******************************************************************************
 * 位置服务客户端
 */
public class LocationClient {

    /**
     * 坐标值
     */
    public static class Location implements Parcelable {

        /**
         * 纬度
         */
        public double latitude;

        /**
         * 经度
         */
        public double longitude;

        /**
         * Not written to or read from the parcel, so it arrives null after a Parcelable round
         * trip.
         */
        public String name;

        /**
         * 街道地址
         */
        public String address;

        /**
         * 省
         */
        public String province;

        /**
         * 市
         */
        public String city;

        /**
         * 区
         */
        public String district;

        @Override
        public String toString() {
            // Formats as "province-city-district address": province A, city B, district C and
            // address D give "A-B-C D", and unset fields print as null.
            return String.format("%s-%s-%s %s", province, city, district, address);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds instances through the Parcel constructor, which must read the fields in exactly
         * the order writeToParcel writes them.
         */
        public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {

            @Override
            public Location createFromParcel(Parcel source) {
                return new Location(source);
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };


        /**
         * Write order is latitude, longitude, address, province, city, district; the Parcel
         * constructor mirrors it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeString(address);
            dest.writeString(province);
            dest.writeString(city);
            dest.writeString(district);
        }

        public Location() {
        }

        public Location(Parcel parcel) {
            latitude = parcel.readDouble();
            longitude = parcel.readDouble();
            address = parcel.readString();
            province = parcel.readString();
            city = parcel.readString();
            district = parcel.readString();
        }
    }


    /**
     * 创建地图坐标的链接
     *
     * @param interval 刷新间隔（毫秒）
     * @return 地图坐标值的链接
     */
    public static Observable<Location> createLocationObservable(int interval, Activity activity) {
        // Location work starts in the constructor, when the observable is created, not when it is
        // subscribed.
        return new LocationObservable(interval, activity);
    }


    /**
     * One instance holds one location request, one callback and one observer, and it completes
     * after its first Location.
     */
    public static class LocationObservable extends Observable<Location> {

        public final Activity activity;
        public final Context context;
        public final LocationRequest locationRequest;
        public FusedLocationProviderClient fusedLocationClient;//谷歌服务fuseLocation

        /**
         * Set by subscribeActual; read by locationCallback and onTimeout.
         */
        public Observer<? super Location> observer;

        public LocationObservable(int interval, Activity activity) {
            this.activity = activity;
            this.context = Utils.getApp();

            // A non-positive interval keeps the LocationRequest default interval, while the
            // fastest interval is fixed at 100 ms.
            locationRequest = LocationRequest.create();
            if (interval > 0)
                locationRequest.setInterval(interval);
            locationRequest.setFastestInterval(100);
            locationRequest.setPriority(102);

            // The provider client uses the application context from Utils.getApp, while the
            // settings check and the resolution dialog use the activity.
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

            //启动，先检查条件设置如本地gps是否开启

            checkLocationSettings(activity);

            // Schedules onTimeout through PermissionHelper.runDelayed with 10000 as the delay, so
            // a subscriber still gets a value if no fix arrives.
            PermissionHelper.INSTANCE.runDelayed(10000, this::onTimeout);
        }


        /**
         * 按照上面的条件检测客户设备的位置设置。
         * 首先创建一个包含位置请求的LocationSettingsRequest.Builder
         * 这个对象用于获取：GPS、WALN、HSPA和其他的可用的网络能为你的应用提供位置信息。
         */
        public final void checkLocationSettings(Activity activity) {

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);

            LocationSettingsRequest locationSettingsRequest = builder.build();

            // Settings are checked against the same locationRequest that is later passed to
            // requestLocationUpdates.
            LocationServices.getSettingsClient(activity)
                    .checkLocationSettings(locationSettingsRequest)
                    .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                        // Task listeners added without an executor run on the main thread, so
                        // Looper.myLooper() hands the main looper to requestLocationUpdates and
                        // location callbacks arrive there. The null check skips the request when
                        // removeLocationUpdates has already run, for example after a timeout or a
                        // dispose.
                        @Override
                        @SuppressLint("MissingPermission")
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            //设置满足，开始请求位置更新
                            if (fusedLocationClient != null)
                                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                        @Override
                        public void onComplete(@NonNull Task<LocationSettingsResponse> it) {
                            Logger.log("条件检测完成-----------------------------${it.isSuccessful}");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Failures that are not an ApiException, and status codes other than
                            // the two handled, are dropped, which leaves onTimeout to emit.
                            if (e instanceof ApiException) {
                                int statusCode = ((ApiException) e).getStatusCode();
                                switch (statusCode) {

                                    //可以解决的错误
                                    case 6:
                                        try {

                                            //将异常转换为可解决的异常，并调用startResolutionForResult
                                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                                            // The activity receives the dialog's outcome with
                                            // request code 789 in its activity-result callback; a
                                            // failed cast or a failure to send the intent is
                                            // caught and only logged.
                                            resolvableApiException.startResolutionForResult(activity, 789);

                                        } catch (Exception sendException) {
                                            Logger.log("PendingIntent无法执行请求。");
                                        }
                                        break;
                                    //设置无法更改
                                    case 8502:

                                        Logger.log("无法更改设置");
                                        break;
                                }
                            }
                        }
                    });
        }


        /**
         * Only the first location of the first batch becomes the emitted value, and updates are
         * removed afterwards so the provider stops sending them.
         */
        public LocationCallback locationCallback = new LocationCallback() {

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
            }

            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {

                //回调返回位置结果的数据

                android.location.Location mLocation = locationResult.getLocations().get(0);//获取位置数据集合后，进行取出

                // Only the coordinates are filled; name, address, province, city and district stay
                // null.
                Location location = new LocationClient.Location();
                location.latitude = mLocation.getLatitude();
                location.longitude = mLocation.getLongitude();
                // When either stored text coordinate parses to 0 through parseDoubleSafe, both
                // texts are replaced with this fix. For example, latitudeText "0" with
                // longitudeText "121.5" gets both values overwritten.
                if (NumberUtils.INSTANCE.parseDoubleSafe(AppConfig.latitudeText) == 0 || NumberUtils.INSTANCE.parseDoubleSafe(AppConfig.longitudeText) == 0) {
                    // 界面值为空时，更新此值为最新定位结果
                    AppConfig.latitudeText = String.valueOf(location.latitude);
                    AppConfig.longitudeText = String.valueOf(location.longitude);
                }
                // A fix with a zero latitude or longitude is still emitted, but it is not stored
                // in AppConfig or EventTracker.
                if (location.latitude != 0 && location.longitude != 0) {
                    EventTracker.getInstance().put("LATITUDE", String.valueOf(location.latitude));
                    EventTracker.getInstance().put("LONGITUDE", String.valueOf(location.longitude));
                    AppConfig.latitude = location.latitude;
                    AppConfig.longitude = location.longitude;
                }

                // Completing here and then removing updates makes this the only value from the
                // result path; removeLocationUpdates also nulls the client, so the pending
                // onTimeout does nothing.
                observer.onNext(location);
                observer.onComplete();
                PermissionHelper.dismiss(activity);
                removeLocationUpdates();
            }
        };

        @Override
        protected void subscribeActual(Observer<? super Location> observer) {
            this.observer = observer;
            // Disposing the subscription removes location updates, which also turns a later
            // onTimeout into a no-op.
            observer.onSubscribe(Disposables.fromRunnable(this::removeLocationUpdates));
            int locationFineRet = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

            if (locationFineRet != PackageManager.PERMISSION_GRANTED) {
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        /**
         * Only the first call does anything, because it nulls the client; that null is also what
         * the success listener and onTimeout check.
         */
        public final void removeLocationUpdates() {
            if (fusedLocationClient != null) {
                fusedLocationClient.removeLocationUpdates(locationCallback);
                fusedLocationClient = null;
            }
        }

        /**
         * Returns early when a result or a dispose has already cleared the client, or when no
         * observer is recorded yet. Otherwise it stops updates, emits an empty Location with 0.0
         * coordinates and null strings, and completes.
         */
        private Unit onTimeout() {
            if (fusedLocationClient == null || observer == null)
                return null;
            removeLocationUpdates();
            observer.onNext(new Location());
            observer.onComplete();

            return null;
        }
    }
}
