/*
 * Holds one answer to a survey question: the question id, a type string, a free-text answer and a
 * list of answer ids, all stored unchecked through setters.
 */
package com.mitavan.smartagentpro.qoe.models;

import java.util.List;

public class SurveyAnswer {
   private String typeOfAnswer;
   private String idQuestion;
   private String answer;

   /**
    * Both answer and this list may be set at once; nothing here ties which one is filled to
    * typeOfAnswer.
    */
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
