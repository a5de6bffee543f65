/*
 * Records a pending change to one question's favorite flag. Equality looks only at questionId, so
 * two changes for the same question are equal whatever their new status.
 */
package com.norbevan.ppdukraineexam.model;

public class FavoritesDataChanges {
    private int questionId;
    private boolean newStatus;

    public FavoritesDataChanges(int questionId, boolean newStatus) {
        this.questionId = questionId;
        this.newStatus = newStatus;
    }

    public int getQuestionId() {
        return questionId;
    }

    public boolean getNewStatus() {
        return newStatus;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FavoritesDataChanges)) {
            return false;
        }
        return questionId == ((FavoritesDataChanges)obj).getQuestionId();
    }
}
