/*
 * Mutable holder for trivia scores: a total, plus five trait slots that each carry an id, a name
 * and a point count. Every value is set and read through its own setter and getter, with no logic
 * of its own.
 */
package com.elsadex.instaxbod.model;

public final class TriviaResult {
    /**
     * Stored as given; nothing here keeps it equal to the sum of the five trait points.
     */
    private int totalPoints;
    /**
     * Each slot's id, name and point count are separate fields, so a caller must set all three to
     * keep a slot consistent.
     */
    private int traitFiveId;
    /**
     * Trait names start as null and ids and points as 0 until set.
     */
    private String traitFiveName;
    private int traitFivePoint;
    private int traitFourId;
    private String traitFourName;
    private int traitFourPoint;
    private int traitOneId;
    private String traitOneName;
    private int traitOnePoint;
    private int traitThreeId;
    private String traitThreeName;
    private int traitThreePoint;
    private int traitTwoId;
    private String traitTwoName;
    private int traitTwoPoint;

    /**
     * Overwrites the total without checking it against the trait points.
     */
    public final void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public final void setTraitFiveId(int traitFiveId) {
        this.traitFiveId = traitFiveId;
    }

    public final void setTraitFiveName(String traitFiveName) {
        this.traitFiveName = traitFiveName;
    }

    public final void setTraitFivePoint(int traitFivePoint) {
        this.traitFivePoint = traitFivePoint;
    }

    public final void setTraitFourId(int traitFourId) {
        this.traitFourId = traitFourId;
    }

    public final void setTraitFourName(String traitFourName) {
        this.traitFourName = traitFourName;
    }

    public final void setTraitFourPoint(int traitFourPoint) {
        this.traitFourPoint = traitFourPoint;
    }

    public final void setTraitOneId(int traitOneId) {
        this.traitOneId = traitOneId;
    }

    public final void setTraitOneName(String traitOneName) {
        this.traitOneName = traitOneName;
    }

    public final void setTraitOnePoint(int traitOnePoint) {
        this.traitOnePoint = traitOnePoint;
    }

    public final void setTraitThreeId(int traitThreeId) {
        this.traitThreeId = traitThreeId;
    }

    public final void setTraitThreeName(String traitThreeName) {
        this.traitThreeName = traitThreeName;
    }

    public final void setTraitThreePoint(int traitThreePoint) {
        this.traitThreePoint = traitThreePoint;
    }

    public final void setTraitTwoId(int traitTwoId) {
        this.traitTwoId = traitTwoId;
    }

    public final void setTraitTwoName(String traitTwoName) {
        this.traitTwoName = traitTwoName;
    }

    public final void setTraitTwoPoint(int traitTwoPoint) {
        this.traitTwoPoint = traitTwoPoint;
    }

    public final int getTotalPoints() {
        return this.totalPoints;
    }

    public final int getTraitFiveId() {
        return this.traitFiveId;
    }

    public final String getTraitFiveName() {
        return this.traitFiveName;
    }

    public final int getTraitFivePoint() {
        return this.traitFivePoint;
    }

    public final int getTraitFourId() {
        return this.traitFourId;
    }

    public final String getTraitFourName() {
        return this.traitFourName;
    }

    public final int getTraitFourPoint() {
        return this.traitFourPoint;
    }

    public final int getTraitOneId() {
        return this.traitOneId;
    }

    public final String getTraitOneName() {
        return this.traitOneName;
    }

    public final int getTraitOnePoint() {
        return this.traitOnePoint;
    }

    public final int getTraitThreeId() {
        return this.traitThreeId;
    }

    public final String getTraitThreeName() {
        return this.traitThreeName;
    }

    public final int getTraitThreePoint() {
        return this.traitThreePoint;
    }

    public final int getTraitTwoId() {
        return this.traitTwoId;
    }

    public final String getTraitTwoName() {
        return this.traitTwoName;
    }

    public final int getTraitTwoPoint() {
        return this.traitTwoPoint;
    }
}
