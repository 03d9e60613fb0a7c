/*
 * Concrete AnsweredQuest for practice questions. It adds no fields and only supplies a CREATOR, so
 * its parcel holds exactly the base fields: id, answer and question.
 */
package com.tortator.grammar.tenses.test.model;

import android.os.Parcel;

/**
 * A practice question with the answer given in the practice (answeruser).
 */
public class PracticeQuest extends AnsweredQuest {
    public PracticeQuest() {
    }

    protected PracticeQuest(Parcel in) {
        super(in);
    }

    public static final Creator<PracticeQuest> CREATOR = new Creator<PracticeQuest>() {
        @Override
        public PracticeQuest createFromParcel(Parcel in) {
            return new PracticeQuest(in);
        }

        @Override
        public PracticeQuest[] newArray(int size) {
            return new PracticeQuest[size];
        }
    };
}
