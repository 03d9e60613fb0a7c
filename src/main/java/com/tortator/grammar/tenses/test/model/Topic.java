/*
 * Holds one lesson row and carries it between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must stay in step: both handle id, the three strings, topic and
 * learned in the same order, so adding or moving a field means changing both, or every later field
 * is read from the wrong bytes.
 */
package com.tortator.grammar.tenses.test.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One lesson (a dataenglish row): its category, sub-category title, lesson text and learned flag.
 */
public class Topic implements Parcelable {
    private int id;
    private String nameCategory, detail, nameSubCategory;
    private int topic;
    private boolean learned;

    public Topic() {
    }

    protected Topic(Parcel in) {
        id = in.readInt();
        nameCategory = in.readString();
        detail = in.readString();
        nameSubCategory = in.readString();
        topic = in.readInt();
        // The flag travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        learned = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nameCategory);
        dest.writeString(detail);
        dest.writeString(nameSubCategory);
        dest.writeInt(topic);
        dest.writeByte((byte) (learned ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild Topic objects from a
     * Bundle or Intent; newArray gives it typed arrays of the requested size.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNameCategory() {
        return nameCategory;
    }

    public void setNameCategory(String nameCategory) {
        this.nameCategory = nameCategory;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getNameSubCategory() {
        return nameSubCategory;
    }

    public void setNameSubCategory(String nameSubCategory) {
        this.nameSubCategory = nameSubCategory;
    }

    public void setTopic(int topic) {
        this.topic = topic;
    }

    public boolean isLearned() {
        return learned;
    }

    public void setLearned(boolean learned) {
        this.learned = learned;
    }
}
