/*
 * Holds the progress of one question run: the current position, one answer slot per question, and
 * whether the view shows a question or its information. The caller moves through questions with
 * setCurrentQuestion or findNextIndex and records each answer with userMakeAnswer. Counts, the
 * pass result, streaks and the done and error id lists are all derived by scanning the answers
 * array. The class implements Serializable.
 */
package com.norbevan.ppdukraineexam.model;

import com.norbevan.ppdukraineexam.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TestViewStateData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int currentQuestion;
    /**
     * Slot i holds the answer for question i and stays null while unanswered. Its length equals
     * size.
     */
    private UserAnswerData[] answers;
    private State state;
    private int size;
    private TestTypeEnum type;
    private Section section;

    public TestViewStateData(TestTypeEnum type, int size) {
        currentQuestion = 0;
        // Every slot starts null, so all counts start at zero and the run opens on question 0 in
        // the QUESTION state.
        answers = new UserAnswerData[size];
        state = State.QUESTION;
        this.type = type;
        this.size = size;
    }

    public TestViewStateData(TestTypeEnum type) {
        // Defaults to the exam length of 20 questions.
        this(type, Constants.EXAM_SIZE);
    }

    public int getCurrentQuestion() {
        return currentQuestion;
    }

    public void setCurrentQuestion(int currentQuestion) {
        this.currentQuestion = currentQuestion;
    }

    /**
     * Writes into the slot at currentQuestion, overwriting any earlier answer there.
     */
    public void userMakeAnswer(UserAnswerData userAnswerData, int questionNumber) {
        answers[currentQuestion] = userAnswerData;
    }

    /**
     * True while currentQuestion is a valid slot; once it passes the last index this turns false.
     */
    public boolean hasNext() {
        return currentQuestion < answers.length;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public int getAmountRightAnswers() {
        int n = 0;
        for (int i = 0; i < answers.length; i ++) {
            if (answers[i] != null && answers[i].isCorrect()) {
                n++;
            }
        }
        return n;
    }

    public int getAmountAnswers() {
        int n = 0;
        for (int i = 0; i < answers.length; i ++) {
            if (answers[i] != null) {
                n++;
            }
        }
        return n;
    }

    public int getAmountErrors() {
        int n = 0;
        for (int i = 0; i < answers.length; i ++) {
            if (answers[i] != null && !answers[i].isCorrect()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Picks the drawable for a question-number button. Positions at or past size are disabled, the
     * unanswered current one is marked current, other unanswered ones get the default look, and
     * answered ones show right or error by correctness.
     */
    public int getQuestionState(int numberInList) {
        if (numberInList >= size) {
            return R.drawable.question_number_disabled;
        }
        if (answers[numberInList] == null) {
            if (numberInList == currentQuestion) {
                return R.drawable.question_number_current;
            }
            return R.drawable.question_number_default;
        }
        return answers[numberInList].isCorrect() ? R.drawable.question_number_right : R.drawable.question_number_error;
    }

    public void setSection(Section section) {
        this.section = section;
    }
    public Section getSection() {
        return section;
    }

    public boolean isQuestionHaveAnswer(Integer index) {
        return answers[index] != null;
    }

    /**
     * Searches from the current position to the end, then wraps to the start. Example: with size
     * 20, current 5, slots 5 to 19 filled and slot 2 empty, the result is 2. A result of -1 means
     * every slot is answered.
     */
    public int findNextIndex() {
        for (int i = currentQuestion; i < size; i++) {
            if (answers[i] == null) {
                return i;
            }
        }

        for (int i = 0; i < size; i ++) {
            if (answers[i] == null) {
                return i;
            }
        }
        return -1;
    }

    public UserAnswerData getUserAnswer(int questionPosition) {
        return answers[questionPosition];
    }

    /**
     * Needs every question answered and at most 2 errors: 20 answers with 2 wrong pass, while 3
     * wrong fail.
     */
    public boolean isPassed() {
        return getAmountErrors() <= Constants.EXAM_PASS_MAX_ERROR && isAllQuestionsAnswered();
    }

    public boolean isAllQuestionsAnswered() {
        return getAmountAnswers() == size;
    }

    public Boolean isUnlockedQuestion(int questionIndex) {
        return questionIndex < size;
    }

    /**
     * Unanswered slots are skipped without breaking a streak, and the final max covers a streak
     * that runs to the end. Example: right, right, wrong, right, right, right gives 3.
     */
    public int getMaxRightAnswersInRow() {
        int maxRightAnswersInRow = 0;
        int rightAnswersInRow = 0;
        for (UserAnswerData data: answers) {
            if (data != null) {
                if (data.isCorrect()) {
                    rightAnswersInRow++;
                } else {
                    maxRightAnswersInRow = Math.max(rightAnswersInRow, maxRightAnswersInRow);
                    rightAnswersInRow = 0;
                }
            }
        }
        maxRightAnswersInRow = Math.max(rightAnswersInRow, maxRightAnswersInRow);

        return maxRightAnswersInRow;
    }

    /**
     * Index 0 holds the ids of correct answers and index 1 the ids of wrong ones, each in question
     * order. Unanswered slots are left out.
     */
    public List<Integer>[] getDoneAndErrorQuestionIdLists() {
        List<Integer>[] result = new List[2];
        List<Integer> doneQuestions = new ArrayList<>();
        List<Integer> errorQuestions = new ArrayList<>();

        for (UserAnswerData data: answers) {
            if (data != null) {
                int questionId = data.getQuestionData().getId();
                if (data.isCorrect()) {
                    doneQuestions.add(questionId);
                } else {
                    errorQuestions.add(questionId);
                }
            }
        }

        result[0] = doneQuestions;
        result[1] = errorQuestions;
        return result;
    }


    /**
     * QUESTION is the starting state set by the constructor.
     */
    public enum State {
        QUESTION, INFORMATION
    }
}
