package com.norbevan.ppdukraineexam.model;

/**
 * Subclasses that must tell a failure apart from an empty result need to override onFailed.
 */
public abstract class OnCompletedListener {
    public abstract void onSuccess(Object data);
    /**
     * Calls on failure; by default reports success with null.
     * @param errorMessage - error description message.
     */
    public void onFailed(String errorMessage) {
        onSuccess(null);
    }
}
