package com.elsadex.instaxbod.model;

/**
 * Mutable record of two users' choices for one question, stored as the option numbers, together
 * with the question id and the trait name.
 */
public final class TriviaUserAnswer {
    private int questionId;
    private String trait;
    /**
     * Both option fields start at 0 until set, and no range is enforced.
     */
    private int userOneOption;
    private int userTwoOption;

    public final int getQuestionId() {
        return this.questionId;
    }

    public final void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public final int getUserOneOption() {
        return this.userOneOption;
    }

    public final void setUserOneOption(int userOneOption) {
        this.userOneOption = userOneOption;
    }

    public final int getUserTwoOption() {
        return this.userTwoOption;
    }

    public final void setUserTwoOption(int userTwoOption) {
        this.userTwoOption = userTwoOption;
    }

    public final String getTrait() {
        return this.trait;
    }

    public final void setTrait(String trait) {
        this.trait = trait;
    }
}
