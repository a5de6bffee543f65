/*
 * Bundles a section, a question and a comment into one value, so that value carries everything
 * needed to reach the comment within its question and section. All three fields are set once in
 * the constructor.
 */
package com.norbevan.ppdukraineexam.model;

import com.norbevan.ppdukraineexam.model.question.QuestionData;

public class LinkToComment {
    private Section section;
    private QuestionData questionData;
    private CommentObject commentObject;

    public LinkToComment(Section section, QuestionData questionData, CommentObject commentObject) {
        this.section = section;
        this.questionData = questionData;
        this.commentObject = commentObject;
    }

    public Section getSection() {
        return section;
    }

    public QuestionData getQuestionData() {
        return questionData;
    }

    public CommentObject getCommentObject() {
        return commentObject;
    }
}
