/*
 * Holds one exam ticket: its number and an ordered, mutable list of questions that callers fill,
 * reorder, trim and then number. Both addQuestion overloads skip a question already in the list as
 * judged by contains, while addQuestions appends without that check. After any shuffle, crop or
 * insert, setupIndex has to run again, since it writes each question's ticket and position numbers
 * from the current order. The list returned by getQuestions is the live one, so edits through it
 * change the ticket.
 */
package com.norbevan.ppdukraineexam.model;

import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.model.question.QuestionData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TicketData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int number;
    private List<QuestionData> questions;

    public TicketData(int number) {
        this.number = number;
        questions = new ArrayList<>();
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Returns the field itself, so changes made through it change this ticket until cropQuestions
     * swaps in a new list.
     */
    public List<QuestionData> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionData> questions) {
        this.questions = questions;
    }

    public boolean addQuestion(QuestionData question) {
        boolean isSuccess = false;
        if (!questions.contains(question)) {
            questions.add(question);
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * index must be within 0..size or List.add throws IndexOutOfBoundsException; the duplicate
     * check runs first, so a duplicate never reaches that bound check.
     */
    public boolean addQuestion(QuestionData question, int index) {
        boolean isSuccess = false;
        if (!questions.contains(question)) {
            questions.add(index, question);
            isSuccess = true;
        }
        return isSuccess;
    }

    @Override
    public String toString() {
        String questionsString = "";
        for (QuestionData questionData : questions) {
            questionsString += questionData.toString() + "\n";
        }
        return questionsString;
    }

    public QuestionData getQuestion(int index) {
        return questions.get(index);
    }

    public void removeQuestion(QuestionData questionData) {
        questions.remove(questionData);
    }

    public boolean isEmpty() {
        return questions.isEmpty();
    }

    public int getSize() {
        return questions.size();
    }

    public void addQuestions(List<QuestionData> questionsList) {
        questions.addAll(questionsList);
    }

    /**
     * Ticket 5 gives its questions ticket number 4 and question numbers 0, 1, 2 and so on in the
     * current list order.
     */
    public void setupIndex() {
        for (int i = 0; i < questions.size(); i++) {
            QuestionData questionData = questions.get(i);
            questionData.setTicketNumber(number-1);
            questionData.setQuestionNumber(i);
        }
    }

    /**
     * newSize must be within 0..size. The field then holds a new list of the first newSize
     * questions.
     */
    public void cropQuestions(int newSize) {
        questions = new ArrayList<>(questions.subList(0, newSize));
    }

    /**
     * An empty ticket gives -1.
     */
    public Integer getLastQuestionIndex() {
        return getSize() - 1;
    }

    public int getQuestionIndex(QuestionData questionData) {
        return questions.indexOf(questionData);
    }

    /**
     * Each id is followed by a comma, e.g. ids 3 and 7 build "3,7,", and that string then goes
     * through Tools.removeLastSymbol.
     */
    public String getQuestionIds() {
        String ids = "";
        for (QuestionData questionData : questions) {
            ids += questionData.getId() + ",";
        }
        ids = Tools.removeLastSymbol(ids);
        return ids;
    }

    public void shuffleQuestions() {
        Collections.shuffle(questions);
    }
}
