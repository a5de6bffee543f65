/*
 * Holds a question's id, section id and name; of these only the id has a getter.
 */
package com.norbevan.ppdukraineexam.model.question;

/**
 * The question a comment belongs to.
 */
public class QuestionLink {
    private int id;
    private int sectionId;
    private String name;

    public QuestionLink(int id, int sectionId, String name) {
        this.id = id;
        this.sectionId = sectionId;
        this.name = name;
    }

    public int getId() {
        return id;
    }
}
