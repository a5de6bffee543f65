/*
 * Callback for a changed value. getSourceClass returns this base class unless a subclass overrides
 * it.
 */
package com.norbevan.ppdukraineexam.model;

public abstract class OnPropertyChangeListener {
    public abstract void onChanged(Object value);

    public Class getSourceClass() {
        return OnPropertyChangeListener.class;
    }
}
