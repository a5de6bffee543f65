/*
 * Tracks one exam attempt as a fixed-size array of answers plus the current question index, a
 * QUESTION/INFORMATION view state and a section. Callers move with nextQuestion or findNextIndex,
 * record answers with setUserAnswer, and read counts, pass status and per-question drawables from
 * the same array. Saving it through Serializable needs the answers and section to be serializable
 * too.
 */
package com.norbevan.ppdukraineexam.model;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.model.question.QuestionData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExamingViewStateData implements Serializable {
	public enum State {
		QUESTION,
		INFORMATION
	}

	private static final long serialVersionUID = 1L;
	private int size;
	private State state;
	private int ticketNumber;
	private UserAnswerData answers[];
	private int currentQuestion = 0;
	private Section section;

	/**
	 * Uses Constants.EXAM_SIZE as the number of questions.
	 */
	public ExamingViewStateData(int ticketNumber) {
		this(ticketNumber, Constants.EXAM_SIZE);
	}

	/**
	 * size and answers.length start equal and neither changes afterwards, so the two bounds used
	 * below agree.
	 */
	public ExamingViewStateData(int ticketNumber, int size) {
		answers = new UserAnswerData[size];
		this.state = State.QUESTION;
		this.ticketNumber = ticketNumber;
		this.size = size;
	}

	public int getCurrentQuestion() {
		return currentQuestion;
	}

	public void setCurrentQuestion(int quest) {
		currentQuestion = quest;
	}

	/**
	 * currentQuestion can end one past the last index; hasNext then returns false and that slot
	 * must not be read.
	 */
	public boolean nextQuestion() {
		currentQuestion++;
		return hasNext();
	}

	/**
	 * A quest outside 0 to size-1 throws ArrayIndexOutOfBoundsException; a second answer for the
	 * same index replaces the first.
	 */
	public void setUserAnswer(UserAnswerData answer, int quest) {
		answers[quest] = answer;
	}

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
		int result = 0;
		for (int i = 0; i < answers.length; i++) {
			if (answers[i] != null && answers[i].isCorrect())
				result++;
		}
		return result;
	}

	public int getAmountAnswers() {
		int result = 0;
		for (int i = 0; i < answers.length; i++) {
			if (answers[i] != null)
				result++;
		}
		return result;
	}

	public int getAmountErrors() {
		int result = 0;
		for (int i = 0; i < answers.length; i++) {
			if (answers[i] != null && !answers[i].isCorrect())
				result++;
		}
		return result;
	}

	public int getTottalAnswers() {
		return answers.length;
	}

	public int getTicketNumber() {
		return ticketNumber;
	}

	public void setTicketNumber(int ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	/**
	 * Indexes at or beyond size get the disabled drawable; an unanswered slot is marked only when
	 * it is current, and an answered one shows right or error.
	 */
	public int getQuestionState(int index) {
		if (index < size) {
			if (answers[index] == null) {
				if (index == currentQuestion)
					return R.drawable.question_number_current;
				return R.drawable.question_number_default;
			}
			if (answers[index].isCorrect())
				return R.drawable.question_number_right;
			return R.drawable.question_number_error;
		}
		return R.drawable.question_number_disabled;
	}

	public List<QuestionData> getRightAnswersQuestiondata() {
		List<QuestionData> result = new ArrayList<QuestionData>();
		for (int i = 0; i < answers.length; i++) {
			if (answers[i] != null && answers[i].isCorrect())
				result.add(answers[i].getQuestionData());
		}
		return result;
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
	 * Searches forward from the current question, then wraps to the start, and returns -1 once
	 * every slot is answered. Example: size 20, current 18, only slot 5 empty gives 5 from the
	 * second loop.
	 */
	public int findNextIndex() {
		for (int i = currentQuestion; i < size; i++) {
			if (answers[i] == null) {
				return i;
			}
		}
		for (int i = 0; i < size; i++) {
			if (answers[i] == null) {
				return i;
			}
		}
		return -1;
	}

	public UserAnswerData getUserAnswer(int questionIndex) {
		return answers[questionIndex];
	}

	/**
	 * Unanswered questions count as neither errors nor right answers, so an unfinished attempt can
	 * pass.
	 */
	public boolean isPassed() {
		return getAmountErrors() <= Constants.EXAM_PASS_MAX_ERROR;
	}

	public Boolean isUnlockedQuestion(int questionIndex) {
		return questionIndex < size;
	}
}
