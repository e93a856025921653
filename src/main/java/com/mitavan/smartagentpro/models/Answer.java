package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One selectable answer of a survey question. condition holds the id of the question that follows
 * when this answer is chosen.
 */
public class Answer implements Parcelable {
    private String id;
    private String text;
    private String condition;

    protected Answer(Parcel in) {
        id = in.readString();
        text = in.readString();
        condition = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(condition);
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getCondition() {
        return condition;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
