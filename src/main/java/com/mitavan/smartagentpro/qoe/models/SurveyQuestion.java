/*
 * Carries one survey question, its answer choices and an answer limit, and moves them between
 * Android components as a Parcelable, rebuilding the Answer list through Answer.CREATOR.
 */
package com.mitavan.smartagentpro.qoe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitavan.smartagentpro.models.Answer;

import java.util.List;

public class SurveyQuestion implements Parcelable {
    private String idQuestion, IT, EN, typeOfAnswer, sequence;
    /**
     * The initializer value is 99999; the Parcel constructor runs after it and assigns maxAnswers
     * from the stream.
     */
    private int maxAnswers = 99999;
    private List<Answer> listOfAnswers;

    /**
     * Reads five strings, then the typed Answer list, then the int, mirroring writeToParcel. Any
     * change of order or type on one side must be made on the other, or later fields decode
     * wrongly. A null list written by writeTypedList comes back as null.
     */
    protected SurveyQuestion(Parcel in) {
        idQuestion = in.readString();
        IT = in.readString();
        EN = in.readString();
        typeOfAnswer = in.readString();
        sequence = in.readString();
        listOfAnswers = in.createTypedArrayList(Answer.CREATOR);
        maxAnswers = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idQuestion);
        dest.writeString(IT);
        dest.writeString(EN);
        dest.writeString(typeOfAnswer);
        dest.writeString(sequence);
        dest.writeTypedList(listOfAnswers);
        dest.writeInt(maxAnswers);
    }

    public static final Creator<SurveyQuestion> CREATOR = new Creator<SurveyQuestion>() {
        @Override
        public SurveyQuestion createFromParcel(Parcel in) {
            return new SurveyQuestion(in);
        }

        @Override
        public SurveyQuestion[] newArray(int size) {
            return new SurveyQuestion[size];
        }
    };

    public String getIdQuestion() {
        return idQuestion;
    }

    public String getIT() {
        return IT;
    }

    public String getEN() {
        return EN;
    }

    public String getTypeOfAnswer() {
        return typeOfAnswer;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it change this question's
     * answers.
     */
    public List<Answer> getListOfAnswers() {
        return listOfAnswers;
    }

    public void setListOfAnswers(List<Answer> listOfAnswers) {
        this.listOfAnswers = listOfAnswers;
    }

    public void setIdQuestion(String idQuestion) {
        this.idQuestion = idQuestion;
    }

    public void setIT(String IT) {
        this.IT = IT;
    }

    public void setEN(String EN) {
        this.EN = EN;
    }

    public void setTypeOfAnswer(String typeOfAnswer) {
        this.typeOfAnswer = typeOfAnswer;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public int getMaxAnswers() {
        return maxAnswers;
    }

    /**
     * Accepts any int, including zero or a negative value; no bound is checked here.
     */
    public void setMaxAnswers(int maxAnswers) {
        this.maxAnswers = maxAnswers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
