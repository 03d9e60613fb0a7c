/*
 * Gives AnsweredQuest's parcel format a concrete type: the Parcel constructor leaves every read to
 * the superclass, and CREATOR lets a Bundle rebuild the object as a TestQuest.
 */
package com.tortator.grammar.tenses.test.model;

import android.os.Parcel;

/**
 * A test question with the answer given in the test (answeruser_exam).
 */
public class TestQuest extends AnsweredQuest {
    public TestQuest() {
    }

    protected TestQuest(Parcel in) {
        super(in);
    }

    public static final Creator<TestQuest> CREATOR = new Creator<TestQuest>() {
        @Override
        public TestQuest createFromParcel(Parcel in) {
            return new TestQuest(in);
        }

        @Override
        public TestQuest[] newArray(int size) {
            return new TestQuest[size];
        }
    };
}
