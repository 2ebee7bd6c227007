/*
 * Mutable holder for one trivia question: its id, its text, up to five option strings and the name
 * of the trait it belongs to. Nothing is validated.
 */
package com.elsadex.instaxbod.model;

public final class TriviaQuestion {
    /**
     * All five options start as null and stay null unless set, so a question may use fewer than
     * five.
     */
    private String option_1;
    private String option_2;
    private String option_3;
    private String option_4;
    private String option_5;
    private String question;
    /**
     * Starts at 0 until setQuestionId is called.
     */
    private int questionId;
    /**
     * Set independently of the question text; nothing links it to a Traits entry.
     */
    private String traitName;

    public final void setOption_1(String option_1) {
        this.option_1 = option_1;
    }

    public final void setOption_2(String option_2) {
        this.option_2 = option_2;
    }

    public final void setOption_3(String option_3) {
        this.option_3 = option_3;
    }

    public final void setOption_4(String option_4) {
        this.option_4 = option_4;
    }

    public final void setOption_5(String option_5) {
        this.option_5 = option_5;
    }

    public final void setQuestion(String question) {
        this.question = question;
    }

    public final void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public final String getOption_1() {
        return this.option_1;
    }

    public final String getOption_2() {
        return this.option_2;
    }

    public final String getOption_3() {
        return this.option_3;
    }

    public final String getOption_4() {
        return this.option_4;
    }

    public final String getOption_5() {
        return this.option_5;
    }

    public final String getQuestion() {
        return this.question;
    }

    public final int getQuestionId() {
        return this.questionId;
    }

    public final String getTraitName() {
        return this.traitName;
    }

    public final void setTraitName(String traitName) {
        this.traitName = traitName;
    }
}
