package com.tortator.grammar.tenses.test.model;

import android.os.Parcel;

/**
 * A marked question (a question_maker row) with the answer given on the marked-questions screen.
 */
public class TorroMex extends AnsweredQuest {
    public TorroMex() {
    }

    protected TorroMex(Parcel in) {
        super(in);
    }

    /**
     * Lets a TorroMex travel in a Parcel or Bundle. The fields are read by AnsweredQuest(Parcel).
     */
    public static final Creator<TorroMex> CREATOR = new Creator<TorroMex>() {
        @Override
        public TorroMex createFromParcel(Parcel in) {
            return new TorroMex(in);
        }

        @Override
        public TorroMex[] newArray(int size) {
            return new TorroMex[size];
        }
    };
}
