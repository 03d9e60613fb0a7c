/*
 * Stores one question, its four answer texts, the text of the correct answer, a hint, an
 * explanation and an image value, and parcels all ten fields in declaration order.
 * getAnswer_correctABCD maps the correct answer back to a letter by comparing its text with each
 * option in turn. Two setters take a Context that they do not use and store the string unchanged.
 */
package com.tortator.grammar.tenses.test.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One question row: the question HTML, four options and the text of the correct option.
 */
public class Question implements Parcelable {
    private int id;
    private String question, answer_a, answer_b, answer_c, answer_d, answer_correct, hint, explain, image;

    public Question() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: one int, then nine strings.
     */
    protected Question(Parcel in) {
        id = in.readInt();
        question = in.readString();
        answer_a = in.readString();
        answer_b = in.readString();
        answer_c = in.readString();
        answer_d = in.readString();
        answer_correct = in.readString();
        hint = in.readString();
        explain = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(question);
        dest.writeString(answer_a);
        dest.writeString(answer_b);
        dest.writeString(answer_c);
        dest.writeString(answer_d);
        dest.writeString(answer_correct);
        dest.writeString(hint);
        dest.writeString(explain);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    // The database text is stored as it is read.
    public void setQuestion(Context context, String question) {
        this.question = question;
    }

    public String getAnswer_a() {
        return answer_a;
    }

    public void setAnswer_a(String answer_a) {
        this.answer_a = answer_a;
    }

    public String getAnswer_b() {
        return answer_b;
    }

    public void setAnswer_b(String answer_b) {
        this.answer_b = answer_b;
    }

    public String getAnswer_c() {
        return answer_c;
    }

    public void setAnswer_c(String answer_c) {
        this.answer_c = answer_c;
    }

    public String getAnswer_d() {
        return answer_d;
    }

    public void setAnswer_d(String answer_d) {
        this.answer_d = answer_d;
    }

    public String getAnswer_correct() {
        return answer_correct;
    }

    public void setAnswer_correct(String answer_correct) {
        this.answer_correct = answer_correct;
    }

    /**
     * Has the same effect as the one-argument setter; the context is ignored.
     */
    public void setAnswer_correct(Context context, String answer_correct) {
        this.answer_correct = answer_correct;
    }

    /**
     * The letter (A-D) of the option whose text is the correct answer, or "" if none matches.
     */
    public String getAnswer_correctABCD() {
        // The comparison is exact and case-sensitive, and the first match in A-D order wins. For
        // example, with answer_b and answer_correct both "went", the result is "B" unless answer_a
        // is also "went".
        if (answer_correct == null) return "";
        if (answer_correct.equals(answer_a)) return "A";
        if (answer_correct.equals(answer_b)) return "B";
        if (answer_correct.equals(answer_c)) return "C";
        if (answer_correct.equals(answer_d)) return "D";
        // Also reached when answer_correct differs from all four options, for instance by a
        // trailing space. Callers then get "" rather than a letter.
        return "";
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
