/*
 * Holds the fields shared by answered questions: an id, the user's answer and the Question. It
 * parcels them in a fixed order that subclasses reuse by calling this Parcel constructor and
 * inheriting writeToParcel.
 */
package com.tortator.grammar.tenses.test.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A question together with the user's answer to it: the shared shape of TestQuest, PracticeQuest
 * and TorroMex.
 */
public abstract class AnsweredQuest implements Parcelable {
    private int id;
    private String answer_user;
    private Question question;

    public AnsweredQuest() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, answer, then question. Changing one
     * order without the other corrupts every field after the change.
     */
    protected AnsweredQuest(Parcel in) {
        id = in.readInt();
        answer_user = in.readString();
        question = in.readParcelable(Question.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(answer_user);
        dest.writeParcelable(question, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnswer_user() {
        return answer_user;
    }

    public void setAnswer_user(String answer_user) {
        this.answer_user = answer_user;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }
}
