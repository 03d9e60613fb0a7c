/*
 * Extends Practice with a pass threshold (as a percent and as a question count), a test time and a
 * current time. These are parcelled after the Practice fields by calling super first in both
 * directions. Its own CREATOR hides Practice's, so unparcelling yields a Test.
 */
package com.tortator.grammar.tenses.test.model;

import android.os.Parcel;

/**
 * The same 20-question set taken as a timed test, with its pass rule and elapsed time.
 */
public class Test extends Practice {
    private int percent_pass, number_quest_pass, time_test, current_time;

    public Test() {
    }

    /**
     * super(in) must come first because writeToParcel writes the Practice fields before these
     * four; any other order shifts every value read.
     */
    protected Test(Parcel in) {
        super(in);
        percent_pass = in.readInt();
        number_quest_pass = in.readInt();
        time_test = in.readInt();
        current_time = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(percent_pass);
        dest.writeInt(number_quest_pass);
        dest.writeInt(time_test);
        dest.writeInt(current_time);
    }

    public static final Creator<Test> CREATOR = new Creator<Test>() {
        @Override
        public Test createFromParcel(Parcel in) {
            return new Test(in);
        }

        @Override
        public Test[] newArray(int size) {
            return new Test[size];
        }
    };

    public int getPercent_pass() {
        return percent_pass;
    }

    public void setPercent_pass(int percent_pass) {
        this.percent_pass = percent_pass;
    }

    public int getNumber_quest_pass() {
        return number_quest_pass;
    }

    public void setNumber_quest_pass(int number_quest_pass) {
        this.number_quest_pass = number_quest_pass;
    }

    public int getTime_test() {
        return time_test;
    }

    public void setTime_test(int time_test) {
        this.time_test = time_test;
    }

    public int getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(int current_time) {
        this.current_time = current_time;
    }
}
