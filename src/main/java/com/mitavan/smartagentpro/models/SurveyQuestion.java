/*
 * Holds one survey question as plain mutable state: an id, a sequence, two text fields named IT
 * and EN, a cap on answers, an answer type and a list of Answer options, each read and written
 * through a matching getter and setter with no validation.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

public class SurveyQuestion
{
    private String idQuestion;
    private String sequence;
    private String IT;
    private String EN;
    /**
     * Defaults to 99999 when setMaxAnswers is never called; the setter accepts any int, including
     * zero or a negative value.
     */
    private int maxAnswers = 99999;
    private String typeOfAnswer;
    private List<Answer> listOfAnswers;

    public String getEN() {
        return EN;
    }

    public String getIT() {
        return IT;
    }

    public String getIdQuestion() {
        return idQuestion;
    }

    public List<Answer> getListOfAnswers() {
        return listOfAnswers;
    }

    public int getMaxAnswers() {
        return maxAnswers;
    }

    public String getSequence() {
        return sequence;
    }

    public String getTypeOfAnswer() {
        return typeOfAnswer;
    }

    public void setEN(String EN) {
        this.EN = EN;
    }

    public void setIT(String IT) {
        this.IT = IT;
    }

    public void setIdQuestion(String idQuestion) {
        this.idQuestion = idQuestion;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through
     * getListOfAnswers.
     */
    public void setListOfAnswers(List<Answer> listOfAnswers) {
        this.listOfAnswers = listOfAnswers;
    }

    public void setMaxAnswers(int maxAnswers) {
        this.maxAnswers = maxAnswers;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setTypeOfAnswer(String typeOfAnswer) {
        this.typeOfAnswer = typeOfAnswer;
    }
}
