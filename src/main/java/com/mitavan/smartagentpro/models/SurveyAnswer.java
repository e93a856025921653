/*
 * Holds one answer to a survey question identified by idQuestion, with room for both a free-text
 * answer and a list of chosen answer ids. typeOfAnswer is stored as given, and nothing here
 * enforces which of the two is filled.
 */
package com.mitavan.smartagentpro.models;

import java.util.List;

public class SurveyAnswer {

    private String idQuestion;
    private String typeOfAnswer;
    private String answer;
    private List<String> idAnswersArray;

    public String getAnswer() {
        return answer;
    }

    public List<String> getIdAnswersArray() {
        return idAnswersArray;
    }

    public String getIdQuestion() {
        return idQuestion;
    }

    public String getTypeOfAnswer() {
        return typeOfAnswer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setIdAnswersArray(List<String> idAnswersArray) {
        this.idAnswersArray = idAnswersArray;
    }

    public void setIdQuestion(String idQuestion) {
        this.idQuestion = idQuestion;
    }

    public void setTypeOfAnswer(String typeOfAnswer) {
        this.typeOfAnswer = typeOfAnswer;
    }
}
