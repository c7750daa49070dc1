/*
 * Describes one questionnaire entry: the question text and id, a string type code chosen from five
 * constants, flags for category, mandatory and satisfaction entries, a list of answer options, and
 * fields holding the chosen answers. There is no logic; every field is set and read directly
 * through its accessors.
 */
package com.drarodor.cloud2.activity.bean;

import java.util.List;

public class SatisfactionQuestionnairesBean {
    /**
     * The type codes are strings, so the type field must be compared with equals against these
     * constants, not with ==.
     */
    public static final String TYPE_ASK_AND_ANSWER    = "0";
    public static final String TYPE_SINGLE_CHOOSE     = "1";
    public static final String TYPE_MULTIPLE_CHOOSE   = "2";
    public static final String TYPE_SINGLE_CHOOSE_AND_INPUT  = "3";
    public static final String TYPE_MULTIPLE_CHOOSE_AND_INPUT  = "4";


    private String questionId;
    /**
     * The boolean flags default to false until set.
     */
    private boolean isCategory;
    private String question;
    private String content;
    private String type;
    /**
     * Single and plural answer fields (value and values, id and ids) are separate fields; this
     * class never derives one from another or fixes how plural values are joined.
     */
    private String answerChoiceValue;
    private String answerChoiceValues;
    private String answerChoiceId;
    private String answerOther;
    private String answerChoiceIds;
    private String answerOtherIds;
    /**
     * answers stays null until setAnswers is called, so code iterating it must check for null
     * first.
     */
    private List<SatisfactionAnswersBean> answers;
    private boolean isMandatory;
    private boolean isSatisfiedQuestion;

    public String getAnswerOtherIds() {
        return answerOtherIds;
    }

    public void setAnswerOtherIds(String answerOtherIds) {
        this.answerOtherIds = answerOtherIds;
    }

    public String getAnswerChoiceIds() {
        return answerChoiceIds;
    }

    public void setAnswerChoiceIds(String answerChoiceIds) {
        this.answerChoiceIds = answerChoiceIds;
    }

    public String getAnswerChoiceId() {
        return answerChoiceId;
    }

    public void setAnswerChoiceId(String answerChoiceId) {
        this.answerChoiceId = answerChoiceId;
    }

    public String getAnswerOther() {
        return answerOther;
    }

    public void setAnswerOther(String answerOther) {
        this.answerOther = answerOther;
    }

    /**
     * Under JavaBeans naming these accessors expose properties named category, satisfiedQuestion
     * and mandatory, while the fields keep the is prefix.
     */
    public boolean isCategory() {
        return isCategory;
    }

    public void setCategory(boolean category) {
        isCategory = category;
    }

    public boolean isSatisfiedQuestion() {
        return isSatisfiedQuestion;
    }

    public void setSatisfiedQuestion(boolean satisfiedQuestion) {
        isSatisfiedQuestion = satisfiedQuestion;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<SatisfactionAnswersBean> getAnswers() {
        return answers;
    }

    public void setAnswers(List<SatisfactionAnswersBean> answers) {
        this.answers = answers;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnswerChoiceValues() {
        return answerChoiceValues;
    }

    public void setAnswerChoiceValues(String answerChoiceValues) {
        this.answerChoiceValues = answerChoiceValues;
    }

    public String getAnswerChoiceValue() {
        return answerChoiceValue;
    }

    public void setAnswerChoiceValue(String answerChoiceValue) {
        this.answerChoiceValue = answerChoiceValue;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }


}
