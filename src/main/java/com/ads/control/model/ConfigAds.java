/*
 * Holds two parallel groups of fields, newapp_ and other_, plus one trailing int, and moves them
 * through Android Parcels. Each group is a boolean flag followed by eight strings. writeToParcel,
 * the Parcel constructor and readFromParcel must all handle the fields in the same order and with
 * the same types. Otherwise every later field would be read from the wrong position.
 */
package com.ads.control.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * Keep stops code shrinking from removing or renaming this class and its public fields.
 */
@Keep
public class ConfigAds implements Parcelable {

    public boolean newapp_redirect;
    public String newapp_package;
    public String newapp_name;
    public String newapp_icon;
    public String newapp_des1;
    public String newapp_des2;
    public String newapp_img1;
    public String newapp_img2;
    public String newapp_img3;

    public boolean other_redirect;
    public String other_package;
    public String other_name;
    public String other_icon;
    public String other_des1;
    public String other_des2;
    public String other_img1;
    public String other_img2;
    public String other_img3;

    /**
     * Serialized last, after both groups, in every read and write path.
     */
    public int newapp_redirect_percent;
    public ConfigAds() {
    }

    protected ConfigAds(Parcel in) {
        // Booleans travel as one byte, and any nonzero byte is read back as true.
        newapp_redirect = in.readByte() != 0;
        newapp_package = in.readString();
        newapp_name = in.readString();
        newapp_icon = in.readString();
        newapp_des1 = in.readString();
        newapp_des2 = in.readString();
        newapp_img1 = in.readString();
        newapp_img2 = in.readString();
        newapp_img3 = in.readString();

        other_redirect = in.readByte() != 0;
        other_package = in.readString();
        other_name = in.readString();
        other_icon = in.readString();
        other_des1 = in.readString();
        other_des2 = in.readString();
        other_img1 = in.readString();
        other_img2 = in.readString();
        other_img3 = in.readString();

        newapp_redirect_percent = in.readInt();
    }

    /**
     * Required by Parcelable; it rebuilds instances through the Parcel constructor and allocates
     * arrays of the requested size.
     */
    public static final Creator<ConfigAds> CREATOR = new Creator<ConfigAds>() {
        @Override
        public ConfigAds createFromParcel(Parcel in) {
            return new ConfigAds(in);
        }

        @Override
        public ConfigAds[] newArray(int size) {
            return new ConfigAds[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Fills an existing instance with the same reads, in the same order, as the Parcel
     * constructor, so a change to one must be made to the other and to writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        newapp_redirect = in.readByte() != 0;
        newapp_package = in.readString();
        newapp_name = in.readString();
        newapp_icon = in.readString();
        newapp_des1 = in.readString();
        newapp_des2 = in.readString();
        newapp_img1 = in.readString();
        newapp_img2 = in.readString();
        newapp_img3 = in.readString();

        other_redirect = in.readByte() != 0;
        other_package = in.readString();
        other_name = in.readString();
        other_icon = in.readString();
        other_des1 = in.readString();
        other_des2 = in.readString();
        other_img1 = in.readString();
        other_img2 = in.readString();
        other_img3 = in.readString();

        newapp_redirect_percent = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the exact order the readers expect; strings may be null, which writeString
        // records and readString returns as null.
        dest.writeByte((byte) (newapp_redirect ? 1 : 0));
        dest.writeString(newapp_package);
        dest.writeString(newapp_name);
        dest.writeString(newapp_icon);
        dest.writeString(newapp_des1);
        dest.writeString(newapp_des2);
        dest.writeString(newapp_img1);
        dest.writeString(newapp_img2);
        dest.writeString(newapp_img3);

        dest.writeByte((byte) (other_redirect ? 1 : 0));
        dest.writeString(other_package);
        dest.writeString(other_name);
        dest.writeString(other_icon);
        dest.writeString(other_des1);
        dest.writeString(other_des2);
        dest.writeString(other_img1);
        dest.writeString(other_img2);
        dest.writeString(other_img3);

        dest.writeInt(newapp_redirect_percent);
    }
}
