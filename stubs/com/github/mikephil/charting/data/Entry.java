// Stand-in for MPAndroidChart's Entry (one x/y value; parcelable).
package com.github.mikephil.charting.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Entry implements Parcelable {
    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only x and y are written. The library's Entry also writes a flag and the attached data
        // object.
        dest.writeFloat(x);
        dest.writeFloat(y);
    }

    public static final Parcelable.Creator<Entry> CREATOR = new Parcelable.Creator<Entry>() {
        @Override
        public Entry createFromParcel(Parcel source) {
            return new Entry(source.readFloat(), source.readFloat());
        }

        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }
    };
}
