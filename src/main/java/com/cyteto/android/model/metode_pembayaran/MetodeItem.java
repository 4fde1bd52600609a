package com.cyteto.android.model.metode_pembayaran;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MetodeItem implements Parcelable {
    private final String key;
    private final String name;
    // The sub-methods a chooser lists, such as a virtual account's banks; null for a direct method.
    private final List<MetodeItem> item;

    protected MetodeItem(Parcel in) {
        key = in.readString();
        name = in.readString();
        item = in.createTypedArrayList(CREATOR);
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<MetodeItem> getItem() {
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeTypedList(item);
    }

    public static final Creator<MetodeItem> CREATOR = new Creator<MetodeItem>() {
        @Override
        public MetodeItem createFromParcel(Parcel in) {
            return new MetodeItem(in);
        }

        @Override
        public MetodeItem[] newArray(int size) {
            return new MetodeItem[size];
        }
    };
}
