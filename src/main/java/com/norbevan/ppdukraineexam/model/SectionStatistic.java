/*
 * Per-section counts of all, answered and correctly done questions, with percentages and an error
 * count derived from them.
 */
package com.norbevan.ppdukraineexam.model;

public class SectionStatistic {
    private Section section;
    private int questionsCount;
    private int answeredQuestionsCount;
    private int doneQuestionsCount;

    public SectionStatistic(Section section, int questionsCount, int answeredQuestionsCount, int doneQuestionsCount) {
        this.section = section;
        this.questionsCount = questionsCount;
        this.answeredQuestionsCount = answeredQuestionsCount;
        this.doneQuestionsCount = doneQuestionsCount;
    }



    public String getName() {
        return section.getText();
    }

    public int getQuestionsCount() {
        return questionsCount;
    }

    public int getDoneQuestionsCount() {
        return doneQuestionsCount;
    }

    public int getAnsweredQuestionsCount() {
        return answeredQuestionsCount;
    }

    /**
     * Done questions as a truncated share of all questions: 15 of 20 gives 75, and 1 of 3 gives
     * 33. With 0 done of 0 questions the float division yields NaN, which casts to 0.
     */
    public int getProgress() {
        return (int)((float)(doneQuestionsCount * 100) / (float)questionsCount);
    }

    public float getProgressInFloat() {
        return (float)(doneQuestionsCount * 100) / (float)questionsCount;
    }

    /**
     * Divides by answered rather than by all questions, so 15 done of 18 answered gives 83.
     */
    public int getProgressToMyExceptionsMode() {
        return (int)((float)(doneQuestionsCount * 100) / (float) answeredQuestionsCount);
    }

    public Section getSection() {
        return section;
    }

    /**
     * Questions answered but not done: 18 answered with 15 done gives 3.
     */
    public int getExceptionsCount() {
        return answeredQuestionsCount - doneQuestionsCount;
    }
}
