/*
 * Carries one video play record between Android components through Parcelable. writeToParcel
 * writes id, playDatetime, playCount and filePath in that order, and the Parcel constructor reads
 * them back in the same order.
 */
package com.bravovel.freshstore.lib.base.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoStat implements Parcelable {
    public String id;
    public long playDatetime;
    public int playCount;//播放次数
    public String filePath;

    public VideoStat() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeLong(this.playDatetime);
        dest.writeInt(this.playCount);
        dest.writeString(this.filePath);
    }

    /**
     * Must read in exactly the write order, because swapping two reads would misread or mix up the
     * fields.
     */
    public VideoStat(Parcel in) {
        this.id = in.readString();
        this.playDatetime = in.readLong();
        this.playCount = in.readInt();
        this.filePath = in.readString();
    }

    public static final Parcelable.Creator<VideoStat> CREATOR = new Parcelable.Creator<VideoStat>() {
        @Override
        public VideoStat createFromParcel(Parcel source) {
            return new VideoStat(source);
        }

        @Override
        public VideoStat[] newArray(int size) {
            return new VideoStat[size];
        }
    };
}
