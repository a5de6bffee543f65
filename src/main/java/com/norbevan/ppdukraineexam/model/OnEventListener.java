/*
 * Callback invoked with a single untyped value when an event occurs.
 */
package com.norbevan.ppdukraineexam.model;

public interface OnEventListener {
    void onEvent(Object value);
}
