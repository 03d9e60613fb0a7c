/*
 * Carries one practice's state (name, question count, progress, totals and finish flag) between
 * components as a Parcelable. The Parcel constructor and writeToParcel must keep the same field
 * order. Test extends both and appends its own fields after these, so these fields must stay
 * first.
 */
package com.tortator.grammar.tenses.test.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A set of 20 questions (a test row) taken as a practice: id n covers question ids 20n-19..20n.
 */
public class Practice implements Parcelable {
    private int id;
    private String name;
    private int number_quest, current_question, total_success, total_check, zIndex;
    private boolean is_finish;

    public Practice() {
    }

    /**
     * Mirrors the order of writeToParcel exactly. The boolean travels as a single byte, and any
     * non-zero value is read back as true.
     */
    protected Practice(Parcel in) {
        id = in.readInt();
        name = in.readString();
        number_quest = in.readInt();
        current_question = in.readInt();
        total_success = in.readInt();
        total_check = in.readInt();
        zIndex = in.readInt();
        is_finish = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(number_quest);
        dest.writeInt(current_question);
        dest.writeInt(total_success);
        dest.writeInt(total_check);
        dest.writeInt(zIndex);
        // The flag is written as 1 or 0, which the constructor tests against 0.
        dest.writeByte((byte) (is_finish ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild a Practice from a Parcel. Test
     * declares its own so that a parcelled Test comes back as a Test.
     */
    public static final Creator<Practice> CREATOR = new Creator<Practice>() {
        @Override
        public Practice createFromParcel(Parcel in) {
            return new Practice(in);
        }

        @Override
        public Practice[] newArray(int size) {
            return new Practice[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber_quest() {
        return number_quest;
    }

    public void setNumber_quest(int number_quest) {
        this.number_quest = number_quest;
    }

    public int getCurrent_question() {
        return current_question;
    }

    public void setCurrent_question(int current_question) {
        this.current_question = current_question;
    }

    public int getTotal_success() {
        return total_success;
    }

    public void setTotal_success(int total_success) {
        this.total_success = total_success;
    }

    public int getTotal_check() {
        return total_check;
    }

    public void setTotal_check(int total_check) {
        this.total_check = total_check;
    }

    public int getzIndex() {
        return zIndex;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isIs_finish() {
        return is_finish;
    }

    public void setIs_finish(boolean is_finish) {
        this.is_finish = is_finish;
    }
}
